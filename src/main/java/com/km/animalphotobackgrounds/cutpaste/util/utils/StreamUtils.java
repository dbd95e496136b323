package com.km.animalphotobackgrounds.cutpaste.util.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * Closes the stream if there is one; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException is swallowed; a runtime exception from close still
                // propagates.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
