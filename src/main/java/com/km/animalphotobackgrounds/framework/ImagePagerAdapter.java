/*
 * Feeds a ViewPager from a list of FrameInfo: each page is a full-size ImageView whose image the
 * shared ImageLoader fetches asynchronously from the frame's URI. The pager creates and removes
 * pages through instantiateItem and destroyItem, and the ImageView itself serves as the page key.
 */
package com.km.animalphotobackgrounds.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Pager showing one ImageView per FrameInfo, loaded by URI through the image loader.
 */
public class ImagePagerAdapter extends PagerAdapter
{

    private List<FrameInfo> frames;
    private Context context;
    private ImageLoader imageLoader;

    public ImagePagerAdapter(Context context, List<FrameInfo> frames)
    {
        this.context = context;
        this.frames = frames;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero pages instead of failing.
        return frames != null && frames.size() > 0 ? frames.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the ImageView itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(View view, final int position)
    {
        final ImageView imageView = new ImageView(context);

        ViewPager.LayoutParams vpLayoutParams = new ViewPager.LayoutParams();
        vpLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vpLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(vpLayoutParams);

        imageLoader.displayImage(frames.get(position).getImageUri(), imageView, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {
            }

            @Override
            public void onLoadingComplete(String str, View v, Bitmap loadedImage)
            {
                // Runs once the bitmap has loaded; landscape frames get CENTER_CROP so they fill
                // the page, while other frames keep ImageView's default scale type.
                if (frames.get(position).getWidth() > frames.get(position).getHeight())
                {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.invalidate();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {
            }
        });

        ((ViewPager) view).addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(View view, int position, Object object)
    {
        ((ViewPager) view).removeView((ImageView) object);
    }

    /**
     * The adapter keeps the caller's list by reference, so changes to that list show only after
     * this triggers notifyDataSetChanged.
     */
    public void refresh()
    {
        notifyDataSetChanged();
    }
}
