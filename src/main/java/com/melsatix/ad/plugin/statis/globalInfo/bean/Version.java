/*
 * A major.minor.micro triple, built directly or parsed leniently from text, that prints back in
 * dotted form.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

/**
 * A three-part version, such as the SDK's 4.1.0 or the OS release.
 */
public class Version {
    private int major;
    private int minor;
    private int micro;

    public Version(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    /**
     * Reads up to three dot-separated numbers, so "4.1" gives 4.1.0; parts that are not numbers
     * count as 0.
     */
    public static Version parse(String text) {
        int[] parts = new int[3];
        // Null text gives 0.0.0.
        String[] split = text == null ? new String[0] : text.split("\\.");
        for (int i = 0; i < parts.length && i < split.length; i++) {
            try {
                parts[i] = Integer.parseInt(split[i].replaceAll("\\D.*$", ""));
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
        return new Version(parts[0], parts[1], parts[2]);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMicro() {
        return micro;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + micro;
    }
}
