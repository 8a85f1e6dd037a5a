package com.belrivex.dorvolio.dorvolio.permission;

/**
 * One runtime-permission request: the permissions to ask for, the request code the answer is
 * reported with, and where in the app it was asked from.
 */
public class PermissionRequest {

    public final String[] permissions;
    public final int requestCode;
    public final String from;
    public final int fromCode;

    public PermissionRequest(String[] permissions, int requestCode, String from, int fromCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.from = from;
        this.fromCode = fromCode;
    }
}
