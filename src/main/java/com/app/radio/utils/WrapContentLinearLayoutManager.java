/*
 * Runs LinearLayoutManager's normal child layout but logs IndexOutOfBoundsException instead of
 * letting it crash, which happens when adapter data and notifications disagree.
 */
package com.app.radio.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// LinearLayoutManager that survives the adapter changing its data without notifying in time.
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentLayout", "inconsistent adapter data", e);
        }
    }
}
