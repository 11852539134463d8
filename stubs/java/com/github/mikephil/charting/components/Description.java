// Stand-in for the MPAndroidChart library's chart caption (com.github.mikephil.charting.components.Description).
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;
    /**
     * Starts empty here, unlike MPAndroidChart's Description, which starts with the text
     * "Description Label".
     */
    private String text = "";
    private float textSize = 8f;
    private float x = Float.NaN;
    private float y = Float.NaN;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    /** Where the caption's right end sits, in pixels; unset means the bottom right corner. */
    public void setPosition(float x, float y) {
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
