/*
 * Lists saved recordings, interleaving ad rows unless ads are removed, and hands play and delete
 * taps to a RecordAdapterListener. Ad slots, and the mapping from adapter positions back to record
 * indices, come from Utils. Because of this, getItemCount, getItemViewType and onBindViewHolder
 * must all work from the same record count. Ad removal is read from preferences at construction
 * and can be switched on later with removeAds, which redraws every row.
 */
package com.app.radio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radio.R;
import com.app.radio.models.Record;
import com.app.radio.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class RecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks to the screen hosting the list; only playRecord and deleteRecord are called from
     * this adapter.
     */
    public interface RecordAdapterListener {
        void setVisibleNotRecord();

        void playRecord(long id, boolean isFirst);

        void deleteRecord(long id);

        void notifyDataSetChanged();
    }

    private Boolean isRemoveAds;
    private RecordAdapterListener recordAdapterListener;
    /**
     * Null until setRecords runs, and every count and bind reads it, so set it before the adapter
     * is attached.
     */
    private ArrayList<Record> records = null;
    private Context context;


    public RecordsAdapter(Context context) {
        this.context = context;
        // The "isAdsRemoved" key defaults to false, so ads are interleaved unless the stored flag
        // is true.
        isRemoveAds = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("isAdsRemoved", false);
    }

    public void setRecords(ArrayList<Record> records) {
        this.records = records;
    }

    public void removeAds() {
        isRemoveAds = true;
        notifyDataSetChanged();
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView duration;
        ImageView delete;

        RecordViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            duration = itemView.findViewById(R.id.duration);
            title = itemView.findViewById(R.id.title);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    public void setRecordAdapterListener(RecordAdapterListener recordAdapterListener) {
        this.recordAdapterListener = recordAdapterListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;


        // Type 0 is a recording row; any other type is an ad row, built with the context.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
            viewHolder = new RecordViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
            viewHolder = new AdHolder(v, context);
        }

        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        if (isRemoveAds) {
            return 0;
        } else {
            // With ads shown, Utils decides from the position and the record count which positions
            // hold ads.
            if (Utils.INSTANCE.isAdPosition(position, records.size())) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            Record model = null;
            if (isRemoveAds) {
                model = records.get(position);
            } else {
                // Adapter positions include ad slots, so Utils maps each one back to a record
                // index before the list is read.
                model = records.get(Utils.INSTANCE.getRealPosition(position, records.size()));
            }

            recordViewHolder.title.setText(model.getFileName());


            // The duration is shown as a clock time: the start of today from Utils.startDay plus
            // the duration, then formatted.
            Date date = Utils.INSTANCE.startDay(new Date());
            if (model.getDuration() != null) {
                // Divides by 3,600,000, so with a duration in milliseconds 3,900,000 gives 1 and
                // shows "01:05:00", while 2,700,000 gives 0 and shows "45:00".
                if ((model.getDuration() / (1000 * 60 * 60)) >= 1) {//time >= 1 hour
                    recordViewHolder.duration.setText
                            (Utils.INSTANCE.dateFormat("HH:mm:ss", Utils.INSTANCE.addDuration(date, model.getDuration())));
                } else {
                    recordViewHolder.duration.setText
                            (Utils.INSTANCE.dateFormat("mm:ss", Utils.INSTANCE.addDuration(date, model.getDuration())));
                }
            }

            recordViewHolder.date.setText(model.getDate());

            final Record finalModel = model;
            recordViewHolder.delete.setOnClickListener(view -> recordAdapterListener.deleteRecord(finalModel.getId()));
            // The ads-removed flag is passed as the isFirst argument of playRecord.
            recordViewHolder.itemView.setOnClickListener(view -> recordAdapterListener.playRecord(finalModel.getId(), isRemoveAds));
        } else {
            ((AdHolder) holder).load();
        }
    }


    /**
     * Removes by equals and redraws all rows, which also recomputes the ad slots for the new
     * count.
     */
    public void deleteRecord(Record record) {
        records.remove(record);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (isRemoveAds) {
            return records.size();
        } else {
            return records.size() + Utils.INSTANCE.getAdditionalCount(records.size());
        }
    }
}
