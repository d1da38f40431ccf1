/*
 * Holds a native ad in a RecyclerView row. The constructor finds the row's template view and
 * builds a loader for the ad unit id in Constant.NATIVE, and load() requests an ad. A delivered ad
 * gets a white background and is bound to the template. The listener then stretches the template
 * to fill its parent, or collapses it to zero height on failure. After a success isNativeLoaded is
 * true and load() sends no more requests, while a failure leaves it false so a later load()
 * retries.
 */
package com.app.radio.adapters

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.R
import com.app.radio.sharing.Constant
import com.app.radio.ui.nativetemplate.NativeTemplateStyle
import com.app.radio.ui.nativetemplate.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest

class AdHolder(convertView: View, val context: Context) : RecyclerView.ViewHolder(convertView) {

    internal var isNativeLoaded = false
    private val template: TemplateView
    private var adLoader: AdLoader? = null

    init {
        template = convertView.findViewById<View>(R.id.my_template) as TemplateView
        adLoader = AdLoader.Builder(context, Constant.NATIVE)
            .forUnifiedNativeAd { ad ->
                val styles = NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(ColorDrawable(ContextCompat.getColor(context, android.R.color.white)))
                    .build()
                template.setStyles(styles)
                template.setNativeAd(ad)
            }.withAdListener(object : AdListener(){
                override fun onAdLoaded() {
                    isNativeLoaded = true
                    (template.layoutParams as RelativeLayout.LayoutParams).apply {
                        height = RelativeLayout.LayoutParams.MATCH_PARENT
                    }.let {
                        template.layoutParams = it
                    }
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // Collapse the template when no ad is available
                    (template.layoutParams as RelativeLayout.LayoutParams).apply {
                        height = 0
                    }.let {
                        template.layoutParams = it
                    }
                }
            })
            .build()
    }

    fun load() {
        if (!isNativeLoaded) adLoader?.loadAd(AdRequest.Builder().build())
    }
}
