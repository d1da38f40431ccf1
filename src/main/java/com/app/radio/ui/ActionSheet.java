/*
 * A Fragment with no view of its own. When it is added, it builds a dimmed backdrop and a bottom
 * panel of buttons in code and puts them straight into the activity's content view. Options come
 * from an arguments Bundle filled by Builder, so they survive with the fragment; the listener is
 * only a field set by build(). show() adds the fragment and dismiss() removes it. Removal leads to
 * onDestroyView, which plays the exit animation, removes the overlay afterwards and tells the
 * listener whether a button caused it.
 */
package com.app.radio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

// iOS-style action sheet laid over the activity's content (API of the AndroidActionSheet library).
public class ActionSheet extends Fragment {

    /**
     * Keys into the arguments Bundle written by Builder and read in onCreateView.
     */
    private static final String ARG_TITLES = "otherTitles";
    private static final String ARG_COLORS = "otherColors";
    private static final String ARG_CANCEL_TITLE = "cancelTitle";
    private static final String ARG_CANCEL_COLOR = "cancelColor";
    private static final String ARG_OUTSIDE = "cancelableOnTouchOutside";
    /**
     * Used for both the enter and exit animations, and as the delay before the overlay is removed.
     */
    private static final int DURATION = 200;
    /**
     * ARGB color used for a button whose color is not supplied.
     */
    private static final int DEFAULT_COLOR = 0xFF007AFF;

    public interface ActionSheetListener {
        void onButtonClicked(ActionSheet actionSheet, int index);

        void onDismiss(ActionSheet actionSheet, boolean isByBtn);
    }

    private ActionSheetListener listener;
    /**
     * Starts true so the first show() goes through. While false, repeated show calls are ignored;
     * while true, dismiss calls are ignored.
     */
    private boolean dismissed = true;
    /**
     * Set by an option button just before it dismisses the sheet, and reset by each show, so
     * onDismiss can tell a button from other dismissals.
     */
    private boolean isByBtn;
    private ViewGroup content;
    private View sheetView;
    private View background;
    private LinearLayout panel;

    /**
     * Commits with state loss allowed, so show still works after the activity has saved its state.
     */
    public void show(FragmentManager manager) {
        if (!dismissed) {
            return;
        }
        dismissed = false;
        isByBtn = false;
        manager.beginTransaction().add(this, "ActionSheet").commitAllowingStateLoss();
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Context context = requireContext();
        content = requireActivity().findViewById(android.R.id.content);
        dismissed = false;

        FrameLayout root = new FrameLayout(context);
        background = new View(context);
        background.setBackgroundColor(Color.argb(136, 0, 0, 0));
        // When tapping outside is not allowed, the backdrop still consumes taps, so views below it
        // never receive them.
        if (args.getBoolean(ARG_OUTSIDE)) {
            background.setOnClickListener(v -> dismiss());
        } else {
            background.setClickable(true);
        }
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(10), dp(10), dp(10), dp(10));
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        String[] titles = args.getStringArray(ARG_TITLES);
        int[] colors = args.getIntArray(ARG_COLORS);
        // Titles and colors are matched by index, and a missing color falls back to DEFAULT_COLOR.
        // For example, 3 titles with 1 color give buttons 1 and 2 the default. Buttons after the
        // first get a 1dp gap.
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView button = createButton(context, titles[i], i < colors.length ? colors[i] : DEFAULT_COLOR, i == 0 ? 0 : dp(1));
            // isByBtn is set before dismiss, so the onDismiss call from onDestroyView reports
            // true.
            button.setOnClickListener(v -> {
                isByBtn = true;
                if (listener != null) {
                    listener.onButtonClicked(this, index);
                }
                dismiss();
            });
        }
        String cancelTitle = args.getString(ARG_CANCEL_TITLE, getString(android.R.string.cancel));
        // The cancel button gets a 10dp gap above it, or none when there are no options. Its click
        // dismisses with isByBtn still false.
        TextView cancel = createButton(context, cancelTitle, args.getInt(ARG_CANCEL_COLOR, DEFAULT_COLOR), titles.length == 0 ? 0 : dp(10));
        cancel.setOnClickListener(v -> dismiss());

        // The overlay goes into the activity content, and returning null means the fragment itself
        // shows nothing.
        content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sheetView = root;
        background.startAnimation(alpha(0f, 1f));
        panel.startAnimation(slide(1f, 0f));
        return null;
    }

    private TextView createButton(Context context, String title, int color, int topMargin) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(10), dp(14), dp(10), dp(14));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(dp(8));
        button.setBackground(shape);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        panel.addView(button, params);
        return button;
    }

    @Override
    public void onDestroyView() {
        // Local copies let the delayed removal use the views of this sheet.
        View root = sheetView;
        ViewGroup parent = content;
        background.startAnimation(alpha(1f, 0f));
        panel.startAnimation(slide(0f, 1f));
        // The overlay is removed only after the exit animation; setFillAfter holds the faded,
        // slid-out state until then.
        root.postDelayed(() -> parent.removeView(root), DURATION);
        // Reset here as well, so a sheet removed other than by dismiss() can be shown again.
        dismissed = true;
        if (listener != null) {
            listener.onDismiss(this, isByBtn);
        }
        super.onDestroyView();
    }

    private Animation alpha(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density, truncating the result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Bundle args = new Bundle();
        private ActionSheetListener listener;

        /**
         * Defaults are no option buttons and a sheet that closes on a tap outside it.
         */
        public Builder() {
            args.putStringArray(ARG_TITLES, new String[0]);
            args.putIntArray(ARG_COLORS, new int[0]);
            args.putBoolean(ARG_OUTSIDE, true);
        }

        /**
         * colors may be shorter than titles; onCreateView uses DEFAULT_COLOR for the missing
         * entries.
         */
        public Builder setOtherBtn(String[] titles, int[] colors) {
            args.putStringArray(ARG_TITLES, titles);
            args.putIntArray(ARG_COLORS, colors);
            return this;
        }

        public Builder setCancelBtn(String title, int color) {
            args.putString(ARG_CANCEL_TITLE, title);
            args.putInt(ARG_CANCEL_COLOR, color);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            args.putBoolean(ARG_OUTSIDE, cancelable);
            return this;
        }

        public Builder setActionSheetListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet build() {
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(args);
            // The listener is not in the Bundle, so a fragment recreated from saved state has
            // none.
            actionSheet.listener = listener;
            return actionSheet;
        }
    }
}
