package com.app.radio.sharing

// Settings of the app; SplashActivity sets them at start, the defaults keep HomeActivity working without it
object Constant {
    var INTERSTITIAL = ""
    var REWARDED = ""
    var BANNER = ""
    var NATIVE = ""
    var FACEBOOK_PAGE = ""
    var COUNTRY = "Armenia"
    var RADIO_TITLE = ""
}
