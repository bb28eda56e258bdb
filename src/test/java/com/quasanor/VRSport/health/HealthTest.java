/*
 * Walks the health section end to end against a test server: the dashboard, steps, heart rate,
 * morning pulse, sleep, blood pressure and weight. Data arrives in three ways: seeded on the
 * server through `call`, pulled from a FitBand test double over a connection, or counted by a
 * shadow step counter after a row is inserted into the app's SQLite file. Each test signs in first
 * and then clicks through fragments, waiting for asynchronous loads to fill in text. Server reads
 * through `get` confirm what the app uploaded. Helpers such as seedToday, stepCounter and
 * openHeartRate set up shared state that later steps depend on.
 */
package com.quasanor.VRSport.health;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.quasanor.VRSport.FitBand;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.BTConnectFragment;
import com.quasanor.VRSport.fragment.health.BloodPressureFragment;
import com.quasanor.VRSport.fragment.health.HealthFragment;
import com.quasanor.VRSport.fragment.health.HeartRateFragment;
import com.quasanor.VRSport.fragment.health.HeartRateHistoryFragment;
import com.quasanor.VRSport.fragment.health.MorningPulseFragment;
import com.quasanor.VRSport.fragment.health.SleepFragment;
import com.quasanor.VRSport.fragment.health.SleepHistoryFragment;
import com.quasanor.VRSport.fragment.health.SleepPercentFragment;
import com.quasanor.VRSport.fragment.health.SleepTimeFragment;
import com.quasanor.VRSport.fragment.health.StepFragment;
import com.quasanor.VRSport.fragment.health.WeightFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.BloodPressureInfo;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.httpbean.health.HttpSleepInfo;
import com.quasanor.VRSport.httpbean.health.HttpStepInfo;
import com.quasanor.VRSport.httpbean.health.MorningPulseInfo;
import com.quasanor.VRSport.util.SQLiteManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.YearMonth;
import java.util.List;

public class HealthTest extends HealthCase {
    MainActivity main;
    String uid;

    /**
     * Signs in with the first test account and keeps the activity and user id. Every test calls
     * this before touching the server or the screens.
     */
    private void login() {
        main = loginAs("13800000001", "secret1");
        uid = app.getCurrentUserId();
    }

    /**
     * Makes a server call, asserts that it succeeded and returns the list inside the reply. The
     * unchecked cast trusts the caller to pick the element type that matches the code.
     */
    @SuppressWarnings("unchecked")
    <T> List<T> get(int code, Object... params) {
        BaseResponse<List<T>> reply = (BaseResponse<List<T>>) call(main, code, false, params);
        assertTrue(reply.isSuccess());
        return reply.getMsg();
    }

    static String lastMonth(String day) {
        return YearMonth.now().minusMonths(1) + "-" + day;
    }

    /** Today's heart rate (zones: 4 warm-up, 2 burn-fat, 1 stamina, 1 limit slots; 58 at 07:00) and sleep (23:00-07:00). */
    private void seedToday() {
        // Slots are 5 minutes long, so slot 84 is 07:00 and the 58 reading falls at the end of the
        // sleep below. The slot 18 reading of 80 lies in no zone.
        assertTrue(call(main, 211, true, uid, day(0), heartRates(10, 110, 11, 110, 12, 110, 13, 110, 14, 130, 15, 130,
                16, 150, 17, 170, 18, 80, 84, 58)).isSuccess());
        // 420 deep and 60 light minutes give 8 h in total, 88% deep and 12% light. This is why
        // screens that call seedToday wait for "8".
        assertTrue(call(main, 213, true, uid, day(0), 420, 60, 0, sleepDetail(1, "23:00", "00:00", 2, "00:00", "07:00")).isSuccess());
    }

