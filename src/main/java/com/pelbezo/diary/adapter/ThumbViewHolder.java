/*
 * Holds the thumbnail image and its delete icon for one ThumbAdapter tile, looked up once when the
 * tile view is created.
 */
package com.pelbezo.diary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelbezo.diary.R;

public class ThumbViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbImage, deleteButton;

    public ThumbViewHolder(View itemView) {
        super(itemView);

        thumbImage = itemView.findViewById(R.id.ivPreview);
        deleteButton = itemView.findViewById(R.id.ivDeleteThumb);
    }
}
