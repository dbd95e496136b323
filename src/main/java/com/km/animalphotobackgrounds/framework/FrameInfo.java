/*
 * Describes one frame: an image URI, its circles, their bounding rectangles and the frame's pixel
 * width and height, passed between components as a Parcelable. FrameFactory fills it through the
 * setters, and the lists are stored by reference.
 */
package com.km.animalphotobackgrounds.framework;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FrameInfo implements Parcelable
{
    private String imageUri;
    private List<Rect> rects;
    private List<CircleArea> circles;
    private int width;
    private int height;

    public FrameInfo()
    {
    }

    /**
     * Reads imageUri, rects, width, height in the order writeToParcel writes them. circles is not
     * part of the parcel, so a FrameInfo read back from a Parcel has null circles until setCircles
     * is called.
     */
    protected FrameInfo(Parcel in)
    {
        this.imageUri = in.readString();
        this.rects = in.createTypedArrayList(Rect.CREATOR);
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public String getImageUri()
    {
        return imageUri;
    }

    public void setImageUri(String imageUri)
    {
        this.imageUri = imageUri;
    }

    public List<Rect> getRects()
    {
        return rects;
    }

    public void setRects(List<Rect> rects)
    {
        this.rects = rects;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public List<CircleArea> getCircles()
    {
        return circles;
    }

    public void setCircles(List<CircleArea> circles)
    {
        this.circles = circles;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.imageUri);
        // writeTypedList works because Rect is Parcelable; the reading side rebuilds the list with
        // Rect.CREATOR.
        dest.writeTypedList(this.rects);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Parcelable.Creator<FrameInfo> CREATOR = new Parcelable.Creator<FrameInfo>()
    {
        public FrameInfo createFrameInfo(Parcel source)
        {
            return new FrameInfo(source);
        }

        public FrameInfo[] createFrameInfoArray(int size)
        {
            return new FrameInfo[size];
        }

        @Override
        public FrameInfo createFromParcel(Parcel source)
        {
            return createFrameInfo(source);
        }

        @Override
        public FrameInfo[] newArray(int size)
        {
            return createFrameInfoArray(size);
        }
    };
}
