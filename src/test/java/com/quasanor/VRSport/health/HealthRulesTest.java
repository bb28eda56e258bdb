/*
 * Checks the arithmetic behind the health pages against days seeded on the server or written
 * straight into the app's database. Each test signs in, seeds its records, then walks the screens
 * by clicking and waits until the asynchronous loads show the expected text. Sleep, heart-rate and
 * blood-pressure data go in through `call`. Phone steps come from rows inserted into the app's
 * SQLite file plus one event from a shadow step counter. Dates are built relative to the current
 * month, so every check holds whatever day the tests run.
 */
package com.quasanor.VRSport.health;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.health.BloodPressureFragment;
import com.quasanor.VRSport.fragment.health.HealthFragment;
import com.quasanor.VRSport.fragment.health.HeartRateFragment;
import com.quasanor.VRSport.fragment.health.HeartRateHistoryFragment;
import com.quasanor.VRSport.fragment.health.SleepFragment;
import com.quasanor.VRSport.fragment.health.SleepHistoryFragment;
import com.quasanor.VRSport.fragment.health.StepFragment;
import com.quasanor.VRSport.util.SQLiteManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.YearMonth;

/** The rules the health pages rest on: sums, percentages, month lengths, aggregation, paging. */
public class HealthRulesTest extends HealthCase {
    MainActivity main;
    String uid;

    /**
     * Signs in with the second test account and keeps the activity and user id. Every test calls
     * this first, because the server calls and screens below need both.
     */
    private void login() {
        main = loginAs("13800000002", "secret2");
        uid = app.getCurrentUserId();
    }

    /**
     * Prints the previous calendar month as year-month and appends the given day, giving a
     * yyyy-MM-dd string. Any month has days 01 and 02, so the callers' days are always valid.
     */
    static String lastMonth(String day) {
        return YearMonth.now().minusMonths(1) + "-" + day;
    }

    @Test
    public void sleepTotalsLeaveAwakeOutAndPercentagesAddUpTo100() {
        login();
        // The three numbers are deep, light and awake minutes. The checks below read them as 100
        // deep, 200 light and 30 awake.
        assertTrue(call(main, 213, true, uid, lastMonth("01"), 100, 200, 30,
                sleepDetail(1, "23:00", "01:00", 0, "01:00", "01:30", 2, "01:30", "03:10")).isSuccess());
        assertTrue(call(main, 213, true, uid, lastMonth("02"), 60, 420, 0, sleepDetail(1, "23:00", "06:00", 2, "06:00", "07:00")).isSuccess());
        // Today's 60-minute record makes the current month's average 1 hour. That "1" is what the
        // history page is waited on before it is paged back.
        assertTrue(call(main, 213, true, uid, day(0), 60, 0, 0, sleepDetail(2, "06:00", "07:00")).isSuccess());
        click(openHealth(main).getView().findViewById(R.id.ly_sleep));
        click(current(main).getView().findViewById(R.id.ly_sleep_history));
        SleepHistoryFragment history = (SleepHistoryFragment) current(main);
        waitFor(() -> text(history, R.id.tv_sleep_hour).equals("1"));
        // Steps back one month. The list must then hold only the two days seeded for that month.
        click(history.getView().findViewById(R.id.img_arrow_left));
        RecyclerView list = history.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // 480 and 300 minutes asleep: 390 on average
        assertEquals("6", text(history, R.id.tv_sleep_hour));
        assertEquals("30", text(history, R.id.tv_sleep_minute));
        // The list runs newest first, so row 1 is day 01: 100 deep + 200 light gives 5 h 0 min,
        // and the 30 awake minutes are shown on their own.
        click(row(list, 1));
        SleepFragment day = (SleepFragment) current(main);
        waitFor(() -> text(day, R.id.tv_total_hour).equals("5"));
        assertEquals("0", text(day, R.id.tv_total_minute));
        assertEquals("30", text(day, R.id.tv_sober_minute));
        // of 330 minutes: deep 30.3 -> 30, light 60.6 -> 61, awake the rest
        assertEquals("30", text(day, R.id.tv_result_percent));
        assertEquals("61", text(day, R.id.tv_light_percent));
        assertEquals("9", text(day, R.id.tv_sober_percent));
        main.goBack();
        // Row 0 is day 02 (60 deep, 420 light). The fragment captured for row 1 is checked again,
        // so this relies on the same SleepFragment instance showing the second day.
        click(row(list, 0));
        // no awake time: deep 12.5 -> 13, light takes the rest
        waitFor(() -> text(day, R.id.tv_result_percent).equals("13"));
        assertEquals("87", text(day, R.id.tv_light_percent));
        assertEquals("0", text(day, R.id.tv_sober_percent));
    }

    @Test
    public void monthChartsSpanTheDaysOfTheirMonth() {
        login();
        // Picks the most recent February strictly before this month. In March or later that is
        // this year's; in January, and also in February itself, it is last year's, so a February
        // run walks back twelve months.
        YearMonth now = YearMonth.now(), february = YearMonth.of(now.getYear() - (now.getMonthValue() > 2 ? 0 : 1), 2);
        assertTrue(call(main, 219, false, uid, 100, 4, "0.08", february + "-10").isSuccess());
        assertTrue(call(main, 219, false, uid, 100, 4, "0.08", february.minusMonths(1) + "-10").isSuccess());
        click(openHealth(main).getView().findViewById(R.id.ly_step));
        StepFragment steps = (StepFragment) current(main);
        BarChart chart = steps.getView().findViewById(R.id.barChart);
        // One left-arrow click per month between now and that February. The header must then read
        // month 2.
        for (YearMonth m = now; m.isAfter(february); m = m.minusMonths(1)) {
            click(steps.getView().findViewById(R.id.img_arrow_left));
        }
        assertEquals("2", text(steps, R.id.tv_month));
        waitFor(() -> data(chart) != null);
        // The x axis ends half a day past the month's last day: 28.5, or 29.5 in a leap year. The
        // seeded records are on the 10th of February and of January.
        assertEquals(february.lengthOfMonth() + 0.5f, chart.getXAxis().range(0, 0)[1], 0);
        click(steps.getView().findViewById(R.id.img_arrow_left));
        waitFor(() -> data(chart) != null);
        // One click further is January, which ends at 31.5.
        assertEquals(31.5f, chart.getXAxis().range(0, 0)[1], 0);
    }

