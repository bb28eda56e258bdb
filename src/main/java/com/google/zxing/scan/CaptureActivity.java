package com.google.zxing.scan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.scan.camera.CameraManager;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.DeviceChooseFragment;
import com.quasanor.VRSport.fragment.WatchFragment;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫: scans a device QR code with the camera. The code holds the device's Bluetooth address
 * (six hex pairs) and its name; both are handed to the screen named by the "from" extra through
 * its pending fields ("watch": WatchFragment, "deviceChoose": DeviceChooseFragment), which
 * connects the device when it resumes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final int DECODE = 1;
    private static final Pattern ADDRESS = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");

    private CameraManager cameraManager;
    private SurfaceView surfaceView;
    private boolean hasSurface;
    private String from;
    private final MultiFormatReader reader = new MultiFormatReader();

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DECODE) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        }
    };

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            cameraManager.requestPreviewFrame(handler, DECODE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        from = getIntent().getStringExtra("from");
        surfaceView = (SurfaceView) findViewById(R.id.sv_preview);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            startCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        cameraManager.close();
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            cameraManager.open(holder);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.camera_open_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(handler, DECODE);
    }

    /**
     * Looks for a QR code in one preview frame (Y plane first), and asks for the next frame when
     * there is none.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
        if (result == null) {
            cameraManager.requestPreviewFrame(handler, DECODE);
        } else {
            handleText(result.getText());
        }
    }

    /**
     * The address is the six hex pairs in the text, written the way Android reports it
     * (upper case, colons); the name is the rest of the text, or the address when nothing is left.
     */
    private void handleText(String text) {
        Matcher matcher = ADDRESS.matcher(text);
        if (!matcher.find()) {
            Toast.makeText(this, getString(R.string.not_device_qr_code), Toast.LENGTH_SHORT).show();
            // The same code stays in view for a while, so the next frame waits.
            handler.postDelayed(nextFrame, 1500);
            return;
        }
        String address = matcher.group().replace('-', ':').toUpperCase(Locale.US);
        String name = (text.substring(0, matcher.start()) + " " + text.substring(matcher.end()))
                .replaceAll("^[\\s,;|:=]+|[\\s,;|:=]+$", "");
        if (name.isEmpty()) {
            name = address;
        }
        if ("watch".equals(from)) {
            WatchFragment.pendingBtName = name;
            WatchFragment.pendingBtAddress = address;
        } else if ("deviceChoose".equals(from)) {
            DeviceChooseFragment.pendingDeviceName = name;
            DeviceChooseFragment.pendingDeviceAddress = address;
        }
        finish();
    }
}
