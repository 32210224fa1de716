package com.pelbezo.diary;

public class ResourceStyles {
    public static class Styleable {
        // Index 0 is the boolean attribute "selectable".
        public static final int[] DiaryCalendar = R.styleable.DiaryCalendar;
    }
}
