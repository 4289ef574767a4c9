/*
 * Mutable data holder for one device's hardware, OS, screen, memory and identity details, read and
 * written through plain getters and setters. GlobalDataInfo keeps one instance and fills it field
 * by field through its own setters. Nested values are other bean types held by reference, and
 * toString prints every field for logging.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

public class Device {

    private String cpu_info;
    private int device_type; //手机、pad
    private String gpu_renderer;
    private String gpu_vendor;
    private String gpu_version; //OpenGLversion
    /**
     * Set together with memory_size through GlobalDataInfo.setMemoryInfo. Both are plain ints with
     * no unit conversion or range check here.
     */
    private int max_memory_size;
    private int memory_size;
    private String model;
    private int os_type;
    /**
     * The Version, RamInfo, Size and UdId fields stay null until a setter is called, and the
     * getters return that same reference, not a copy.
     */
    private Version os_version;
    private RamInfo ram_info;
    private Size screen_size;
    private int screen_type; //分辨率类型
    private UdId udid;
    private String vendor;

    /**
     * Leaves every int field at 0 and every reference field null, so a field that is never set
     * reads as 0 or null rather than failing.
     */
    public Device() {
    }

    public String getCpu_info() {
        return cpu_info;
    }

    public int getDevice_type() {
        return device_type;
    }

    public String getGpu_renderer() {
        return gpu_renderer;
    }

    public String getGpu_vendor() {
        return gpu_vendor;
    }

    public String getGpu_version() {
        return gpu_version;
    }

    public int getMax_memory_size() {
        return max_memory_size;
    }

    public int getMemory_size() {
        return memory_size;
    }

    public String getModel() {
        return model;
    }

    public int getOs_type() {
        return os_type;
    }

    public Version getOs_version() {
        return os_version;
    }

    public RamInfo getRam_info() {
        return ram_info;
    }

    public Size getScreen_size() {
        return screen_size;
    }

    public int getScreen_type() {
        return screen_type;
    }

    public UdId getUdid() {
        return udid;
    }

    public String getVendor() {
        return vendor;
    }

    public void setCpu_info(String cpu_info) {
        this.cpu_info = cpu_info;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setGpu_renderer(String gpu_renderer) {
        this.gpu_renderer = gpu_renderer;
    }

    public void setGpu_vendor(String gpu_vendor) {
        this.gpu_vendor = gpu_vendor;
    }

    public void setGpu_version(String gpu_version) {
        this.gpu_version = gpu_version;
    }

    public void setMax_memory_size(int max_memory_size) {
        this.max_memory_size = max_memory_size;
    }

    public void setMemory_size(int memory_size) {
        this.memory_size = memory_size;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs_type(int os_type) {
        this.os_type = os_type;
    }

    public void setOs_version(Version os_version) {
        this.os_version = os_version;
    }

    public void setRam_info(RamInfo ram_info) {
        this.ram_info = ram_info;
    }

    public void setScreen_size(Size screen_size) {
        this.screen_size = screen_size;
    }

    public void setScreen_type(int screen_type) {
        this.screen_type = screen_type;
    }

    public void setUdid(UdId udid) {
        this.udid = udid;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public String toString() {
        // Lists all fifteen fields in an order that differs from their declaration. String fields
        // are wrapped in single quotes, nested objects use their own toString, and an unset
        // reference prints as null.
        return "Device{" +
                "device_type=" + device_type +
                ", os_type=" + os_type +
                ", os_version=" + os_version +
                ", vendor='" + vendor + '\'' +
                ", model='" + model + '\'' +
                ", udid=" + udid +
                ", screen_size=" + screen_size +
                ", screen_type=" + screen_type +
                ", ram_info=" + ram_info +
                ", cpu_info='" + cpu_info + '\'' +
                ", gpu_renderer='" + gpu_renderer + '\'' +
                ", gpu_vendor='" + gpu_vendor + '\'' +
                ", gpu_version='" + gpu_version + '\'' +
                ", memory_size=" + memory_size +
                ", max_memory_size=" + max_memory_size +
                '}';
    }
}
