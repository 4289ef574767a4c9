/*
 * An immutable width and height whose toString gives, for example, 1080x1920.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

/**
 * Screen size in pixels.
 */
public class Size {
    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
