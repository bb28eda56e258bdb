/*
 * Robolectric tests of the Bluetooth device flows on the sport screens. They cover pairing a
 * FitBand from the list dialog, band settings and the More tab's status rows, picking an exercise
 * device or a custom wheel, handing sensors over by QR code, and reconnecting saved sensors. Each
 * test moves the main looper's fake clock with Peers.idle so that scans end on demand. It then
 * checks shared preferences, BandManager, the fragments' static pending fields and the commands
 * recorded in the band's written list. Each sensor that comes into range is turned away with the
 * bluetooth_overdue toast, and no GATT connection is opened. showQrCode builds a camera frame that
 * holds a real QR code and feeds it to CaptureActivity's preview callback.
 */
package com.quasanor.VRSport.sport;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quasanor.VRSport.FitBand;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.BTConnectFragment;
import com.quasanor.VRSport.service.FITBandConnectService;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.view.RxRulerWheelView;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.BluetoothUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.scan.CaptureActivity;
import com.quasanor.VRSport.fragment.DeviceChooseFragment;
import com.quasanor.VRSport.fragment.WatchFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

public class DeviceTest extends SportCase {

    @Test
    public void pairBandFromListPushesSavedSettings() {
        MainActivity main = home("13800000021");
        // Saving format 0 before pairing lets the test check that the stored setting is what the
        // band receives first on connecting. The same command comes back in the next test when 0
        // is picked.
        app.getSharedPreferences("bandConfigure", 0).edit().putInt("bandTimeFormat", 0).commit();
        FitBand band = new FitBand("FIT-01", "AA:BB:CC:DD:EE:01", 80);
        click(watch(main).getView().findViewById(R.id.img_state_band));
        BTConnectFragment bt = (BTConnectFragment) main.getCurrentFragment();
        // 3100 ms puts the fake clock just past the 3000 ms that the later waits in this file also
        // use.
        Peers.idle(3100); // the automatic scan finds nothing
        click(bt.getView().findViewById(R.id.img_band_band));
        Dialog list = ShadowDialog.getLatestDialog();
        // The band is advertised only once the list dialog is open, so it shows up there as
        // exactly one row.
        advertise(band.device);
        Peers.idle(100);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        Peers.idle(3000); // the scan ends, nothing picked yet: the first row is connected
        band.comeInRange();
        assertTrue(BandManager.getInstance().isBandConnected());
        assertEquals("FIT-01", prefs().getString("BTBandName", ""));
        assertEquals("AA:BB:CC:DD:EE:01", prefs().getString("BTBandAddress", ""));
        assertEquals("FE EA 10 06 17 00", band.written.get(0)); // saved 12 h format pushed first
        // The row's state and battery text change only after the looper has run.
        Peers.idle(100);
        TextView state = rows.getChildAt(0).findViewById(R.id.tv_state);
        assertEquals(app.getString(R.string.disconnect), state.getText().toString());
        // The battery text is the 80 given to FitBand, followed by a percent sign.
        assertEquals("80%", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_battery)).getText().toString());
        click(list.findViewById(R.id.img_close));
        ImageView bluetooth = bt.getView().findViewById(R.id.img_switch);
        // The switch turns the adapter off at once. Its icon is checked only after the test has
        // broadcast STATE_OFF and run the looper.
        click(bluetooth); // Bluetooth off
        assertFalse(BluetoothUtil.isBluetoothEnabled());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Peers.idle(10);
        // getCreatedFromResId tells which drawable resource the image was loaded from.
        assertEquals(R.drawable.tag_switch_off, shadowOf(bluetooth.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bandSettingsAndStatusRow() {
        MainActivity main = home("13800000022");
        FitBand band = new FitBand("FIT-02", "AA:BB:CC:DD:EE:02", 55);
        pairBand(main, band);
        // Tab 4 holds the fragment that the test then looks up by its title.
        tabs(main).setCurrentTab(4);
        Peers.idle(100);
        View more = tabs(main).getFragment("更多").getView();
        assertEquals(View.VISIBLE, more.findViewById(R.id.ly_band).getVisibility());
        assertEquals("FIT-02", text(more, R.id.tv_band_name));
        assertEquals("55%", text(more, R.id.tv_band_percent));
        // No sensor was paired, so only the band row is shown.
        assertEquals(View.GONE, more.findViewById(R.id.ly_sensor).getVisibility());

        click(more.findViewById(R.id.ly_band));
        View setting = main.getCurrentFragment().getView();
        assertEquals(app.getString(R.string.has_connect), text(setting, R.id.tv_state));
        click(setting.findViewById(R.id.ly_time_format));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(0);
        click(picker.findViewById(R.id.tv_confirm));
        Peers.idle(100);
        assertEquals(0, app.getSharedPreferences("bandConfigure", 0).getInt("bandTimeFormat", 1));
        assertEquals("FE EA 10 06 17 00", last(band));
        assertEquals(app.getString(R.string.twelve_hour), text(setting, R.id.tv_time_format));
        // The light-screen switch sends a command of its own and stores bandLightScreen 0, again
        // read with a default of 1.
        click(setting.findViewById(R.id.img_light_screen));
        Peers.idle(100);
        assertEquals("FE EA 10 06 18 00", last(band));
        assertEquals(0, app.getSharedPreferences("bandConfigure", 0).getInt("bandLightScreen", 1));
        click(setting.findViewById(R.id.ly_find_band));
        assertEquals(app.getString(R.string.find_band_has_send), text(setting, R.id.tv_find_band));

        // The band is listed as a connected GATT device, so the disconnect click acts while the
        // manager still reports it.
        shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, band.device);
        click(setting.findViewById(R.id.ly_disconnect));
        Peers.idle(200);
        assertFalse(BandManager.getInstance().isBandConnected());
        assertEquals(app.getString(R.string.has_disconnect), text(setting, R.id.tv_state));
        // more is the view captured before settings were opened. Its band row hides once the band
        // is gone.
        assertEquals(View.GONE, more.findViewById(R.id.ly_band).getVisibility());
        click(setting.findViewById(R.id.img_sedentary));
        // With no band connected, a band setting only brings up a toast.
        assertEquals(app.getString(R.string.band_not_connect), latestToast());
    }

    @Test
    public void chosenDeviceSensorRefusedByLegitimacyCheck() {
        MainActivity main = home("13800000023");
        FitBand band = new FitBand("FIT-03", "AA:BB:CC:DD:EE:03", 90);
        BluetoothDevice sensor = device("QiDongD-1", "AA:BB:CC:DD:EE:10");
        click(watch(main).getView().findViewById(R.id.img_device_type));
        View choose = main.getCurrentFragment().getView();
        click(choose.findViewById(R.id.ly_exercise_bike));
        // The exercise bike is stored as type 1. The custom device below is type 5, and the
        // saved-sensor tests start from types 0 and 3.
        assertEquals(1, prefs().getInt("sportDeviceType", -1));
        BTConnectFragment bt = (BTConnectFragment) main.getCurrentFragment();
        assertEquals(View.VISIBLE, bt.getView().findViewById(R.id.ly_exercise_bike).getVisibility());
        // The sensor and the band are both advertised, and only the band may end up connected.
        advertise(sensor, band.device);
        waitFor(() -> app.getString(R.string.bluetooth_overdue).equals(latestToast()));
        band.comeInRange();
        Peers.idle(3000);
        // After the refusal there is no messenger, the service is not running, no GATT was opened
        // and no address was saved.
        assertNull(BandManager.getInstance().getSensorMessenger());
        assertFalse(SensorConnectService.running);
        assertTrue(shadowOf(sensor).getBluetoothGatts().isEmpty());
        assertEquals("", prefs().getString("BTDeviceAddress", ""));
        assertTrue(BandManager.getInstance().isBandConnected());
    }

    @Test
    public void customDeviceSetsWheelFactor() {
        MainActivity main = home("13800000024");
        click(watch(main).getView().findViewById(R.id.img_device_type));
        click(main.getCurrentFragment().getView().findViewById(R.id.ly_other));
        View mine = main.getCurrentFragment().getView();
        ((TextView) mine.findViewById(R.id.edit_text_device_name)).setText("Trainer X");
        ((RxRulerWheelView) mine.findViewById(R.id.wheel_view)).setCurrentPosition(70 - 60);
        click(mine.findViewById(R.id.btn_confirm));
        assertEquals("Trainer X", prefs().getString("customDeviceName", ""));
        assertEquals(70, prefs().getInt("customDevicePerimeter", 0));
        assertEquals(5, prefs().getInt("sportDeviceType", -1));
        // Any other value, such as the 5 that Peers.reset sets, fails here.
        assertEquals(2.8f, BaseApplication.levelFactor, 1e-4f); // 0.7 m wheel × 4
        BTConnectFragment bt = (BTConnectFragment) main.getCurrentFragment();
        // The connect page gets the same type 5 as a byte argument.
        assertEquals(5, bt.getArgs().getByte("deviceType"));
        // Two steps back from the connect page reach a screen whose tv_other row shows the saved
        // name.
        main.goBack();
        main.goBack();
        Peers.idle(100);
        assertEquals("Trainer X", text(main.getCurrentFragment().getView(), R.id.tv_other));
    }

    @Test
    public void scannedSensorReconnectsOnResumeButIsRefused() throws Exception {
        MainActivity main = home("13800000025");
        BluetoothDevice sensor = device("QiDongD-7", "AA:BB:CC:DD:EE:17");
        click(watch(main).getView().findViewById(R.id.img_scan));
        Intent scan = nextStarted(main);
        // The scanner learns which screen opened it from the from extra.
        assertEquals("watch", scan.getStringExtra("from"));
        // The main activity is paused while the scanner runs, and the decoded device waits in
        // static fields until it resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The code holds a name and a lower-case, dash-separated address, which is stored as
        // AA:BB:CC:DD:EE:17.
        showQrCode(scan, "QiDongD-7 aa-bb-cc-dd-ee-17");
        assertEquals("QiDongD-7", WatchFragment.pendingBtName);
        assertEquals("AA:BB:CC:DD:EE:17", WatchFragment.pendingBtAddress);

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Peers.idle(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // connecting
        advertise(sensor);
        waitFor(() -> app.getString(R.string.bluetooth_overdue).equals(latestToast()));
        // Once the sensor is refused, the connecting dialog closes and the pending address is
        // cleared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(WatchFragment.pendingBtAddress);
        assertNull(BandManager.getInstance().getSensorMessenger());
        assertTrue(shadowOf(sensor).getBluetoothGatts().isEmpty());
    }

    @Test
    public void scannedDeviceNotNearOnDeviceChoice() throws Exception {
        MainActivity main = home("13800000026");
        click(watch(main).getView().findViewById(R.id.img_device_type));
        click(titleRight(main)); // scan
        Intent scan = nextStarted(main);
        // From the device choice page the extra reads deviceChoose instead of watch.
        assertEquals("deviceChoose", scan.getStringExtra("from"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // A code that holds only an address ends up in pendingDeviceName.
        showQrCode(scan, "AA:BB:CC:DD:EE:18");
        assertEquals("AA:BB:CC:DD:EE:18", DeviceChooseFragment.pendingDeviceName);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The first 10 ms let the resume work run. The next 3100 ms pass with nothing advertised,
        // so the search ends with the not-near toast.
        Peers.idle(10);
        Peers.idle(3100);
        assertEquals(app.getString(R.string.bluetooth_device_not_near), latestToast());
        assertNull(DeviceChooseFragment.pendingDeviceAddress);
    }

    /** The scanner hands a device over; the app is left while it looks for it (3 s). */
    private void leaveWhileSought(MainActivity main, Intent scan, String code) throws Exception {
        // Pausing, scanning, resuming and waiting 10 ms start the search. The activity is then
        // paused, stopped and destroyed in lifecycle order, and 3100 ms pass so the search runs
        // out after the screen is gone.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        showQrCode(scan, code);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Peers.idle(10);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        Peers.idle(3100);
    }

    @Test
    public void leavingWhileTheScannedDeviceIsSoughtDropsItQuietly() throws Exception {
        MainActivity main = home("13800000029");
        click(watch(main).getView().findViewById(R.id.img_device_type));
        click(titleRight(main));
        leaveWhileSought(main, nextStarted(main), "AA:BB:CC:DD:EE:18");
        // Nothing was advertised, so the search ran out with the page gone and still cleared the
        // pending address.
        assertNull(DeviceChooseFragment.pendingDeviceAddress);
    }

    @Test
    public void leavingWhileTheScannedSensorIsSoughtDropsItQuietly() throws Exception {
        MainActivity main = home("13800000030");
        click(watch(main).getView().findViewById(R.id.img_scan));
        leaveWhileSought(main, nextStarted(main), "QiDongD-7 aa-bb-cc-dd-ee-17");
        assertNull(WatchFragment.pendingBtAddress);
    }

    @Test
    public void savedSensorAutoReconnectIsRefused() {
        // The sensor is saved before home() builds the screen, so the watch page is already
        // scanning for it when first shown.
        prefs().edit().putInt("sportDeviceType", 0).putString("BTDeviceName", "QiDongD-9")
                .putString("BTDeviceAddress", "AA:BB:CC:DD:EE:19").commit();
        BluetoothDevice sensor = device("QiDongD-9", "AA:BB:CC:DD:EE:19");
        MainActivity main = home("13800000027");
        TextView status = watch(main).getView().findViewById(R.id.tv_connected_bt_name);
        assertEquals(app.getString(R.string.scanning_sensor), status.getText().toString());
        advertise(sensor);
        waitFor(() -> app.getString(R.string.bluetooth_overdue).equals(latestToast()));
        assertEquals("", status.getText().toString());
        // The static connecting flag is back to false after the refusal.
        assertFalse(WatchFragment.connecting);
        assertTrue(shadowOf(sensor).getBluetoothGatts().isEmpty());
    }

    @Test
    public void savedSensorOutOfRangeIsNotChecked() {
        // Type 3 is saved under the ESensor keys rather than the BTDevice keys used in the test
        // above.
        prefs().edit().putInt("sportDeviceType", 3).putString("ESensorName", "QiDongE-2")
                .putString("ESensorAddress", "AA:BB:CC:DD:EE:20").commit();
        MainActivity main = home("13800000028");
        TextView status = watch(main).getView().findViewById(R.id.tv_connected_bt_name);
        assertEquals(app.getString(R.string.scanning_sensor), status.getText().toString());
        // Nothing is advertised, so after 3100 ms the scan ends without a device and the status
        // clears.
        Peers.idle(3100);
        assertEquals("", status.getText().toString());
        assertFalse(WatchFragment.connecting);
        assertNotEquals(app.getString(R.string.bluetooth_overdue), latestToast()); // no check was asked for
    }

    /** The scanner shows the camera a QR code holding this text; returns when it has finished. */
    static void showQrCode(Intent intent, String text) throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing, so CaptureActivity finds a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = capture.findViewById(R.id.sv_preview);
        // The fake SurfaceView does not create a surface by itself, so surfaceCreated is called on
        // each callback the activity registered.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        // The 200×200 code sits at (60, 20) in a 320×240 frame and covers x 60–259 and y 20–219.
        // That leaves a white border of 60 pixels left and right and 20 above and below.
        int w = 320, h = 240;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // 320 × 240 × 3 / 2 = 115200 bytes. The first 76800 form the luma plane, which alone holds
        // the picture, and the chroma bytes stay 0.
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - 60, qy = y - 20;
                boolean dark = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && qr.get(qx, qy);
                // Dark modules get luma 0 and every other pixel gets 255, which gives the decoder
                // full contrast.
                yuv[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The camera sits two private fields deep, cameraManager then camera. That object's own
        // private getCamera returns the android Camera whose shadow can push a preview frame.
        Object opened = field(field(capture, "cameraManager"), "camera");
        java.lang.reflect.Method camera = opened.getClass().getDeclaredMethod("getCamera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.invoke(opened)).invokePreviewCallback(yuv);
        // 100 ms lets the decode result reach the main thread, after which the scanner must be
        // finishing.
        Peers.idle(100);
        assertTrue(capture.isFinishing());
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field inherited from
        // a superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String text(View root, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String last(FitBand band) {
        // Returns the most recent command written to the band, so the band must have received at
        // least one.
        return band.written.get(band.written.size() - 1);
    }
}
