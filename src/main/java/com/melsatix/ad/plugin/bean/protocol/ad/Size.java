/*
 * Width and height of a slot, set together by the constructor.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

/**
 * Size of an ad slot in pixels.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
