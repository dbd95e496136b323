// Stand-in for the app's native background remover (a JNI library that can't be had): the same two
// calls, done in Java with a flood fill over the ARGB pixels.
package com.km.autobackgroundremover_native;

public class AutoBgRemoverNdkClass {

    /**
     * Makes transparent the pixels joined to (x, y), side by side, whose alpha, red, green and blue
     * each lie within tolerance of that pixel's.
     */
    public static int[] removerFromNdk(int[] argb, int x, int y, int width, int height, float tolerance) {
        int seed = argb[y * width + x];
        boolean[] similar = new boolean[width * height];
        for (int i = 0; i < similar.length; i++) {
            int c = argb[i];
            similar[i] = true;
            for (int shift = 0; shift < 32; shift += 8) {
                similar[i] &= Math.abs((c >>> shift & 0xFF) - (seed >>> shift & 0xFF)) <= tolerance;
            }
        }
        boolean[] joined = fill(similar, x, y, width, height);
        int[] result = argb.clone();
        for (int i = 0; i < result.length; i++) {
            if (joined[i]) {
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * Makes transparent what is not joined to the subject at (cx, cy): the pixels whose alpha is over
     * tolerance, reached from there side by side. With no subject at (cx, cy) nothing changes.
     */
    public static int[] removerFromNdkCleanUp(int[] argb, int cx, int cy, int width, int height, int tolerance) {
        boolean[] opaque = new boolean[width * height];
        for (int i = 0; i < opaque.length; i++) {
            opaque[i] = argb[i] >>> 24 > tolerance;
        }
        int[] result = argb.clone();
        if (!opaque[cy * width + cx]) {
            return result;
        }
        boolean[] joined = fill(opaque, cx, cy, width, height);
        for (int i = 0; i < result.length; i++) {
            if (!joined[i]) {
                result[i] = 0;
            }
        }
        return result;
    }

    /** The pixels of inside reached from (x, y) through its up, down, left and right neighbours. */
    private static boolean[] fill(boolean[] inside, int x, int y, int width, int height) {
        boolean[] joined = new boolean[inside.length];
        int[] stack = new int[inside.length];
        int top = 0;
        int start = y * width + x;
        if (inside[start]) {
            joined[start] = true;
            stack[top++] = start;
        }
        while (top > 0) {
            int p = stack[--top];
            int px = p % width;
            int py = p / width;
            int[] next = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, py > 0 ? p - width : -1, py < height - 1 ? p + width : -1};
            for (int n : next) {
                if (n >= 0 && inside[n] && !joined[n]) {
                    joined[n] = true;
                    stack[top++] = n;
                }
            }
        }
        return joined;
    }
}
