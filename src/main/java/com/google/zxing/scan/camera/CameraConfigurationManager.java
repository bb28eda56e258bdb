package com.google.zxing.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * 相机参数配置: picks the preview size and the display orientation of an opened camera. The
 * preview size is the resolution of the frames that PreviewCallback hands on.
 */
final class CameraConfigurationManager {
    private final Context context;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Chooses the supported preview size closest in pixel count to the screen and turns the
     * preview to the screen's rotation.
     */
    void init(OpenCamera openCamera) {
        Camera camera = openCamera.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screen = new Point();
        manager.getDefaultDisplay().getSize(screen);

        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long screenPixels = (long) screen.x * screen.y;
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs((long) size.width * size.height - screenPixels)
                        < Math.abs((long) best.width * best.height - screenPixels)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            cameraResolution = new Point(best.width, best.height);
        }

        int degrees;
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (openCamera.getFacing() == CameraFacing.FRONT) {
            // The front camera is mirrored.
            camera.setDisplayOrientation((360 - (openCamera.getOrientation() + degrees) % 360) % 360);
        } else {
            camera.setDisplayOrientation((openCamera.getOrientation() - degrees + 360) % 360);
        }
    }

    /**
     * The preview resolution, or null before init.
     */
    Point getCameraResolution() {
        return cameraResolution;
    }
}
