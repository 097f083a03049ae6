/*
 * Holds a native ad's styling as a plain mutable bean of int colours and two booleans, read and
 * written through paired getters and setters that do no checking.
 */
package com.valdario.helpers;

/**
 * Colours and flags that style a native ad: background, title, call-to-action text, background
 * and stroke, and whether the call-to-action gets a stroke and rounded corners.
 */
public class NativeAdSettings {
    /**
     * Until a setter runs, the colours are 0 and the flags are false; an Android colour int of 0
     * is fully transparent.
     */
    private int bgdColor;
    private int titleColor;
    private int ctaTextColor;
    private int ctaBgdColor;
    private int ctaStrokeColor;
    private boolean stroke;
    private boolean radius;

    public int getBgdColor() {
        return bgdColor;
    }

    public void setBgdColor(int bgdColor) {
        this.bgdColor = bgdColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getCtaTextColor() {
        return ctaTextColor;
    }

    public void setCtaTextColor(int ctaTextColor) {
        this.ctaTextColor = ctaTextColor;
    }

    public int getCtaBgdColor() {
        return ctaBgdColor;
    }

    public void setCtaBgdColor(int ctaBgdColor) {
        this.ctaBgdColor = ctaBgdColor;
    }

    public int getCtaStrokeColor() {
        return ctaStrokeColor;
    }

    public void setCtaStrokeColor(int ctaStrokeColor) {
        this.ctaStrokeColor = ctaStrokeColor;
    }

    public boolean isStroke() {
        return stroke;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public boolean isRadius() {
        return radius;
    }

    public void setRadius(boolean radius) {
        this.radius = radius;
    }
}
