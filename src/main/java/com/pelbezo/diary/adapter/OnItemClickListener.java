/*
 * Callback for a tap on a list row, given the clicked view and its position.
 */
package com.pelbezo.diary.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
