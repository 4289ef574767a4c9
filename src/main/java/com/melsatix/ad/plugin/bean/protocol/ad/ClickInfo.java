/*
 * Records a click as touch-down and touch-up coordinates plus a duration and a flag. Each of the
 * two constructors fills only part of the fields.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

public class ClickInfo {

    public int down_x = 0;
    public int down_y = 0;
    public int up_x = 0;
    public int up_y = 0;
    public int duration;
    public boolean isMidCilck;

    /**
     * For clicks recorded without positions: all four coordinates keep their initial value of 0.
     */
    public ClickInfo(int duration, boolean isMidCilck) {
        this.duration = duration;
        this.isMidCilck = isMidCilck;
    }

    /**
     * Sets the coordinates and duration but leaves isMidCilck false.
     */
    public ClickInfo(int down_x, int down_y, int up_x, int up_y, int duration) {
        this.down_x = down_x;
        this.down_y = down_y;
        this.up_x = up_x;
        this.up_y = up_y;
        this.duration = duration;
    }


    @Override
    public String toString() {
        return "ClickInfo{" +
                "down_x=" + down_x +
                ", down_y=" + down_y +
                ", up_x=" + up_x +
                ", up_y=" + up_y +
                ", duration=" + duration +
                ", isMidCilck=" + isMidCilck +
                '}';
    }
}
