/*
 * Checks the offline store kept by SQLiteManager. Sport, band and blood-pressure records saved
 * while away from the network are uploaded when a connectivity broadcast arrives, then deleted
 * locally. Nothing happens while no network is active, and a ride the server does not take stays
 * behind. A database left at schema version six is upgraded on open, keeping its rows. Table
 * counts are compared as one string of three digits built by rows, in the order sport, band,
 * blood.
 */
package com.quasanor.VRSport.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.bean.ReportInfo;
import com.quasanor.VRSport.bean.SleepSegment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.health.BloodPressureInfo;
import com.quasanor.VRSport.util.SQLiteManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class OfflineTest extends AppTestCase {

    /** A ride as WatchFragment (type "static") or a game as RouteIntroduceFragment ("vr", no vrId) keeps it. */
    static ReportInfo ride(String userId, String type, String km, String end) {
        ReportInfo r = new ReportInfo();
        r.setAge(600);
        r.setNote(end);
        r.setNickname("20.0");
        r.setAvatar("120");
        r.setEmail(km);
        r.setCity("30.0");
        r.setDistrict(userId);
        r.setStreet(type);
        r.setRemark("");
        r.setCode("AA:BB:CC:DD:EE:FF");
        r.setLink("QiDong01");
        r.setZip("113.3");
        r.setPhone("23.1");
        r.setMobile("1");
        return r;
    }

    /**
     * The user id travels through setEndTime and the start time through setExtra. The other two
     * fields are fixed device values.
     */
    static SleepSegment btRecord(String userId, String startTime) {
        SleepSegment s = new SleepSegment();
        s.setTotalTime("QiDong01");
        s.setStartTime("AA:BB:CC:DD:EE:FF");
        s.setEndTime(userId);
        s.setExtra(startTime);
        return s;
    }

    /**
     * Only the user, the date and sbp vary between calls. The time and dbp are fixed.
     */
    static BloodPressureInfo blood(String userId, String date, int sbp) {
        BloodPressureInfo b = new BloodPressureInfo();
        b.setUserId(userId);
        b.setRecordDate(date);
        b.setTime("08:30");
        b.setSbp(sbp);
        b.setDbp(80);
        return b;
    }

    /** Reads the three offline tables: the number of rows of each. */
    String rows() {
        SQLiteManager db = new SQLiteManager(app);
        db.openDatabase();
        // All three lists are read before close, since each call of rows opens its own manager.
        List<?>[] lists = {db.getSportRecords(), db.getBTRecords(), db.getBloodRecords()};
        db.close();
        StringBuilder out = new StringBuilder();
        // A null list counts as zero, so an empty table reads 0 whichever way the manager reports
        // it.
        for (List<?> l : lists) out.append(l == null ? 0 : l.size());
        return out.toString();
    }

    /**
     * Sends the connectivity broadcast the app listens for and runs the main looper so its
     * receiver executes. The upload itself can finish later, which is why callers poll.
     */
    void networkBack() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offlineRecordsAreUploadedWhenTheNetworkReturnsAndThenDeleted() throws Exception {
        MainActivity main = loginAs("13800000001", "secret1");
        SQLiteManager db = new SQLiteManager(app);
        db.openDatabase();
        db.insertSportRecord(ride("1", "static", "5.0", "2024-03-02 09:00:00"));
        db.insertSportRecord(ride("1", "vr", "2.0", "2024-03-02 10:00:00"));
        db.insertBTRecord(btRecord("1", "2024-03-02 08:00:00"));
        db.saveBloodRecord(blood("1", "2024-03-02", 120));
        db.close();
        assertEquals("211", rows());

        // a second report of the same connection uploads nothing twice
        networkBack();
        networkBack();
        // Upload and deletion finish after the broadcasts are handled, so the test polls until all
        // three tables are empty.
        waitFor(() -> "000".equals(rows()));
        UserInfo user = (UserInfo) ((BaseResponse) call(main, 22, false, "1")).getMsg();
        // The server total is the sum of both rides' km values, 5.0 + 2.0 = 7.0. This shows the
        // static ride and the vr game were both uploaded.
        assertEquals("7.0", user.getTotal());
        List<?> bloods = (List<?>) ((BaseResponse) call(main, 222, false, "1", "1", "10")).getMsg();
        assertEquals(120, ((BloodPressureInfo) bloods.get(0)).getSbp());
        // the rides' client and place, which no bean of the app reads back
        JsonArray rides = JsonParser.parseString(new String(new URL("http://www.vrsport.example/vrbicycle/center!myRecord.action?userId=1")
                .openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("msg");
        assertEquals(2, rides.size());
        for (JsonElement ride : rides) {
            assertEquals("1", ride.getAsJsonObject().get("client").getAsString());
            assertEquals("113.3,23.1", ride.getAsJsonObject().get("longitudeLatitude").getAsString());
        }
    }

    @Test
    public void offlineRecordsStayWhileOfflineOrWhenTheServerRefusesThem() throws Exception {
        loginAs("13800000001", "secret1");
        SQLiteManager db = new SQLiteManager(app);
        db.openDatabase();
        db.insertSportRecord(ride("1", "static", "5.0", "2024-03-02 09:00:00"));
        // The ride stored under user 99 is the one that must survive the later upload.
        db.insertSportRecord(ride("99", "static", "3.0", "2024-03-02 11:00:00"));
        db.saveBloodRecord(blood("1", "2024-03-02", 120));
        // A second reading for the same user and day is saved, yet rows reports one blood row, so
        // it replaces the first rather than adding.
        db.saveBloodRecord(blood("1", "2024-03-02", 130));
        db.close();
        assertEquals("201", rows());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the broadcast must start no upload. The short sleep lets any
        // background work run before the counts are checked again.
        shadowOf(cm).setActiveNetworkInfo(null);
        networkBack();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("201", rows());

        // A connected Wi-Fi network is installed before the next broadcast, so this time the
        // upload runs.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        networkBack();
        // The user-1 ride and the blood reading are removed, while the user-99 ride remains.
        waitFor(() -> "100".equals(rows()));
        db.openDatabase();
        assertEquals("99", db.getSportRecords().get(0).getDistrict());
        db.close();
    }

    @Test
    public void databaseFromVersionSixGainsTheLocationAndSportTypeColumns() {
        // Builds the version-six SportRecord table by hand, with no column for the values later
        // read through getMobile and getZip. Setting the version makes SQLiteManager upgrade the
        // table on open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("VRBike.db"), null);
        old.execSQL("create table SportRecord (id integer primary key autoincrement, date text not null, time integer not null, aveSpeed text not null, consume text not null, mileage text not null, maxSpeed text not null, userId text not null, type text not null, vrId text, name text not null, address text not null);");
        old.execSQL("insert into SportRecord (date, time, aveSpeed, consume, mileage, maxSpeed, userId, type, vrId, name, address) values ('2024-03-02 09:00:00', 600, '20', '120', '5', '30', '1', 'static', '', 'm', 'n')");
        old.setVersion(6);
        old.close();

        SQLiteManager db = new SQLiteManager(app);
        db.openDatabase();
        // The upgraded row keeps its time, read as 600 through getAge. It reads mobile as "1" and
        // zip as null for the old row.
        ReportInfo kept = db.getSportRecords().get(0);
        assertEquals("1", kept.getMobile());
        assertNull(kept.getZip());
        assertEquals(600, kept.getAge());
        db.close();
    }
}
