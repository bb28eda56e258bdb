package com.google.zxing.scan.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Camera预览回调
 */
class f implements Camera.PreviewCallback {
    private int a;
    private b c;
    private Handler b;

    f(b cameraConfig) {
        this.c = cameraConfig;
    }

    /**
     * Registers the handler and message code for the next frame only.
     */
    void a(Handler previewHandler, int previewMessage) {
        this.b = previewHandler;
        this.a = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = c.a();
        Handler thePreviewHandler = b;
        if (cameraResolution != null && thePreviewHandler != null) {
            Message message = thePreviewHandler.obtainMessage();
            message.what = a;
            message.arg1 = cameraResolution.x;
            message.arg2 = cameraResolution.y;
            message.obj = data;
            message.sendToTarget();
            // Clearing the handler makes delivery one-shot, so a(...) must be called again for
            // each frame.
            b = null;
        } else {
            Log.d("PreviewCallback", "Got preview callback, but no handler or resolution available");
        }
    }
}
