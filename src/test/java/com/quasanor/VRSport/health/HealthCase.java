package com.quasanor.VRSport.health;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.FitBand;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.health.HealthFragment;
import com.quasanor.VRSport.service.FITBandConnectService;
import com.solrolin.framework.BaseFragmentImpl;

import org.junit.After;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The health pages' shared steps: reach them from Home, read their views, drive the band. */
abstract class HealthCase extends AppTestCase {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /** The local clock reads hour:xx today (the band's and the app's day logic follow it). */
    static void clockAt(int hour) {
        int utc = (int) (System.currentTimeMillis() / 3600000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", ((hour - utc + 36) % 24) - 12)));
    }

    static String day(int back) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - back * 86400000L));
    }

    static String month() {
        return day(0).substring(0, 7);
    }

    /** 288 five-minute heart-rate slots, 0 (no reading) except the given slot/value pairs. */
    static String heartRates(int... slotAndValue) {
        int[] v = new int[288];
        for (int i = 0; i < slotAndValue.length; i += 2) v[slotAndValue[i]] = slotAndValue[i + 1];
        StringBuilder b = new StringBuilder();
        for (int x : v) b.append(b.length() == 0 ? "" : ",").append(x);
        return b.toString();
    }

    /** Sleep detail as the app uploads it: (type, start, end) per stage. */
    static String sleepDetail(Object... stages) {
        StringBuilder b = new StringBuilder("{\"segments\":[");
        for (int i = 0; i < stages.length; i += 3) {
            String[] s = ((String) stages[i + 1]).split(":"), e = ((String) stages[i + 2]).split(":");
            int minutes = ((Integer.parseInt(e[0]) - Integer.parseInt(s[0]) + 24) % 24) * 60 + Integer.parseInt(e[1]) - Integer.parseInt(s[1]);
            b.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"type\":%d,\"duration\":%d,\"startTime\":\"%s\",\"endTime\":\"%s\"}", stages[i], minutes, stages[i + 1], stages[i + 2]));
        }
        return b.append("]}").toString();
    }

    /** Home › Sport › health icon. */
    static HealthFragment openHealth(MainActivity main) {
        HomeFragment home = (HomeFragment) current(main);
        BaseFragmentImpl sport = (BaseFragmentImpl) home.getChildFragmentManager().findFragmentByTag("运动");
        click(sport.getView().findViewById(R.id.img_health));
        return (HealthFragment) current(main);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(BaseFragmentImpl f, int id) {
        return text(f.getView(), id);
    }

    /** Like waitFor, but the fake clock runs too (the band's exchanges use delays). */
    static void waitTimed(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A FIT band that answers the app's commands from its data. */
    static FitBand band() {
        FitBand band = new FitBand("FIT-01", "AA:BB:CC:DD:EE:01", 80);
        band.answers = true;
        return band;
    }

    /** A band paired earlier reconnects when Health is pulled to refresh; returns Health showing its data. */
    HealthFragment connectBand(MainActivity main, FitBand band) {
        prefs().edit().putString("BTBandName", band.name).putString("BTBandAddress", band.address).commit();
        HealthFragment health = openHealth(main);
        pullToRefresh(health);
        advertise(band.device);
        waitFor(band::connecting);
        band.accept();
        waitTimed(() -> FITBandConnectService.bandConnected && text(health, R.id.tv_step).equals(String.valueOf(band.steps[0][0])));
        return health;
    }

    static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, height);
    }

    /** The row view of a list's adapter position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        layout(list, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static ChartData<?> data(Chart<?> chart) {
        return ReflectionHelpers.callInstanceMethod(chart, "getData");
    }

    /** A finger taps the chart where the value x is drawn. */
    static void tap(Chart<?> chart, float x) {
        layout(chart, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
        float px = chart.getViewPortHandler().pixelX(x);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, 200, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, 200, 0));
        ShadowLooper.idleMainLooper();
    }
}
