/*
 * Lets a Picasso image load fill the channelImage view inside a notification's RemoteViews.
 */
package com.app.radio.services

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.RemoteViews
import com.app.radio.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Picasso target that sets the loaded bitmap directly on the remoteViews
 */
class NotificationServiceGetTargetClosure(private val remoteViews: RemoteViews) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        remoteViews.setBitmap(R.id.channelImage, "setImageBitmap", bitmap)
    }

    /**
     * On a failed load nothing is set, so the view keeps its current image.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }

}
