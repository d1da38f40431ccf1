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

    // Base URLs of the servers the app calls; the tests and the start command point them at stubs/server
    var CONTENT_URL = "https://content.example"
    var API_URL = "http://api.example"
    var ITUNES_URL = "https://itunes.apple.com"
    var IP_LOOKUP_URL = "http://ip-api.com"
    var MUSIC_URL = "https://get-tune.cc"
}