    @Test
    public void phoneStepsCountOnAfterARebootWithTheBodysEstimates() {
        login();
        // Opening and closing through SQLiteManager first lets the app create its database, so the
        // raw inserts below find its tables.
        SQLiteManager manager = new SQLiteManager(app);
        manager.openDatabase();
        manager.close();
        SQLiteDatabase db = app.openOrCreateDatabase("VRBike.db", Context.MODE_PRIVATE, null);
        long now = System.currentTimeMillis();
        // Yesterday's last stored counter value: 10000 at 23:00, one day before now.
        db.execSQL("insert into StepRecord (date, hour, millis, count) values (?, 23, ?, 10000)", new Object[]{day(1), now - 86400000L});
        // A reboot one minute ago, with the counter at 10700. That gives 700 steps today before
        // the counter restarted from zero.
        db.execSQL("insert into BootRecord (millis, date, hour, count) values (?, ?, 8, 10700)", new Object[]{now - 60000L, day(0)});
        db.close();
        // Distance and calories are worked out from these height and weight values.
        prefs().edit().putFloat("heightFloat", 180).putFloat("weightFloat", 75).commit();
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(sensor);
        HealthFragment health = openHealth(main);
        // The event is sent only once the dashboard has registered as a listener; an earlier event
        // would reach no one.
        waitFor(() -> shadowOf(sensors).hasListener(health));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{300}).setTimestamp(1).build());
        // 700 steps before the reboot, 300 after; 86 cm a step; brisk-walk calories
        assertEquals("1000", text(health, R.id.tv_step));
        assertEquals("0.86", text(health, R.id.tv_distance));
        assertEquals("0.56", text(health, R.id.tv_calorie));
    }

    @Test
    public void heartRateZonesAndWarmUpMinutesAtTheirBounds() {
        login();
        // Pairs of slot number and pulse, placed on both sides of each zone edge: 30/31, 100/101,
        // 120/121, 140/141, 160/161 and 254/255.
        String bounds = heartRates(1, 30, 2, 31, 3, 100, 4, 101, 5, 120, 6, 121, 7, 140, 8, 141, 9, 160, 10, 161, 11, 254, 12, 255);
        assertTrue(call(main, 211, true, uid, lastMonth("01"), bounds).isSuccess());
        // A day whose only reading is 90 has no zone minutes. The history list leaves it out, so
        // last month lists one row.
        assertTrue(call(main, 211, true, uid, lastMonth("02"), heartRates(1, 90)).isSuccess());
        click(openHealth(main).getView().findViewById(R.id.ly_heart_rate));
        click(current(main).getView().findViewById(R.id.ly_heart_rate_history));
        HeartRateHistoryFragment history = (HeartRateHistoryFragment) current(main);
        click(history.getView().findViewById(R.id.img_arrow_left));
        RecyclerView list = history.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // the list counts only 101..119 as warm-up
        assertEquals("5", text(row(list, 0), R.id.tv_minute));
        click(row(list, 0));
        HeartRateFragment day = (HeartRateFragment) current(main);
        // On the day page each zone gets two of the seeded readings, 10 minutes at 5 minutes a
        // slot. Unlike the list, this page counts 120 as warm-up.
        assertEquals("10", text(day, R.id.tv_warm_up_minute));
        assertEquals("10", text(day, R.id.tv_burn_fat_minute));
        assertEquals("10", text(day, R.id.tv_stamina_minute));
        assertEquals("10", text(day, R.id.tv_limit_minute));
    }

    @Test
    public void bloodPressureListsPagesOfTwentyAndNeedsTheBand() {
        login();
        // Twenty-five readings on days 01 to 25 of last month. The systolic value is 100 plus the
        // day, so the newest is 125/70 and the oldest 101/70.
        for (int i = 1; i <= 25; i++) {
            assertTrue(call(main, 221, false, uid, 100 + i, 70, String.format("%s-%02d", YearMonth.now().minusMonths(1), i), "08:00").isSuccess());
        }
        click(openHealth(main).getView().findViewById(R.id.ly_blood_pressure));
        BloodPressureFragment pressure = (BloodPressureFragment) current(main);
        RecyclerView list = pressure.getView().findViewById(R.id.recyclerView);
        // The first page holds 20 readings plus row 0, which is not a reading; hence 21 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("125/70", text(row(list, 1), R.id.tv_blood_pressure));
        // Gives the list a height so scrolling can reach its end.
        layout(list, 1200);
        list.scrollBy(0, 100000);
        // setScrollState is not public, so reflection drives the list from dragging to idle, as at
        // the end of a real drag. That change is what makes the page load the next five readings
        // (26 rows).
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_DRAGGING));
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        assertEquals("101/70", text(row(list, 25), R.id.tv_blood_pressure));
        // Row 0's measure button only shows a toast while no band is connected.
        click(row(list, 0).findViewById(R.id.img_inside));
        assertEquals(app.getString(R.string.band_not_connect), latestToast());
    }
}
