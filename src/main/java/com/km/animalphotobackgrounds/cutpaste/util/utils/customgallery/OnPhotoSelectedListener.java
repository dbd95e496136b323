/*
 * Callback through which a photo grid reports the file path the user picked.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery;

public interface OnPhotoSelectedListener {
	public void onPhotoSelected(String path);

}
