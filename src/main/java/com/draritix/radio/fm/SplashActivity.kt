/*
 * Sets global ad, page and title values, then hands off to HomeActivity at once and closes itself,
 * so no splash screen lingers.
 */
package com.draritix.radio.fm

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.app.radio.activities.HomeActivity
import com.app.radio.sharing.Constant
import com.app.radio.utils.Utils

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before startActivity so HomeActivity already sees these values in Constant.
        setConstants()
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from the home screen does not
        // return here.
        finish()
        // Called right after startActivity and finish so the slide animation applies to this
        // transition.
        overridePendingTransition(R.anim.slide_top_start_fragment, R.anim.slide_top_end)
    }

    private fun setConstants() {
        Constant.INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        Constant.REWARDED = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        Constant.BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        Constant.NATIVE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        Constant.FACEBOOK_PAGE = "https://www.facebook.com/example-radio-page/"
        Constant.COUNTRY = "Armenia"
        Constant.RADIO_TITLE = "Armenian Radio"
    }

    override fun onResume() {
        super.onResume()

        Utils.hideKeyboard(this)
    }
}
