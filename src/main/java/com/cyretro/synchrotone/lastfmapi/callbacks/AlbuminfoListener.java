/*
 * LastFmClient calls exactly one of these per request, albumInfoFailed when no Album could be
 * built.
 */
package com.cyretro.synchrotone.lastfmapi.callbacks;

import com.cyretro.synchrotone.lastfmapi.models.album.Album;

/**
 * Result of LastFmClient.getAlbumInfo, called on the main thread.
 */
public interface AlbuminfoListener {

    void albumInfoSucess(Album album);

    void albumInfoFailed();
}
