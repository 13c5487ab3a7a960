/*
 * Both names are URL-encoded into the request address; note that the constructor takes the album
 * first and the artist second.
 */
package com.cyretro.synchrotone.lastfmapi.models;

/**
 * The album and artist names to look up with album.getinfo.
 */
public class AlbumQuery {

    public final String mAlbum;
    public final String mArtist;

    public AlbumQuery(String album, String artist) {
        mAlbum = album;
        mArtist = artist;
    }
}
