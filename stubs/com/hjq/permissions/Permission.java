/*
 * Stand-in for XXPermissions' Permission names, which no registry here serves: only the one this
 * app asks for.
 */
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String CAMERA = Manifest.permission.CAMERA;

    private Permission() {
    }
}
