/*
 * Wraps a list of StatisLog entries, with a toString that prints the whole list through each
 * entry's own toString.
 */
package com.melsatix.ad.plugin.statis.bean;

import java.util.List;

public class StatisInfo {

    private List<StatisLog> logs;

    public List<StatisLog> getLogs() {
        return logs;
    }

    public void setLogs(List<StatisLog> logs) {
        this.logs = logs;
    }

    @Override
    public String toString() {
        return "StatisInfo{" +
                "logs=" + logs +
                '}';
    }
}
