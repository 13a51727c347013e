/*
 * Keeps the app's local SQLite store for paired devices keyed by a mac id: device details,
 * key-value running data, step and sport history, health readings, ECG summaries, sessions and
 * samples, run summaries and track points, alarms, contacts, e-cards and SMS replies. init builds
 * one helper and opens one writable handle, and keeps both in static fields. Every instance method
 * works through that shared handle, so init must run before any of them. The schema comes from
 * replaying numbered upgrade steps 1 to 12, on a fresh install as well as on upgrade. Read methods
 * copy cursor rows into bean objects, and write methods build ContentValues and then insert,
 * replace or update.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.bean.BodyInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.EcgHistory;
import com.lanratra.ibraceletplus.aigoband.bean.EcgHistory2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgSession2;
import com.lanratra.ibraceletplus.aigoband.bean.RunHistoryItem;
import com.lanratra.ibraceletplus.aigoband.bean.RunRecordItem;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Singleton SQLiteOpenHelper. The private constructor means the only instance comes from init, and
 * callers reach it through getInstance. The database file name and version are fixed in init, and
 * that version must equal the last step handled in onUpgradeTo and the upper bound passed in
 * onCreate.
 */
public class IBraceletplusSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Log tag that saveLog uses for every schema and sport-history log line.
	 */
	private static final String TAG = "database";

	/**
	 * The one helper built by init, returned by getInstance; it is null until init has run.
	 */
	private static IBraceletplusSQLiteHelper iBraceletplusHelper;
	/**
	 * Context passed to the latest init call; it is stored on every call, even when the helper
	 * already exists.
	 */
	private static Context appContext;
	/**
	 * Writable handle opened once in init and shared by all instance methods. Because it is
	 * static, every caller works on the same connection.
	 */
	private static SQLiteDatabase db;

	/**
	 * Private, so a helper is only built through init, which supplies the file name and version.
	 */
	private IBraceletplusSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	// 初始化数据库
	public static void init(Context context) {
		appContext = context;

		// Both statics must still be null, so later calls keep the first helper and handle and
		// only update the stored context.
		if (iBraceletplusHelper == null && db == null) {
			saveLog("init db");
			// Version 12 is compared by SQLiteOpenHelper with the version stored in the file: a
			// new file leads to onCreate, an older one leads to onUpgrade with the stored and the
			// new number.
			iBraceletplusHelper = new IBraceletplusSQLiteHelper(context, "keepfit.db", null, 12);
			// Opening the writable database is what runs onCreate or onUpgrade, so every schema
			// step has finished before init returns.
			db = iBraceletplusHelper.getWritableDatabase();
			saveLog("init getWritableDatabase");
		}
	}

	/**
	 * Returns null if init has not been called yet, so init must come first.
	 */
	public static IBraceletplusSQLiteHelper getInstance() {
		return iBraceletplusHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase) {
		// A new database replays every step from 1 to 12, so fresh and upgraded installs end with
		// the same tables, indexes and seeded rows.
		onUpgrade(sqliteDatabase, 0, 12);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Runs each step after the stored version up to the new one, in ascending order. For
		// example, an upgrade from 9 to 12 runs steps 10, 11 and 12, and each step relies on the
		// ones before it having run.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			onUpgradeTo(sqLiteDatabase, i);
		}
	}

	/**
	 * Applies the schema change for one version. Later steps alter tables built by earlier ones,
	 * so a new version needs a new case at the end and a raised version in init and onCreate.
	 * Existing cases must stay as they are, because databases already past a step never run it
	 * again.
	 */
	private void onUpgradeTo(SQLiteDatabase db, int toVersion) {
		saveLog("onUpgradeTo to version: " + toVersion);
		switch (toVersion) {
			case 1:
				// running_data is a plain key-value table. key has no unique constraint, so
				// addRunningData itself keeps one row per key.
				db.execSQL("create table if not exists running_data(id integer primary key AUTOINCREMENT,key varchar,value varchar)");
				// device_info has an integer primary key without AUTOINCREMENT and no other unique
				// column, so each row written without an id gets a new row id.
				db.execSQL("create table if not exists device_info(id integer primary key,nickname varchar,name varchar,address varchar,adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
				// sport_history timestamps are in seconds, as insertSportHistory multiplies them
				// by 1000 when it builds adddate.
				db.execSQL("create table if not exists sport_history(id integer primary key AUTOINCREMENT,mid varchar,macid varchar,step integer,distance integer,calorie integer,type integer,uid varchar,heartrate integer,timezone varchar,timestamp integer,sync integer,adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
				// This first unique index, on mid, macid and timestamp, is dropped again in step
				// 2.
				db.execSQL("CREATE UNIQUE INDEX mmt ON sport_history (mid, macid, timestamp)");
				// alarm_info has no primary key or unique index. updateAlarmInfo tells rows apart
				// by macid, type and alarm_id.
				db.execSQL("create table if not exists alarm_info(alarm_id integer,macid varchar,createtime DATETIME,type integer,subtype integer,name varchar,username varchar,weekly integer,fireday DATETIME,snooze integer,snooze_repeat integer,year integer,month integer,day integer,hour integer,minute integer,startyear integer,startmonth integer,startday integer,starthour integer,startminute integer,endyear integer,endmonth integer,endday integer,endhour integer,endminute integer,repeat_hour integer,repeat_schedule integer,repeat_times integer,enable integer)");
				// 运动记录
				db.execSQL("create table if not exists run_record (id INTEGER primary key AUTOINCREMENT,runid TEXT,macid TEXT,pace INTEGER,totalcalories REAL,totaldistance REAL,totalstep INTEGER,totaltime INTEGER,timezone TEXT,uid TEXT,mid TEXT,type INTEGER,finish INTEGER,addtimestamp INTEGER)");
				// 运动轨迹
				db.execSQL("CREATE TABLE IF NOT EXISTS run_history (id INTEGER primary key AUTOINCREMENT,runid TEXT,addtimestamp INTEGER,latitude REAL,longitude REAL,radius REAL,altitude REAL,direction REAL,satellite INTEGER,speed REAL,locType INTEGER)");
				break;
			case 2:
				// health_history has no unique index apart from id, so replace on it behaves like
				// a plain insert.
				db.execSQL("create table if not exists health_history(id integer primary key AUTOINCREMENT,uid varchar,macid varchar,isupload integer,type integer,value float,shrinkvalue float,adddate DATETIME DEFAULT CURRENT_TIMESTAMP,timestamp INTEGER)");
				// The old index is removed before the new one is built, because the new key lets
				// several types share one timestamp.
				db.execSQL("DROP INDEX IF EXISTS mmt");
				// From this step on, sport_history is unique on uid, macid, timestamp and type.
				// replace deletes and reinserts a row that clashes on this key, and plain insert
				// fails on it.
				db.execSQL("CREATE UNIQUE INDEX mmtt ON sport_history (uid, macid, timestamp, type)");
				break;
			case 3:
				// ecg_record and ecg_history below are both unique on mid, macid and timestamp, so
				// insertEcgRecord11 and insertEcgHistory11 replace an earlier row with the same
				// key.
				db.execSQL("CREATE TABLE IF NOT EXISTS ecg_record (id integer primary key AUTOINCREMENT,mid varchar,macid varchar,timestamp integer,timezone varchar,healthScore integer,heartRate integer,ecgScore varchar,hrvScore varchar,type integer,ecgPosition1 varchar,ecgPosition2 varchar,ecgPosition3 varchar,ecgPosition4 varchar,ecgPosition5 varchar,suggest varchar)");
				db.execSQL("CREATE UNIQUE INDEX record ON ecg_record (mid, macid, timestamp)");
				db.execSQL("create table if not exists ecg_history (id integer primary key AUTOINCREMENT,mid varchar,macid varchar,timestamp integer,timezone varchar,ecg text,heart text,blood_high text,blood_low text,timestamp_record integer)");
				db.execSQL("CREATE UNIQUE INDEX history ON ecg_history (mid, macid, timestamp)");
				break;
			case 4:
				// ecg_record2 is unique on memberid, macid and timestamp, which insertEcgRecord2
				// relies on for its replace.
				db.execSQL("CREATE TABLE IF NOT EXISTS ecg_record2 (id integer primary key AUTOINCREMENT,memberid varchar,macid varchar,timestamp integer,dbp integer,adddate DATETIME DEFAULT CURRENT_TIMESTAMP,ecgdatacount integer,ecgid varchar,healthScore integer,heartRate integer,ecgScore varchar,hrvScore varchar,heartavg integer,heartmax integer,heartmin integer,p_beatStop varchar,p_fastBeat varchar,p_pvc varchar,p_slowBeat varchar,p_vesc varchar,sbp integer,sessionid varchar,suggest varchar,t_arrhythmia integer,t_beatStop integer,t_fastBeat integer,t_pvc integer,t_slowBeat integer,t_vesc integer,type integer)");
				db.execSQL("CREATE UNIQUE INDEX record2 ON ecg_record2 (memberid, macid, timestamp)");
				// ecg_history2 gets only a non-unique index on sessionid and ecgid, so repeated
				// samples are stored side by side instead of being replaced.
				db.execSQL("create table if not exists ecg_history2 (id integer primary key AUTOINCREMENT,dataind integer,ecgid varchar,heart integer,issync integer,originSample integer,procSample integer,baseFilterData REAL,sessionid varchar)");
				db.execSQL("CREATE INDEX history2 ON ecg_history2 (sessionid, ecgid)");
				// ecg_session2 is unique on memberid, macid and sessionid, so insertSession2
				// overwrites an existing session's counts.
				db.execSQL("create table if not exists ecg_session2 (id integer primary key AUTOINCREMENT,memberid varchar,macid varchar,count integer,starttime DATETIME DEFAULT CURRENT_TIMESTAMP,endtime DATETIME DEFAULT CURRENT_TIMESTAMP,fasttimes integer,issync integer,pvctimes integer,sessionid varchar,slowtimes integer,stoptimes integer,type integer,vesstimes integer)");
				db.execSQL("CREATE UNIQUE INDEX session2 ON ecg_session2 (memberid, macid, sessionid)");
				break;
			case 5:
				// contactid is not unique; updates and deletes of contacts match on it.
				db.execSQL("create table if not exists contact_info(id integer primary key AUTOINCREMENT,contactid integer,name varchar,phone varchar,createtime INTEGER)");
				break;
			case 6:
				// Rows added after this step get syncGoogleFit 0 from the default. On a fresh
				// install the table is still empty here, so only that default ever applies.
				db.execSQL("ALTER TABLE sport_history ADD COLUMN syncGoogleFit integer DEFAULT 0");
				db.execSQL("ALTER TABLE sport_history ADD COLUMN syncGoogleFitId varchar");
				// Every row that already existed is marked 1, so only rows written after the
				// upgrade are picked up by the syncGoogleFit queries.
				db.execSQL("UPDATE sport_history SET syncGoogleFit = 1");
				break;
			case 7:
				// Five text columns for device details, written by insertDeviceInfo and read by
				// getBleDeviceInfo.
				db.execSQL("ALTER TABLE device_info ADD COLUMN ver varchar");
				db.execSQL("ALTER TABLE device_info ADD COLUMN cid varchar");
				db.execSQL("ALTER TABLE device_info ADD COLUMN did varchar");
				db.execSQL("ALTER TABLE device_info ADD COLUMN bindflag varchar");
				db.execSQL("ALTER TABLE device_info ADD COLUMN bindstate varchar");
				break;
			case 8:
				// ecards_info follows contact_info: an auto id, a caller-chosen ecardid that
				// updates and deletes match on, and a createtime in milliseconds.
				db.execSQL("create table if not exists ecards_info(id integer primary key AUTOINCREMENT,ecardid integer,name varchar,content varchar,createtime INTEGER)");
				break;
			case 9:
				// The table is seeded at once with five replies, smsrspid 1 to 5, each with
				// createtime 0.
				db.execSQL("create table if not exists smsrsp_info(id integer primary key AUTOINCREMENT,smsrspid integer,content varchar,createtime INTEGER)");

				db.execSQL("INSERT INTO\t smsrsp_info(smsrspid, content, createtime) VALUES(1, 'Let me get back to you.', 0)");
				db.execSQL("INSERT INTO\t smsrsp_info(smsrspid, content, createtime) VALUES(2, 'Can I call you later?', 0)");
				db.execSQL("INSERT INTO\t smsrsp_info(smsrspid, content, createtime) VALUES(3, 'Sorry,can not talk right now.', 0)");
				db.execSQL("INSERT INTO\t smsrsp_info(smsrspid, content, createtime) VALUES(4, 'In a meeting right now.', 0)");
				db.execSQL("INSERT INTO\t smsrsp_info(smsrspid, content, createtime) VALUES(5, 'No\uff0cProblem.', 0)");
				break;
			case 10:
				// Sets reply 2 back to its seeded text, so any edit made to that row is
				// overwritten when this step runs.
				db.execSQL("UPDATE smsrsp_info set content = 'Can I call you later?' where smsrspid = 2");
				break;
			case 11:
				// Adds heart-rate totals to run_record and a per-point heart rate to run_history;
				// rows written before this step hold NULL in these columns.
				db.execSQL("ALTER TABLE run_record ADD COLUMN hasheart INTEGER");
				db.execSQL("ALTER TABLE run_record ADD COLUMN heartrateavg INTEGER");
				db.execSQL("ALTER TABLE run_record ADD COLUMN heartratemax INTEGER");
				db.execSQL("ALTER TABLE run_history ADD COLUMN heartrate INTEGER");
				break;
			case 12:
				// hasstep is written by insertRunRecord and updateRunRecord and read by both run
				// record queries.
				db.execSQL("ALTER TABLE run_record ADD COLUMN hasstep INTEGER");
				break;
			// Versions without a case change nothing.
			default:
				break;
		}
	}

	/////////////////// 运动详情
	/**
	 * 获取未同步的运动数
	 */
	public int getSportHistoryNeedSyncGoogleFitCnt(String mid, String table, int sync) {
		Cursor cursor = null;
		int result = 0;
		try {
			// count(step) counts the member's rows of type 1 or 3 that have a non-NULL step and
			// the given flag; ORDER BY has no effect on a single aggregate row. Type 1 rows with
			// step 0 are counted here but dropped by getSportHistoryNeedSyncGoogleFit, so the
			// count can exceed what that method returns.
			cursor = db.rawQuery("SELECT count(step) FROM " + table + " WHERE (type = ? or type = ?) and mid = ? and syncGoogleFit = ? ORDER BY adddate ASC", new String[] { String.valueOf(1), String.valueOf(3), mid, String.valueOf(sync) });
			// An aggregate query yields exactly one row, so the loop sets result once.
			while (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			// On any query error the stack trace is printed and the count stays 0.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 获取未同步的运动历史
	 */
	public ArrayList<SportHistoryItem> getSportHistoryNeedSyncGoogleFit(String mid, String table, int sync, int limit) {
		ArrayList<SportHistoryItem> historys = new ArrayList<SportHistoryItem>();
		Cursor cursor = null;
		try {
			// GROUP BY uid and adddate keeps one row per pair, and SQLite fills the other columns
			// from one row of each group. LIMIT is applied in SQL before the step filter below, so
			// a batch can hold fewer than limit items. Items come oldest adddate first.
			cursor = db.rawQuery("SELECT * FROM " + table + " WHERE (type = ? or type = ?) and mid = ? and syncGoogleFit = ? GROUP BY uid,adddate ORDER BY adddate ASC Limit ?", new String[] { String.valueOf(1), String.valueOf(3), mid, String.valueOf(sync), String.valueOf(limit) });
			while (cursor.moveToNext()) {
				SportHistoryItem item = new SportHistoryItem();
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				int step = cursor.getInt(cursor.getColumnIndex("step"));
				// Type 1 rows with no steps are skipped, as in the other sport queries.
				if (type == 1 && step == 0) {
					continue;
				}
				item.setType(type);
				item.setStep(step);
				item.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
				item.setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
				item.setHeartrate(cursor.getInt(cursor.getColumnIndex("heartrate")));
				// The item's uid is filled from the mid column, not from the uid column.
				item.setUid(cursor.getString(cursor.getColumnIndex("mid")));
				item.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
				item.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
				item.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
				item.setDate(cursor.getString(cursor.getColumnIndex("adddate")));
				item.setSyncGoogleFitId(cursor.getString(cursor.getColumnIndex("syncGoogleFitId")));
				item.setSyncGoogleFit(cursor.getInt(cursor.getColumnIndex("syncGoogleFit")));
				historys.add(item);
			}
		} catch (Exception e) {
			// On an error the loop stops and the items read so far are returned.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return historys;
	}

	/**
	 * 更新已同步的数据
	 */
	public int updateSportHistoryNeedSyncGoogleFitState(String table, String adddate, String mid, int syncGoogleFit, String syncGoogleFitId, int type) {
		int result = 0;
		// Matches every row with this adddate and mid, across all types and devices.
		String where = "adddate = ? and mid = ?";
		String[] whereArgs = new String[] { adddate, mid };
		ContentValues values = new ContentValues();
		values.put("syncGoogleFit", syncGoogleFit);
		// An empty id leaves the stored syncGoogleFitId unchanged, so a flag-only update keeps an
		// id saved earlier. A null id throws, because length is called on it.
		if (syncGoogleFitId.length() > 0) {
			values.put("syncGoogleFitId", syncGoogleFitId);
		}
		// Returns the number of rows changed; 0 means no row had that adddate and mid.
		result = db.update(table, values, where, whereArgs);
		return result;
	}

	/**
	 * Writes one ECG summary row. Because of replace, a second write with the same mid, macid and
	 * timestamp removes the first row and inserts this one under a new id.
	 */
	public void insertEcgRecord11(EcgRecord item) {
		ContentValues values = new ContentValues();
		values.put("mid", item.mid);
		values.put("macid", item.macid);
		values.put("timestamp", Long.valueOf(item.timestamp));
		values.put("timezone", item.timezone);
		values.put("type", item.type);
		values.put("healthScore", item.healthScore);
		values.put("heartRate", item.heartRate);
		values.put("ecgScore", item.ecgScore);
		values.put("hrvScore", item.hrvScore);
		values.put("ecgPosition1", item.ecgPosition1);
		values.put("ecgPosition2", item.ecgPosition2);
		values.put("ecgPosition3", item.ecgPosition3);
		values.put("ecgPosition4", item.ecgPosition4);
		values.put("ecgPosition5", item.ecgPosition5);
		values.put("suggest", item.suggest);
		db.replace("ecg_record", null, values);
	}

	/**
	 * Copies one cursor row into the given record; both ECG summary queries use it, so the column
	 * mapping lives in one place.
	 */
	private void setEcgRecord11(EcgRecord item, Cursor cursor) {
		item.macid = cursor.getString(cursor.getColumnIndex("macid"));
		item.mid = cursor.getString(cursor.getColumnIndex("mid"));
		item.timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
		item.timezone = cursor.getString(cursor.getColumnIndex("timezone"));
		item.healthScore = cursor.getInt(cursor.getColumnIndex("healthScore"));
		item.heartRate = cursor.getInt(cursor.getColumnIndex("heartRate"));
		item.ecgScore = cursor.getString(cursor.getColumnIndex("ecgScore"));
		item.hrvScore = cursor.getString(cursor.getColumnIndex("hrvScore"));
		item.type = cursor.getInt(cursor.getColumnIndex("type"));
		item.ecgPosition1 = cursor.getString(cursor.getColumnIndex("ecgPosition1"));
		item.ecgPosition2 = cursor.getString(cursor.getColumnIndex("ecgPosition2"));
		item.ecgPosition3 = cursor.getString(cursor.getColumnIndex("ecgPosition3"));
		item.ecgPosition4 = cursor.getString(cursor.getColumnIndex("ecgPosition4"));
		item.ecgPosition5 = cursor.getString(cursor.getColumnIndex("ecgPosition5"));
		item.suggest = cursor.getString(cursor.getColumnIndex("suggest"));
	}

	public EcgRecord queryEcgRecord11(long timestamp) {
		// Matches on timestamp alone, over every device and member.
		Cursor cursor = db.query("ecg_record", new String[] { "*" }, "timestamp = ?", new String[] { String.valueOf(timestamp) }, null, null, null);
		EcgRecord item = new EcgRecord();
		// With no match, a new unfilled EcgRecord is returned, never null; with several matches,
		// the fields of the last row read win.
		while (cursor.moveToNext()) {
			setEcgRecord11(item, cursor);
		}
		cursor.close();
		return item;
	}

	public ArrayList<EcgRecord> queryEcgRecords11(String macid, String mid, long startState, long endState) {
		// Rows saved with an empty mid are returned for every member of the device. Both bounds
		// are inclusive, and results come newest first.
		Cursor cursor = db.query("ecg_record", new String[] { "*" }, "macid = ? and (mid = ? or mid = '') and timestamp >= ? and timestamp <= ?", new String[] { macid, mid, String.valueOf(startState), String.valueOf(endState) }, null, null, "timestamp desc");
		ArrayList<EcgRecord> items = new ArrayList<EcgRecord>();
		while (cursor.moveToNext()) {
			EcgRecord item = new EcgRecord();
			setEcgRecord11(item, cursor);
			items.add(item);
		}
		cursor.close();
		return items;
	}

	/**
	 * Same replace rule as insertEcgRecord11, keyed on memberid, macid and timestamp.
	 */
	public void insertEcgRecord2(EcgRecord2 item) {
		ContentValues values = new ContentValues();
		values.put("memberid", item.memberid);
		values.put("macid", item.macid);
		values.put("timestamp", Long.valueOf(item.timestamp));
		values.put("dbp", item.dbp);
		values.put("sbp", item.sbp);
		values.put("type", item.type);
		// adddate is written as a number into the DATETIME column, and setEcgRecord2 reads it back
		// with getLong, so the column default is never used here.
		values.put("adddate", Long.valueOf(item.adddate));
		values.put("ecgdatacount", item.ecgdatacount);
		values.put("ecgid", item.ecgid);
		values.put("healthScore", item.healthScore);
		values.put("heartRate", item.heartRate);
		values.put("ecgScore", item.ecgScore);
		values.put("hrvScore", item.hrvScore);
		values.put("heartavg", item.heartavg);
		values.put("heartmax", item.heartmax);
		values.put("heartmin", item.heartmin);
		values.put("sessionid", item.sessionid);
		values.put("t_arrhythmia", item.t_arrhythmia);
		values.put("p_beatStop", item.p_beatStop);
		values.put("p_fastBeat", item.p_fastBeat);
		values.put("p_pvc", item.p_pvc);
		values.put("p_slowBeat", item.p_slowBeat);
		values.put("p_vesc", item.p_vesc);
		values.put("t_beatStop", item.t_beatStop);
		values.put("t_fastBeat", item.t_fastBeat);
		values.put("t_pvc", item.t_pvc);
		values.put("t_slowBeat", item.t_slowBeat);
		values.put("t_vesc", item.t_vesc);
		values.put("suggest", item.suggest);
		db.replace("ecg_record2", null, values);
	}

	/**
	 * Column mapping shared by all three ECG summary queries on ecg_record2.
	 */
	private void setEcgRecord2(EcgRecord2 item, Cursor cursor) {
		item.macid = cursor.getString(cursor.getColumnIndex("macid"));
		item.memberid = cursor.getString(cursor.getColumnIndex("memberid"));
		item.timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
		item.dbp = cursor.getInt(cursor.getColumnIndex("dbp"));
		item.sbp = cursor.getInt(cursor.getColumnIndex("sbp"));
		item.type = cursor.getInt(cursor.getColumnIndex("type"));
		item.adddate = cursor.getLong(cursor.getColumnIndex("adddate"));
		item.ecgdatacount = cursor.getInt(cursor.getColumnIndex("ecgdatacount"));
		item.ecgid = cursor.getString(cursor.getColumnIndex("ecgid"));
		item.healthScore = cursor.getInt(cursor.getColumnIndex("healthScore"));
		item.heartRate = cursor.getInt(cursor.getColumnIndex("heartRate"));
		item.ecgScore = cursor.getString(cursor.getColumnIndex("ecgScore"));
		item.hrvScore = cursor.getString(cursor.getColumnIndex("hrvScore"));
		item.heartavg = cursor.getInt(cursor.getColumnIndex("heartavg"));
		item.heartmax = cursor.getInt(cursor.getColumnIndex("heartmax"));
		item.heartmin = cursor.getInt(cursor.getColumnIndex("heartmin"));
		item.sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
		item.t_arrhythmia = cursor.getInt(cursor.getColumnIndex("t_arrhythmia"));
		item.p_beatStop = cursor.getString(cursor.getColumnIndex("p_beatStop"));
		item.p_fastBeat = cursor.getString(cursor.getColumnIndex("p_fastBeat"));
		item.p_pvc = cursor.getString(cursor.getColumnIndex("p_pvc"));
		item.p_slowBeat = cursor.getString(cursor.getColumnIndex("p_slowBeat"));
		item.p_vesc = cursor.getString(cursor.getColumnIndex("p_vesc"));
		item.t_beatStop = cursor.getInt(cursor.getColumnIndex("t_beatStop"));
		item.t_fastBeat = cursor.getInt(cursor.getColumnIndex("t_fastBeat"));
		item.t_pvc = cursor.getInt(cursor.getColumnIndex("t_pvc"));
		item.t_slowBeat = cursor.getInt(cursor.getColumnIndex("t_slowBeat"));
		item.t_vesc = cursor.getInt(cursor.getColumnIndex("t_vesc"));
		item.suggest = cursor.getString(cursor.getColumnIndex("suggest"));
	}

	public EcgRecord2 queryEcgRecord2(long timestamp) {
		// Matches on timestamp alone; with no row a blank EcgRecord2 comes back, and with several
		// the last row read wins.
		Cursor cursor = db.query("ecg_record2", new String[] { "*" }, "timestamp = ?", new String[] { String.valueOf(timestamp) }, null, null, null);
		EcgRecord2 item = new EcgRecord2();
		while (cursor.moveToNext()) {
			setEcgRecord2(item, cursor);
		}
		cursor.close();
		return item;
	}

	public ArrayList<EcgRecord2> queryEcgRecords2(String macid, String memberid, long startState, long endState) {
		// Rows with an empty memberid count for any member. The bounds are inclusive, and results
		// come newest first.
		Cursor cursor = db.query("ecg_record2", new String[] { "*" }, "macid = ? and (memberid = ? or memberid = '') and timestamp >= ? and timestamp <= ?", new String[] { macid, memberid, String.valueOf(startState), String.valueOf(endState) }, null, null, "timestamp desc");
		ArrayList<EcgRecord2> items = new ArrayList<EcgRecord2>();
		while (cursor.moveToNext()) {
			EcgRecord2 item = new EcgRecord2();
			setEcgRecord2(item, cursor);
			items.add(item);
		}
		cursor.close();
		return items;
	}

	public ArrayList<EcgRecord2> queryEcgRecords2(String sessionid) {
		// Lists every summary of one session, newest first, whatever its device or member.
		Cursor cursor = db.query("ecg_record2", new String[] { "*" }, "sessionid = ?", new String[] { sessionid }, null, null, "timestamp desc");
		ArrayList<EcgRecord2> items = new ArrayList<EcgRecord2>();
		while (cursor.moveToNext()) {
			EcgRecord2 item = new EcgRecord2();
			setEcgRecord2(item, cursor);
			items.add(item);
		}
		cursor.close();
		return items;
	}

	/**
	 * Replace keyed on mid, macid and timestamp. timestamp_record is the value queryEcgHistorys11
	 * selects rows by.
	 */
	public void insertEcgHistory11(EcgHistory item) {
		ContentValues values = new ContentValues();
		values.put("mid", item.mid);
		values.put("macid", item.macid);
		values.put("timestamp", Long.valueOf(item.timestamp));
		values.put("timezone", item.timezone);
		values.put("ecg", item.ecg);
		values.put("heart", item.heart);
		values.put("blood_high", item.blood_high);
		values.put("blood_low", item.blood_low);
		values.put("timestamp_record", Long.valueOf(item.timestamp_record));
		db.replace("ecg_history", null, values);
	}

	public ArrayList<EcgHistory> queryEcgHistorys11(long timestampRecord) {
		// Returns every history row sharing the given timestamp_record, in no set order and across
		// all devices.
		Cursor cursor = db.query("ecg_history", new String[] { "*" }, "timestamp_record = ?", new String[] { String.valueOf(timestampRecord) }, null, null, null);
		ArrayList<EcgHistory> items = new ArrayList<EcgHistory>();
		while (cursor.moveToNext()) {
			EcgHistory item = new EcgHistory();
			item.macid = cursor.getString(cursor.getColumnIndex("macid"));
			item.mid = cursor.getString(cursor.getColumnIndex("mid"));
			item.timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
			item.timezone = cursor.getString(cursor.getColumnIndex("timezone"));
			item.ecg = cursor.getString(cursor.getColumnIndex("ecg"));
			item.heart = cursor.getString(cursor.getColumnIndex("heart"));
			item.blood_high = cursor.getString(cursor.getColumnIndex("blood_high"));
			item.blood_low = cursor.getString(cursor.getColumnIndex("blood_low"));
			item.timestamp_record = cursor.getInt(cursor.getColumnIndex("timestamp_record"));
			items.add(item);
		}
		cursor.close();
		return items;
	}

	/**
	 * Replace keyed on memberid, macid and sessionid: writing the same session again replaces its
	 * counts and times and gives it a new row id.
	 */
	public void insertSession2(EcgSession2 item) {
		ContentValues values = new ContentValues();
		values.put("sessionid", item.sessionid);
		values.put("memberid", item.memberid);
		values.put("macid", item.macid);
		values.put("count", item.count);
		values.put("starttime", Long.valueOf(item.starttime));
		values.put("endtime", Long.valueOf(item.endtime));
		values.put("fasttimes", item.fasttimes);
		values.put("issync", item.issync);
		values.put("pvctimes", item.pvctimes);
		values.put("slowtimes", item.slowtimes);
		values.put("stoptimes", item.stoptimes);
		values.put("type", item.type);
		values.put("vesstimes", item.vesstimes);
		db.replace("ecg_session2", null, values);
	}

	public ArrayList<EcgSession2> queryEcgSession2(String memberid, String macid) {
		// Sessions of one member and device, latest starttime first.
		Cursor cursor = db.query("ecg_session2", new String[] { "*" }, "memberid = ? and macid = ?", new String[] { memberid, macid }, null, null, "starttime desc");
		ArrayList<EcgSession2> items = new ArrayList<EcgSession2>();
		while (cursor.moveToNext()) {
			EcgSession2 item = new EcgSession2();
			item.memberid = cursor.getString(cursor.getColumnIndex("memberid"));
			item.macid = cursor.getString(cursor.getColumnIndex("macid"));
			item.count = cursor.getInt(cursor.getColumnIndex("count"));
			item.starttime = cursor.getLong(cursor.getColumnIndex("starttime"));
			item.endtime = cursor.getLong(cursor.getColumnIndex("endtime"));
			item.fasttimes = cursor.getInt(cursor.getColumnIndex("fasttimes"));
			item.issync = cursor.getInt(cursor.getColumnIndex("issync"));
			item.pvctimes = cursor.getInt(cursor.getColumnIndex("pvctimes"));
			item.slowtimes = cursor.getInt(cursor.getColumnIndex("slowtimes"));
			item.stoptimes = cursor.getInt(cursor.getColumnIndex("stoptimes"));
			item.type = cursor.getInt(cursor.getColumnIndex("type"));
			item.vesstimes = cursor.getInt(cursor.getColumnIndex("vesstimes"));
			item.sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
			items.add(item);
		}
		cursor.close();
		return items;
	}

	/**
	 * Plain insert into a table whose index is not unique, so each call adds a row and the same
	 * sample written twice is stored twice.
	 */
	public void insertEcgHistory2(EcgHistory2 item) {
		ContentValues values = new ContentValues();
		values.put("dataind", item.dataind);
		values.put("ecgid", item.ecgid);
		values.put("heart", item.heart);
		values.put("issync", item.issync);
		values.put("originSample", item.originSample);
		values.put("procSample", item.procSample);
		values.put("baseFilterData", Double.valueOf(item.baseFilterData));
		values.put("sessionid", item.sessionid);
		db.insert("ecg_history2", null, values);
	}

	public ArrayList<EcgHistory2> queryEcgHistorys2(String ecgid) {
		// Returns every sample row of one ecgid, in no set order.
		Cursor cursor = db.query("ecg_history2", new String[] { "*" }, "ecgid = ?", new String[] { String.valueOf(ecgid) }, null, null, null);
		ArrayList<EcgHistory2> items = new ArrayList<EcgHistory2>();
		while (cursor.moveToNext()) {
			EcgHistory2 item = new EcgHistory2();
			item.dataind = cursor.getInt(cursor.getColumnIndex("dataind"));
			item.ecgid = cursor.getString(cursor.getColumnIndex("ecgid"));
			item.heart = cursor.getInt(cursor.getColumnIndex("heart"));
			item.issync = cursor.getInt(cursor.getColumnIndex("issync"));
			item.originSample = cursor.getInt(cursor.getColumnIndex("originSample"));
			item.procSample = cursor.getInt(cursor.getColumnIndex("procSample"));
			item.baseFilterData = cursor.getDouble(cursor.getColumnIndex("baseFilterData"));
			item.sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
			items.add(item);
		}
		cursor.close();
		return items;
	}

	////////////////// RunRecord
	public long insertRunRecord(RunRecordItem item) {
		// Adds one run summary and returns the new row id, or -1 if the insert fails. runid is not
		// unique, so the same runid inserted twice leaves two rows, and updateRunRecord then
		// changes both of them.
		ContentValues values = new ContentValues();
		values.put("runid", item.getRunid());
		values.put("uid", item.getUid());
		values.put("macid", item.getMacid());
		values.put("timezone", item.getTimezone());
		values.put("mid", item.getMid());
		values.put("type", item.getType());
		values.put("addtimestamp", item.getAddtimestamp());
		values.put("totalcalories", item.getTotalcalories());
		values.put("totaldistance", item.getTotaldistance());
		values.put("totalstep", item.getTotalstep());
		values.put("totaltime", item.getTotaltime());
		values.put("pace", item.getPace());
		values.put("heartrateavg", item.getHeartrateavg());
		values.put("heartratemax", item.getHeartratemax());
		values.put("hasheart", item.getHasheart());
		values.put("finish", item.getFinish());
		values.put("hasheart", item.getHasheart());
		values.put("hasstep", item.getHasstep());
		return db.insert("run_record", null, values);
	}

	/**
	 * Rewrites the totals, heart and step flags and finish state of every row with the item's
	 * runid. runid, uid, macid, mid, timezone and type keep the values from the insert.
	 */
	public int updateRunRecord(RunRecordItem item) {
		ContentValues values = new ContentValues();
		values.put("addtimestamp", item.getAddtimestamp());
		values.put("totalcalories", item.getTotalcalories());
		values.put("totaldistance", item.getTotaldistance());
		values.put("totalstep", item.getTotalstep());
		values.put("totaltime", item.getTotaltime());
		values.put("pace", item.getPace());
		values.put("heartrateavg", item.getHeartrateavg());
		values.put("heartratemax", item.getHeartratemax());
		values.put("hasheart", item.getHasheart());
		values.put("hasstep", item.getHasstep());
		values.put("finish", item.getFinish());
		// Returns the number of rows changed, 0 if the runid is unknown.
		return db.update("run_record", values, "runid = ?", new String[] { item.getRunid() });
	}

	public ArrayList<RunRecordItem> queryRunRecord(String mid, int finish) {
		// With finish -1 only mid is bound and every run except those with finish 2 is returned.
		// Any other value selects that exact state; for example 1 binds mid and "1".
		String[] args = new String[] { mid };
		String where;
		if (finish != -1) {
			where = "(mid = ? or mid = '') and finish = ?";
			args = new String[] { mid, String.valueOf(finish) };
		} else {
			where = "(mid = ? or mid = '') and finish != 2";
		}
		// runid is TEXT, so the descending order compares strings, not numbers.
		Cursor cursor = db.query("run_record", new String[] { "*" }, where, args, null, null, "runid desc");
		ArrayList<RunRecordItem> runRecordItems = new ArrayList<RunRecordItem>();
		while (cursor.moveToNext()) {
			RunRecordItem item = new RunRecordItem();
			// finish on the returned items is the stored column, so with -1 each item keeps its
			// own state.
			item.setFinish(cursor.getInt(cursor.getColumnIndex("finish")));
			// Placeholder only: the stored mid column replaces it below, so a run stored with an
			// empty mid comes back with an empty mid.
			item.setMid(mid);
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			item.setAddtimestamp(cursor.getLong(cursor.getColumnIndex("addtimestamp")));
			item.setRunid(cursor.getString(cursor.getColumnIndex("runid")));
			item.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			item.setMacid(cursor.getString(cursor.getColumnIndex("macid")));
			item.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
			item.setMid(cursor.getString(cursor.getColumnIndex("mid")));
			item.setTotalcalories(cursor.getFloat(cursor.getColumnIndex("totalcalories")));
			item.setTotaldistance(cursor.getFloat(cursor.getColumnIndex("totaldistance")));
			item.setTotalstep(cursor.getInt(cursor.getColumnIndex("totalstep")));
			item.setTotaltime(cursor.getInt(cursor.getColumnIndex("totaltime")));
			item.setPace(cursor.getInt(cursor.getColumnIndex("pace")));
			item.setHeartrateavg(cursor.getInt(cursor.getColumnIndex("heartrateavg")));
			item.setHeartratemax(cursor.getInt(cursor.getColumnIndex("heartratemax")));
			item.setHasheart(cursor.getInt(cursor.getColumnIndex("hasheart")));
			item.setHasstep(cursor.getInt(cursor.getColumnIndex("hasstep")));
			runRecordItems.add(item);
		}
		cursor.close();
		return runRecordItems;
	}

	public ArrayList<RunRecordItem> queryRunRecordByRunid(String mid, String runid) {
		// Same member filter as queryRunRecord but without a finish filter, oldest first.
		Cursor cursor = db.query("run_record", new String[] { "*" }, "(mid = ? or mid = '') and runid = ?", new String[] { mid, runid }, null, null, "addtimestamp asc");
		ArrayList<RunRecordItem> runRecordItems = new ArrayList<RunRecordItem>();
		while (cursor.moveToNext()) {
			RunRecordItem item = new RunRecordItem();
			item.setMid(mid);
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			item.setAddtimestamp(cursor.getLong(cursor.getColumnIndex("addtimestamp")));
			item.setRunid(cursor.getString(cursor.getColumnIndex("runid")));
			item.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			item.setMacid(cursor.getString(cursor.getColumnIndex("macid")));
			item.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
			item.setMid(cursor.getString(cursor.getColumnIndex("mid")));
			item.setTotalcalories(cursor.getFloat(cursor.getColumnIndex("totalcalories")));
			item.setTotaldistance(cursor.getFloat(cursor.getColumnIndex("totaldistance")));
			item.setTotalstep(cursor.getInt(cursor.getColumnIndex("totalstep")));
			item.setTotaltime(cursor.getInt(cursor.getColumnIndex("totaltime")));
			item.setPace(cursor.getInt(cursor.getColumnIndex("pace")));
			item.setHeartrateavg(cursor.getInt(cursor.getColumnIndex("heartrateavg")));
			item.setHeartratemax(cursor.getInt(cursor.getColumnIndex("heartratemax")));
			item.setHasheart(cursor.getInt(cursor.getColumnIndex("hasheart")));
			item.setHasstep(cursor.getInt(cursor.getColumnIndex("hasstep")));
			runRecordItems.add(item);
		}
		cursor.close();
		return runRecordItems;
	}

	/**
	 * Appends one track point for a run and returns its row id; points are never deduplicated.
	 */
	public long insertRunHistory(RunHistoryItem item) {
		ContentValues values = new ContentValues();
		values.put("runid", item.getRunid());
		values.put("locType", item.getLocType());
		values.put("satellite", item.getSatellite());
		values.put("addtimestamp", item.getAddtimestamp());
		values.put("latitude", item.getLatitude());
		values.put("longitude", item.getLongitude());
		values.put("altitude", item.getAltitude());
		values.put("direction", item.getDirection());
		values.put("radius", item.getRadius());
		values.put("speed", item.getSpeed());
		values.put("heartrate", item.getHeartrate());
		return db.insert("run_history", null, values);
	}

	public ArrayList<RunHistoryItem> queryRunHistory(String runid) {
		// Points come in recording order, oldest addtimestamp first.
		Cursor cursor = db.query("run_history", new String[] { "*" }, "runid = ?", new String[] { runid }, null, null, "addtimestamp asc");
		ArrayList<RunHistoryItem> runHistoryItems = new ArrayList<RunHistoryItem>();
		while (cursor.moveToNext()) {
			RunHistoryItem item = new RunHistoryItem();
			item.setAddtimestamp(cursor.getLong(cursor.getColumnIndex("addtimestamp")));
			item.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
			item.setDirection(cursor.getFloat(cursor.getColumnIndex("direction")));
			item.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
			item.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			item.setLocType(cursor.getInt(cursor.getColumnIndex("locType")));
			item.setRadius(cursor.getFloat(cursor.getColumnIndex("radius")));
			item.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
			item.setSatellite(cursor.getInt(cursor.getColumnIndex("satellite")));
			item.setHeartrate(cursor.getInt(cursor.getColumnIndex("heartrate")));
			runHistoryItems.add(item);
		}
		cursor.close();
		return runHistoryItems;
	}

	////////////////////// 提醒
	public ArrayList<AlarmInfoItem> queryAlarmInfos(int type, String macid) {
		// Returns every alarm of one type for one device, in stored order. No exception is caught
		// here, but the finally block still closes the cursor.
		ArrayList<AlarmInfoItem> alarmInfoItems = new ArrayList<AlarmInfoItem>();
		Cursor cursor = null;
		try {
			cursor = db.query("alarm_info", new String[] { "*" }, "type = ? and macid = ?", new String[] { String.valueOf(type), macid }, null, null, null);
			// Column indexes are looked up once before the loop instead of once per row.
			int alarm_id = cursor.getColumnIndex("alarm_id");
			int name = cursor.getColumnIndex("name");
			int weekly = cursor.getColumnIndex("weekly");
			int etype = cursor.getColumnIndex("type");
			int subtype = cursor.getColumnIndex("subtype");
			int enable = cursor.getColumnIndex("enable");
			int fireday = cursor.getColumnIndex("fireday");
			int hour = cursor.getColumnIndex("hour");
			int minute = cursor.getColumnIndex("minute");
			int repeat_hour = cursor.getColumnIndex("repeat_hour");
			int repeat_times = cursor.getColumnIndex("repeat_times");
			int repeat_schedule = cursor.getColumnIndex("repeat_schedule");
			int snooze = cursor.getColumnIndex("snooze");
			int snooze_repeat = cursor.getColumnIndex("snooze_repeat");
			int startyear = cursor.getColumnIndex("startyear");
			int startmonth = cursor.getColumnIndex("startmonth");
			int startday = cursor.getColumnIndex("startday");
			int starthour = cursor.getColumnIndex("starthour");
			int startminute = cursor.getColumnIndex("startminute");
			int endyear = cursor.getColumnIndex("endyear");
			int endmonth = cursor.getColumnIndex("endmonth");
			int endday = cursor.getColumnIndex("endday");
			int endhour = cursor.getColumnIndex("endhour");
			int endminute = cursor.getColumnIndex("endminute");
			while (cursor.moveToNext()) {
				AlarmInfoItem alarmInfoItem = new AlarmInfoItem();
				// createtime, macid and the plain year, month and day columns are not copied onto
				// the item.
				alarmInfoItem.setAlarm_id(cursor.getInt(alarm_id));
				alarmInfoItem.setName(cursor.getString(name));
				alarmInfoItem.setWeekly(cursor.getInt(weekly));
				alarmInfoItem.setType(cursor.getInt(etype));
				alarmInfoItem.setSubtype(cursor.getInt(subtype));
				alarmInfoItem.setEnable(cursor.getInt(enable));
				alarmInfoItem.setFireday(cursor.getString(fireday));
				alarmInfoItem.setHour(cursor.getInt(hour));
				alarmInfoItem.setMinute(cursor.getInt(minute));
				alarmInfoItem.setRepeat_hour(cursor.getInt(repeat_hour));
				alarmInfoItem.setRepeat_times(cursor.getInt(repeat_times));
				alarmInfoItem.setRepeat_schedule(cursor.getInt(repeat_schedule));
				alarmInfoItem.setSnooze(cursor.getInt(snooze));
				alarmInfoItem.setSnooze_repeat(cursor.getInt(snooze_repeat));
				alarmInfoItem.setStartYear(cursor.getInt(startyear));
				alarmInfoItem.setStartMonth(cursor.getInt(startmonth));
				alarmInfoItem.setStartDay(cursor.getInt(startday));
				alarmInfoItem.setStarthour(cursor.getInt(starthour));
				alarmInfoItem.setStartminute(cursor.getInt(startminute));
				alarmInfoItem.setEndYear(cursor.getInt(endyear));
				alarmInfoItem.setEndMonth(cursor.getInt(endmonth));
				alarmInfoItem.setEndDay(cursor.getInt(endday));
				alarmInfoItem.setEndhour(cursor.getInt(endhour));
				alarmInfoItem.setEndminute(cursor.getInt(endminute));
				alarmInfoItems.add(alarmInfoItem);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return alarmInfoItems;
	}

	public ArrayList<AlarmInfoItem> queryAlarmInfos2(int type, String macid, boolean isbase) {
		ArrayList<AlarmInfoItem> alarmInfoItems = new ArrayList<AlarmInfoItem>();
		Cursor cursor = null;
		try {
			if (!isbase) {
				// isbase false selects alarm ids below 5, such as 0 to 4; isbase true selects only
				// alarm id 5.
				cursor = db.query("alarm_info", new String[] { "*" }, "type = ? and macid = ? and alarm_id < 5", new String[] { String.valueOf(type), macid }, null, null, null);
			} else {
				cursor = db.query("alarm_info", new String[] { "*" }, "type = ? and macid = ? and alarm_id = 5", new String[] { String.valueOf(type), macid }, null, null, null);
			}
			int alarm_id = cursor.getColumnIndex("alarm_id");
			int name = cursor.getColumnIndex("name");
			int weekly = cursor.getColumnIndex("weekly");
			int etype = cursor.getColumnIndex("type");
			int subtype = cursor.getColumnIndex("subtype");
			int enable = cursor.getColumnIndex("enable");
			int fireday = cursor.getColumnIndex("fireday");
			int hour = cursor.getColumnIndex("hour");
			int minute = cursor.getColumnIndex("minute");
			int repeat_hour = cursor.getColumnIndex("repeat_hour");
			int repeat_times = cursor.getColumnIndex("repeat_times");
			int repeat_schedule = cursor.getColumnIndex("repeat_schedule");
			int snooze = cursor.getColumnIndex("snooze");
			int snooze_repeat = cursor.getColumnIndex("snooze_repeat");
			int startyear = cursor.getColumnIndex("startyear");
			int startmonth = cursor.getColumnIndex("startmonth");
			int startday = cursor.getColumnIndex("startday");
			int starthour = cursor.getColumnIndex("starthour");
			int startminute = cursor.getColumnIndex("startminute");
			int endyear = cursor.getColumnIndex("endyear");
			int endmonth = cursor.getColumnIndex("endmonth");
			int endday = cursor.getColumnIndex("endday");
			int endhour = cursor.getColumnIndex("endhour");
			int endminute = cursor.getColumnIndex("endminute");
			while (cursor.moveToNext()) {

				AlarmInfoItem alarmInfoItem = new AlarmInfoItem();
				alarmInfoItem.setAlarm_id(cursor.getInt(alarm_id));
				alarmInfoItem.setName(cursor.getString(name));
				alarmInfoItem.setWeekly(cursor.getInt(weekly));
				alarmInfoItem.setType(cursor.getInt(etype));
				alarmInfoItem.setSubtype(cursor.getInt(subtype));
				alarmInfoItem.setEnable(cursor.getInt(enable));
				alarmInfoItem.setFireday(cursor.getString(fireday));
				alarmInfoItem.setHour(cursor.getInt(hour));
				alarmInfoItem.setMinute(cursor.getInt(minute));
				alarmInfoItem.setRepeat_hour(cursor.getInt(repeat_hour));
				alarmInfoItem.setRepeat_times(cursor.getInt(repeat_times));
				alarmInfoItem.setRepeat_schedule(cursor.getInt(repeat_schedule));
				alarmInfoItem.setSnooze(cursor.getInt(snooze));
				alarmInfoItem.setSnooze_repeat(cursor.getInt(snooze_repeat));
				alarmInfoItem.setStartYear(cursor.getInt(startyear));
				alarmInfoItem.setStartMonth(cursor.getInt(startmonth));
				alarmInfoItem.setStartDay(cursor.getInt(startday));
				alarmInfoItem.setStarthour(cursor.getInt(starthour));
				alarmInfoItem.setStartminute(cursor.getInt(startminute));
				alarmInfoItem.setEndYear(cursor.getInt(endyear));
				alarmInfoItem.setEndMonth(cursor.getInt(endmonth));
				alarmInfoItem.setEndDay(cursor.getInt(endday));
				alarmInfoItem.setEndhour(cursor.getInt(endhour));
				alarmInfoItem.setEndminute(cursor.getInt(endminute));
				alarmInfoItems.add(alarmInfoItem);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return alarmInfoItems;
	}

	/**
	 * Adds an alarm row stamped with the current time. With no unique key, a second insert with
	 * the same macid, type and alarm_id makes a duplicate, which updateAlarmInfo then changes
	 * together with the first. The start and end year, month and day, repeat_hour, repeat_schedule
	 * and fireday are not written.
	 */
	public long insertAlarmInfo(AlarmInfoItem item, String macid) {
		ContentValues values = new ContentValues();
		values.put("type", item.getType());
		values.put("subtype", item.getSubtype());
		values.put("macid", macid);
		values.put("alarm_id", Long.valueOf(item.getAlarm_id()));
		values.put("enable", item.getEnable());
		values.put("name", item.getName());
		values.put("hour", item.getHour());
		values.put("minute", item.getMinute());

		values.put("starthour", item.getStarthour());
		values.put("startminute", item.getStartminute());
		values.put("endhour", item.getEndhour());
		values.put("endminute", item.getEndminute());
		values.put("snooze", item.getSnooze());
		values.put("snooze_repeat", item.getSnooze_repeat());
		values.put("repeat_times", item.getRepeat_times());
		Date date = new Date();
		String dateStr = DateUtil.getDateString(date, 0, 5);
		values.put("createtime", dateStr);
		values.put("weekly", item.getWeekly());
		// Returns the new row id, or -1 if the insert fails.
		return db.insert("alarm_info", null, values);
	}

	public int updateAlarmInfo(AlarmInfoItem item, String macid) {
		ContentValues values = new ContentValues();
		values.put("subtype", item.getSubtype());

		values.put("enable", item.getEnable());
		values.put("name", item.getName());
		values.put("starthour", item.getStarthour());
		values.put("startminute", item.getStartminute());
		values.put("hour", item.getHour());
		values.put("minute", item.getMinute());
		values.put("endhour", item.getEndhour());
		values.put("endminute", item.getEndminute());
		values.put("snooze", item.getSnooze());
		values.put("snooze_repeat", item.getSnooze_repeat());
		values.put("repeat_times", item.getRepeat_times());
		values.put("weekly", item.getWeekly());
		// macid, type and alarm_id form the match and are not themselves changed. Returns the
		// number of rows changed; 0 means no such alarm is stored.
		return db.update("alarm_info", values, "macid = ? and type = ? and alarm_id = ?", new String[] { macid, String.valueOf(item.getType()), String.valueOf(item.getAlarm_id()) });
	}

	//////////////////// 报表
	public long insertSportHistory(String defaultMacid, String mid, SportHistoryItem item, boolean update, boolean checkExisting) {
		String macid;
		// An item without its own macid is stored under the caller's default device. The resolved
		// macid is used for the lookup, the update and the insert below.
		if (item.getMacid().isEmpty()) {
			macid = defaultMacid;
		} else {
			macid = item.getMacid();
		}
		ContentValues values = new ContentValues();
		// mid comes from the argument and uid from the item; uid, not mid, is part of the unique
		// index.
		values.put("mid", mid);
		values.put("macid", macid);
		values.put("timestamp", Long.valueOf(item.getTimestamp()));
		values.put("step", item.getStep());
		values.put("distance", item.getDistance());
		values.put("calorie", item.getCalorie());
		values.put("heartrate", item.getHeartrate());
		values.put("type", item.getType());
		values.put("uid", item.getUid());
		// sync is always written: a row from the band (0) waits for the cloud upload, which selects
		// sync != 1 (a NULL there would never be selected), and a changed row is uploaded again.
		values.put("sync", item.getSync());
		values.put("timezone", item.getTimezone());

		TimeZone tz = TimeZone.getTimeZone(item.getTimezone());
		Calendar cal = Calendar.getInstance(tz);
		// Timestamps are in seconds and are scaled to milliseconds to build the adddate text; for
		// example 3600 becomes 3,600,000.
		cal.setTimeInMillis(item.getTimestamp() * 1000L);
		Date date = cal.getTime();

		String dateStr = DateUtil.getDateString(date, 0, 4);
		values.put("adddate", dateStr);
		String timestamp = String.valueOf(item.getTimestamp());
		// Without checkExisting the row goes through replace. A clash on uid, macid, timestamp and
		// type deletes the old row and inserts this one, and since syncGoogleFit and
		// syncGoogleFitId are not in values, the new row gets flag 0 and no id. The new row id is
		// returned.
		if (!checkExisting) {
			return db.replace("sport_history", null, values);
		}
		long result = 0;
		boolean hasitem = false;
		boolean hasChanged = false;
		// With update false the lookup is skipped, hasitem stays false, and the item goes straight
		// to the insert below.
		if (update) {
			// The lookup uses only timestamp and mid, so rows of other types and other devices are
			// read too. Only a row with the same type and a macid equal ignoring case counts as the
			// item's row and decides what happens next.
			Cursor cursor = db.rawQuery("SELECT * FROM sport_history WHERE timestamp = ? and mid = ?", new String[] { timestamp, mid });
			while (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				int step = cursor.getInt(cursor.getColumnIndex("step"));
				String oldmacid = cursor.getString(cursor.getColumnIndex("macid"));
				if (type == item.getType() && oldmacid.equalsIgnoreCase(macid)) {
					hasitem = true;
					// An equal step count means nothing changed: the method returns 0 at once, so
					// the row and its sync flags stay untouched.
					if (step == item.getStep()) {
						cursor.close();
						return 0;
					} else {
						hasChanged = true;
						// A changed step count clears syncGoogleFit so the row is picked up again
						// by the syncGoogleFit queries. For example, a stored 100 steps against an
						// incoming 120 sets the flag to 0 and updates the row.
						values.put("syncGoogleFit", 0);
						saveLog("insertSportHistory: check the timestamp: " + timestamp + ", steps: " + item.getStep() + ", old steps: " + step);
					}
				} else {
					saveLog("insertSportHistory: check the type: " + type + ", old type: " + item.getType() + " new mid: " + oldmacid + ", old mid: " + macid);
				}
			}
			cursor.close();
		}
		// Rows at this timestamp of another type or device leave hasitem false, so the item is
		// inserted beside them.
		if (hasitem) {
			if (hasChanged) {
				saveLog("insertSportHistory: update the timestamp: " + timestamp + ", steps: " + item.getStep());
				try {
					// This match uses the macid chosen above, ignoring case as the lookup does.
					// A unique conflict or other error is logged, and 0 is returned.
					result = db.update("sport_history", values, "timestamp = ? and mid = ? and type = ? and macid = ? COLLATE NOCASE", new String[] { timestamp, mid, String.valueOf(item.getType()), macid });
				} catch (SQLiteConstraintException e) {
					saveLog("insertSportHistory: update SQLiteConstraintException");
				} catch (Exception e2) {
					saveLog("insertSportHistory: update Exception");
				}
			} else {
				saveLog("insertSportHistory ignore the timestamp: " + timestamp + ", steps: " + item.getStep());
			}
		} else {
			saveLog("insertSportHistory: insert the timestamp: " + timestamp + ", steps: " + item.getStep());
			// A plain insert returns the new row id, or -1 when it clashes with the unique index
			// on uid, macid, timestamp and type.
			result = db.insert("sport_history", null, values);
		}
		// 0 means an ignored row, a failed update or a row not found by the update.
		return result;
	}

	public ArrayList<SportHistoryItem> querySportHistory(String macid, String mid, int type, long startState, long endState) {
		String typeSql = "";
		String[] paraStrings = new String[] { macid, mid, String.valueOf(startState), String.valueOf(endState) };
		// Type 100 selects every type above 100, not 100 itself. Another non-negative type selects
		// that exact type, and a negative type adds no filter, so -1 returns all types in the
		// range.
		if (type == 100) {
			typeSql = " and type > 100";
		} else if (type >= 0) {
			typeSql = " and type = ?";
			paraStrings = new String[] { macid, mid, String.valueOf(startState), String.valueOf(endState), String.valueOf(type) };
		}
		// Unlike the ECG and run queries, mid must match exactly here. Both bounds are inclusive,
		// and rows come oldest first.
		Cursor cursor = db.query("sport_history", new String[] { "*" }, "macid = ? and mid = ? and timestamp >= ? and timestamp <= ?" + typeSql, paraStrings, null, null, "timestamp asc");
		ArrayList<SportHistoryItem> sportItems = new ArrayList<SportHistoryItem>();
		while (cursor.moveToNext()) {
			SportHistoryItem item = new SportHistoryItem();
			int _type = cursor.getInt(cursor.getColumnIndex("type"));
			int step = cursor.getInt(cursor.getColumnIndex("step"));
			if (_type == 1 && step == 0) {
				continue;
			}
			item.setType(_type);
			item.setStep(step);
			item.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
			item.setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
			item.setHeartrate(cursor.getInt(cursor.getColumnIndex("heartrate")));
			item.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			item.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
			item.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
			item.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
			item.setDate(cursor.getString(cursor.getColumnIndex("adddate")));
			sportItems.add(item);
		}
		cursor.close();
		return sportItems;
	}

	public ArrayList<SportHistoryItem> querySportHistoryLocal(String mid) {
		// Lists the member's rows not yet marked as uploaded, in no set order. id and macid are
		// filled so that each row can be marked through updateSportHistory afterwards.
		Cursor cursor = db.query("sport_history", new String[] { "*" }, "mid = ? and sync != 1", new String[] { mid }, null, null, "");
		ArrayList<SportHistoryItem> sportItems = new ArrayList<SportHistoryItem>();
		while (cursor.moveToNext()) {
			SportHistoryItem item = new SportHistoryItem();
			int _type = cursor.getInt(cursor.getColumnIndex("type"));
			int step = cursor.getInt(cursor.getColumnIndex("step"));
			if (_type == 1 && step == 0) {
				continue;
			}
			item.setType(_type);
			item.setStep(step);
			item.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
			item.setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
			item.setHeartrate(cursor.getInt(cursor.getColumnIndex("heartrate")));
			item.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			item.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
			item.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
			item.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
			item.setDate(cursor.getString(cursor.getColumnIndex("adddate")));
			item.setMacid(cursor.getString(cursor.getColumnIndex("macid")));
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			sportItems.add(item);
		}
		cursor.close();
		return sportItems;
	}

	/**
	 * Marks one row, by the id from querySportHistoryLocal, as uploaded. A later changed write in
	 * insertSportHistory sets sync again from the item.
	 */
	public void updateSportHistory(String id) {
		ContentValues values = new ContentValues();
		values.put("sync", 1);
		db.update("sport_history", values, "id = ?", new String[] { id });
	}

	public void deleteRunRecord(String runid) {
		// Removes a run's summary rows; its track points are in run_history and need
		// deleteRunHistory as well.
		db.delete("run_record", "runid == ?", new String[] { runid });
	}

	public void deleteRunHistory(String runid) {
		// Removes every track point of a run.
		db.delete("run_history", "runid == ?", new String[] { runid });
	}

	///////////////////// BleDeviceInfo
	public void insertDeviceInfo(BleDeviceItem item) {
		// Adds a device row stamped with the current time. With no id and no unique column,
		// replace always adds a new row, and getBleDeviceInfo reads the one with the latest
		// adddate.
		ContentValues values = new ContentValues();
		values.put("name", item.getBleDeviceName());
		values.put("address", item.getBleDeviceAddress());
		values.put("nickname", item.getNickname());
		Date date = new Date();
		String dateStr = DateUtil.getDateString(date, 0, 5);
		values.put("adddate", dateStr);
		values.put("ver", item.getVer());
		values.put("cid", item.getCid());
		values.put("did", item.getDid());
		values.put("bindflag", item.getBindFlag());
		values.put("bindstate", item.getBindState());
		db.replace("device_info", null, values);
	}

	/**
	 * Resets five capability flags in running_data to "false", then deletes every device row and
	 * returns how many were removed.
	 */
	public long deleteDeviceInfoData() {
		// 重置固件功能
		iBraceletplusHelper.addRunningData("FUNCTION_BLOOD", "false");
		// Goes through the static helper, which is this same object, since init is the only place
		// a helper is built.
		iBraceletplusHelper.addRunningData("FUNCTION_HEART", "false");
		iBraceletplusHelper.addRunningData("FUNCTION_BLOOD_ADJUST", "false");
		iBraceletplusHelper.addRunningData("FUNCTION_BLOOD_ONLY", "false");
		iBraceletplusHelper.addRunningData("FUNCTION_BLOOD_OXYGEN", "false");

		// 1==1 matches every row, so the whole table is cleared.
		return db.delete("device_info", "1==1", null);
	}

	public BleDeviceItem getBleDeviceInfo() {
		BleDeviceItem bleDeviceItem = new BleDeviceItem();
		Cursor cursor = null;
		try {
			// Reads at most one row, the latest by adddate text. With an empty table, the fresh
			// BleDeviceItem made above is returned, never null.
			cursor = db.query("device_info", new String[] { "*" }, "1==1", new String[] {}, null, null, "adddate desc", "1");
			int name = cursor.getColumnIndex("name");
			int address = cursor.getColumnIndex("address");
			int nickname = cursor.getColumnIndex("nickname");
			int ver = cursor.getColumnIndex("ver");
			int cid = cursor.getColumnIndex("cid");
			int did = cursor.getColumnIndex("did");
			int bindflag = cursor.getColumnIndex("bindflag");
			int bindstate = cursor.getColumnIndex("bindstate");
			while (cursor.moveToNext()) {
				bleDeviceItem = new BleDeviceItem();
				bleDeviceItem.setBleDeviceName(cursor.getString(name));
				bleDeviceItem.setBleDeviceAddress(cursor.getString(address));
				bleDeviceItem.setNickname(cursor.getString(nickname));
				bleDeviceItem.setVer(cursor.getString(ver));
				bleDeviceItem.setCid(cursor.getString(cid));
				bleDeviceItem.setDid(cursor.getString(did));
				bleDeviceItem.setBindFlag(cursor.getString(bindflag));
				bleDeviceItem.setBindState(cursor.getString(bindstate));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bleDeviceItem;
	}

	/**
	 * Upsert by key: a read checks for a row, then update or insert follows. Returns true when at
	 * least one row was updated or the insert produced a row id, and false otherwise. If duplicate
	 * rows exist for one key, the update changes them all.
	 */
	public boolean addRunningData(String key, String dVal) {
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", dVal);
		Cursor cursor = null;
		try {
			boolean hasitem = false;
			// key has no unique constraint, so this check is what keeps one row per key for writes
			// made through this method.
			cursor = db.rawQuery("SELECT * FROM running_data WHERE key == ?", new String[] { key });
			while (cursor.moveToNext()) {
				hasitem = true;
			}
			long result = 0;
			if (hasitem) {
				result = db.update("running_data", values, "key == ?", new String[] { key });
			} else {
				result = db.insert("running_data", null, values);
			}
			// insert returns -1 on failure and update returns 0 when nothing matched; both leave
			// success false.
			if (result > 0) {
				success = true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return success;

	}

	/**
	 * returns dval if the key does not exist
	 */
	public String getRunningData(String key, String dval) {
		Cursor cursor = null;
		try {

			// When several rows share the key, the last one read wins. A stored NULL value comes
			// back as null rather than as the default.
			cursor = db.rawQuery("SELECT value FROM running_data WHERE key = ?", new String[] { key });
			int value = cursor.getColumnIndex("value");
			while (cursor.moveToNext()) {
				dval = cursor.getString(value);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return dval;
	}

	public void delRunningData(String key) {
		// Removes all rows with this key, so a later getRunningData returns its default.
		db.delete("running_data", "key == ?", new String[] { key });
	}

	@Override
	public synchronized void close() {
		// Closes the shared handle and then the helper. The static fields keep their references
		// afterwards, so a later init sees them set and does not open a new database.
		db.close();
		super.close();
	}

	////////////////// 心率
	public long insertHeart(String uid, String macid, int type, float value, float shrinkvalue, long timestamp) {
		// Writes a reading with isupload 0 and an adddate built from the timestamp in seconds; for
		// example 60 becomes 60,000 ms.
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("macid", macid);
		values.put("isupload", 0);
		values.put("type", type);
		values.put("value", value);
		values.put("shrinkvalue", shrinkvalue);
		values.put("timestamp", timestamp);
		Date date = new Date(timestamp * 1000L);
		String dateStr = DateUtil.getDateString(date, 0, 5);
		values.put("adddate", dateStr);
		// health_history has no unique index, so replace adds a new row each time.
		return db.replace("health_history", null, values);
	}

	public float[] queryHeartStats(String uid, String macid, int type) {
		// Builds today's date from the device clock as year-month-day with zero padding; for
		// example month 3 and day 7 become 03 and 07.
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		String date = calendar.get(Calendar.YEAR) + "-";
		date += (month < 10 ? "0" : "") + month + "-";
		date += (day < 10 ? "0" : "") + day;
		// LIKE with % on both sides finds rows whose adddate text contains today's date, so it
		// depends on the form DateUtil writes into adddate. Grouping by the single requested type
		// yields one row at most.
		Cursor cursor = db.query("health_history", new String[] { "max(value) max, min(value) min, avg(value) avg, count(value) count" }, "uid = ? and macid = ? and type = ? and adddate like ?", new String[] { uid, macid, String.valueOf(type), "%" + date + "%" }, "type", null, "adddate desc");
		// Holds max, min, average and count in that order; with no row for today all four stay 0.
		float[] heartStats = new float[4];
		while (cursor.moveToNext()) {
			int _max = cursor.getColumnIndex("max");
			int _min = cursor.getColumnIndex("min");
			int _avg = cursor.getColumnIndex("avg");
			int _count = cursor.getColumnIndex("count");
			heartStats[0] = cursor.getFloat(_max);
			heartStats[1] = cursor.getFloat(_min);
			heartStats[2] = cursor.getFloat(_avg);
			heartStats[3] = cursor.getFloat(_count);
		}
		cursor.close();
		return heartStats;
	}

	public ArrayList<HashMap<String, Object>> queryHeart(String uid, String macid, int type, int limit) {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		String date = calendar.get(Calendar.YEAR) + "-";
		date += (month < 10 ? "0" : "") + month + "-";
		date += (day < 10 ? "0" : "") + day;
		// Same today filter as queryHeartStats, newest adddate first, capped at limit rows.
		Cursor cursor = db.query("health_history", new String[] { "*" }, "uid = ? and macid = ? and type = ? and adddate like ?", new String[] { uid, macid, String.valueOf(type), "%" + date + "%" }, null, null, "adddate desc", String.valueOf(limit));

		ArrayList<HashMap<String, Object>> heartItemsArr = new ArrayList<HashMap<String, Object>>();

		while (cursor.moveToNext()) {
			// Each map carries value, shrinkvalue, isupload and adddate under their column names.
			HashMap<String, Object> map = new HashMap<String, Object>();
			int value = cursor.getColumnIndex("value");
			int shrinkvalue = cursor.getColumnIndex("shrinkvalue");
			int isupload = cursor.getColumnIndex("isupload");
			int adddate = cursor.getColumnIndex("adddate");

			map.put("value", cursor.getFloat(value));
			map.put("shrinkvalue", cursor.getFloat(shrinkvalue));
			map.put("isupload", cursor.getInt(isupload));
			map.put("adddate", cursor.getString(adddate));
			heartItemsArr.add(map);
		}
		cursor.close();
		return heartItemsArr;
	}

	public ArrayList<BodyInfoItem> queryBodyHistory(String macid, String mid, int type, long s, long e) {
		String sql = "";
		String[] para = new String[] { macid, mid, String.valueOf(s), String.valueOf(e) };
		// A negative type adds no filter and returns all types; the timestamp bounds are
		// inclusive, and rows come oldest first.
		if (type >= 0) {
			sql = " and type = ?";
			para = new String[] { macid, mid, String.valueOf(s), String.valueOf(e), String.valueOf(type) };
		}
		Cursor cursor = db.query("health_history", new String[] { "*" }, "macid = ? and uid = ? and timestamp >= ? and timestamp <= ?" + sql, para, null, null, "timestamp asc");
		ArrayList<BodyInfoItem> bodyInfoItems = new ArrayList<BodyInfoItem>();
		while (cursor.moveToNext()) {
			BodyInfoItem item = new BodyInfoItem();
			int etype = cursor.getColumnIndex("type");
			int uid = cursor.getColumnIndex("uid");
			int timestamp = cursor.getColumnIndex("timestamp");
			int adddate = cursor.getColumnIndex("adddate");
			int value = cursor.getColumnIndex("value");
			int shrinkvalue = cursor.getColumnIndex("shrinkvalue");
			int macid1 = cursor.getColumnIndex("macid");
			int isupload = cursor.getColumnIndex("isupload");

			item.setType(cursor.getInt(etype));
			// The item's mid is filled from the uid column.
			item.setMid(cursor.getString(uid));
			item.setTimestamp(cursor.getInt(timestamp));
			item.setAddDate(cursor.getString(adddate));
			// value and shrinkvalue are read as integers here, so a stored 72.6 becomes 72;
			// queryBodyHistory2 reads the same rows as floats.
			item.setValue1(cursor.getInt(value));
			item.setValue2(cursor.getInt(shrinkvalue));
			item.setMacid(cursor.getString(macid1));
			item.setIsUpload(cursor.getInt(isupload));
			bodyInfoItems.add(item);
		}
		cursor.close();
		return bodyInfoItems;
	}

	public ArrayList<BodyInfoItem> queryBodyHistory2(String macid, String mid, int type, long s, long e) {
		String sql = "";
		String[] para = new String[] { macid, mid, String.valueOf(s), String.valueOf(e) };
		// Same query and filters as queryBodyHistory; only the reading of the two values differs.
		if (type >= 0) {
			sql = " and type = ?";
			para = new String[] { macid, mid, String.valueOf(s), String.valueOf(e), String.valueOf(type) };
		}
		Cursor cursor = db.query("health_history", new String[] { "*" }, "macid = ? and uid = ? and timestamp >= ? and timestamp <= ?" + sql, para, null, null, "timestamp asc");
		ArrayList<BodyInfoItem> bodyInfoItems = new ArrayList<BodyInfoItem>();
		while (cursor.moveToNext()) {
			BodyInfoItem item = new BodyInfoItem();
			int etype = cursor.getColumnIndex("type");
			int uid = cursor.getColumnIndex("uid");
			int timestamp = cursor.getColumnIndex("timestamp");
			int adddate = cursor.getColumnIndex("adddate");
			int value = cursor.getColumnIndex("value");
			int shrinkvalue = cursor.getColumnIndex("shrinkvalue");
			int macid1 = cursor.getColumnIndex("macid");
			int isupload = cursor.getColumnIndex("isupload");

			item.setType(cursor.getInt(etype));
			item.setMid(cursor.getString(uid));
			item.setTimestamp(cursor.getInt(timestamp));
			item.setAddDate(cursor.getString(adddate));
			// Read as floats, so a stored 72.6 stays 72.6.
			item.setValue1(cursor.getFloat(value));
			item.setValue2(cursor.getFloat(shrinkvalue));
			item.setMacid(cursor.getString(macid1));
			item.setIsUpload(cursor.getInt(isupload));
			bodyInfoItems.add(item);
		}
		cursor.close();
		return bodyInfoItems;
	}

	/**
	 * 联系人数据
	 */
	public ArrayList<ContactInfoItem> queryContactInfos() {
		ArrayList<ContactInfoItem> contactInfoItems = new ArrayList<ContactInfoItem>();
		Cursor cursor = null;
		try {
			// Returns every stored contact in no set order.
			cursor = db.query("contact_info", new String[] { "*" }, "1==1", new String[] {}, null, null, null);
			int contactid = cursor.getColumnIndex("contactid");
			int name = cursor.getColumnIndex("name");
			int phone = cursor.getColumnIndex("phone");
			while (cursor.moveToNext()) {
				ContactInfoItem contactInfoItem = new ContactInfoItem();
				contactInfoItem.setContactId(cursor.getInt(contactid));
				contactInfoItem.setContactName(cursor.getString(name));
				contactInfoItem.setPhoneNum(cursor.getString(phone));
				contactInfoItems.add(contactInfoItem);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contactInfoItems;
	}

	public long insertContactInfo(ContactInfoItem item) {
		// Plain insert: contactid is not unique, so inserting an existing id adds a second row,
		// which updateContactInfo and deleteContactItem then handle together.
		ContentValues values = new ContentValues();
		values.put("contactid", item.getContactId());
		values.put("name", item.getContactName());
		values.put("phone", item.getPhoneNum());
		Date date = new Date();
		// createtime is milliseconds from Date.getTime, unlike the second-based timestamps of the
		// sport and health tables.
		values.put("createtime", date.getTime());
		return db.insert("contact_info", null, values);
	}

	public int updateContactInfo(ContactInfoItem item) {
		ContentValues values = new ContentValues();
		values.put("contactid", item.getContactId());
		values.put("name", item.getContactName());
		values.put("phone", item.getPhoneNum());
		Date date = new Date();
		values.put("createtime", date.getTime());
		// Matches on contactid and also refreshes createtime. Returns the number of rows changed,
		// 0 if the id is not stored.
		return db.update("contact_info", values, "contactid = ?", new String[] { String.valueOf(item.getContactId()) });
	}

	public void deleteContactItem(int contactid) {
		// Deletes every row with this contactid.
		db.delete("contact_info", "contactid == ?", new String[] { String.valueOf(contactid) });
	}

	public long deleteContactInfoData() {
		// Clears the whole contact table and returns the number of rows removed.
		return db.delete("contact_info", "1==1", null);
	}

	/**
	 * 电子名片
	 */
	public ArrayList<ECardInfoItem> queryECardInfos() {
		ArrayList<ECardInfoItem> ecardInfoItems = new ArrayList<ECardInfoItem>();
		Cursor cursor = null;
		try {
			// Returns every stored e-card in no set order.
			cursor = db.query("ecards_info", new String[] { "*" }, "1==1", new String[] {}, null, null, null);
			int ecardid = cursor.getColumnIndex("ecardid");
			int name = cursor.getColumnIndex("name");
			int content = cursor.getColumnIndex("content");
			while (cursor.moveToNext()) {
				ECardInfoItem contactInfoItem = new ECardInfoItem();
				contactInfoItem.setEcardId(cursor.getInt(ecardid));
				contactInfoItem.setName(cursor.getString(name));
				contactInfoItem.setContent(cursor.getString(content));
				ecardInfoItems.add(contactInfoItem);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ecardInfoItems;
	}

	public long insertECardInfo(ECardInfoItem item) {
		// Plain insert: ecardid is not unique, so a repeated id adds another row. createtime is in
		// milliseconds.
		ContentValues values = new ContentValues();
		values.put("ecardid", item.getEcardId());
		values.put("name", item.getName());
		values.put("content", item.getContent());
		Date date = new Date();
		values.put("createtime", date.getTime());
		return db.insert("ecards_info", null, values);
	}

	public int updateECardInfo(ECardInfoItem item) {
		ContentValues values = new ContentValues();
		values.put("ecardid", item.getEcardId());
		values.put("name", item.getName());
		values.put("content", item.getContent());
		Date date = new Date();
		values.put("createtime", date.getTime());
		// Matches on ecardid and refreshes createtime. Returns the number of rows changed.
		return db.update("ecards_info", values, "ecardid = ?", new String[] { String.valueOf(item.getEcardId()) });
	}

	public void deleteECardItem(int ecardid) {
		// Deletes every row with this ecardid.
		db.delete("ecards_info", "ecardid == ?", new String[] { String.valueOf(ecardid) });
	}

	public long deleteECardInfoData() {
		// Clears the whole e-card table and returns the number of rows removed.
		return db.delete("ecards_info", "1==1", null);
	}

	/**
	 * 快速回复
	 */
	public ArrayList<SmsRspInfoItem> querySmsRspInfos() {
		ArrayList<SmsRspInfoItem> smsRspInfoItems = new ArrayList<SmsRspInfoItem>();
		Cursor cursor = null;
		try {
			// Includes the five replies seeded by upgrade step 9, unless they were deleted.
			cursor = db.query("smsrsp_info", new String[] { "*" }, "1==1", new String[] {}, null, null, null);
			int smsrspid = cursor.getColumnIndex("smsrspid");
			int content = cursor.getColumnIndex("content");
			while (cursor.moveToNext()) {
				SmsRspInfoItem smsRspInfoItem = new SmsRspInfoItem();
				smsRspInfoItem.setSmsRspId(cursor.getInt(smsrspid));
				smsRspInfoItem.setContent(cursor.getString(content));
				smsRspInfoItems.add(smsRspInfoItem);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return smsRspInfoItems;
	}

	public long insertSmsRspInfo(SmsRspInfoItem item) {
		// Plain insert: smsrspid is not unique, so reusing a seeded id such as 1 adds a second row
		// with that id.
		ContentValues values = new ContentValues();
		values.put("smsrspid", item.getSmsRspId());
		values.put("content", item.getContent());
		Date date = new Date();
		values.put("createtime", date.getTime());
		return db.insert("smsrsp_info", null, values);
	}

	public int updateSmsRspInfo(SmsRspInfoItem item) {
		ContentValues values = new ContentValues();
		values.put("smsrspid", item.getSmsRspId());
		values.put("content", item.getContent());
		Date date = new Date();
		values.put("createtime", date.getTime());
		// Matches on smsrspid and refreshes createtime, so an edited seeded reply no longer has
		// createtime 0.
		return db.update("smsrsp_info", values, "smsrspid = ?", new String[] { String.valueOf(item.getSmsRspId()) });
	}

	public void deleteSmsRspItem(int smsrspid) {
		// Deletes every reply with this smsrspid.
		db.delete("smsrsp_info", "smsrspid == ?", new String[] { String.valueOf(smsrspid) });
	}

	public long deleteSmsRspInfoData() {
		// Clears all replies, seeded ones included. They are not seeded again, since step 9 runs
		// only once per database.
		return db.delete("smsrsp_info", "1==1", null);
	}

	public static void saveLog(String text) {
		// Debug-level log under the database tag, used for schema steps and sport-history
		// decisions.
		Log.d(TAG, text);
	}
}
