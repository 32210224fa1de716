package com.pelbezo.diary.model;

/**
 * One choice of the mood picker: the index into the mood image array, its name and whether it
 * is the current mood.
 */
public class MoodItem {
    private int imageIndex;
    private String name;
    private boolean selected;

    public MoodItem(int imageIndex, String name, boolean selected) {
        this.imageIndex = imageIndex;
        this.name = name;
        this.selected = selected;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
