/*
 * Feeds an ExpandableRecyclerView with category group rows (title and icon) and subcategory child
 * rows taken from a list of ExpandableCategory. At bind time both kinds of row read
 * PlayerManager's shared state and show one of three things: a resizing animation when the
 * matching category is playing, a loader gif while it loads or has failed, or nothing. Favourite
 * channel types always hide both indicators. Group rows also repaint this indicator on every frame
 * of their collapse animation. Child taps report the subcategory id and an id derived from the
 * group position through categoriesAdapterInterface, which must be set before any tap.
 */
package com.app.radio.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radio.R;
import com.app.radio.enums.ChannelType;
import com.app.radio.enums.PlayerStatus;
import com.app.radio.manager.PlayerManager;
import com.app.radio.models.Category;
import com.app.radio.ui.GifImageView;
import com.app.radio.ui.ResizeAnimationView;
import com.app.radio.ui.exapandable.ExpandableCategory;
import com.app.radio.ui.exapandable.ExpandableRecyclerView;
import com.app.radio.ui.exapandable.ViewHelper;

import java.util.List;

public class CategoriesAdapter extends ExpandableRecyclerView.Adapter<CategoriesAdapter.ChildViewHolder, CategoriesAdapter.SimpleGroupViewHolder, String, String> {

    /**
     * Groups in display order; a group's position indexes both this list and the fixed icon
     * switch.
     */
    private List<ExpandableCategory> expandableCategories;

    public interface CategoriesAdapterInterface {
        void onClick(Long subcategoryId, Long categoryId);
    }

    /**
     * Must be assigned before a child row is tapped, otherwise the click handler throws
     * NullPointerException.
     */
    public CategoriesAdapterInterface categoriesAdapterInterface;

    /**
     * Keeps a reference to the given list; later changes to it appear once the adapter is
     * notified.
     */
    public CategoriesAdapter(List<ExpandableCategory> expandableCategories, Context context) {
        this.expandableCategories = expandableCategories;
    }

    @Override
    public int getGroupItemCount() {
        // Reports one group fewer than the list holds, so the last entry gets no row; for example,
        // 16 entries give groups 0 to 14, which are exactly the positions that have icons.
        return expandableCategories.size() - 1;
    }

    @Override
    public int getChildItemCount(int groupPosition) {
        return expandableCategories.get(groupPosition).getCategories().size();
    }

    @Override
    public String getGroupItem(int groupPosition) {
        return expandableCategories.get(groupPosition).getTitle();
    }

    @Override
    public String getChildItem(int groupPosition, int childPosition) {
        // A child row's label is its category identifier, not a separate display name.
        return expandableCategories.get(groupPosition).getCategories().get(childPosition).getIdentifier();
    }

    @Override
    protected SimpleGroupViewHolder onCreateGroupViewHolder(@NonNull ViewGroup parent) {
        return new SimpleGroupViewHolder(parent.getContext(), parent);
    }

