/*
 * Callback interface whose single method, onComplete, takes no arguments and returns nothing.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

public interface OnCompleteListener
{
	public void onComplete();
}
