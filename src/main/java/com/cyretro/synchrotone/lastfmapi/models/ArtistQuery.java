/*
 * Immutable; the name is URL-encoded into the artist.getinfo address.
 */
package com.cyretro.synchrotone.lastfmapi.models;

/**
 * The artist name to look up with artist.getinfo.
 */
public class ArtistQuery {

    public final String mArtist;

    public ArtistQuery(String artist) {
        mArtist = artist;
    }
}
