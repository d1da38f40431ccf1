/*
 * Lists languages with a flag drawable, name and native name, marks the one selected language, and
 * forwards row taps with their position and language to a click listener. The list and the
 * selection are swapped through setters. Neither setter calls notifyDataSetChanged, so the rows on
 * screen change only on their next bind.
 */
package com.app.radio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radio.R;
import com.app.radio.models.Language;
import com.app.radio.sharing.interfaces.RecycleViewClickListener;

import java.util.List;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolder> {

    private List<Language> languages;

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    /**
     * Compared by reference in onBindViewHolder, so it must be the same object held in the list,
     * not an equal copy.
     */
    public void setSelectedLanguage(Language selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    private Language selectedLanguage;
    private Context mContext;
    private RecycleViewClickListener recycleViewClickListener;

    public LanguagesAdapter(Context context, List<Language> langs) {
        mContext = context;
        languages = langs;

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView descriptionTextView;
        ImageView imageView;
        View selectedView;


        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name);
            descriptionTextView = itemView.findViewById(R.id.description);
            imageView = itemView.findViewById(R.id.imageView);
            selectedView = itemView.findViewById(R.id.selected);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Language lang = languages.get(position);
        // The flag is looked up by name, so code "EN" resolves to drawable "en" in this app's
        // package; getIdentifier returns 0 when no such drawable exists.
        int resourceId = mContext.getResources().getIdentifier(lang.code.toLowerCase(), "drawable", mContext.getPackageName());
        holder.imageView.setImageResource(resourceId);
        holder.nameTextView.setText(lang.name);
        holder.descriptionTextView.setText(lang.nativeName);
        if (lang == selectedLanguage) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.INVISIBLE);
        }

        // Requires setRecycleViewClickListener before the first tap; the position is captured at
        // bind time.
        holder.itemView.setOnClickListener(view -> recycleViewClickListener.onClick(position, lang));
    }

    public void setRecycleViewClickListener(RecycleViewClickListener recycleViewClickListener) {
        this.recycleViewClickListener = recycleViewClickListener;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
