/*
 * Caches the views of one entry preview row and forwards a click on the whole row to an
 * OnItemClickListener, together with the holder's current adapter position.
 */
package com.pelbezo.diary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbezo.diary.R;

public class EntryPreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView dateText, titleText, contentText;
    public RecyclerView thumbRecycler;
    public View splitView;
    public ImageView moodImage;

    private OnItemClickListener itemClickListener;

    public EntryPreviewHolder(View itemView) {
        super(itemView);

        dateText = itemView.findViewById(R.id.tvEntryPreviewDate);
        titleText = itemView.findViewById(R.id.tvEntryPreviewTitle);
        contentText = itemView.findViewById(R.id.tvEntryPreviewContent);
        thumbRecycler = itemView.findViewById(R.id.rvEntryPreThumb);
        splitView = itemView.findViewById(R.id.vEntryPreviewSplit);
        moodImage = itemView.findViewById(R.id.ivEntryPreviewMood);

        // The whole row is the click target, so taps that no child view consumes reach onClick.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // There is no null check, so setItemClickListener must run before the first click;
        // EntryPreviewAdapter does this on every bind. getAdapterPosition can return NO_POSITION
        // while the layout is changing.
        itemClickListener.onItemClick(view, getAdapterPosition());
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
