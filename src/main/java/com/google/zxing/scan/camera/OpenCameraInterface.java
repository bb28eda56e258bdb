/*
 * Opens an Android camera and bundles it with its index, facing and orientation into an
 * OpenCamera. A negative cameraId asks for the first back-facing camera and falls back to camera 0
 * when none faces back. A non-negative id opens exactly that camera. It returns null when the
 * device has no camera or an explicit id is out of range.
 */
package com.google.zxing.scan.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * 相机类
 */
class OpenCameraInterface {
    private static final String TAG = OpenCameraInterface.class.getName();

    public static OpenCamera open(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return null;
        }

        // Any negative id, not just -1, selects the automatic search.
        boolean explicitRequest = cameraId >= 0;

        Camera.CameraInfo selectedCameraInfo = null;
        int index;
        if (!explicitRequest) {
            // Select a camera if no explicit camera requested
            index = 0;
            while (index < numCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                // Indexes CameraFacing by the platform's facing constant, so the enum's order must
                // match those constants.
                CameraFacing reportedFacing = CameraFacing.values()[cameraInfo.facing];
                if (reportedFacing == CameraFacing.BACK) {
                    selectedCameraInfo = cameraInfo;
                    break;
                }
                index++;
            }
        } else {
            if (cameraId < numCameras) {
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, selectedCameraInfo);
            }
            // An out-of-range id leaves selectedCameraInfo null; e.g. id 3 with two cameras
            // reaches the warning below and returns null.
            index = cameraId;
        }

        Camera camera;
        // After a failed search, index equals numCameras, which routes into the fallback branch.
        if (index < numCameras) {
            Log.i(TAG, "Opening camera #" + index);
            camera = Camera.open(index);
        } else {
            if (explicitRequest) {
                Log.w(TAG, "Requested camera does not exist: " + cameraId);
                camera = null;
            } else {
                Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                camera = Camera.open(0);
                index = 0;
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, selectedCameraInfo);
            }
        }

        if (camera == null || selectedCameraInfo == null) {
            return null;
        }

        return new OpenCamera(index,
                camera,
                CameraFacing.values()[selectedCameraInfo.facing],
                selectedCameraInfo.orientation);
    }
}
