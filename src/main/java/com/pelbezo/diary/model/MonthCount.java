package com.pelbezo.diary.model;

/**
 * The number of days with entries in one month (0-based).
 */
public class MonthCount {
    private int month;
    private int count;

    public MonthCount(int month, int count) {
        this.month = month;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
