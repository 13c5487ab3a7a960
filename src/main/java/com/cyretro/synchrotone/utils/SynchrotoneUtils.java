/*
 * Small static helpers: Android version checks, a file-name extension parser, and the IdType codes
 * that tag where a queue came from.
 */
package com.cyretro.synchrotone.utils;

import android.os.Build;

public class SynchrotoneUtils {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * The text after the last '.' of the file name, or "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the part after the last '/' is searched, so a dot in a folder name is ignored:
        // "/music/a.b/track" gives "", "/music/song.mp3" gives "mp3" and "x.tar.gz" gives "gz".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * What a queue was opened from; the binder passes it as its id.
     */
    public enum IdType {
        NA(0),
        Artist(1),
        Album(2),
        Playlist(3);

        public final int mId;

        IdType(final int id) {
            mId = id;
        }

        /**
         * Scans the four constants in order, so getTypeById(2) gives Album, while an unknown id
         * such as 7 throws rather than returning null.
         */
        public static IdType getTypeById(int id) {
            for (IdType type : values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unrecognized id: " + id);
        }
    }
}
