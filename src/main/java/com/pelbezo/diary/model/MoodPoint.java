package com.pelbezo.diary.model;

/**
 * A point of the mood chart: a 0-based day and its mood level.
 */
public class MoodPoint {
    private int day;
    private float level;

    public MoodPoint(int day, float level) {
        this.day = day;
        this.level = level;
    }

    public int getDay() {
        return day;
    }

    public float getLevel() {
        return level;
    }
}
