/*
 * Immutable result of artist.getinfo; a missing name is an empty string.
 */
package com.cyretro.synchrotone.lastfmapi.models.artist;

import com.cyretro.synchrotone.lastfmapi.models.Image;

import java.util.List;

/**
 * An artist as artist.getinfo returns it, with images in the same order as Album's.
 */
public class Artist {

    private final String mName;
    private final List<Image> mImage;

    public Artist(String name, List<Image> image) {
        mName = name;
        mImage = image;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the stored list itself, which is null when the response had no image array.
     */
    public List<Image> getImage() {
        return mImage;
    }
}
