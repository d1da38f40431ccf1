/*
 * Builds the settings panel shown in a navigation drawer and wires each of its rows to a dialog,
 * an activity or an outgoing intent. The remove-ads row registers this fragment with the
 * BillingClientLifecycle singleton, which reports back through alreadyOwned, onPurchased or
 * cancelRemoveAd. isClickRemoveAd blocks a second start of that flow until one of those callbacks
 * clears it. onPurchased stores "isAdsRemoved" in the default preferences and tells the pager
 * pages and the container fragments to drop their ads. The host must call setUpDrawerToggle before
 * menu items arrive, because onOptionsItemSelected dereferences mDrawerToggle with !!.
 */
package com.app.radio.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.activities.LanguageActivity
import com.app.radio.dialogfragments.SleepDialogFragment
import com.app.radio.sharing.BillingClientLifecycle
import com.app.radio.sharing.Constant
import com.app.radio.ui.navigationdrawer.AbstractNavigationDrawer
import com.app.radio.utils.Utils

/**
 * Implements BillingInterface so that the billing singleton can deliver purchase results to this
 * fragment once it has been passed in with setBillingInterface.
 */
class SettingsDrawerFragment : AbstractNavigationDrawer(),BillingClientLifecycle.BillingInterface {

    /**
     * Set to true on the first remove-ads tap and cleared only by onPurchased or cancelRemoveAd,
     * so repeated taps while a flow is open start nothing.
     */
    private var isClickRemoveAd: Boolean = false
    /**
     * Null until setUpDrawerToggle runs; onConfigurationChanged tolerates null,
     * onOptionsItemSelected does not.
     */
    private var mDrawerToggle: ActionBarDrawerToggle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that toolbar home clicks reach onOptionsItemSelected and can be forwarded to
        // the drawer toggle.
        setHasOptionsMenu(true)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings_drawer, container, false)
    }



    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The language code is stored under the key "country" in the "selectedLanguage" preference
        // file and falls back to an empty string when nothing has been saved.
        val sharedPrefLanguage = requireActivity().getSharedPreferences(
            "selectedLanguage",
            Context.MODE_PRIVATE
        )

        val languageCode = sharedPrefLanguage.getString("country", "")

        val languages = Utils.languages(requireContext())
        val currentLanguage = Utils.countryForCode(languages, languageCode!!)




        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())

        //Sleep
        requireView().findViewById<View>(R.id.sleepEmptyView).setOnClickListener {
            val sleepDialog = SleepDialogFragment()
            sleepDialog.show(requireActivity().supportFragmentManager, "Sleep")
        }

        //Country
        requireView().findViewById<View>(R.id.countryEmptyView).setOnClickListener {
            // Started on the activity rather than the fragment, so the result for request code 1
            // goes to the activity's onActivityResult.
            requireActivity().startActivityForResult(Intent(requireContext(), LanguageActivity::class.java), 1)
        }

        //Privacy Policy
        requireView().findViewById<View>(R.id.privacyPolicyEmptyView)
            .setOnClickListener {
                // The page address travels in the "url" argument, and the dialog is shown on the
                // child fragment manager so it belongs to this fragment.
                val bundle = Bundle()
                bundle.putString("url", "https://policy-host.example/privacy.html")
                val privacyPolicyDialog =
                    PrivacyPolicyFragment()
                privacyPolicyDialog.arguments = bundle
                privacyPolicyDialog.show(childFragmentManager, "dialog")

            }

        //Share app
        requireView().findViewById<View>(R.id.shareAppEmptyView).setOnClickListener {
            // Any exception here is swallowed, for example when no app can handle the intent, so
            // the tap then does nothing.
            try {

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, Constant.RADIO_TITLE)
                // trimIndent strips the shared indentation and the leading and trailing blank
                // lines, and the current package name makes the store link point to this app.
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, """
                    
Let me recommend you this application

https://play.google.com/store/apps/details?id=${requireActivity().packageName}
                    
                    
                    """.trimIndent()
                )

                // The chooser asks the user to pick a target app each time instead of using a
                // default.
                startActivity(Intent.createChooser(sendIntent, "choose one"))
            } catch (ignored: Exception) {

            }
        }

        //Report app
        requireView().findViewById<View>(R.id.reportAppEmptyView).setOnClickListener {
            try {
                // ACTION_SENDTO with a mailto URI matches only email apps, and a failure to start
                // one is swallowed below.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:feedback@mail.example")
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivityForResult(intent, 111)
            } catch (ignored: Exception) {

            }
        }

        //Remove ads
        val upsellBtn: View =
            requireView().findViewById(R.id.removeAdsEmptyView)

        upsellBtn.setOnClickListener {


            if (!isClickRemoveAd) {
                isClickRemoveAd = true
                // The activity and the callback are set on the same singleton before create(false)
                // is called, so both are in place when the flow starts.
                BillingClientLifecycle.getInstance(requireActivity().application)
                    .setActivity(activity)
                BillingClientLifecycle.getInstance(requireActivity().application)
                    .setBillingInterface(this)
                BillingClientLifecycle.getInstance(requireActivity().application).create(false)

            }

        }


        requireView().findViewById<ImageView>(R.id.facebook)
            .setOnClickListener {
                // Three outcomes: installed and enabled opens the page in the app, installed but
                // disabled shows an alert, and not installed opens Constant.FACEBOOK_PAGE with any
                // VIEW handler.
                if (isFacebookInstalled()) {

                    // getApplicationInfo throws NameNotFoundException when the package is missing;
                    // the installed check just above has already confirmed that it is present.
                    val applicationInfo: ApplicationInfo =
                        requireActivity().packageManager.getApplicationInfo("com.facebook.katana", 0)
                    if (applicationInfo.enabled) {
                        val myIntent = Intent(
                            Intent.ACTION_VIEW, Uri
                                .parse("fb://facewebmodal/f?href=" + Constant.FACEBOOK_PAGE)
                        )
                        startActivity(myIntent)
                    } else {
                        AlertDialog.Builder(context)
                            .setMessage("Facebook disabled")
                            .setPositiveButton(android.R.string.ok
                            ) { dialog, which -> dialog?.dismiss() }
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show()
                    }
                } else {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(Constant.FACEBOOK_PAGE)
                    )
                    startActivity(intent)
                }


            }
    }


    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is mapped to false;
     * any other exception propagates.
     */
    private fun isFacebookInstalled(): Boolean {
        return try {
            requireContext().packageManager.getPackageInfo(
                "com.facebook.katana",
                PackageManager.GET_META_DATA
            )
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    fun setUpDrawerToggle(
        resContainer: Int,
        mLayout: DrawerLayout,
        mToolbar: Toolbar
    ) {

        // Called first because the lines below use mDrawerLayout.
        setFragmentContainerView(resContainer, mLayout)   //set view on which drawer will lay

        mDrawerToggle =
            setUpToggle(mToolbar)                           //attach toggle btn with toolbar
        // post delays syncState until after the layout pass, so the toolbar icon matches the
        // drawer's real open or closed state.
        mDrawerLayout.post { mDrawerToggle?.syncState() }   //code to show icon on actionbar
        // As a drawer listener, the toggle animates its icon while the drawer slides.
        mDrawerLayout.addDrawerListener(mDrawerToggle!!)      //attach drawer listener with drawer
    }


    //pass event to actionbardrawer toggle
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mDrawerToggle != null) {
            mDrawerToggle?.onConfigurationChanged(newConfig)
        }
    }

    //pass item selected to actionbardrawer toggle
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        return if (mDrawerToggle!!.onOptionsItemSelected(item)) {
            // A true result means the toggle handled the home click by opening or closing the
            // drawer.
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Called when the ad removal is already owned: it closes the drawer, shows a warning dialog,
     * then applies the same removal as a fresh purchase.
     */
    override fun alreadyOwned() {
       closeDrawer()

        // The transparent window background lets the shape of the inflated layout show instead of
        // the theme's frame.
        val dialog = Dialog(requireContext(), android.R.style.Theme_Dialog)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.setContentView(R.layout.layout_warning_ad_purchased)
        dialog.findViewById<TextView>(R.id.ok).setOnClickListener {
           dialog.dismiss()
        }
        dialog.show()
        // Also resets isClickRemoveAd, so the remove-ads row works again after this path.
        onPurchased()
    }

    override fun onPurchased() {


        // Clears the guard so that a later tap can start billing again.
        isClickRemoveAd = false

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        val editor = sharedPref.edit()
        // apply writes the flag asynchronously; readers of "isAdsRemoved" see it in memory right
        // away.
        editor.putBoolean("isAdsRemoved", true)
        editor.apply()

        // Requires the host to be HomeActivity and pager positions 0, 2, 4, 5 and 6 to hold these
        // exact types; otherwise the casts throw ClassCastException.
        val homeActivity: HomeActivity = this.activity as HomeActivity
        val myPagerAdapter: HomeActivity.MyPagerAdapter? = homeActivity.myPagerAdapter
        val countryFragment: CountryFragment =
            myPagerAdapter!!.getItem(0) as CountryFragment
        countryFragment.removeAds()

        val worldFragment: WorldFragment =
            myPagerAdapter.getItem(2) as WorldFragment
        worldFragment.removeAds()

        val podcastFragment:PodcastFragment=
            myPagerAdapter.getItem(4) as PodcastFragment

        podcastFragment.removeAds()

        val favoriteFragment: FavoriteFragment =
            myPagerAdapter.getItem(5) as FavoriteFragment
        favoriteFragment.removeAds()

        val recordsFragment: RecordsFragment =
            myPagerAdapter.getItem(6) as RecordsFragment
        recordsFragment.removeAds()

        // Nullable casts with ?. skip these fragments when their containers hold nothing.
        val fragment: ChannelsFragment? =
            requireActivity().supportFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?
        fragment?.removeAds()


        val subcategoriesFragment: SubcategoriesFragment? =
            requireActivity().supportFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?
        subcategoriesFragment?.removeAds()

        // Looked up in parentFragmentManager, unlike the two lookups above, which use the
        // activity's supportFragmentManager.
        val playerFragment: PlayerFragment? =
            parentFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?
        playerFragment?.removeAds()




    }

    override fun cancelRemoveAd() {
        // Clears the guard after a cancelled flow, so the next tap can retry.
        isClickRemoveAd = false
    }

}
