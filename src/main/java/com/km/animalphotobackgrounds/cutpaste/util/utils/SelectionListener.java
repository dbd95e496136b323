package com.km.animalphotobackgrounds.cutpaste.util.utils;

/**
 * Callback that reports the id of the item a user picked.
 */
public interface SelectionListener {
    public void onSelected(int id);
}
