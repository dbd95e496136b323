package com.km.animalphotobackgrounds.cutpaste.util.utils;

/**
 * Callback that reports the position a user picked.
 */
public interface SelectionListener {
    public void onSelected(int index);
}
