/*
 * Holds the icon, name label and selection marker views of one mood row, looked up once per
 * inflated view for MoodAdapter to fill.
 */
package com.pelbezo.diary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbezo.diary.R;

public class MoodViewHolder extends RecyclerView.ViewHolder {
    public ImageView moodIcon;
    public View moodSelector;
    public TextView moodName;

    public MoodViewHolder(View itemView) {
        super(itemView);

        moodIcon = itemView.findViewById(R.id.ivMoodHeader);
        moodName = itemView.findViewById(R.id.tvMoodName);
        moodSelector = itemView.findViewById(R.id.vMoodSelector);
    }
}
