/*
 * Mutable flag shared between one fetch's loading callbacks and its blur task.
 */
package com.cyretro.synchrotone.utils;

class AlbumImageState {

    public boolean loaded = false;
}
