/*
 * Groups Android permission strings into arrays for runtime permission requests.
 */
package com.belrivex.dorvolio.common.util;

import android.Manifest;

/**
 * Permission groups the screens ask for.
 */
public class PermissionNames {

    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * STORAGE_PERMISSIONS and storagePermission are the same array object as STORAGE, so writing
     * into an element of one changes all three.
     */
    public static final String[] STORAGE_PERMISSIONS = STORAGE;
    public static final String[] storagePermission = STORAGE;
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    public static final String[] CAMERA_AND_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Lists the two storage permissions first, then camera and audio, in the same order as the
     * smaller groups.
     */
    public static final String[] STORAGE_CAMERA_AND_AUDIO = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Asks for fine and coarse location together in one request.
     */
    public static final String[] locationPermission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
}
