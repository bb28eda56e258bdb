package com.quasanor.VRSport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.baidu.mapapi.SDKInitializer;
import com.caltenex.ble.conn.gatt.WriteQueue;
import com.caltenex.ble.conn.manager.GattManager;
import com.caltenex.ble.conn.queue.CommandDispatcher;
import com.caltenex.ble.conn.service.GattServiceManager;
import com.caltenex.ble.upgrade.check.UpgradeChecker;
import com.caltenex.ble.upgrade.transfer.UpgradeManager;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.activity.SplashActivity;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;
import com.quasanor.VRSport.service.FITBandConnectService;
import com.quasanor.VRSport.service.R5SBandConnectService;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.BluetoothUtil;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.BaseFragmentImpl;
import com.solrolin.framework.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import vrsport.server.AppServer;

/**
 * Runs the app under Robolectric against the server's replacement: the app starts from its
 * launcher as Android would start it, and requests go through its own request layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTestCase {
    protected AppServer server;
    protected BaseApplication app;

    @Before
    public void startServer() {
        forgetStaticState();
        server = AppServer.start(new File("src/test/resources/catalogue.json").getAbsolutePath());
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Replies still on their way would otherwise fail on the stopped server and reach the next
        // test's screens.
        settle();
        server.stop();
        forgetStaticState();
    }

    /**
     * Robolectric keeps static fields from test to test: the device services' flags, the device
     * singletons, the local broadcasts' receivers of earlier screens and FileProvider's roots.
     */
    protected static void forgetStaticState() {
        FITBandConnectService.bandConnected = FITBandConnectService.serviceRunning = false;
        R5SBandConnectService.isBandConnected = R5SBandConnectService.isServiceRunning = false;
        SensorConnectService.running = SensorConnectService.connected = false;
        for (Class<?> c : new Class<?>[]{BandManager.class, WriteQueue.class, CommandDispatcher.class,
                GattManager.class, GattServiceManager.class, UpgradeManager.class, UpgradeChecker.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(BluetoothUtil.class, "adapter", BluetoothAdapter.getDefaultAdapter());
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper until the condition holds; replies come from the request pool's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until every request sent so far has been answered and its reply handled. The pool must
     * look idle twice in a row: a worker that has just taken a task from the queue holds it a moment
     * before it counts as active.
     */
    protected static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(AppTestCase.class.getClassLoader(), "com.solrolin.framework.HttpClient"),
                "getInstance"), "executor");
        int[] idle = {0};
        waitFor(() -> (idle[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle[0] + 1 : 0) >= 2);
        ShadowLooper.idleMainLooper();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts the app from SplashActivity (first run already done) and returns the MainActivity it opens. */
    protected MainActivity startApp() {
        prefs().edit().putBoolean("is28First", false).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertTrue(next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Pulls the page's ly_swipe list down, as a user's drag would, and runs its refresh. */
    protected static void pullToRefresh(BaseFragmentImpl f) {
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.ly_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Runs the step with the plain route to the server closed: only what goes over https arrives. */
    protected static void overHttpsOnly(Runnable step) {
        String plain = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", plain);
        }
    }

    /** Sends one request through the app's request layer and returns its reply. */
    protected static Result call(BaseActivity activity, int code, boolean post, Object... params) {
        final Result[] reply = new Result[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = (Result) msg.obj;
            }
        };
        activity.requestWithHandler(code, post, Arrays.asList(params), handler);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Registers a phone account on the server, with the verification code that request 4 sends it. */
    protected static void register(BaseActivity activity, String phone, String password) {
        assertTrue(call(activity, 4, false, phone).isSuccess());
        Result reply = call(activity, 1, true, phone, password, "", "", "", "1", "1.0", "", "");
        assertTrue(reply.isSuccess());
    }

    /** Starts the app, registers the account and logs in through the login screen; returns on Home. */
    protected MainActivity loginAs(String phone, String password) {
        MainActivity main = startApp();
        register(main, phone, password);
        LoginFragment login = (LoginFragment) main.getCurrentFragment();
        ((TextView) login.getView().findViewById(R.id.edit_text_name)).setText(phone);
        ((TextView) login.getView().findViewById(R.id.edit_text_pwd)).setText(password);
        click(login.getView().findViewById(R.id.img_login));
        waitFor(() -> main.getCurrentFragment() instanceof HomeFragment);
        return main;
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    protected static BaseFragmentImpl current(BaseActivity activity) {
        return activity.getCurrentFragment();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Taps a picture view, picks from the gallery in the choose dialog and crops to a width × height
     * picture, as the system's picker and cropper answer.
     */
    protected static void pickAndCrop(Activity activity, View add, int width, int height) {
        click(add);
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose != null && choose.isShowing());
        click(choose.findViewById(R.id.tv_two));
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = nextStarted(activity);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    /** The GPS provider is on with a fix here now; the geocoder answers every query with these places. */
    protected void locate(double latitude, double longitude, Address... places) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        SDKInitializer.initialize(app);
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(places));
    }

    /** A Bluetooth device of this name at this address. */
    protected static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The devices advertise: each running LE scan hears them in this order. */
    protected static void advertise(BluetoothDevice... devices) {
        for (ScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            for (BluetoothDevice d : devices) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(d, null, -50, 0));
            }
        }
    }
}
