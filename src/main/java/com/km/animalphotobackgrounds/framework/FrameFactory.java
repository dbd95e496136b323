/*
 * Produces FrameInfo layouts, each pairing an image URI with circles and their bounding
 * rectangles. buildFrames reads fixed tables indexed first by layout and then by frame. buildFrame
 * and buildFrameWithOptions derive one or two circles from a given width and height. Circles are
 * always added, but a rectangle is kept only when its width and height are both positive, so rects
 * can be shorter than circles.
 */
package com.km.animalphotobackgrounds.framework;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FrameFactory
{

    /**
     * Each row is {x, y, radius, feather} for the frame with the same index in imageUris;
     * positionsA is layout 0 and positionsB layout 1, so both tables and sizes need at least
     * imageUris.length rows.
     */
    public static final int[][] positionsA = new int[][]{
            {170, 174, 130, 0},
            {320, 174, 130, 0},
            {160, 160, 130, 0},
            {310, 164, 130, 0},
            {170, 170, 120, 0},
            {320, 214, 130, 0},
            {320, 590, 110, 0},
            {320, 174, 130, 0}
    };
    public static final int[][] positionsB = new int[][]{
            {700, 150, 100, 0},
            {300, 500, 100, 0},
            {700, 150, 100, 0},
            {300, 500, 100, 0},
            {700, 150, 100, 0},
            {700, 150, 100, 0},
            {700, 150, 100, 0},
            {700, 150, 100, 0}
    };

    /**
     * {width, height} per frame index.
     */
    public static final int[][] sizes = new int[][]{
            {480, 854},
            {480, 854},
            {480, 854},
            {480, 854},
            {480, 854},
            {480, 854},
            {480, 854},
            {480, 854}
    };

    private static final int[][][] layouts = new int[][][]{positionsA, positionsB};
    public static String[] imageUris = new String[]{
            "drawable://2130837834",
            "drawable://2130837835",
            "drawable://2130837836",
            "drawable://2130837837",
            "drawable://2130837838",
            "drawable://2130837839",
            "drawable://2130837840",
            "drawable://2130837841"
    };

    public static List<FrameInfo> buildFrames(int layoutCount)
    {
        List<FrameInfo> result = new ArrayList<>();
        for (int k = 0; k < imageUris.length; k++)
        {
            FrameInfo frameInfo = new FrameInfo();
            frameInfo.setImageUri(imageUris[k]);

            List<Rect> rects = new ArrayList<>();
            List<CircleArea> circles = new ArrayList<>();
            // layoutCount caps the layouts used: 1 gives each frame one circle from positionsA, 2
            // or more gives two, and 0 or less gives none.
            for (int i = 0; i < layouts.length && i < layoutCount; i++)
            {
                // Square of half-side radius plus feather around the center: {170, 174, 130, 0}
                // yields left 40, top 44, right 300, bottom 304.
                Rect rect = new Rect(
                        layouts[i][k][0] - (layouts[i][k][2] + layouts[i][k][3]),
                        layouts[i][k][1] - (layouts[i][k][2] + layouts[i][k][3]),
                        layouts[i][k][0] + (layouts[i][k][2] + layouts[i][k][3]),
                        layouts[i][k][1] + (layouts[i][k][2] + layouts[i][k][3])
                );

                CircleArea circle = new CircleArea();
                circle.setX(layouts[i][k][0]);
                circle.setY(layouts[i][k][1]);
                circle.setRadius(layouts[i][k][2]);
                circle.setFeather(layouts[i][k][3]);
                circles.add(circle);

                if (rect.width() > 0 && rect.height() > 0)
                {
                    rects.add(rect);
                }
            }

            frameInfo.setCircles(circles);
            frameInfo.setRects(rects);
            frameInfo.setWidth(sizes[k][0]);
            frameInfo.setHeight(sizes[k][1]);

            result.add(frameInfo);
        }

        return result;
    }

    public static FrameInfo buildFrame(int width, int height, String imageUri, boolean second)
    {
        int radius = 0;
        int feather = 0;
        int offsetX = 100;
        int offsetY = 100;

        Rect mainRect;
        if (width > height)
        {
            // width / 3 is integer division before the float multiply: width 1280 gives 426 * 0.7
            // = 298.2, truncated to 298.
            radius = (int) ((width / 3) * 0.7f);
            offsetX = 10;
            offsetY = 100;
            // The rectangle is two radii wide but one radius tall; feather is always 0 in this
            // method, so it adds nothing.
            mainRect = new Rect(offsetX, offsetY, offsetX + ((radius + feather) * 2), offsetY + radius + feather);
        } else
        {
            radius = (int) ((height / 3) * 0.7f);
            mainRect = new Rect(offsetX, offsetY, offsetX + ((radius + feather) * 2), offsetY + radius + feather);
        }

        FrameInfo frameInfo = new FrameInfo();
        frameInfo.setImageUri(imageUri);

        List<Rect> rects = new ArrayList<>();
        List<CircleArea> circles = new ArrayList<>();


        CircleArea circle = new CircleArea();
        circle.setX(mainRect.centerX());
        circle.setY(mainRect.centerY());
        // The circle radius is half of radius so it fits the rectangle's height: for 720 by 1280
        // the rectangle is (100, 100, 696, 398), its center (398, 249) and the circle radius 149.
        circle.setRadius(radius / 2);
        circle.setFeather(feather);
        circles.add(circle);

        if (mainRect.width() > 0 && mainRect.height() > 0)
        {
            rects.add(mainRect);
        }


        if (second)
        {
            // For 720 by 1280 offsetX is 720 - (200 + 596) = -76 and offsetY is 980, giving (-76,
            // 980, 620, 1278), so the left edge can be negative on narrow frames.
            offsetX = width - (200 + ((radius + feather) * 2));
            offsetY = height - 300;

            Rect rect = new Rect(
                    offsetX,
                    offsetY,
                    width - 100,
                    offsetY + radius + feather
            );

            CircleArea circle1 = new CircleArea();
            circle1.setX(rect.centerX());
            circle1.setY(rect.centerY());
            circle1.setRadius(radius / 2);
            circle1.setFeather(feather);
            circles.add(circle1);

            if (rect.width() > 0 && rect.height() > 0)
            {
                rects.add(rect);
            }
        }

        frameInfo.setCircles(circles);
        frameInfo.setRects(rects);
        frameInfo.setWidth(width);
        frameInfo.setHeight(height);

        return frameInfo;

    }

    public static FrameInfo buildFrameWithOptions(int width, int height, boolean second)
    {
        int radius = 0;
        int offsetX = 100;
        int offsetY = 100;

        Rect mainRect;
        if (width > height)
        {
            radius = (int) ((width / 3) * 0.7f);
            offsetX = (int) (width * 0.1f);
            offsetY = (int) (height * 0.2f);
            // Landscape rectangles are one radius wide, portrait ones two: 1280 by 720 gives
            // radius 298 and (128, 144, 426, 442), centered at (277, 293).
            mainRect = new Rect(offsetX, offsetY, offsetX + radius, offsetY + radius);
        } else
        {
            radius = (int) ((height / 3) * 0.7f);
            offsetX = (int) (width * 0.2f);
            offsetY = (int) (height * 0.1f);
            mainRect = new Rect(offsetX, offsetY, offsetX + ((radius) * 2), offsetY + radius);
        }


        FrameInfo frameInfo = new FrameInfo();

        for (int k = 0; k < imageUris.length; k++)
        {
            // Each pass overwrites the URI, so the frame keeps only the last entry of imageUris;
            // the second loop below ends the same way.
            frameInfo.setImageUri(imageUris[k]);
        }


        List<Rect> rects = new ArrayList<>();
        List<CircleArea> circles = new ArrayList<>();

        CircleArea circle = new CircleArea();
        circle.setX(mainRect.centerX());
        circle.setY(mainRect.centerY());
        circle.setRadius(radius / 2);
        circle.setFeather(0);
        circles.add(circle);

        if (mainRect.width() > 0 && mainRect.height() > 0)
        {
            rects.add(mainRect);
        }

        if (second)
        {
            Rect rect;
            if (width > height)
            {
                offsetX = (int) (width * 0.5f);
                offsetY = (int) (height * 0.3f);
                // Centered horizontally and four radii wide: for 1280 by 720 this is (44, 216,
                // 1236, 514), centered at (640, 365).
                rect = new Rect(offsetX - (radius * 2), offsetY, offsetX + (radius * 2), offsetY + radius);
            } else
            {
                offsetX = (int) (width * 0.5f);
                offsetY = (int) (height * 0.4f);
                rect = new Rect(offsetX - (radius * 2), offsetY, offsetX + (radius * 2), offsetY + radius);
            }


            CircleArea circle1 = new CircleArea();
            circle1.setX(rect.centerX());
            circle1.setY(rect.centerY());
            circle1.setRadius(radius / 2);
            circle1.setFeather(0);
            circles.add(circle1);

            if (rect.width() > 0 && rect.height() > 0)
            {
                rects.add(rect);
            }
        }

        for (int k = 0; k < imageUris.length; k++)
        {
            frameInfo.setImageUri(imageUris[k]);
        }

        frameInfo.setCircles(circles);
        frameInfo.setRects(rects);
        frameInfo.setWidth(width);
        frameInfo.setHeight(height);

        return frameInfo;

    }
}
