/*
 * Holds one entry's title, text, mood, last-edit time, parallel photo and thumbnail path lists,
 * and a date. The JSON constructor fills everything except the date, which callers add with
 * setDate. The getters hand out the live lists and date array, so changes made through them change
 * this entry. Being Serializable, the whole object, lists included, can go into an intent extra.
 */
package com.pelbezo.diary.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One diary entry. It travels between activities as "entry_passed". Read back from the JSON
 * object EntryDatabase writes: last_edit_time and mood as text, images and thumbs as arrays.
 */
public class DiaryEntry implements Serializable {
    /**
     * A fixed value keeps a serialized entry readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only the JSON constructor sets this. An entry made with the no-arg constructor keeps 0.
     */
    private long lastEditTime;
    private String title = "";
    private String content = "";
    private int mood = -1;      // -1: no mood
    private ArrayList<String> photoPaths = new ArrayList<String>();
    private ArrayList<String> thumbPaths = new ArrayList<String>();
    /**
     * Null until setDate, because the JSON constructor never reads it.
     */
    private int[] date;         // {day index, month, year}

    public DiaryEntry() {
    }

    /**
     * Each getter throws JSONException when its key is missing or cannot be converted. getLong and
     * getInt also accept numeric text, which is why "last_edit_time" and "mood" may be stored as
     * strings.
     */
    public DiaryEntry(JSONObject json) throws JSONException {
        lastEditTime = json.getLong("last_edit_time");
        title = json.getString("title");
        content = json.getString("content");
        mood = json.getInt("mood");
        JSONArray images = json.getJSONArray("images");
        // Photos and thumbnails are filled independently. Index i in one list is taken to match
        // index i in the other.
        for (int i = 0; i < images.length(); i++) {
            photoPaths.add(images.getString(i));
        }
        JSONArray thumbs = json.getJSONArray("thumbs");
        for (int i = 0; i < thumbs.length(); i++) {
            thumbPaths.add(thumbs.getString(i));
        }
    }

    public long getLastEditTime() {
        return lastEditTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    public ArrayList<String> getThumbPaths() {
        return thumbPaths;
    }

    public void addPhotoPath(String path) {
        photoPaths.add(path);
    }

    public void addThumbPath(String path) {
        thumbPaths.add(path);
    }

    /**
     * Removes the photo and its thumbnail at the same index.
     */
    public void removePhoto(int index) {
        // Both lists must have an element at index, otherwise remove throws
        // IndexOutOfBoundsException.
        photoPaths.remove(index);
        thumbPaths.remove(index);
    }

    public int[] getDate() {
        return date;
    }

    public void setDate(int[] date) {
        this.date = date;
    }
}
