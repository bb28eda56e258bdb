/*
 * Plain mutable holder for two int counters, a long timestamp and a label, read and written only
 * through getters and setters that store any value, null or negative included, as given.
 */
package com.quasanor.VRSport.bean;

public class DownloadProgress {

    private int count;
    private int total;
    private long timestamp;
    private String label;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

}
