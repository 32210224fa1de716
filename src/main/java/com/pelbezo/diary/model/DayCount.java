package com.pelbezo.diary.model;

/**
 * The number of entries on one day (0-based).
 */
public class DayCount {
    private int day;
    private int count;

    public DayCount(int day, int count) {
        this.day = day;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
