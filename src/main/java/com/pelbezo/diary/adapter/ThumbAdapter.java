/*
 * Binds two parallel lists of file paths, one of small thumbnails and one of full photos, to a row
 * of image tiles. Each tile decodes its thumbnail from disk. When fullSizeViewable is set, a tap
 * opens the matching photo in an external image viewer. When deleteEnabled is set, a delete button
 * asks for confirmation and then reports the position to a ThumbDeleteListener. The adapter never
 * edits the lists itself, so removing a path and notifying the adapter belong to the listener's
 * owner.
 */
package com.pelbezo.diary.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbezo.diary.DebugLog;
import com.pelbezo.diary.R;

import java.io.File;
import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbViewHolder> {
    Activity activity;
    ArrayList<String> thumbPaths;
    /**
     * Index i must describe the same photo as thumbPaths.get(i). This list must be at least as
     * long as thumbPaths, because the item count comes from thumbPaths alone.
     */
    ArrayList<String> photoPaths;
    /**
     * These boxed Booleans are unboxed in bindHolder and the click listener. The constructor
     * always fills them from primitives.
     */
    Boolean deleteEnabled;
    Boolean fullSizeViewable;

    ThumbDeleteListener deleteListener;

    public ThumbAdapter(Activity activity, ArrayList<String> thumbPaths, ArrayList<String> photoPaths, boolean deleteEnabled, boolean fullSizeViewable) {
        this.activity = activity;
        this.thumbPaths = thumbPaths;
        this.photoPaths = photoPaths;
        this.deleteEnabled = deleteEnabled;
        this.fullSizeViewable = fullSizeViewable;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ThumbViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_thumb_preview, parent, false);
        ThumbViewHolder holder = new ThumbViewHolder(view);

        return holder;
    }

    public void bindHolder(ThumbViewHolder holder, final int position) {
        String thumbPath = thumbPaths.get(position);
        final String photoPath = photoPaths.get(position);

        DebugLog.log("ThumbImageAdapter", "thumbPath = " + thumbPath);

        // If the path is null or empty, or decodeFile returns null for a file it cannot decode,
        // setImageBitmap is not called.
        if (thumbPath != null && !thumbPath.isEmpty()) {
            Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
            if (thumb != null) {
                holder.thumbImage.setImageBitmap(thumb);
            }
        }

        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fullSizeViewable) {
                    File imageFile = new File(photoPath);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // From Android N on, passing a file URI to another app throws
                    // FileUriExposedException, so a content URI is built through FileProvider. Its
                    // authority is the package name plus ".provider", which must match the
                    // provider declared in the manifest. Older versions use a plain file URI.
                    Uri data = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile) : Uri.fromFile(imageFile);
                    intent.setDataAndType(data, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }
            }
        });

        // Visibility is set on every bind, so enableDelete shows in tiles bound after the call.
        if (!deleteEnabled) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured when this tile was bound.
                showDeleteConfirmation(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (thumbPaths == null) ? 0 : thumbPaths.size();
    }

    public void setDeleteListener(ThumbDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Only changes the flag. Tiles already on screen keep a hidden button until they are bound
     * again.
     */
    public void enableDelete() {
        this.deleteEnabled = true;
    }


    // Display confirmation before deleting thumbnail
    private void showDeleteConfirmation(final int position) {
        // No parent is given because the view is attached to the dialog through setContentView.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.confirmation_dialog, null);
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(dialogView);

        // Make actual dialog transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // WRAP_CONTENT sizes the window to the layout instead of the default dialog width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((TextView) dialogView.findViewById(R.id.tvDialogTitle)).setText(R.string.delete_photo_title);
        ((TextView) dialogView.findViewById(R.id.tvDialogDesc)).setText(R.string.delete_photo_desc);
        ((TextView) dialogView.findViewById(R.id.tvConfirmClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) dialogView.findViewById(R.id.tvConfirmDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first and then the listener, if any, is told. With no
                // listener set, the tap only closes the dialog.
                dialog.dismiss();

                // Delete the thumb
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });

        dialog.show();
    }
}
