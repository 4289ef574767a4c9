/*
 * A plain holder for a location, with a getter and a setter for each of its four fields and a
 * toString for logs.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

/**
 * Last known location; all 0 when none is known. timestamp is in seconds.
 */
public class Gps {
    /**
     * Stored as a bare int code; no values are defined in this class.
     */
    private int coordinate_type;
    private double latitude;
    /**
     * The field, its getter and its setter all use the spelling longtitude, so callers must use
     * that spelling too.
     */
    private double longtitude;
    private int timestamp;

    public int getCoordinate_type() {
        return coordinate_type;
    }

    public void setCoordinate_type(int coordinate_type) {
        this.coordinate_type = coordinate_type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "Gps{" +
                "coordinate_type=" + coordinate_type +
                ", latitude=" + latitude +
                ", longtitude=" + longtitude +
                ", timestamp=" + timestamp +
                '}';
    }
}
