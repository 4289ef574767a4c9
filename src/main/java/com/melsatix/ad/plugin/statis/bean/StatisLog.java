/*
 * One statistics log entry with its app, device identifier, level, timestamp, event type and
 * content, all as public fields. toString prints every field, quoting the string ones.
 */
package com.melsatix.ad.plugin.statis.bean;

import com.melsatix.ad.plugin.statis.globalInfo.bean.UdId;

public class StatisLog {

    public String app_id;
    public UdId device_id;
    public String level;
    public long timestamp;
    public String event_type;
    public String content;

    @Override
    public String toString() {
        return "StatisLog{" +
                "app_id='" + app_id + '\'' +
                ", device_id=" + device_id +
                ", level='" + level + '\'' +
                ", timestamp=" + timestamp +
                ", event_type='" + event_type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
