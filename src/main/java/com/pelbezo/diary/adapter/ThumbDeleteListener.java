/*
 * Callback receiving the position of a thumbnail whose deletion the user confirmed.
 */
package com.pelbezo.diary.adapter;

public interface ThumbDeleteListener {
    void onDelete(int position);
}
