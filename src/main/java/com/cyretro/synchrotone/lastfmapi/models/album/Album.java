/*
 * Immutable result of album.getinfo holding the name, artist and image list as LastFmClient parsed
 * them; a missing name or artist is an empty string.
 */
package com.cyretro.synchrotone.lastfmapi.models.album;

import com.cyretro.synchrotone.lastfmapi.models.Image;

import java.util.List;

/**
 * An album as album.getinfo returns it. The images come in Last.fm's order: small, medium,
 * large, extralarge, mega. The list is null when the response has none.
 */
public class Album {

    private final String mName;
    private final String mArtist;
    private final List<Image> mImage;

    public Album(String name, String artist, List<Image> image) {
        mName = name;
        mArtist = artist;
        mImage = image;
    }

    public String getName() {
        return mName;
    }

    public String getArtist() {
        return mArtist;
    }

    /**
     * Returns the stored list itself, not a copy, and it may be null, so callers must check before
     * indexing.
     */
    public List<Image> getImage() {
        return mImage;
    }
}
