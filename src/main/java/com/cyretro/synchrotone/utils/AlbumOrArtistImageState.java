/*
 * Flag the album-or-artist fetch sets once its requested-size image has loaded.
 */
package com.cyretro.synchrotone.utils;

class AlbumOrArtistImageState {

    public boolean loaded = false;
}
