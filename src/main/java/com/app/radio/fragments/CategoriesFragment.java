/*
 * Shows a two-level, expandable list of categories read from the local database. When none are
 * stored, it fetches them through Synchronisation and shows a shimmer placeholder meanwhile.
 * Top-level rows have Type -1, and each one's subcategories are the rows whose Type equals its
 * index in the priority-ordered list. Tapping a subcategory opens a ChannelsFragment in the
 * channels container, and a flag blocks further opens until the shared UpdateViewModel emits on
 * its open-channels signal. Player status changes and category updates both redraw the whole
 * adapter.
 */
package com.app.radio.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radio.R;
import com.app.radio.activities.HomeActivity;
import com.app.radio.adapters.CategoriesAdapter;
import com.app.radio.adapters.ShimmerAdapter;
import com.app.radio.manager.PlayerManager;
import com.app.radio.models.Category;
import com.app.radio.models.CategoryDao;
import com.app.radio.sync.DB;
import com.app.radio.sync.Synchronisation;
import com.app.radio.ui.exapandable.ExpandableCategory;
import com.app.radio.utils.Utils;
import com.app.radio.viewmodels.UpdateViewModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends DialogFragment implements
        Synchronisation.SynchronizationChannelInterface,
        CategoriesAdapter.CategoriesAdapterInterface,
        PlayerManager.CategoriesStatusInterface {

    /**
     * Set when a ChannelsFragment is opened; only an emission from getCategoryOpenChannels clears
     * it.
     */
    private boolean isChannelsOpen = false;

    /**
     * Sync callback; the result is ignored and the categories are re-read from the database. A
     * null view means the fragment's view is gone, so nothing is updated.
     */
    @Override
    public void complete(Object result) {
        View rootView = getView();
        if (rootView == null) return;

        RecyclerView categoriesRecyclerView = rootView.findViewById(R.id.categoriesRecycleView);

        List<Category> categories = DB.sharedInsance().getDaoSession().getCategoryDao()
                .queryBuilder()
                .where(CategoryDao.Properties.Type.eq(-1))
                .orderAsc(CategoryDao.Properties.Priority)
                .list();

        ShimmerFrameLayout container = getView().findViewById(R.id.categoriesShimmerViewContainer);
        container.setVisibility(View.GONE);
        container.stopShimmerAnimation();
        initRecyclerView(createExpandableCategories(categories), categoriesRecyclerView);
    }


    private ArrayList<ExpandableCategory> createExpandableCategories(List<Category> categories) {
        ArrayList<ExpandableCategory> expandableCategories = new ArrayList<>();
        // The loop index doubles as the subcategory Type, so the first top-level category by
        // priority takes the rows with Type 0, the second those with Type 1, and so on.
        for (int i = 0; i < categories.size(); i++) {
            List<Category> subcategories = DB.sharedInsance().getDaoSession().getCategoryDao()
                    .queryBuilder()
                    .where(CategoryDao.Properties.Type.eq(i))
                    .orderAsc(CategoryDao.Properties.Priority)
                    .list();
            ExpandableCategory item = new ExpandableCategory(categories.get(i).getIdentifier(), subcategories);
            // Ids start at 100, so the third category gets 102.
            item.setId(100 + i);
            // The category name is stored in the url field.
            item.url = categories.get(i).getName();
            expandableCategories.add(item);
        }
        return expandableCategories;
    }


    private CategoriesAdapter categoriesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        RecyclerView categoriesRecyclerView = rootView.findViewById(R.id.categoriesRecycleView);
        ShimmerFrameLayout containerShimmer = rootView.findViewById(R.id.categoriesShimmerViewContainer);

        List<Category> categories = DB.sharedInsance().getDaoSession().getCategoryDao()
                .queryBuilder().where(CategoryDao.Properties.Type.eq(-1))
                .orderAsc(CategoryDao.Properties.Priority).list();
        // Nothing is stored yet: sync when online; otherwise hide the placeholder and show the
        // network warning.
        if (categories.size() == 0) {
            if (Utils.INSTANCE.isNetworkAvailable(getActivity())) {
                animateShimmer(rootView, containerShimmer);
                Synchronisation.Companion.sharedInsance().categorySynchronization(this, -1);
            } else {
                containerShimmer.setVisibility(View.GONE);
                containerShimmer.stopShimmerAnimation();
                showNetworkWarning();
            }
        } else {
            initRecyclerView(createExpandableCategories(categories), categoriesRecyclerView);
        }

        // Registered on every view creation so that onUpdateStatus redraws this fragment's
        // adapter.
        PlayerManager.INSTANCE.setCategoriesStatusInterface(this);
        // Scoped to the activity, so the model outlives this fragment's view; the observers are
        // tied to the view lifecycle and stop when the view is destroyed.
        UpdateViewModel updateViewModel = ViewModelProviders.of(getActivity()).get(UpdateViewModel.class);
        updateViewModel.getCategoryUpdate().observe(getViewLifecycleOwner(), position -> {
            if (categoriesAdapter != null) {
                categoriesAdapter.notifyDataSetChanged();
            }
        });

        updateViewModel.getCategoryOpenChannels().observe(getViewLifecycleOwner(), isOpen -> {
            // The emitted value is ignored; any emission re-enables onClick.
            isChannelsOpen = false;
        });

        return rootView;
    }

    /**
     * Re-checks only while the view exists, and unlike onCreateView it does not check the network
     * before starting a sync.
     */
    public void synchronizeCategoriesIfNeed() {
        if (getView() != null) {
            List<Category> categories = DB.sharedInsance().getDaoSession().getCategoryDao()
                    .queryBuilder().where(CategoryDao.Properties.Type.eq(-1))
                    .list();
            if (categories.size() == 0) {
                ShimmerFrameLayout containerShimmer = getView().findViewById(R.id.categoriesShimmerViewContainer);
                animateShimmer(getView(), containerShimmer);
                Synchronisation.Companion.sharedInsance().categorySynchronization(this, -1);
            }
        }
    }

    private void showNetworkWarning() {
        Snackbar snackbar = Snackbar.make(getActivity()
                .findViewById(android.R.id.content), getText(R.string.network_connection), Snackbar.LENGTH_LONG);
        TextView txtSnack = snackbar.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment is used on API 23 and above, and horizontal gravity below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            txtSnack.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            txtSnack.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    /**
     * Fills the placeholder list with ShimmerAdapter rows before starting the animation; complete
     * hides it again.
     */
    private void animateShimmer(View rootView, ShimmerFrameLayout container) {
        container.setVisibility(View.VISIBLE);
        RecyclerView shimmerRecycler = rootView.findViewById(R.id.categoriesShimmerRecyclerView);
        shimmerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        shimmerRecycler.setAdapter(new ShimmerAdapter());
        container.startShimmerAnimation();
    }


    private void initRecyclerView(List<ExpandableCategory> items, RecyclerView categoriesRecyclerView) {
        RecyclerView.ItemAnimator animator = categoriesRecyclerView.getItemAnimator();
        // Change animations are turned off so the full refreshes from onUpdateStatus and the
        // category-update observer redraw rows without a cross-fade.
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        categoriesRecyclerView.setHasFixedSize(true);
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        categoriesAdapter = new CategoriesAdapter(items, this.getContext());
        categoriesAdapter.categoriesAdapterInterface = this;
        categoriesRecyclerView.setAdapter(categoriesAdapter);
    }

    @Override
    public void onClick(Long subcategoryID, Long categoryID) {
        // Guards against stacking several ChannelsFragments from repeated taps; the ids reach the
        // new fragment as the "categoryId" and "subcategoryId" arguments.
        if (!isChannelsOpen) {
            isChannelsOpen = true;
            Bundle bundle = new Bundle();
            bundle.putLong("categoryId", categoryID);
            bundle.putLong("subcategoryId", subcategoryID);
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_top_start_fragment, R.anim.slide_top_end_fragment);
            ChannelsFragment fragment = new ChannelsFragment();
            fragment.setArguments(bundle);
            // replace swaps out whatever fragment is in channelsContainer; the cast on the next
            // line requires the host activity to be a HomeActivity.
            transaction.replace(R.id.channelsContainer, fragment).commit();
            ((HomeActivity) getActivity()).hideMainWarning();
        }
    }

    @Override
    public void onUpdateStatus() {
        if (categoriesAdapter != null) {
            categoriesAdapter.notifyDataSetChanged();
        }
    }
}
