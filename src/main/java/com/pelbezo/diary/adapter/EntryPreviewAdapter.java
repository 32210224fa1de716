/*
 * Feeds a RecyclerView of diary entry previews. Each row shows a formatted date, the title and the
 * content (with fallback text when either is empty), an optional mood icon, and a nested
 * horizontal ThumbAdapter list of photo thumbnails. The entry list is held by reference, so
 * callers change it and notify the adapter themselves. Tapping a row opens EditEntryActivity for a
 * result with the entry in a Bundle, using request code 4 when the list comes from a search and 3
 * otherwise.
 */
package com.pelbezo.diary.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbezo.diary.EditEntryActivity;
import com.pelbezo.diary.R;
import com.pelbezo.diary.model.DiaryEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EntryPreviewAdapter extends RecyclerView.Adapter<EntryPreviewHolder> {

    Activity activity;
    ArrayList<DiaryEntry> entries;
    /**
     * Only picks the request code passed to startActivityForResult, so the caller's
     * onActivityResult can tell a search list from the normal list.
     */
    private boolean isFromSearch;
    /**
     * Loaded once in the constructor and indexed by each entry's mood value in bindHolder.
     */
    private TypedArray moodImages;

    public EntryPreviewAdapter(Activity activity, ArrayList<DiaryEntry> entries, boolean isFromSearch) {
        this.activity = activity;
        this.entries = entries;
        this.isFromSearch = isFromSearch;

        moodImages = activity.getResources().obtainTypedArray(R.array.mood_array_image_small_hl);
    }

    @Override
    public EntryPreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EntryPreviewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public EntryPreviewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_entry_preview, parent, false);
        EntryPreviewHolder holder = new EntryPreviewHolder(view);

        return holder;
    }

    public void bindHolder(EntryPreviewHolder holder, int position) {
        final DiaryEntry entry = entries.get(position);
        // The code uses index 0 as a zero-based day, index 1 as a zero-based month in the Calendar
        // style, and index 2 as the year.
        final int[] date = entry.getDate();

        // Change date to day, month and year
        Calendar cal = Calendar.getInstance();
        // Only the day gets +1, because Calendar days start at 1 while its months start at 0: date
        // {4, 2, y} sets day 5 of the third month of year y. The pattern then prints the short
        // weekday, the day, the short month name and a four-digit year in the default locale.
        cal.set(date[2], date[1], date[0] + 1);
        SimpleDateFormat sdf = new SimpleDateFormat("E, d MMM yyyy");

        holder.dateText.setText(sdf.format(cal.getTime()));

        String title = entry.getTitle();
        String content = entry.getContent();

        // Set non-title or non-content message is necessary
        if (title.isEmpty()) {
            // The placeholder strings go only into this row's text; the entry itself is not
            // changed.
            title = activity.getString(R.string.non_title);
        }

        if (content.isEmpty()) {
            content = activity.getString(R.string.non_content);
        }

        holder.titleText.setText(title);
        holder.contentText.setText(content);

        // Set adapter for the thumbnail recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        holder.thumbRecycler.setLayoutManager(layoutManager);
        // A new ThumbAdapter is made on each bind, with delete and full-size viewing both off, so
        // the thumbnails in a preview are display-only.
        ThumbAdapter thumbAdapter = new ThumbAdapter(activity, entry.getThumbPaths(), entry.getPhotoPaths(), false, false);
        holder.thumbRecycler.setAdapter(thumbAdapter);

        // Hide divider if entry does not have thumbnails
        if (entry.getThumbPaths().size() > 0) {
            // The divider separates the text from the thumbnail row and is removed from the layout
            // when there are no thumbnails.
            holder.splitView.setVisibility(View.VISIBLE);
        } else {
            holder.splitView.setVisibility(View.GONE);
        }

        // Show mood image if entry has mood
        if (entry.getMood() >= 0) {
            holder.moodImage.setVisibility(View.VISIBLE);
            holder.moodImage.setImageResource(moodImages.getResourceId(entry.getMood(), -1));
        } else {
            holder.moodImage.setVisibility(View.GONE);
        }

        // Item click listener
        holder.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, EditEntryActivity.class);

                Bundle bundle = new Bundle();
                bundle.putIntArray("date_passed", date);
                // The key strings and mode value 1 must match what EditEntryActivity reads from
                // the extras.
                bundle.putInt("mode_passed", 1);
                bundle.putSerializable("entry_passed", entry);

                intent.putExtras(bundle);

                activity.startActivityForResult(intent, (isFromSearch) ? 4 : 3);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (entries == null) ? 0 : entries.size();
    }
}
