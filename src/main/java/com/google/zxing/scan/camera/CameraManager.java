package com.google.zxing.scan.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理: opens the camera through OpenCameraInterface, configures it through
 * CameraConfigurationManager, runs the preview and asks PreviewCallback for
 * one preview frame at a time.
 */
public final class CameraManager {
    private final CameraConfigurationManager configManager;
    private final PreviewCallback previewCallback;
    private OpenCamera camera;
    private boolean previewing;

    public CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewCallback(configManager);
    }

    /**
     * Opens the first back camera (or camera 0) and shows its preview on the holder's surface.
     */
    public synchronized void open(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = OpenCameraInterface.open(-1);
            if (camera == null) {
                throw new IOException("Camera could not be opened");
            }
        }
        configManager.init(camera);
        camera.getCamera().setPreviewDisplay(holder);
    }

    public synchronized void close() {
        if (camera != null) {
            stopPreview();
            camera.getCamera().release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.getCamera().startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.getCamera().stopPreview();
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as a message with this what, the frame bytes as
     * obj and the resolution as arg1 x arg2.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            camera.getCamera().setOneShotPreviewCallback(previewCallback);
        }
    }
}
