/*
 * Stores app data in a local SQLite file through one lazily opened SQLiteDatabase handle that
 * every query and write method shares, so openDatabase must run before any of them, and close
 * releases the handle so that a later openDatabase can reopen it. VR scenes, flat scenes, versions
 * and blood pressure readings are saved with a look-up-then-insert-or-update pattern. Sport and BT
 * rows are only inserted, read and deleted, and step and boot rows are only read here. Read
 * methods walk a cursor row by row into bean objects and return null rather than an empty
 * collection when a table has no rows. The nested helper creates the version 7 schema on a fresh
 * install and migrates older files step by step.
 */
package com.quasanor.VRSport.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quasanor.VRSport.bean.DownloadProgress;
import com.quasanor.VRSport.bean.ReportInfo;
import com.quasanor.VRSport.bean.SleepSegment;
import com.quasanor.VRSport.httpbean.health.BloodPressureInfo;
import com.quasanor.VRSport.httpbean.scene.TwoSceneInfo;
import com.quasanor.VRSport.httpbean.scene.VRSceneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteManager {

  /**
   * Kept only so openDatabase can build the helper, which resolves the database file against it.
   */
  private Context context;
  /**
   * Shared handle for every method below; it is null until openDatabase runs and again after
   * close, and the other methods use it without a null check.
   */
  private SQLiteDatabase database;

  /**
   * Only stores the context; nothing is opened until openDatabase is called.
   */
  public SQLiteManager(Context context) {
    this.context = context;
  }

  /* 打开数据库 */
  public void openDatabase() {
    // Repeated calls reuse the open handle instead of building a new helper.
    if (database == null) {
      // 7 is the schema version: a missing file goes through DatabaseHelper.onCreate, a file at a
      // lower version through onUpgrade, so raising this number needs a matching migration step
      // there.
      DatabaseHelper dbHelper = new DatabaseHelper(context, "VRBike.db", null, 7);
      try {
        database = dbHelper.getWritableDatabase();
      } catch (SQLiteException e) {
        Log.w("SQLiteManager", "Open writable database fail! Try to open readable database.");
        // The handle returned here may be read-only, in which case the insert, update and delete
        // methods below cannot succeed while reads still work.
        database = dbHelper.getReadableDatabase();
      }
    }
  }

  public void close() {
    if (database != null) {
      database.close();
      // Cleared so the next openDatabase call reopens the file instead of reusing a closed handle.
      database = null;
    }
  }


  /**
   * 获取场景指定id的系统版本号
   */
  private String getVersion(int id) {
    // Reads only the version column; id is the primary key of Version, so at most one row matches.
    Cursor cursor = database.query("Version", new String[]{"version"}, "id=" + id, null, null, null, null);
    // No row means no version is stored yet for this id, which saveVersion uses to choose insert
    // over update.
    if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    String version = cursor.getString(cursor.getColumnIndex("version"));
    cursor.close();
    return version;
  }

  /**
   * 存储场景最新的系统版本号
   */
  void saveVersion(int id, String version) {
    ContentValues values = new ContentValues();
    values.put("id", id);
    values.put("version", version);
    // The existence check picks between insert and update because id is the primary key, so a
    // second plain insert with the same id would be rejected.
    String lastVersion = getVersion(id);
    if (lastVersion == null) {
      insertVersion(id, version);
    } else {
      database.update("Version", values, "id=?", new String[]{String.valueOf(id)});
    }
  }

  /**
   * Called only from saveVersion, after it found no row for this id.
   */
  private void insertVersion(int id, String version) {
    ContentValues values = new ContentValues();
    values.put("id", id);
    values.put("version", version);
    database.insert("Version", null, values);
  }

  /**
   * Called only from saveTwoScene after queryTwoScene found no row, because a duplicate primary
   * key insert would be rejected.
   */
  private void insertTwoScene(TwoSceneInfo scene) {
    ContentValues values = new ContentValues();
    values.put("id", scene.getScenesId());
    values.put("name", scene.getScenesName());
    values.put("type", scene.getType());
    // frameRate and yardage arrive as strings and are parsed for their integer columns; a
    // non-numeric string throws NumberFormatException before anything is written.
    values.put("frameRate", Integer.valueOf(scene.getFrameRate()));
    values.put("yardage", Integer.valueOf(scene.getYardage()));
    values.put("content", scene.getScenesContent());
    values.put("fileSize", scene.getFileSize());
    values.put("fileLocation", scene.getFileLocation());
    values.put("explodePath", scene.getExplodedView());
    values.put("detailOne", scene.getDetailledViewOne());
    values.put("detailTwo", scene.getDetailledViewTwo());
    values.put("detailThree", scene.getDetailledViewThree());
    database.insert("TwoScene", null, values);
  }

  /**
   * Returns the TwoScene row with this id as a new TwoSceneInfo, or null when none exists;
   * saveTwoScene relies on that null to choose insert.
   */
  public TwoSceneInfo queryTwoScene(int id) {
    Cursor cursor = database.query("TwoScene", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
    if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    TwoSceneInfo twoScene = new TwoSceneInfo();
    twoScene.setScenesId(cursor.getInt(cursor.getColumnIndex("id")));
    twoScene.setScenesName(cursor.getString(cursor.getColumnIndex("name")));
    twoScene.setType(cursor.getInt(cursor.getColumnIndex("type")));
    // Numeric columns come back as ints and are turned into strings, so a frameRate saved from
    // "030" reads back as "30".
    twoScene.setFrameRate(String.valueOf(cursor.getInt(cursor.getColumnIndex("frameRate"))));
    twoScene.setYardage(String.valueOf(cursor.getInt(cursor.getColumnIndex("yardage"))));
    twoScene.setScenesContent(cursor.getString(cursor.getColumnIndex("content")));
    twoScene.setFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
    twoScene.setFileLocation(cursor.getString(cursor.getColumnIndex("fileLocation")));
    twoScene.setExplodedView(cursor.getString(cursor.getColumnIndex("explodePath")));
    twoScene.setDetailledViewOne(cursor.getString(cursor.getColumnIndex("detailOne")));
    twoScene.setDetailledViewTwo(cursor.getString(cursor.getColumnIndex("detailTwo")));
    twoScene.setDetailledViewThree(cursor.getString(cursor.getColumnIndex("detailThree")));
    cursor.close();
    return twoScene;
  }

  /**
   * Called only from saveVRScene after queryVRScene found no row with this id.
   */
  private void insertVRScene(VRSceneInfo scene) {
    ContentValues values = new ContentValues();
    values.put("id", scene.getVrId());
    values.put("name", scene.getVrName());
    values.put("type", scene.getVrType());
    values.put("version", scene.getVrVersion());
    values.put("content", scene.getVrContent());
    values.put("fileSize", scene.getVrFileSize());
    values.put("fileLocation", scene.getVrFileLocation());
    values.put("twoFileLocation", scene.getUnity2DFileLocation());
    values.put("unityFileLocation", scene.getUnity3DFileLocation());
    values.put("explodePath", scene.getVrExplodedView());
    values.put("detailOne", scene.getVrDetailedViewOne());
    values.put("detailTwo", scene.getVrDetailedViewTwo());
    values.put("detailThree", scene.getVrDetailedViewThree());
    database.insert("VRScene", null, values);
  }

  /**
   * Used only as an existence check by saveVRScene, which ignores the returned object apart from
   * testing it for null.
   */
  private VRSceneInfo queryVRScene(int id) {
    Cursor cursor = database.query("VRScene", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
    if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    VRSceneInfo vrScene = new VRSceneInfo();
    vrScene.setVrId(cursor.getInt(cursor.getColumnIndex("id")));
    vrScene.setVrName(cursor.getString(cursor.getColumnIndex("name")));
    // type is read as an int and converted to a string to match the string setter of VRSceneInfo.
    vrScene.setVrType(String.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
    vrScene.setVrVersion(cursor.getString(cursor.getColumnIndex("version")));
    vrScene.setVrContent(cursor.getString(cursor.getColumnIndex("content")));
    vrScene.setVrFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
    vrScene.setVrFileLocation(cursor.getString(cursor.getColumnIndex("fileLocation")));
    vrScene.setUnity2DFileLocation(cursor.getString(cursor.getColumnIndex("twoFileLocation")));
    vrScene.setUnity3DFileLocation(cursor.getString(cursor.getColumnIndex("unityFileLocation")));
    vrScene.setVrExplodedView(cursor.getString(cursor.getColumnIndex("explodePath")));
    vrScene.setVrDetailedViewOne(cursor.getString(cursor.getColumnIndex("detailOne")));
    vrScene.setVrDetailedViewTwo(cursor.getString(cursor.getColumnIndex("detailTwo")));
    vrScene.setVrDetailedViewThree(cursor.getString(cursor.getColumnIndex("detailThree")));
    cursor.close();
    return vrScene;
  }

  /**
   * id is left out so SQLite assigns the next autoincrement value, and getBTRecords reads these
   * same four columns back into the same four fields.
   */
  public void insertBTRecord(SleepSegment segment) {
    ContentValues values = new ContentValues();
    values.put("name", segment.getTotalTime());
    values.put("address", segment.getStartTime());
    values.put("userId", segment.getEndTime());
    values.put("timeStamp", segment.getExtra());
    database.insert("BTRecord", null, values);
  }

  private boolean hasBloodRecord(BloodPressureInfo info) {
    // userId and date together identify a reading; the table has no unique constraint on them, so
    // this lookup is what keeps one row per pair.
    String[] whereArgs = new String[]{info.getUserId(), info.getRecordDate()};
    Cursor cursor = database.query("BloodRecord", null,
        "userId=? and date=?", whereArgs, null, null, null);
    if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return false;
    }
    cursor.close();
    return true;
  }

  private void insertBloodRecord(BloodPressureInfo info) {
    ContentValues values = new ContentValues();
    values.put("userId", info.getUserId());
    values.put("date", info.getRecordDate());
    values.put("time", info.getTime());
    values.put("dbp", info.getDbp());
    values.put("sbp", info.getSbp());
    database.insert("BloodRecord", null, values);
  }

  /**
   * Each column receives the getter paired with it here, and getSportRecords reads them back with
   * the same pairing in reverse, so changing one side means changing the other.
   */
  public void insertSportRecord(ReportInfo record) {
    ContentValues values = new ContentValues();
    values.put("time", record.getAge());
    values.put("date", record.getNote());
    values.put("aveSpeed", record.getNickname());
    values.put("consume", record.getAvatar());
    values.put("mileage", record.getEmail());
    values.put("maxSpeed", record.getCity());
    values.put("userId", record.getDistrict());
    values.put("type", record.getStreet());
    // vrId, longitude and latitude are the only nullable columns of SportRecord; a null from any
    // other getter here makes SQLite reject the row.
    values.put("vrId", record.getRemark());
    values.put("name", record.getCode());
    values.put("address", record.getLink());
    values.put("longitude", record.getZip());
    values.put("latitude", record.getPhone());
    values.put("sportType", record.getMobile());
    database.insert("SportRecord", null, values);
  }

  /**
   * Upsert keyed by the scene id: a missing row is inserted, and an existing one has every column
   * overwritten with the scene's current values.
   */
  public void saveVRScene(VRSceneInfo scene) {
    if (queryVRScene(scene.getVrId()) == null) {
      insertVRScene(scene);
    } else {
      ContentValues values = new ContentValues();
      values.put("id", scene.getVrId());
      values.put("name", scene.getVrName());
      values.put("version", scene.getVrVersion());
      values.put("content", scene.getVrContent());
      values.put("type", scene.getVrType());
      values.put("fileSize", scene.getVrFileSize());
      values.put("fileLocation", scene.getVrFileLocation());
      values.put("twoFileLocation", scene.getUnity2DFileLocation());
      values.put("unityFileLocation", scene.getUnity3DFileLocation());
      values.put("explodePath", scene.getVrExplodedView());
      values.put("detailOne", scene.getVrDetailedViewOne());
      values.put("detailTwo", scene.getVrDetailedViewTwo());
      values.put("detailThree", scene.getVrDetailedViewThree());
      database.update("VRScene", values, "id=?", new String[]{String.valueOf(scene.getVrId())});
    }
  }

  /**
   * Upsert keyed by userId and date: a second reading for the same user and date replaces the
   * stored time, dbp and sbp instead of adding a row, and if several rows already share that pair
   * the update rewrites all of them.
   */
  public void saveBloodRecord(BloodPressureInfo info) {
    if (hasBloodRecord(info)) {
      String[] whereArgs = new String[]{info.getUserId(), info.getRecordDate()};
      ContentValues values = new ContentValues();
      values.put("userId", info.getUserId());
      values.put("date", info.getRecordDate());
      values.put("time", info.getTime());
      values.put("dbp", info.getDbp());
      values.put("sbp", info.getSbp());
      database.update("BloodRecord", values, "userId=? and date=?", whereArgs);
    } else {
      insertBloodRecord(info);
    }
  }

  public void saveTwoScene(TwoSceneInfo scene) {
    int id = scene.getScenesId();
    // Same upsert pattern as saveVRScene, keyed by the scene id; both branches parse frameRate and
    // yardage the same way.
    if (queryTwoScene(id) == null) {
      insertTwoScene(scene);
    } else {
      ContentValues values = new ContentValues();
      values.put("id", scene.getScenesId());
      values.put("name", scene.getScenesName());
      values.put("type", scene.getType());
      values.put("frameRate", Integer.valueOf(scene.getFrameRate()));
      values.put("yardage", Integer.valueOf(scene.getYardage()));
      values.put("content", scene.getScenesContent());
      values.put("fileSize", scene.getFileSize());
      values.put("fileLocation", scene.getFileLocation());
      values.put("explodePath", scene.getExplodedView());
      values.put("detailOne", scene.getDetailledViewOne());
      values.put("detailTwo", scene.getDetailledViewTwo());
      values.put("detailThree", scene.getDetailledViewThree());
      database.update("TwoScene", values, "id=?", new String[]{String.valueOf(scene.getScenesId())});
    }
  }

  public void deleteSportRecord(String timeStamp) {
    // Removes every SportRecord row whose date column equals the argument; insertSportRecord fills
    // that column from ReportInfo.getNote.
    database.delete("SportRecord", "date=?", new String[]{timeStamp});
  }

  public void deleteBTRecord(String timeStamp) {
    // Removes every BTRecord row whose timeStamp column, written from SleepSegment.getExtra,
    // equals the argument.
    database.delete("BTRecord", "timeStamp=?", new String[]{timeStamp});
  }

  public void deleteBloodRecord(BloodPressureInfo info) {
    String[] whereArgs = new String[]{info.getUserId(), info.getRecordDate()};
    // Removes all rows for this user and date, the same pair saveBloodRecord uses as its key.
    database.delete("BloodRecord", "userId=? and date=?", whereArgs);
  }

  /*
    获取所有VR场景，没有记录时返回null。
   */
  public List<VRSceneInfo> getVRScenes() {
    // No selection or order is given, so rows come back in whatever order SQLite scans them.
    Cursor cursor = database.query("VRScene", null, null, null, null, null, null);
    int rowCount = cursor.getCount();
    // An empty table returns null here before any cursor movement.
    if (rowCount == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    List<VRSceneInfo> vrScenes = new ArrayList<>(rowCount);
    // The loop runs rowCount times and advances at the end of each pass, so the first pass reads
    // the row placed by moveToFirst above.
    for (int index = 0; index < rowCount; index++) {
      VRSceneInfo vrScene = new VRSceneInfo();
      vrScene.setVrId(cursor.getInt(cursor.getColumnIndex("id")));
      vrScene.setVrName(cursor.getString(cursor.getColumnIndex("name")));
      vrScene.setVrType(String.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
      vrScene.setVrVersion(cursor.getString(cursor.getColumnIndex("version")));
      vrScene.setVrContent(cursor.getString(cursor.getColumnIndex("content")));
      vrScene.setVrFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
      vrScene.setVrFileLocation(cursor.getString(cursor.getColumnIndex("fileLocation")));
      vrScene.setUnity2DFileLocation(cursor.getString(cursor.getColumnIndex("twoFileLocation")));
      vrScene.setUnity3DFileLocation(cursor.getString(cursor.getColumnIndex("unityFileLocation")));
      vrScene.setVrExplodedView(cursor.getString(cursor.getColumnIndex("explodePath")));
      vrScene.setVrDetailedViewOne(cursor.getString(cursor.getColumnIndex("detailOne")));
      vrScene.setVrDetailedViewTwo(cursor.getString(cursor.getColumnIndex("detailTwo")));
      vrScene.setVrDetailedViewThree(cursor.getString(cursor.getColumnIndex("detailThree")));
      vrScenes.add(vrScene);
      cursor.moveToNext();
    }
    cursor.close();
    return vrScenes;
  }

  /*
    获取所有平面场景，没有记录时返回null。
   */
  public List<TwoSceneInfo> getTwoScenes() {
    // Same walk as getVRScenes, with the TwoScene column mapping used by queryTwoScene.
    Cursor cursor = database.query("TwoScene", null, null, null, null, null, null);
    int rowCount = cursor.getCount();
    if (rowCount == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    List<TwoSceneInfo> twoScenes = new ArrayList<>(rowCount);
    for (int index = 0; index < rowCount; index++) {
      TwoSceneInfo twoScene = new TwoSceneInfo();
      twoScene.setScenesId(cursor.getInt(cursor.getColumnIndex("id")));
      twoScene.setScenesName(cursor.getString(cursor.getColumnIndex("name")));
      twoScene.setType(cursor.getInt(cursor.getColumnIndex("type")));
      twoScene.setFrameRate(String.valueOf(cursor.getInt(cursor.getColumnIndex("frameRate"))));
      twoScene.setYardage(String.valueOf(cursor.getInt(cursor.getColumnIndex("yardage"))));
      twoScene.setScenesContent(cursor.getString(cursor.getColumnIndex("content")));
      twoScene.setFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
      twoScene.setFileLocation(cursor.getString(cursor.getColumnIndex("fileLocation")));
      twoScene.setExplodedView(cursor.getString(cursor.getColumnIndex("explodePath")));
      twoScene.setDetailledViewOne(cursor.getString(cursor.getColumnIndex("detailOne")));
      twoScene.setDetailledViewTwo(cursor.getString(cursor.getColumnIndex("detailTwo")));
      twoScene.setDetailledViewThree(cursor.getString(cursor.getColumnIndex("detailThree")));
      twoScenes.add(twoScene);
      cursor.moveToNext();
    }
    cursor.close();
    return twoScenes;
  }

  /*
    获取所有的运动报告数据。
   */
  public List<ReportInfo> getSportRecords() {
    // Rows come back in scan order; an empty table yields null, not an empty list.
    Cursor cursor = database.query("SportRecord", null, null, null, null, null, null);
    int rowCount = cursor.getCount();
    if (rowCount == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    List<ReportInfo> records = new ArrayList<>(rowCount);
    for (int index = 0; index < rowCount; index++) {
      ReportInfo record = new ReportInfo();
      // time, an integer column, goes into the age field; the other columns are read as strings,
      // matching how insertSportRecord wrote them.
      record.setAge(cursor.getInt(cursor.getColumnIndex("time")));
      record.setNote(cursor.getString(cursor.getColumnIndex("date")));
      record.setNickname(cursor.getString(cursor.getColumnIndex("aveSpeed")));
      record.setAvatar(cursor.getString(cursor.getColumnIndex("consume")));
      record.setEmail(cursor.getString(cursor.getColumnIndex("mileage")));
      record.setCity(cursor.getString(cursor.getColumnIndex("maxSpeed")));
      record.setDistrict(cursor.getString(cursor.getColumnIndex("userId")));
      record.setStreet(cursor.getString(cursor.getColumnIndex("type")));
      record.setRemark(cursor.getString(cursor.getColumnIndex("vrId")));
      record.setCode(cursor.getString(cursor.getColumnIndex("name")));
      record.setLink(cursor.getString(cursor.getColumnIndex("address")));
      record.setZip(cursor.getString(cursor.getColumnIndex("longitude")));
      record.setPhone(cursor.getString(cursor.getColumnIndex("latitude")));
      record.setMobile(cursor.getString(cursor.getColumnIndex("sportType")));
      records.add(record);
      cursor.moveToNext();
    }
    cursor.close();
    return records;
  }

  public List<SleepSegment> getBTRecords() {
    // Returns null for an empty table, like the other list readers.
    Cursor cursor = database.query("BTRecord", null, null, null, null, null, null);
    int rowCount = cursor.getCount();
    if (rowCount == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    List<SleepSegment> records = new ArrayList<>(rowCount);
    for (int index = 0; index < rowCount; index++) {
      SleepSegment segment = new SleepSegment();
      // The autoincrement id, which insertBTRecord never sets, is carried into the type field.
      segment.setType(cursor.getInt(cursor.getColumnIndex("id")));
      segment.setTotalTime(cursor.getString(cursor.getColumnIndex("name")));
      segment.setStartTime(cursor.getString(cursor.getColumnIndex("address")));
      segment.setEndTime(cursor.getString(cursor.getColumnIndex("userId")));
      segment.setExtra(cursor.getString(cursor.getColumnIndex("timeStamp")));
      records.add(segment);
      cursor.moveToNext();
    }
    cursor.close();
    return records;
  }

  public List<BloodPressureInfo> getBloodRecords() {
    // Rows come back in scan order with no grouping; saveBloodRecord normally leaves one row per
    // user and date.
    Cursor cursor = database.query("BloodRecord", null, null, null, null, null, null);
    int rowCount = cursor.getCount();
    if (rowCount == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    List<BloodPressureInfo> records = new ArrayList<>(rowCount);
    for (int index = 0; index < rowCount; index++) {
      BloodPressureInfo info = new BloodPressureInfo();
      info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
      info.setRecordDate(cursor.getString(cursor.getColumnIndex("date")));
      info.setTime(cursor.getString(cursor.getColumnIndex("time")));
      info.setDbp(cursor.getInt(cursor.getColumnIndex("dbp")));
      info.setSbp(cursor.getInt(cursor.getColumnIndex("sbp")));
      records.add(info);
      cursor.moveToNext();
    }
    cursor.close();
    return records;
  }

  public List<DownloadProgress> getStepRecords() {
    // Ordered by the date text column, so the order is lexicographic; date is the primary key, so
    // each date appears at most once.
    Cursor cursor = database.query("StepRecord", null, null, null, null, null, "date");
    int rowCount = cursor.getCount();
    if (rowCount == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    List<DownloadProgress> records = new ArrayList<>(rowCount);
    for (int index = 0; index < rowCount; index++) {
      DownloadProgress progress = new DownloadProgress();
      // hour goes into total and millis into timestamp; getBootRecords uses the same mapping.
      progress.setLabel(cursor.getString(cursor.getColumnIndex("date")));
      progress.setTotal(cursor.getInt(cursor.getColumnIndex("hour")));
      progress.setTimestamp(cursor.getLong(cursor.getColumnIndex("millis")));
      progress.setCount(cursor.getInt(cursor.getColumnIndex("count")));
      records.add(progress);
      cursor.moveToNext();
    }
    cursor.close();
    return records;
  }

  public Map<String, List<DownloadProgress>> getBootRecords() {
    // Ordered by millis, the primary key, so each date's rows are appended to their list in
    // ascending time order.
    Cursor cursor = database.query("BootRecord", null, null, null, null, null, "millis");
    int rowCount = cursor.getCount();
    if (rowCount == 0 || !cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    // A HashMap keeps no key order, so dates come back unordered even though each list is in time
    // order; rows (millis 100, date d1), (200, d2), (300, d1) give d1 with [100, 300] and d2 with
    // [200].
    Map<String, List<DownloadProgress>> records = new HashMap<>(rowCount);
    for (int index = 0; index < rowCount; index++) {
      String date = cursor.getString(cursor.getColumnIndex("date"));
      DownloadProgress progress = new DownloadProgress();
      progress.setLabel(date);
      progress.setTotal(cursor.getInt(cursor.getColumnIndex("hour")));
      progress.setTimestamp(cursor.getLong(cursor.getColumnIndex("millis")));
      progress.setCount(cursor.getInt(cursor.getColumnIndex("count")));
      // The first row of a date starts its list; later rows with that date join it.
      if (records.containsKey(date)) {
        List<DownloadProgress> progresses = records.get(date);
        progresses.add(progress);
      } else {
        List<DownloadProgress> progresses = new ArrayList<>();
        progresses.add(progress);
        records.put(date, progresses);
      }
      cursor.moveToNext();
    }
    cursor.close();
    return records;
  }

  /**
   * Creates or migrates the schema when openDatabase asks for a handle: onCreate runs for a
   * missing file and onUpgrade when the stored version is below the one passed in.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {

    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
      super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Builds the full current schema directly, so a fresh install never passes through
      // onUpgrade; a column added by a migration must also appear here, and the reverse.
      db.execSQL("create table if not exists Version (id integer not null primary key, version text not null);");
      db.execSQL("create table if not exists VRScene (id integer not null primary key, name text not null, version text not null, content text not null, type integer not null, fileSize integer not null, fileLocation text not null, twoFileLocation text not null, unityFileLocation text not null, explodePath text not null, detailOne text not null, detailTwo text not null, detailThree text not null);");
      db.execSQL("create table if not exists TwoScene (id integer not null primary key, name text not null, frameRate integer not null, yardage integer not null, type integer not null, content text not null, fileSize integer not null, fileLocation text not null, explodePath text not null, detailOne text not null, detailTwo text not null, detailThree text not null);");
      db.execSQL("create table if not exists SportRecord (id integer primary key autoincrement, date text not null, time integer not null, aveSpeed text not null, consume text not null, mileage text not null, maxSpeed text not null, userId text not null, type text not null, vrId text, name text not null, address text not null, longitude text, latitude text, sportType text not null);");
      db.execSQL("create table if not exists BTRecord (id integer primary key autoincrement, name text not null, address text not null, userId text not null, timeStamp text not null);");
      db.execSQL("create table if not exists BloodRecord (id integer primary key autoincrement, userId text not null, date text not null, time text not null, dbp integer not null, sbp integer not null);");
      // StepRecord is keyed by date and BootRecord by millis, so a second row with the same key
      // would be rejected.
      db.execSQL("create table if not exists StepRecord (date text primary key not null, hour integer not null, millis integer not null, count integer not null);");
      db.execSQL("create table if not exists BootRecord (millis integer primary key not null, date text not null, hour integer not null, count integer not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.i("SQLiteManager", "Update database, the old version is " + oldVersion + " and new version is " + newVersion);
      // Each case falls through so that every later migration step also runs
      switch (oldVersion) {
        case 1:
          // SQLite needs a default to add a not null column to an existing table, so old TwoScene
          // rows get type 0.
          db.execSQL("ALTER TABLE TwoScene ADD COLUMN type integer not null DEFAULT 0;");
        case 2:
          // VRScene is dropped and recreated rather than altered, so every stored VR scene is lost
          // when upgrading from version 1 or 2, and getVRScenes returns null until scenes are
          // saved again.
          db.execSQL("DROP TABLE VRScene");
          db.execSQL("create table if not exists VRScene (id integer not null primary key, name text not null, version text not null, content text not null, type integer not null, fileSize integer not null, fileLocation text not null, twoFileLocation text not null, unityFileLocation text not null, explodePath text not null, detailOne text not null, detailTwo text not null, detailThree text not null);");
        case 3:
          // "if not exists" makes this step harmless when the table is already there.
          db.execSQL("create table if not exists BloodRecord (id integer primary key autoincrement, userId text not null, date text not null, time text not null, dbp integer not null, sbp integer not null);");
        case 4:
          // From version 1 or 2 the table was just recreated in case 2 with a type column, and
          // adding it again would fail as a duplicate column, so only files at version 3 or 4 get
          // the column here, with existing rows set to 1.
          if (oldVersion > 2)
            db.execSQL("ALTER TABLE VRScene ADD COLUMN type integer not null DEFAULT 1;");
        case 5:
          db.execSQL("create table if not exists StepRecord (date text primary key not null, hour integer not null, millis integer not null, count integer not null);");
          db.execSQL("create table if not exists BootRecord (millis integer primary key not null, date text not null, hour integer not null, count integer not null);");
        case 6:
          // longitude and latitude are nullable and need no default, while sportType is not null
          // and gets '1' for existing sport records.
          db.execSQL("ALTER TABLE SportRecord ADD COLUMN longitude text;");
          db.execSQL("ALTER TABLE SportRecord ADD COLUMN latitude text;");
          db.execSQL("ALTER TABLE SportRecord ADD COLUMN sportType text not null DEFAULT '1';");
        // Every migration path ends here after case 6, and an old version outside 1 to 6 skips all
        // steps.
        default:

          break;

      }
    }

  }

}
