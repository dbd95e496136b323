/*
 * Pairs a file path with a boxed timestamp; the timestamp is null until setTimestamp runs, and
 * sorting with TimestampComparator needs it set.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

public class TimestampedPath {
    private String path;
    private Long timestamp;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
