/*
 * Shows a title-less dialog whose WebView loads the URL passed in the "url" argument, with
 * JavaScript on. If no network is available when the view is created, it also registers a
 * connectivity receiver that reloads the same URL on each change broadcast with a nonzero status
 * from NetworkUtil.getConnectivityStatus. The receiver stays registered until onDestroy removes
 * it. Back press dismisses the dialog.
 */
package com.app.radio.fragments

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.app.radio.R
import com.app.radio.utils.NetworkUtil
import com.app.radio.utils.Utils

class PrivacyPolicyFragment : DialogFragment() {
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style set here becomes the theme property that onCreateDialog passes to its Dialog.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a connection, load the page once connectivity comes back
        if (!Utils.isNetworkAvailable(context)) {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
           networkChangeReceiver = NetworkChangeReceiver()
            // Registered on the activity, so onDestroy unregisters it through the activity; when a
            // network was present the field stays null and onDestroy skips it.
            requireActivity().registerReceiver(networkChangeReceiver, filter)
        }
        // url!! below throws if the "url" argument is missing.
        var url = requireArguments().getString("url")
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // The load is tried even when offline; the receiver only gives a later retry.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url!!)
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }




    inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = NetworkUtil.getConnectivityStatus(context)
            // Each matching broadcast with a nonzero status reloads the page again, so repeated
            // changes cause repeated reloads.
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                if (status != 0) {
                    var url = requireArguments()?.getString("url")
                    requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url!!)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        networkChangeReceiver?.let { requireActivity()?.unregisterReceiver(it) }
    }




}
