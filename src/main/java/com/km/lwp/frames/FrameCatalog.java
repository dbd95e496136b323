package com.km.lwp.frames;

import com.km.animalphotobackgrounds.R;

import java.util.ArrayList;

/**
 * Frame URIs and the resources they map to, plus shared state set by other classes.
 */
public class FrameCatalog
{

	/**
	 * Display rotation in degrees; 0 and 180 count as portrait when frames are scaled.
	 */
	public static int rotation = 0;
	/**
	 * Empty until WallpaperMainActivity fills them from the arrays below; GLWallpaperService
	 * fills the secondary list itself when it finds it empty.
	 */
	public static ArrayList<String> primaryFrameUris = new ArrayList<String>();
	public static ArrayList<String> secondaryFrameUris = new ArrayList<String>();

	public static final String[] defaultFrameUris =
	{ "drawable://2130837834" };

	/**
	 * Every entry here must also appear in getFrameResource, or it will resolve to 0 and never
	 * load.
	 */
	public static String[] frameUris =
	{ "drawable://2130837834", "drawable://2130837835",
			"drawable://2130837836", "drawable://2130837837",
			"drawable://2130837838", "drawable://2130837839",
			"drawable://2130837840", "drawable://2130837841" };


	// Maps a frame URI to its drawable resource, or 0 if unknown
	public static int getFrameResource(String uri)
	{

		// Matching ignores case but needs the whole string to be identical.
		if (uri.equalsIgnoreCase("drawable://2130837834"))
		{
			return R.drawable.frame1;
		}
		else if (uri.equalsIgnoreCase("drawable://2130837835"))
		{
			return R.drawable.frame2;
		}
		else if (uri.equalsIgnoreCase("drawable://2130837836"))
		{
			return R.drawable.frame3;
		}
		else if (uri.equalsIgnoreCase("drawable://2130837837"))
		{
			return R.drawable.frame4;
		}
		else if (uri.equalsIgnoreCase("drawable://2130837838"))
		{
			return R.drawable.frame5;
		}
		else if (uri.equalsIgnoreCase("drawable://2130837839"))
		{
			return R.drawable.frame6;
		}
		else if (uri.equalsIgnoreCase("drawable://2130837840"))
		{
			return R.drawable.frame7;
		}
		else if (uri.equalsIgnoreCase("drawable://2130837841"))
		{
			return R.drawable.frame8;
		}
		else
		return 0;
	}

}
