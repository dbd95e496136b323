/*
 * Holds one circle as center x, y, radius and feather width, and carries it through an Android
 * Parcel; BitmapCutter scales these four values in place and FrameFactory fills them from its
 * position tables.
 */
package com.km.animalphotobackgrounds.framework;

import android.os.Parcel;
import android.os.Parcelable;

public class CircleArea implements Parcelable
{

    private float x;
    private float y;
    private float radius;
    private float feather;

    public CircleArea()
    {
    }

    /**
     * Reads x, y, radius, feather in the same order writeToParcel writes them; changing one order
     * without the other swaps fields on the receiving side.
     */
    protected CircleArea(Parcel in)
    {
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.radius = in.readFloat();
        this.feather = in.readFloat();
    }

    public float getRadius()
    {
        return radius;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    public float getFeather()
    {
        return feather;
    }

    public void setFeather(float feather)
    {
        this.feather = feather;
    }

    public float getY()
    {
        return y;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public float getX()
    {
        return x;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.radius);
        dest.writeFloat(this.feather);
    }

    /**
     * Required by the Parcelable contract; createFromParcel and newArray only delegate to the
     * helper methods below.
     */
    public static final Parcelable.Creator<CircleArea> CREATOR = new Parcelable.Creator<CircleArea>()
    {
        @Override
        public CircleArea createFromParcel(Parcel source)
        {
            return createCircleArea(source);
        }

        @Override
        public CircleArea[] newArray(int size)
        {
            return createCircleAreaArray(size);
        }

        public CircleArea createCircleArea(Parcel source)
        {
            return new CircleArea(source);
        }

        public CircleArea[] createCircleAreaArray(int size)
        {
            return new CircleArea[size];
        }
    };
}