    @Override
    protected ChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subcategory, parent, false);
        return new ChildViewHolder(itemView);
    }

    @Override
    public void onBindGroupViewHolder(@NonNull SimpleGroupViewHolder groupViewHolder, int groupPosition) {
        // Lets the base adapter do its own binding before the row content is set.
        super.onBindGroupViewHolder(groupViewHolder, groupPosition);

        groupViewHolder.setText(getGroupItem(groupPosition));

        // categoryId must be set before setPlayCategory runs, because that method compares it with
        // the player's current category.
        groupViewHolder.categoryId = expandableCategories.get(groupPosition).getId();

        setCategoryImage(groupPosition, groupViewHolder);

        // The play indicator is refreshed here only while the holder's expanded flag is false.
        if (!groupViewHolder.expanded) {
            groupViewHolder.setPlayCategory();
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int groupPosition, int childPosition) {
        super.onBindChildViewHolder(childViewHolder, groupPosition, childPosition);

        // Final so the click lambda below can capture it.
        final Category mCategory = expandableCategories.get(groupPosition).getCategories().get(childPosition);

        childViewHolder.title.setText(getChildItem(groupPosition, childPosition));

        // Set the animated icon
        PlayerStatus playerStatus = PlayerManager.INSTANCE.playerStatus();
        // getStarted is a Boolean that may be null, so it is checked before unboxing. The
        // indicator appears only when playback has started, a channel is set, the channel's cat_id
        // equals this subcategory's id, and the channel type is not a favourite type. Every other
        // branch hides both views and stops the animation, so a recycled holder does not keep an
        // indicator from another row.
        if (PlayerManager.INSTANCE.getStarted() != null && PlayerManager.INSTANCE.getStarted()) {
            if (PlayerManager.INSTANCE.getChannel() != null) {
                if (mCategory.getId().equals(PlayerManager.INSTANCE.getChannel().getCat_id())) {
                    if (PlayerManager.INSTANCE.getChannelType() == ChannelType.FAVORITE_CHANNEL || PlayerManager.INSTANCE.getChannelType() == ChannelType.FAVORITE_MUSIC || PlayerManager.INSTANCE.getChannelType() == ChannelType.FAVORITE_PODCAST) {
                        childViewHolder.subcategoryGif.setVisibility(View.INVISIBLE);
                        childViewHolder.subcategoryAnimatedView.setVisibility(View.INVISIBLE);
                        childViewHolder.subcategoryAnimatedView.stopAnimation();
                    } else {
                        // IN_PROGRESS and IN_ERROR share the loader gif; only IN_PLAY shows the
                        // resizing animation.
                        switch (playerStatus) {
                            case IN_PLAY:
                                childViewHolder.subcategoryAnimatedView.setVisibility(View.VISIBLE);
                                // Marking the view as having transient state asks RecyclerView not
                                // to recycle it while it animates.
                                childViewHolder.subcategoryAnimatedView.setHasTransientState(true);
                                childViewHolder.subcategoryAnimatedView.startAnimation();
                                childViewHolder.subcategoryGif.setVisibility(View.INVISIBLE);
                                break;
                            case IN_PROGRESS:
                            case IN_ERROR:
                                childViewHolder.subcategoryGif.setVisibility(View.VISIBLE);
                                childViewHolder.subcategoryGif.setGifImageResource(R.drawable.loader);
                                childViewHolder.subcategoryAnimatedView.setVisibility(View.INVISIBLE);
                                childViewHolder.subcategoryAnimatedView.stopAnimation();
                                break;
                            case IN_STOP:
                                childViewHolder.subcategoryGif.setVisibility(View.INVISIBLE);
                                childViewHolder.subcategoryAnimatedView.setVisibility(View.INVISIBLE);
                                childViewHolder.subcategoryAnimatedView.stopAnimation();
                                break;
                        }
                    }
                } else {
                    childViewHolder.subcategoryGif.setVisibility(View.INVISIBLE);
                    childViewHolder.subcategoryAnimatedView.setVisibility(View.INVISIBLE);
                    childViewHolder.subcategoryAnimatedView.stopAnimation();
                }
            } else {
                childViewHolder.subcategoryGif.setVisibility(View.INVISIBLE);
                childViewHolder.subcategoryAnimatedView.setVisibility(View.INVISIBLE);
                childViewHolder.subcategoryAnimatedView.stopAnimation();
            }
        } else {
            childViewHolder.subcategoryGif.setVisibility(View.INVISIBLE);
            childViewHolder.subcategoryAnimatedView.setVisibility(View.INVISIBLE);
            childViewHolder.subcategoryAnimatedView.stopAnimation();
        }

        childViewHolder.itemView.setOnClickListener(view -> {
            // The second argument is the group position plus 100, not a stored category id; for
            // example, a child in group 2 reports 102.
            categoriesAdapterInterface.onClick(mCategory.getId(), (long) (groupPosition + 100));
        });
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // All child rows use one view type.
        return 1;
    }

    /**
     * Icons are fixed by position 0 to 14; any other position leaves the recycled holder's image
     * unchanged.
     */
    private void setCategoryImage(int groupPosition, SimpleGroupViewHolder simpleGroupViewHolder) {
        switch (groupPosition) {
            case 0:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_rock);
                break;
            case 1:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_talk_speech);
                break;
            case 2:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_pop);
                break;
            case 3:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_reggae);
                break;
            case 4:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_rap);
                break;
            case 5:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_classical);
                break;
            case 6:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_jazz);
                break;
            case 7:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_electronic);
                break;
            case 8:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_r_b_urban);
                break;
            case 9:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_decades);
                break;
            case 10:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_misc);
                break;
            case 11:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_folk);
                break;
            case 12:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_country);
                break;
            case 13:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_international);
                break;
            case 14:
                simpleGroupViewHolder.categoryImage.setImageResource(R.drawable.category_icon_adult);
                break;
        }
    }

    /**
     * Group row holder that keeps its own expanded flag and category id, so it can repaint the
     * play indicator without asking the adapter.
     */
    public static class SimpleGroupViewHolder extends ExpandableRecyclerView.GroupViewHolder {

        ResizeAnimationView categoryAnimationView;
        ImageView categoryImage;
        TextView title;
        GifImageView gifImageView;
        ImageView arrowImageView;
        /**
         * Written by setExpanded, expand and collapse; it decides whether binding and expand
         * frames refresh or hide the indicator.
         */
        boolean expanded;
        /**
         * Copied from the bound ExpandableCategory and compared with PlayerManager's category id
         * in setPlayCategory.
         */
        public long categoryId;

        SimpleGroupViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));

            categoryAnimationView = itemView.findViewById(R.id.animatedView);

            categoryImage = itemView.findViewById(R.id.categoryImage);

            title = itemView.findViewById(R.id.categoryTitle);

            arrowImageView = itemView.findViewById(R.id.categoryArrow);

            gifImageView = itemView.findViewById(R.id.groupLoader);
        }

        @Override
        public void expand() {
            // Rotates the arrow from 0 to 90 degrees over 300 ms with deceleration; on each frame,
            // indicators are hidden while expanded reads false.
            ValueAnimator arrowAnimator = ValueAnimator.ofFloat(0f, 1f);
            arrowAnimator.setInterpolator(new DecelerateInterpolator());
            arrowAnimator.setDuration(300);
            arrowAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                ViewHelper.setRotation(arrowImageView, 90 * value);
                arrowImageView.postInvalidate();

                if (!expanded) {
                    categoryAnimationView.setVisibility(View.INVISIBLE);
                    categoryAnimationView.stopAnimation();
                    gifImageView.setVisibility(View.INVISIBLE);
                }
            });
            arrowAnimator.start();

            this.expanded = false;
        }

        @Override
        public void collapse() {
            // Rotates the arrow back from 90 to 0 degrees over 300 ms and calls setPlayCategory on
            // every frame, so the group row shows the current player state while its children
            // close.
            ValueAnimator arrowAnimator = ValueAnimator.ofFloat(1f, 0f);
            arrowAnimator.setInterpolator(new DecelerateInterpolator());
            arrowAnimator.setDuration(300);
            arrowAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                ViewHelper.setRotation(arrowImageView, 90 * value);

                setPlayCategory();
            });
            arrowAnimator.start();

            this.expanded = true;
        }

        @Override
        public void setExpanded(boolean expanded) {
            // Sets the arrow's angle directly with no animation, so a rebound row shows its stored
            // state at once.
            ViewHelper.setRotation(arrowImageView, expanded ? 90 : 0);
            this.expanded = expanded;
        }

        /**
         * Uses the same decision chain as child binding, but matches this group's categoryId
         * against PlayerManager's category id instead of a channel's cat_id.
         */
        void setPlayCategory() {
            PlayerStatus playerStatus = PlayerManager.INSTANCE.playerStatus();
            if (PlayerManager.INSTANCE.getStarted() != null && PlayerManager.INSTANCE.getStarted()) {
                if (categoryId == PlayerManager.INSTANCE.getCategoryId()) {
                    if (PlayerManager.INSTANCE.getChannelType() == ChannelType.FAVORITE_CHANNEL || PlayerManager.INSTANCE.getChannelType() == ChannelType.FAVORITE_MUSIC || PlayerManager.INSTANCE.getChannelType() == ChannelType.FAVORITE_PODCAST) {
                        categoryAnimationView.setVisibility(View.INVISIBLE);
                        categoryAnimationView.stopAnimation();
                        gifImageView.setVisibility(View.INVISIBLE);
                    } else {
                        switch (playerStatus) {
                            case IN_PLAY:
                                categoryAnimationView.setVisibility(View.VISIBLE);
                                categoryAnimationView.setHasTransientState(true);
                                categoryAnimationView.startAnimation();
                                gifImageView.setVisibility(View.INVISIBLE);
                                break;
                            case IN_PROGRESS:
                            case IN_ERROR:
                                categoryAnimationView.setVisibility(View.INVISIBLE);
                                categoryAnimationView.stopAnimation();
                                gifImageView.setVisibility(View.VISIBLE);
                                gifImageView.setGifImageResource(R.drawable.loader);
                                break;
                            case IN_STOP:
                                gifImageView.setVisibility(View.INVISIBLE);
                                categoryAnimationView.setVisibility(View.INVISIBLE);
                                categoryAnimationView.stopAnimation();
                                break;
                        }
                    }
                } else {
                    categoryAnimationView.setVisibility(View.INVISIBLE);
                    categoryAnimationView.stopAnimation();
                    gifImageView.setVisibility(View.INVISIBLE);
                }
            } else {
                categoryAnimationView.setVisibility(View.INVISIBLE);
                categoryAnimationView.stopAnimation();
                gifImageView.setVisibility(View.INVISIBLE);
            }
        }

        public void setText(String text) {
            title.setText(text);
        }

        public String getText() {
            return title.getText().toString();
        }
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once in the constructor and reused on every bind of this recycled
         * row.
         */
        private final TextView title;
        private final ResizeAnimationView subcategoryAnimatedView;
        private GifImageView subcategoryGif;

        ChildViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subcategoryAnimatedView = itemView.findViewById(R.id.animatedView);
            subcategoryGif = itemView.findViewById(R.id.subcategoryGif);
        }
    }
}
