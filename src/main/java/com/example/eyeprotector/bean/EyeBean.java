/*
 * Serializable holder for the overlay's strength, ARGB colour and size in pixels; the no-argument
 * constructor leaves all four fields at zero.
 */
package com.example.eyeprotector.bean;

import java.io.Serializable;

/**
 * The overlay's settings, sent to WindowService as the "bean" extra.
 */
public class EyeBean implements Serializable {
    /**
     * The raw strength bar value, e.g. 30 for the yellow preset; the service tests expect window
     * alpha 30 / 150 = 0.2.
     */
    private int alpha;
    /**
     * Full ARGB colour such as 0xFFFFFF00, which becomes the overlay's background colour.
     */
    private int color;
    /**
     * Screen size in pixels; the tests expect the overlay window to match the display metrics.
     */
    private int width;
    private int height;

    public EyeBean() {
    }

    public EyeBean(int alpha, int color, int width, int height) {
        this.alpha = alpha;
        this.color = color;
        this.width = width;
        this.height = height;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
