package com.google.zxing.scan.camera;

/**
 * 摄像头朝向. The order follows Camera.CameraInfo.CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT
 * (1), because OpenCameraInterface indexes values() with the platform code.
 */
public enum CameraFacing {
    BACK,
    FRONT
}
