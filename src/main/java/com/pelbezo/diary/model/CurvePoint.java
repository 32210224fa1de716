/*
 * Plain x/y pair in floats, set by the constructor and only read afterwards.
 */
package com.pelbezo.diary.model;

public class CurvePoint {
    private float x;
    private float y;

    public CurvePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
