/*
 * Orders TimestampedPath objects newest first by comparing their Long timestamps in reverse.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import java.util.Comparator;

public class TimestampComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        // Raw Comparator: any other element type throws ClassCastException here.
        return compareTimestamps((TimestampedPath) lhs, (TimestampedPath) rhs);
    }

    // Newest first
    public int compareTimestamps(TimestampedPath first, TimestampedPath second) {
        return (second.getTimestamp()).compareTo(first.getTimestamp());
    }
}
