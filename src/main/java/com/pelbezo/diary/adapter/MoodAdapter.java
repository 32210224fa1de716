/*
 * Shows a list of MoodItem choices, each with an icon from the mood_array_image resource array,
 * its name and a selection marker, and reports taps on an icon to an OnMoodClickListener by
 * position. The adapter only renders each item's isSelected flag. Changing the selection and
 * refreshing the list is left to the listener's owner.
 */
package com.pelbezo.diary.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbezo.diary.R;
import com.pelbezo.diary.model.MoodItem;

import java.util.ArrayList;

public class MoodAdapter extends RecyclerView.Adapter<MoodViewHolder> {
    Activity activity;
    ArrayList<MoodItem> moods;

    /**
     * Must be set through setMoodListener before any icon is tapped, since the click handler calls
     * it without a null check.
     */
    OnMoodClickListener moodListener;

    public MoodAdapter(Activity activity, ArrayList<MoodItem> moods) {
        this.activity = activity;
        this.moods = moods;
    }

    @Override
    public MoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MoodViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public MoodViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_mood, parent, false);
        MoodViewHolder holder = new MoodViewHolder(view);

        return holder;
    }

    public void bindHolder(MoodViewHolder holder, final int position) {
        MoodItem mood = moods.get(position);
        // The array is obtained on each bind and recycled right after use, so no TypedArray is
        // held between binds.
        TypedArray moodIcons = activity.getResources().obtainTypedArray(R.array.mood_array_image);

        // A negative image index skips setting both the icon and the selector visibility.
        if (mood.getImageIndex() >= 0) {
            holder.moodIcon.setImageResource(moodIcons.getResourceId(mood.getImageIndex(), -1));

            if (mood.isSelected()) {
                holder.moodSelector.setVisibility(View.VISIBLE);
            } else {
                holder.moodSelector.setVisibility(View.GONE);
            }
        }

        moodIcons.recycle();
        // The name is set whatever the image index is.
        holder.moodName.setText(mood.getName());

        holder.moodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time, so the listener should index into
                // the same moods list.
                moodListener.onMoodClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (moods == null) ? 0 : moods.size();
    }

    public void setMoodListener(OnMoodClickListener moodListener) {
        this.moodListener = moodListener;
    }

    public interface OnMoodClickListener {
        void onMoodClick(int position);
    }
}
