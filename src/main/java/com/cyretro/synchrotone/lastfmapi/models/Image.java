/*
 * Immutable holder of the #text value, which LastFmClient reads with optString.
 */
package com.cyretro.synchrotone.lastfmapi.models;

/**
 * One entry of a Last.fm image list; the text is the image URL, empty when there is none.
 */
public class Image {

    private final String mText;

    public Image(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
