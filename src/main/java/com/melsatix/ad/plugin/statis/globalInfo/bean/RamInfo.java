/*
 * Holds an available and a total memory figure, both fixed at construction. The class has no
 * getters or setters, so toString is the only way these values are read back from it.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

public class RamInfo {

    private long availMem;
    private long totalMem;

    public RamInfo(long availMem, long totalMem) {
        this.availMem = availMem;
        this.totalMem = totalMem;
    }

    @Override
    public String toString() {
        return "RamInfo{" +
                "availMem=" + availMem +
                ", totalMem=" + totalMem +
                '}';
    }
}