    /** The phone's step counter: yesterday's last stored count was 10000. */
    private Sensor stepCounter() {
        // Opening and closing through SQLiteManager first makes the app create its database, so
        // the insert below finds StepRecord.
        SQLiteManager manager = new SQLiteManager(app);
        manager.openDatabase();
        manager.close();
        SQLiteDatabase db = app.openOrCreateDatabase("VRBike.db", Context.MODE_PRIVATE, null);
        ContentValues row = new ContentValues();
        row.put("date", day(1));
        row.put("hour", 23);
        row.put("millis", System.currentTimeMillis() - 86400000L);
        row.put("count", 10000);
        db.insert("StepRecord", null, row);
        db.close();
        // The counter only exists once it is added to the shadow SensorManager, before the
        // dashboard opens and registers.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /**
     * Waits until the dashboard listens to the sensor, then sends one event carrying the counter's
     * running total. Today's steps are that total minus the 10000 stored for yesterday.
     */
    private void step(HealthFragment health, Sensor sensor, float count) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        waitFor(() -> shadowOf(sensors).hasListener(health));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{count}).setTimestamp(1).build());
    }

    @Test
    public void dashboardPullsBandDataAndUploadsIt() {
        // The clock is fixed before the band data is read, so the band's readings fall before
        // "now".
        clockAt(10);
        login();
        FitBand band = band();
        // Slot 84 is 07:00 and slot 100 is 08:20. The dashboard shows 66, the later of the two.
        band.heart[0][84] = 58;
        band.heart[0][100] = 66;
        HealthFragment health = connectBand(main, band);
        waitTimed(() -> text(health, R.id.tv_sleep_hour).equals("8"));
        assertEquals("8000", text(health, R.id.tv_goal_step));
        assertEquals("4.20", text(health, R.id.tv_distance));
        assertEquals("66", text(health, R.id.tv_heart_rate));
        // Step uploads may land in this month or in the month two days back. When both are the
        // same month, the same list is counted twice, so one upload already passes.
        waitTimed(() -> get(220, uid, month()).size() + get(220, uid, day(2).substring(0, 7)).size() >= 2);
        List<HeartRateInfo> heart = get(212, uid, day(0));
        assertEquals(Integer.valueOf(66), heart.get(0).getMeasureData().get(100));
        List<HttpSleepInfo> sleep = get(214, uid, day(0));
        assertEquals(300, sleep.get(0).getDepthSleep());
        // The uploaded sleep record carries 58, the reading at 07:00, as its pulse value.
        assertEquals(58, sleep.get(0).getVeinRate());
        List<HttpStepInfo> steps = get(220, uid, day(1).substring(0, 7));
        assertEquals(5000, steps.get(steps.size() - 1).getUserStepCount());
    }

    @Test
    public void dashboardShowsServerDataAndPhoneSteps() {
        login();
        seedToday();
        Sensor counter = stepCounter();
        HealthFragment health = openHealth(main);
        waitFor(() -> text(health, R.id.tv_sleep_hour).equals("8"));
        assertEquals("58", text(health, R.id.tv_heart_rate));
        // 11234 on the counter minus the stored 10000 gives 1234 steps today.
        step(health, counter, 11234);
        assertEquals("1234", text(health, R.id.tv_step));
    }

    @Test
    public void shareSendsTodaysStepsAndUploadsThem() {
        login();
        Sensor counter = stepCounter();
        HealthFragment health = openHealth(main);
        step(health, counter, 10321);
        // The share action is the parent of the view with id `right`, so the click goes to that
        // parent.
        click((View) health.getView().findViewById(R.id.right).getParent());
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("date=" + day(0)));
        waitFor(() -> get(220, uid, month()).size() == 1);
        // 10321 minus 10000: the 321 steps shared today are also the month's single uploaded
        // record.
        assertEquals(321, ((HttpStepInfo) get(220, uid, month()).get(0)).getUserStepCount());
    }

    @Test
    public void stepHistoryChartsAMonthAndShowsATappedDay() {
        login();
        assertTrue(call(main, 219, false, uid, 4000, 160, "2.80", lastMonth("01")).isSuccess());
        assertTrue(call(main, 219, false, uid, 5000, 200, "3.50", lastMonth("02")).isSuccess());
        assertTrue(call(main, 219, false, uid, 3000, 120, "2.10", lastMonth("04")).isSuccess());
        click(openHealth(main).getView().findViewById(R.id.ly_step));
        StepFragment steps = (StepFragment) current(main);
        View later = steps.getView().findViewById(R.id.img_arrow_right);
        // The right arrow is hidden on the current month, and the month has no steps, so the count
        // shows "----".
        assertEquals(View.GONE, later.getVisibility());
        waitFor(() -> text(steps, R.id.tv_step).equals("----"));
        click(steps.getView().findViewById(R.id.img_arrow_left));
        assertEquals(View.VISIBLE, later.getVisibility());
        // After stepping back a month, the page opens on the latest seeded day, the 4th with 3000
        // steps.
        waitFor(() -> text(steps, R.id.tv_step).equals("3000"));
        BarChart chart = steps.getView().findViewById(R.id.barChart);
        assertEquals(2, data(chart).getDataSets().size());
        // Tapping day 2's bar shows 5000 steps. Against day 1's 4000 that is (5000 - 4000) / 4000
        // = +25%; "3.50" is shown as 3.5.
        tap(chart, 2);
        assertEquals("5000", text(steps, R.id.tv_step));
        assertEquals("+25%", text(steps, R.id.tv_percent));
        assertEquals("3.5", text(steps, R.id.tv_distance));
    }

    /**
     * Seeds today, waits for the dashboard to load, then opens the heart-rate page. It lays the
     * page out at a height of 2000 and waits for the zone minutes before returning.
     */
    private HeartRateFragment openHeartRate() {
        seedToday();
        HealthFragment health = openHealth(main);
        waitFor(() -> text(health, R.id.tv_sleep_hour).equals("8"));
        click(health.getView().findViewById(R.id.ly_heart_rate));
        HeartRateFragment heart = (HeartRateFragment) current(main);
        layout(heart.getView(), 2000);
        waitFor(() -> !text(heart, R.id.tv_warm_up_minute).isEmpty());
        return heart;
    }

    @Test
    public void heartRateDayViewShowsZonesAndMorningPulse() {
        login();
        HeartRateFragment heart = openHeartRate();
        assertEquals("58", text(heart, R.id.tv_heart_rate));
        // From seedToday: 4, 2, 1 and 1 slots of 5 minutes each.
        assertEquals("20", text(heart, R.id.tv_warm_up_minute));
        assertEquals("10", text(heart, R.id.tv_burn_fat_minute));
        assertEquals("5", text(heart, R.id.tv_stamina_minute));
        assertEquals("5", text(heart, R.id.tv_limit_minute));
        assertEquals("58", text(heart, R.id.tv_morning_pulse));
        assertFalse(data(heart.getView().<LineChart>findViewById(R.id.lineChart)).getDataSets().isEmpty());
    }

    @Test
    public void heartRateHistoryListsTheMonthAndOpensADay() {
        login();
        // Day 01 has 110, 119 and 120. Day 02 has only 90, so it is not listed. Day 03 has 101 and
        // 60.
        assertTrue(call(main, 211, true, uid, lastMonth("01"), heartRates(5, 110, 6, 119, 7, 120)).isSuccess());
        assertTrue(call(main, 211, true, uid, lastMonth("02"), heartRates(5, 90)).isSuccess());
        assertTrue(call(main, 211, true, uid, lastMonth("03"), heartRates(5, 101, 6, 60)).isSuccess());
        click(openHeartRate().getView().findViewById(R.id.ly_heart_rate_history));
        HeartRateHistoryFragment history = (HeartRateHistoryFragment) current(main);
        waitFor(() -> text(history, R.id.tv_date).equals(app.getString(R.string.today)));
        click(history.getView().findViewById(R.id.img_arrow_left));
        // One step back lands on last month; the header then ends with "/03", the latest day that
        // has a row.
        waitFor(() -> text(history, R.id.tv_date).endsWith("/03"));
        RecyclerView list = history.getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 1);
        assertTrue(text(first, R.id.tv_date).endsWith("/01"));
        // The list counts 110 and 119 but not 120, so 10 minutes. The day page below also counts
        // 120, giving 15.
        assertEquals("10", text(first, R.id.tv_minute));
        click(first);
        HeartRateFragment day = (HeartRateFragment) current(main);
        assertEquals(lastMonth("01"), text(day, R.id.tv_date));
        // A past day shows no current heart rate.
        assertEquals("", text(day, R.id.tv_heart_rate));
        assertEquals("15", text(day, R.id.tv_warm_up_minute));
    }

    @Test
    public void morningPulseShowsTodayAndTheMonthCurve() {
        login();
        // Two morning pulses last month and one today. Today's 58 is shown, and last month's chart
        // gets two points.
        assertTrue(call(main, 215, false, uid, lastMonth("01"), "60").isSuccess());
        assertTrue(call(main, 215, false, uid, lastMonth("02"), "62").isSuccess());
        assertTrue(call(main, 215, false, uid, day(0), "58").isSuccess());
        click(openHeartRate().getView().findViewById(R.id.ly_morning_pulse));
        MorningPulseFragment pulse = (MorningPulseFragment) current(main);
        assertEquals("58", text(pulse, R.id.tv_morning_pulse));
        LineChart chart = pulse.getView().findViewById(R.id.lineChart);
        click(pulse.getView().findViewById(R.id.img_arrow_left));
        waitFor(() -> data(chart) != null);
        assertEquals(2, data(chart).getDataSet(0).getEntries().size());
    }

    /**
     * Seeds today, waits for the dashboard's 8-hour sleep, then opens today's sleep page.
     */
    private SleepFragment openSleep() {
        seedToday();
        HealthFragment health = openHealth(main);
        waitFor(() -> text(health, R.id.tv_sleep_hour).equals("8"));
        click(health.getView().findViewById(R.id.ly_sleep));
        return (SleepFragment) current(main);
    }

    @Test
    public void sleepDetailShowsStagesPercentagesAndPulse() {
        login();
        SleepFragment sleep = openSleep();
        assertEquals("8", text(sleep, R.id.tv_total_hour));
        assertEquals("0", text(sleep, R.id.tv_total_minute));
        assertEquals("58", text(sleep, R.id.tv_morning_pulse));
        // 420 of 480 minutes is 87.5%, shown as 88, and light gets 12. The deep minutes make 7
        // full hours.
        assertEquals("88", text(sleep, R.id.tv_result_percent));
        assertEquals("12", text(sleep, R.id.tv_light_percent));
        assertEquals("7", text(sleep, R.id.tv_result_hour));
        assertEquals("23:00", text(sleep, R.id.tv_start_time));
        assertEquals("07:00", text(sleep, R.id.tv_end_time));
        assertEquals("170", text(sleep, R.id.tv_heart_rate_max));
        // The lowest pulse, 58, is the reading at 07:00, the sleep's end, so the slot at the end
        // time is included.
        assertEquals("58", text(sleep, R.id.tv_heart_rate_min));
        BarChart stages = sleep.getView().findViewById(R.id.barChart);
        assertEquals(2, data(stages).getDataSets().size());
        // Tapping the chart at x 200 selects the 00:00-07:00 stage and shows its range.
        tap(stages, 200);
        assertEquals("00:00~07:00", text(sleep, R.id.tv_sleep_range));
    }

    @Test
    public void sleepHistoryChartsTheMonthAndOpensADay() {
        login();
        // Day 01 sleeps 300 + 120 = 420 minutes and day 02 300 + 60 = 360. Their average, 390,
        // reads 6 h 30.
        assertTrue(call(main, 213, true, uid, lastMonth("01"), 300, 120, 0, sleepDetail(1, "22:00", "00:00", 2, "00:00", "05:00")).isSuccess());
        assertTrue(call(main, 213, true, uid, lastMonth("02"), 300, 60, 0, sleepDetail(1, "23:00", "00:00", 2, "00:00", "05:00")).isSuccess());
        click(openSleep().getView().findViewById(R.id.ly_sleep_history));
        SleepHistoryFragment history = (SleepHistoryFragment) current(main);
        waitFor(() -> !text(history, R.id.tv_sleep_hour).isEmpty());
        click(history.getView().findViewById(R.id.img_arrow_left));
        waitFor(() -> text(history, R.id.tv_sleep_minute).equals("30"));
        assertEquals("6", text(history, R.id.tv_sleep_hour));
        assertEquals(1, data(history.getView().<LineChart>findViewById(R.id.lineChart)).getDataSets().size());
        RecyclerView list = history.getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the newer day, 02, with 6 hours. A day page opened from the history hides its
        // own history link.
        click(row(list, 0));
        SleepFragment day = (SleepFragment) current(main);
        waitFor(() -> text(day, R.id.tv_total_hour).equals("6"));
        assertTrue(text(day, R.id.tv_title).endsWith("/02"));
        assertEquals(View.GONE, day.getView().findViewById(R.id.ly_sleep_history).getVisibility());
    }

    @Test
    public void sleepExplanationPagesShowPercentagesAndDuration() {
        login();
        SleepFragment sleep = openSleep();
        // The percentage page shows the same 88/12/0 split with percent signs. Going back, the
        // parent of the `right` view opens the duration page.
        click(sleep.getView().findViewById(R.id.ly_sleep_percent));
        SleepPercentFragment percent = (SleepPercentFragment) current(main);
        assertEquals("88%", text(percent, R.id.tv_result_percent));
        assertEquals("12%", text(percent, R.id.tv_light_percent));
        assertEquals("0%", text(percent, R.id.tv_sober_percent));
        main.goBack();
        click((View) current(main).getView().findViewById(R.id.right).getParent());
        SleepTimeFragment time = (SleepTimeFragment) current(main);
        assertEquals("8", text(time, R.id.tv_hour));
        assertEquals("0", text(time, R.id.tv_minute));
    }

    @Test
    public void bloodPressureMeasuredByTheBandIsKeptUploadedAndListed() {
        clockAt(10);
        login();
        FitBand band = band();
        click(connectBand(main, band).getView().findViewById(R.id.ly_blood_pressure));
        BloodPressureFragment pressure = (BloodPressureFragment) current(main);
        RecyclerView list = pressure.getView().findViewById(R.id.recyclerView);
        // Before the first measurement the list holds a single row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measuring through the connected band adds one reading. Row 0 then shows its diastolic
        // value, and row 1 lists it as 120/80.
        click(row(list, 0).findViewById(R.id.img_inside));
        waitTimed(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("80", text(row(list, 0), R.id.tv_diastolic_pressure));
        assertEquals("120/80", text(row(list, 1), R.id.tv_blood_pressure));
        // The reading reaches the server, dated today, on the first page of 20.
        waitFor(() -> get(222, uid, 1, 20).size() == 1);
        BloodPressureInfo kept = (BloodPressureInfo) get(222, uid, 1, 20).get(0);
        assertEquals(120, kept.getSbp());
        assertEquals(day(0), kept.getRecordDate());
        // The app's local BloodRecord table is emptied once the reading is uploaded. The database
        // is reopened on each poll.
        waitFor(() -> {
            SQLiteDatabase db = app.openOrCreateDatabase("VRBike.db", Context.MODE_PRIVATE, null);
            long rows = android.database.DatabaseUtils.queryNumEntries(db, "BloodRecord");
            db.close();
            return rows == 0;
        });
    }

    @Test
    public void weightIsAddedListedAndShownOnHealth() {
        login();
        HealthFragment health = openHealth(main);
        click(health.getView().findViewById(R.id.ly_weight));
        WeightFragment weight = (WeightFragment) current(main);
        RecyclerView list = weight.getView().findViewById(R.id.recyclerView);
        // With no weight yet, row 0 shows "-". The add button sits in row 1.
        waitFor(() -> text(row(list, 0), R.id.tv_weight).equals("-"));
        click(row(list, 1).findViewById(R.id.img_add_weight));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_weight)).setText("65.5");
        click(dialog.findViewById(R.id.tv_confirm));
        // Saving the dialog's 65.5 grows the list to three rows. Row 0 shows the new weight and
        // row 1 today's date with slashes.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(app.getString(R.string.save_data_success), latestToast());
        assertEquals("65.5", text(row(list, 0), R.id.tv_weight));
        assertEquals(day(0).replace('-', '/'), text(row(list, 1), R.id.tv_date));
        main.goBack();
        waitFor(() -> text(health, R.id.tv_weight).equals("65.5"));
        // Back on the dashboard, the weight is shown as updated 0 days ago.
        assertEquals("0" + app.getString(R.string.update_before_day), text(health, R.id.tv_weight_time));
        // A new app start has to show the weight again, so it must be kept past the first
        // activity.
        main = startApp();
        HealthFragment firstOpen = openHealth(main);
        waitFor(() -> text(firstOpen, R.id.tv_weight).equals("65.5"));
    }

    @Test
    public void barAsksForTheBandAndOpensPairing() {
        login();
        HealthFragment health = openHealth(main);
        View bar = health.getView().findViewById(R.id.ly_notification);
        assertEquals(View.GONE, bar.getVisibility());
        // The prompt bar stays hidden until a pull-to-refresh finds no band.
        pullToRefresh(health);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(app.getString(R.string.please_connect_band_arrow), text(health, R.id.tv_notification));
        click(bar);
        assertTrue(current(main) instanceof BTConnectFragment);
        // The bar opens pairing with a deviceType argument of 6.
        assertEquals(6, current(main).getArguments().getByte("deviceType"));
    }
}
