/*
 * Pairs an opened android.hardware.Camera with the index it was opened at, the direction it faces
 * and its sensor orientation. All four are fixed at construction.
 */
package com.google.zxing.scan.camera;

import android.hardware.Camera;

/**
 * 已打开的相机: the camera with its index, facing and sensor orientation.
 */
final class OpenCamera {
    private final int index;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    OpenCamera(int index, Camera camera, CameraFacing facing, int orientation) {
        this.index = index;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    Camera getCamera() {
        return camera;
    }

    CameraFacing getFacing() {
        return facing;
    }

    int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // The ',' char is appended as text, not added as a number, because a String is already on
        // its left.
        return "Camera #" + index + " : " + facing + ',' + orientation;
    }
}
