/*
 * Initialises push notifications at process start, showing them while the app is in front and
 * unsubscribing when they are turned off.
 */
package com.draritix.radio.fm

import androidx.multidex.MultiDexApplication

import com.onesignal.OneSignal

class Application : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
    }
}
