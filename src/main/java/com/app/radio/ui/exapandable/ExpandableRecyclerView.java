/*
 * RecyclerView whose nested Adapter flattens groups and their children into one row list.
 * Subclasses supply group and child counts, items and view holders; the base adapter keeps which
 * groups are expanded, maps each row to a group and child, and routes creation and binding to
 * group or child methods. Tapping a group row toggles it and notifies the inserted or removed
 * child rows, so only the affected range animates.
 */
package com.app.radio.ui.exapandable;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// RecyclerView whose Adapter shows groups, each followed by its children while expanded.
public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ExpandableRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * CVH and GVH are the child and group holder types, C and G the child and group item types.
     */
    public static abstract class Adapter<CVH extends RecyclerView.ViewHolder, GVH extends GroupViewHolder, C, G> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Group rows use this view type, so getChildItemViewType must never return
         * Integer.MIN_VALUE.
         */
        private static final int TYPE_GROUP = Integer.MIN_VALUE;

        /**
         * Expanded state keyed by group index; a missing key reads as collapsed, and the state
         * stays with the index if groups are reordered.
         */
        private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

        public abstract int getGroupItemCount();

        public abstract int getChildItemCount(int groupPosition);

        public abstract G getGroupItem(int groupPosition);

        public abstract C getChildItem(int groupPosition, int childPosition);

        protected abstract GVH onCreateGroupViewHolder(@NonNull ViewGroup parent);

        protected abstract CVH onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType);

        public int getChildItemViewType(int groupPosition, int childPosition) {
            return 0;
        }

        public void onBindGroupViewHolder(@NonNull GVH groupViewHolder, int groupPosition) {
            // A recycled holder gets its state set without animation.
            groupViewHolder.setExpanded(expandedGroups.get(groupPosition));
            // The click captures the group index as bound; the holder must be rebound if group
            // indexes shift.
            groupViewHolder.itemView.setOnClickListener(v -> toggleGroup(groupViewHolder, groupPosition));
        }

        public void onBindChildViewHolder(CVH childViewHolder, int groupPosition, int childPosition) {
            // child rows have no behaviour of their own here; subclasses bind their content
        }

        private void toggleGroup(GVH groupViewHolder, int groupPosition) {
            // Row of the group itself plus one: the slot where its children start.
            int firstChildRow = rowOfGroup(groupPosition) + 1;
            int childCount = getChildItemCount(groupPosition);
            if (expandedGroups.get(groupPosition)) {
                // The flag changes before the notify call, so getItemCount already gives the new
                // total when RecyclerView asks.
                expandedGroups.put(groupPosition, false);
                notifyItemRangeRemoved(firstChildRow, childCount);
                groupViewHolder.collapse();
            } else {
                expandedGroups.put(groupPosition, true);
                notifyItemRangeInserted(firstChildRow, childCount);
                groupViewHolder.expand();
            }
        }

        /**
         * Counts rows of earlier groups, with expanded ones adding their children: groups 0
         * expanded with 3 children and 1 collapsed put group 2 at row 4 + 1 = 5.
         */
        private int rowOfGroup(int groupPosition) {
            int row = 0;
            for (int group = 0; group < groupPosition; group++) {
                row += expandedGroups.get(group) ? getChildItemCount(group) + 1 : 1;
            }
            return row;
        }

        // {group, child} of a row; child is -1 for the group's own row
        private int[] locate(int position) {
            int row = 0;
            for (int group = 0; group < getGroupItemCount(); group++) {
                if (position == row) {
                    return new int[]{group, -1};
                }
                row++;
                if (expandedGroups.get(group)) {
                    int childCount = getChildItemCount(group);
                    if (position < row + childCount) {
                        return new int[]{group, position - row};
                    }
                    row += childCount;
                }
            }
            // Reached only for a position at or beyond getItemCount().
            throw new IndexOutOfBoundsException("No row " + position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int group = 0; group < getGroupItemCount(); group++) {
                // One row per group plus, for expanded groups, one per child.
                count += expandedGroups.get(group) ? getChildItemCount(group) + 1 : 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int[] location = locate(position);
            return location[1] < 0 ? TYPE_GROUP : getChildItemViewType(location[0], location[1]);
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // final so subclasses can't bypass the group/child routing; the view type alone
            // decides which factory runs.
            return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int[] location = locate(position);
            if (location[1] < 0) {
                // The casts hold as long as onCreateGroupViewHolder and onCreateChildViewHolder
                // return GVH and CVH for the matching view types.
                onBindGroupViewHolder((GVH) holder, location[0]);
            } else {
                onBindChildViewHolder((CVH) holder, location[0], location[1]);
            }
        }
    }

    public static abstract class GroupViewHolder extends RecyclerView.ViewHolder {

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void expand();

        public abstract void collapse();

        public abstract void setExpanded(boolean expanded);
    }
}
