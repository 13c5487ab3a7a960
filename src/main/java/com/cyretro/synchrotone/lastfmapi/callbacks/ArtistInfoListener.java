/*
 * LastFmClient calls exactly one of these per request, artistInfoFailed when no Artist could be
 * built.
 */
package com.cyretro.synchrotone.lastfmapi.callbacks;

import com.cyretro.synchrotone.lastfmapi.models.artist.Artist;

/**
 * Result of LastFmClient.getArtistInfo, called on the main thread.
 */
public interface ArtistInfoListener {

    void artistInfoSuccess(Artist artist);

    void artistInfoFailed();
}
