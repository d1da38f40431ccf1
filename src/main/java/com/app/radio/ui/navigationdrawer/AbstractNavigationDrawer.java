package com.app.radio.ui.navigationdrawer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.app.radio.R;

/**
 * Navigation Drawer basic class.
 */
public class AbstractNavigationDrawer extends DialogFragment {
    protected static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    protected static final String PREF_USER_LEARNED_CAMERA_DRAWER = "camera_drawer_learned";
    protected View mFragmentContainerView;
    protected DrawerLayout mDrawerLayout;
    protected boolean mUserLearnedDrawer;
    protected boolean mUserLearnedSettingsDrawer;
    protected boolean mFromSavedInstanceState;

    /**
     * Called to do initial creation of a fragment.  This is called after onAttach(Activity) and before onCreateView(LayoutInflater,
     * ViewGroup, Bundle)
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flags indicating whether or not the user has demonstrated awareness of the drawers.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both flags default to false until a drawer open stores true.
        mUserLearnedSettingsDrawer = sharedPreferences.getBoolean(PREF_USER_LEARNED_CAMERA_DRAWER, false);
        mUserLearnedDrawer = sharedPreferences.getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }


    /**
     * Return drawer state: open - true, or closed - false.
     *
     * @return  boolean
     */
    public boolean isDrawerOpen() {
        // Reports closed until setFragmentContainerView has supplied a layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }


    /**
     * Close opened drawer if it's open.
     */
    public void closeDrawer() {
        if (isDrawerOpen()) {
            // closeDrawers() closes every drawer in the layout, not just this fragment's one.
            mDrawerLayout.closeDrawers();
        }
    }


    /**
     * Sets the drawer's container view and layout.
     *
     * @param fragmentId   The android:id of the drawer's container view in the activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    protected void setFragmentContainerView(final int fragmentId, final DrawerLayout drawerLayout) {
        // Searches the activity's layout, so the fragment must be attached. An unknown id leaves
        // the container view null.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }


    /**
     * Set up ActionBarDrawerToggle.
     *
     * @param mToolbar The toolbar the toggle is attached to.
     *
     * @return ActionBarDrawerToggle
     */
    protected ActionBarDrawerToggle setUpToggle(final Toolbar mToolbar) {
        // The toggle only reacts to drawer events once the caller adds it as a listener on the
        // layout.
        return new ActionBarDrawerToggle(getActivity(), mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);

                // Drawer callbacks can arrive after this fragment is detached, when getActivity()
                // would return null, so skip the activity work then.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }


            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }


            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);

                if (!isAdded()) {
                    return;
                }

                // The user opened the settings drawer; store this flag.
                final int id = drawerView.getId();
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Only the settings drawer's flag is recorded here. The in-memory check means the
                // preference is written at most once per fragment instance.
                if (id == R.id.settingsFragmentContainer && !mUserLearnedSettingsDrawer) {
                    mUserLearnedSettingsDrawer = true;
                    // apply() writes in the background, so opening the drawer does not wait on
                    // disk.
                    sharedPreferences.edit().putBoolean(PREF_USER_LEARNED_CAMERA_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

    }
}
