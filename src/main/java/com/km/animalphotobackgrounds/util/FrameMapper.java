/*
 * Maps fixed key strings to frame drawable resource ids, ignoring case.
 */
package com.km.animalphotobackgrounds.util;

import com.km.animalphotobackgrounds.R;

public class FrameMapper {
    public static int maxSize = 1000;

    /**
     * The key is checked against eight literals in order. Anything unmatched returns 0, which is
     * never a valid resource id, so callers should check for it. A null key throws
     * NullPointerException.
     */
    public static int getFrameResId(String key){
        if(key.equalsIgnoreCase("drawable://2130837834")) return R.drawable.frame1;
        if(key.equalsIgnoreCase("drawable://2130837835")) return R.drawable.frame2;
        if(key.equalsIgnoreCase("drawable://2130837836")) return R.drawable.frame3;
        if(key.equalsIgnoreCase("drawable://2130837837")) return R.drawable.frame4;
        if(key.equalsIgnoreCase("drawable://2130837838")) return R.drawable.frame5;
        if(key.equalsIgnoreCase("drawable://2130837839")) return R.drawable.frame6;
        if(key.equalsIgnoreCase("drawable://2130837840")) return R.drawable.frame7;
        if(key.equalsIgnoreCase("drawable://2130837841")) return R.drawable.frame8;
        return 0;
    }
}
