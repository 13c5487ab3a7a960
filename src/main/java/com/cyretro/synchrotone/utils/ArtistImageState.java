/*
 * Flag the artist fetch sets once its requested-size image has loaded.
 */
package com.cyretro.synchrotone.utils;

class ArtistImageState {

    public boolean loaded = false;
}
