/*
 * Stores a fitness wearable's data in one SQLite file, blue.db, across six tables: users, per-date
 * statistics, timed detail records, sleep segments, reminders and goals. Each table is created
 * once in onCreate. inSert and getOneRecord pick a branch by table name and map a model object to
 * or from a row. Upload tracking works in pairs: getIsupload and getIsuploadSleep read rows
 * flagged 1, and updateIsupdate and updateSleep set those rows to 0. The report queries group
 * detail and sleep rows by hour, weekday or day of month with strftime, scoped to the user from
 * ConfigurationVariable.getLoginUserInfo(true). Most methods close the database before returning;
 * those that return a Cursor leave it open.
 */
package com.calronia.sh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lyn.wkxannotationlib.utils.Utils;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 数据库工具类
 * 
 */
public class BlueDB extends SQLiteOpenHelper {
	/** 数据库名称 */
	private static final String DBNAME = "blue.db";
	/** 数据库版本 */
	private static final int DBVERSION = 1;
	/** 引用本类 */
	private static BlueDB blueDB = null;
	/** 游标 */
	private Cursor cursor;

	/**
	 * 获取数据库访问对象
	 * 
	 * @param context
	 * @return
	 */
	// 单例模式
	public synchronized static BlueDB getInstance(Context context) {
		// The method is static synchronized, so the check and the creation run under the class
		// lock, and two concurrent first calls still build one instance. Only the context from the
		// first call is kept; later contexts are ignored.
		if (blueDB == null) {
			blueDB = new BlueDB(context);
		}
		return blueDB;
	}

	/**
	 * 父类的构造方法
	 * 
	 * @param context
	 */
	public BlueDB(Context context) {
		// SQLiteOpenHelper opens or creates blue.db on the first getReadableDatabase or
		// getWritableDatabase call, not here. onCreate runs only when the file does not exist yet,
		// and onUpgrade would run only after DBVERSION is raised above 1.
		super(context, DBNAME, null, DBVERSION);
	}

	/** 建表语句 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// user_id holds the account id and is separate from the autoincrement id. login 0 marks
		// the logged-in user, as read by getLoginUser and set by updateUserLoginstate. No method
		// in this class writes or reads aa, bb or cc.
		String tbsql = "create table blue_user(id INTEGER primary key autoincrement, "
				+ "user_id INTEGER not NULL, "
				+ "username TEXT, "
				+ "address CHAR(50), "
				+ "watchId CHAR(50), "
				+ "login INTEGER, "
				+ "sex INTEGER, "
				+ "age INTEGER, "
				+ "height INTEGER, "
				+ "weight INTEGER, "
				+ " aa CHAR(50), "
				+ " bb CHAR(50), "
				+ " cc CHAR(50) );";// 用户表
		// The tables have no foreign keys, so the order of these execSQL calls does not matter;
		// each statement runs on its own.
		db.execSQL(tbsql);

		// date_time is unique per user: a second row with the same stamp for the same user is
		// rejected, and insert then returns -1.
		tbsql = "create table blue_data_statistics(id INTEGER primary key autoincrement, "
				+ "power INTEGER not NULL, "
				+ "step REAL not NULL, "
				+ "distance REAL not NULL, "
				+ "cal REAL not NULL, "
				+ "sleep REAL not NULL, "
				+ "date_time NUMERIC not NULL, "
				+ "user_id INTEGER not NULL, "
				+ " aa CHAR(50), " + " bb CHAR(50), " + " cc CHAR(50), UNIQUE (date_time, user_id) );";// 统计数据表
		db.execSQL(tbsql);

		// Same rule as above: date_time must be unique per user. isupload 1 marks a row still to
		// be sent, and 0 marks one already sent.
		tbsql = "create table blue_detailed_data(id INTEGER primary key autoincrement, "
				+ "step REAL not NULL, "
				+ "distance REAL not NULL, "
				+ "cal REAL not NULL, "
				+ "date_time NUMERIC not NULL, "
				+ "isupload INTEGER DEFAULT 0, "
				+ "user_id INTEGER not NULL, "
				+ " aa CHAR(50), " + " bb CHAR(50), " + " cc CHAR(50), UNIQUE (date_time, user_id) );";// 详细数据表
		db.execSQL(tbsql);

		// Range filters compare s_time as text against bounds such as a bare day or the day
		// followed by " HH:00:00". A value groups and filters as intended only when it is stored
		// in that same layout. s_is_upload follows the same 1-pending, 0-sent rule as isupload,
		// and s_time_length is the amount summed per s_type.
		tbsql = "create table blue_data_sleep(s_id INTEGER primary key autoincrement, "
				+ "s_type INTEGER not NULL, "
				+ "s_time CHAR(50) not NULL, "
				+ "s_user_id INTEGER not NULL, "
				+ "s_is_upload INTEGER DEFAULT 0,"
				+ "s_time_length INTEGER DEFAULT 0);";// 睡眠数据表
		db.execSQL(tbsql);

		// b_days is declared INTEGER but is read back with getString and matched against string
		// arguments; SQLite's column affinity converts between the two.
		tbsql = "create table blue_matter_remind(b_id INTEGER primary key autoincrement,"
				+ " b_time CHAR(50) not NULL, "
				+ "b_type INTEGER not NULL, "
				+ "b_days INTEGER not NULL,"
				+ " b_switch INTEGER not NULL, "
				+ "b_userid INTEGER not NULL);";// 手环提醒事项
		db.execSQL(tbsql);

		// No UNIQUE constraint guards t_user_id. Inserting twice for one user gives two rows, and
		// getOneRecord returns both while updateTarget changes both.
		tbsql = "create table target(t_id INTEGER primary key autoincrement, "
				+ "t_goal_cal INTEGER DEFAULT 0, "
				+ "t_goal_dis INTEGER DEFAULT 0, "
				+ "t_user_id INTEGER, "
				+ "t_goal_steps INTEGER DEFAULT 0, "
				+ "t_goal_sleep INTEGER DEFAULT 0 );";// 目标数据表
		db.execSQL(tbsql);

	}

	/** 升级数据库 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 获取完整表 条件为空 查询全部
	 * 
	 * @return
	 */
	public Cursor select(String table) {
		// Runs SELECT * with no filter or ordering. The database stays open because the returned
		// cursor still reads from it, so the caller must close the cursor.
		SQLiteDatabase sdb = getReadableDatabase();
		return sdb.query(table, null, null, null, null, null, null);
	}

	/**
	 * 添加数据
	 * 
	 * @param table
	 * @param object
	 * @return
	 * @throws ParseException
	 */
	public synchronized long inSert(String table, Object object)
			throws ParseException {
		// The table name must match one of the literal names below exactly. Any other name writes
		// nothing and returns -1.
		SQLiteDatabase sdb = getWritableDatabase();
		// insert also returns -1 when a row is rejected, so the caller cannot tell an unknown
		// table from a failed insert.
		long id = -1;

		// 用户表
		if ("blue_user".equals(table)) {
			// object must be of the class that matches table, otherwise the cast throws
			// ClassCastException.
			UserModle user = (UserModle) object;
			// The autoincrement id is left out so SQLite assigns it. The returned row id is that
			// value.
			ContentValues values = new ContentValues();
			values.put("username", user.getName());
			values.put("address", user.getAddress());
			values.put("watchId", user.getWatchId());
			values.put("login", user.getIslogin());
			values.put("user_id", user.getUserId());
			values.put("sex", user.getSex());
			values.put("age", user.getAge());
			values.put("height", user.getHeight());
			values.put("weight", user.getWeight());
			id = sdb.insert(table, null, values);
		}
		// 数据统计表
		if ("blue_data_statistics".equals(table)) {
			// The branch holding this statistics object writes every column except id and the
			// unused aa, bb and cc.
			BlueDataStatistics blueDataStatistics = (BlueDataStatistics) object;
			ContentValues values = new ContentValues();
			values.put("power", blueDataStatistics.getPower());
			values.put("step", blueDataStatistics.getStep());
			values.put("distance", blueDataStatistics.getDistance());
			values.put("cal", blueDataStatistics.getCal());
			values.put("sleep", blueDataStatistics.getSleep());
			// The text form of the date is what getOneRecord and updateDataStat later match with
			// exact equality, so callers must pass the same string.
			values.put("date_time", blueDataStatistics.getDateTime().toString());
			values.put("user_id", blueDataStatistics.getUserId());
			id = sdb.insert(table, null, values);
		}
		// 详细数据表
		if ("blue_detailed_data".equals(table)) {
			// The caller sets isupload on the model. Passing 1 makes the row visible to
			// getIsupload until updateIsupdate clears it.
			BlueDetailedData blueDetailedData = (BlueDetailedData) object;
			ContentValues values = new ContentValues();
			values.put("step", blueDetailedData.getStep());
			values.put("distance", blueDetailedData.getDistance());
			values.put("cal", blueDetailedData.getCal());
			// The report queries apply strftime and text range comparisons to this value, so it
			// must be written as a date-time string, not as a number.
			values.put("date_time", blueDetailedData.getDateTime().toString());
			values.put("isupload", blueDetailedData.getIsupload());
			values.put("user_id", blueDetailedData.getUserId());
			id = sdb.insert(table, null, values);
		}
		if ("blue_data_sleep".equals(table)) {
			// Sleep rows are written through the same path. The id comes from SQLite and is later
			// used by updateSleep.
			BlueDataSleep blueDataSleep = (BlueDataSleep) object;
			ContentValues values = new ContentValues();

			values.put("s_type", blueDataSleep.getType());
			values.put("s_time", blueDataSleep.getTime());
			values.put("s_user_id", blueDataSleep.getUserId());
			values.put("s_is_upload", blueDataSleep.getIsUpload());
			values.put("s_time_length", blueDataSleep.getTimeLength());
			id = sdb.insert(table, null, values);
		}
		// 手环提醒事项数据表
		if ("blue_matter_remind".equals(table)) {
			// The reminder's days value goes into the INTEGER column b_days.
			BraceletMatterRemind bracematter = (BraceletMatterRemind) object;
			ContentValues values = new ContentValues();
			values.put("b_time", bracematter.getTime());
			values.put("b_type", bracematter.getType());
			values.put("b_days", bracematter.getDays());
			values.put("b_switch", bracematter.getSwtch());
			values.put("b_userid", bracematter.getUserId());
			id = sdb.insert(table, null, values);
		}
		// 目标数据表
		if ("target".equals(table)) {
			// t_user_id is the only key that updateTarget and getOneRecord use to find this row
			// later.
			TargetSetting targetSetting = (TargetSetting) object;
			ContentValues values = new ContentValues();
			values.put("t_goal_cal", targetSetting.getCal());
			values.put("t_goal_dis", targetSetting.getDistance());
			values.put("t_user_id", targetSetting.getUserId());
			values.put("t_goal_steps", targetSetting.getStep());
			values.put("t_goal_sleep", targetSetting.getSleep());
			id = sdb.insert(table, null, values);
		}
		// Closing the shared connection is allowed because the helper reopens it on the next
		// getWritableDatabase or getReadableDatabase call.
		sdb.close();
		return id;
	}

	/**
	 * Returns a list of model objects for four tables and returns null for any other name,
	 * including blue_user and blue_data_sleep. Callers must therefore handle both null and an
	 * empty list.
	 */
	public List<Object> getOneRecord(String table, String date, Long userId)
			throws ParseException {
		SQLiteDatabase sdb = getReadableDatabase();
		// The shared cursor field is overwritten here and by the other read methods that use it,
		// so it holds only the cursor of the most recent call.
		cursor = null;
		// 数据统计表
		if ("blue_data_statistics".equals(table)) {
			// date_time is matched by exact text equality. A bare day string does not match a
			// stored full timestamp.
			cursor = sdb.query(table, null, "date_time = ? and user_id = ? ",
					new String[] { date, String.valueOf(userId) }, null, null,
					null);
			List<Object> list = new ArrayList<Object>();
			// When no row matches, moveToFirst returns false and an empty list is returned.
			if (cursor.moveToFirst()) {
				do {
					BlueDataStatistics blueDataStatistics = new BlueDataStatistics();
					// The projection is null, so every column is present and getColumnIndex never
					// returns -1 here. user_id is not copied into the model.
					blueDataStatistics.setStatisticsId(cursor.getInt(cursor
							.getColumnIndex("id")));
					blueDataStatistics.setPower(cursor.getInt(cursor
							.getColumnIndex("power")));
					blueDataStatistics.setStep(cursor.getFloat(cursor
							.getColumnIndex("step")));
					blueDataStatistics.setCal(cursor.getFloat(cursor
							.getColumnIndex("cal")));
					blueDataStatistics.setDistance(cursor.getFloat(cursor
							.getColumnIndex("distance")));
					blueDataStatistics.setSleep(cursor.getFloat(cursor
							.getColumnIndex("sleep")));
					blueDataStatistics.setDateTime(cursor.getString(cursor
							.getColumnIndex("date_time")));
					list.add(blueDataStatistics);
				} while (cursor.moveToNext());
			}
			cursor.close();
			sdb.close();
			return list;
		}
		// 详细数据表
		if ("blue_detailed_data".equals(table)) {
			cursor = sdb.query(table, null, "date_time = ? and user_id = ? ",
					new String[] { date, String.valueOf(userId) }, null, null,
					null);
			List<Object> list = new ArrayList<Object>();
			if (cursor.moveToFirst()) {
				do {
					BlueDetailedData blueDetailedData = new BlueDetailedData();
					blueDetailedData.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					blueDetailedData.setStep(cursor.getFloat(cursor
							.getColumnIndex("step")));
					blueDetailedData.setCal(cursor.getFloat(cursor
							.getColumnIndex("cal")));
					blueDetailedData.setDistance(cursor.getFloat(cursor
							.getColumnIndex("distance")));
					blueDetailedData.setDateTime(cursor.getString(cursor
							.getColumnIndex("date_time")));
					blueDetailedData.setIsupload(cursor.getInt(cursor
							.getColumnIndex("isupload")));
					list.add(blueDetailedData);
				} while (cursor.moveToNext());
			}
			cursor.close();
			sdb.close();
			return list;
		}
		// For reminders, the date argument carries the b_time value to match.
		if ("blue_matter_remind".equals(table)) {
			cursor = sdb.query(table, null, "b_time = ? and b_userid = ? ",
					new String[] { date, String.valueOf(userId) }, null, null,
					null);
			List<Object> list = new ArrayList<Object>();
			if (cursor.moveToFirst()) {
				do {
					BraceletMatterRemind braceletmatterRremind = new BraceletMatterRemind();
					braceletmatterRremind.setId(cursor.getInt(cursor
							.getColumnIndex("b_id")));
					braceletmatterRremind.setTime(cursor.getString(cursor
							.getColumnIndex("b_time")));
					braceletmatterRremind.setType(cursor.getInt(cursor
							.getColumnIndex("b_type")));
					// b_days is read with getString, so its value reaches the model as text even
					// though the column is declared INTEGER.
					braceletmatterRremind.setDays(cursor.getString(cursor
							.getColumnIndex("b_days")));
					braceletmatterRremind.setSwtch(cursor.getInt(cursor
							.getColumnIndex("b_switch")));
					braceletmatterRremind.setUserId(cursor.getInt(cursor
							.getColumnIndex("b_userid")));
					list.add(braceletmatterRremind);
				} while (cursor.moveToNext());
			}
			cursor.close();
			sdb.close();
			return list;
		}
		// Goals are found by user alone; the date argument is ignored in this branch.
		if ("target".equals(table)) {
			cursor = sdb.query(table, null, "t_user_id = ? ",
					new String[] { String.valueOf(userId) }, null, null, null);
			List<Object> list = new ArrayList<Object>();
			if (cursor.moveToFirst()) {
				do {
					TargetSetting targetSetting = new TargetSetting();
					targetSetting.setTargetId(cursor.getInt(cursor
							.getColumnIndex("t_id")));
					targetSetting.setStep(cursor.getInt(cursor
							.getColumnIndex("t_goal_steps")));
					targetSetting.setCal(cursor.getInt(cursor
							.getColumnIndex("t_goal_cal")));
					targetSetting.setDistance(cursor.getInt(cursor
							.getColumnIndex("t_goal_dis")));
					targetSetting.setSleep(cursor.getInt(cursor
							.getColumnIndex("t_goal_sleep")));
					list.add(targetSetting);
				} while (cursor.moveToNext());
			}
			cursor.close();
			sdb.close();
			return list;
		}
		// Reached only when the table name matches none of the four branches.
		return null;
	}

	/** 查询指定的提醒事项数据 */
	public List<Object> QueryRemind(String table,
			BraceletMatterRemind matterRemind) {
		// Matches on user, time, days and type but not b_switch, so a reminder is found whether it
		// is on or off. The table argument must name a table that has these b_ columns.
		SQLiteDatabase sdb = getReadableDatabase();
		cursor = null;
		cursor = sdb.query(table, null,
				"b_userid = ? and b_time = ? and b_days = ? and b_type = ? ",
				new String[] { String.valueOf(matterRemind.getUserId()),
						matterRemind.getTime(), matterRemind.getDays(),
						String.valueOf(matterRemind.getType()) }, null, null,
				null);
		List<Object> list = new ArrayList<Object>();
		if (cursor.moveToFirst()) {
			do {
				BraceletMatterRemind braceletmatterRremind = new BraceletMatterRemind();
				braceletmatterRremind.setId(cursor.getInt(cursor
						.getColumnIndex("b_id")));
				braceletmatterRremind.setTime(cursor.getString(cursor
						.getColumnIndex("b_time")));
				braceletmatterRremind.setType(cursor.getInt(cursor
						.getColumnIndex("b_type")));
				braceletmatterRremind.setDays(cursor.getString(cursor
						.getColumnIndex("b_days")));
				braceletmatterRremind.setSwtch(cursor.getInt(cursor
						.getColumnIndex("b_switch")));
				braceletmatterRremind.setUserId(cursor.getInt(cursor
						.getColumnIndex("b_userid")));
				list.add(braceletmatterRremind);
			} while (cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return list;
	}

	/** 跟新目标 */
	public boolean updateTarget(TargetSetting targetSetting) {
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Each goal column is put only when Utils.isEmpty returns false for the value's string
		// form. Columns left out keep their stored values.
		if (!Utils.isEmpty(String.valueOf(targetSetting.getCal()))) {
			values.put("t_goal_cal", targetSetting.getCal());
		}
		if (!Utils.isEmpty(String.valueOf(targetSetting.getDistance()))) {
			values.put("t_goal_dis", targetSetting.getDistance());
		}
		if (!Utils.isEmpty(String.valueOf(targetSetting.getStep()))) {
			values.put("t_goal_steps", targetSetting.getStep());
		}
		if (!Utils.isEmpty(String.valueOf(targetSetting.getSleep()))) {
			values.put("t_goal_sleep", targetSetting.getSleep());
		}
		// SQLiteDatabase.update throws IllegalArgumentException for empty ContentValues, so at
		// least one goal must have been put. Every row with this t_user_id is changed.
		int num = sdb.update("target", values, "t_user_id = ? ",
				new String[] { String.valueOf(targetSetting.getUserId()) });
		sdb.close();
		// With no target row for the user, update returns 0 and the method returns false; such a
		// user needs inSert first.
		if (num != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取isupload = 1 的数据
	 * 
	 * @throws ParseException
	 */
	public List<BlueDetailedData> getIsupload(Long userId)
			throws ParseException {
		// Reads rows still flagged for upload, isupload 1, for one user.
		SQLiteDatabase sdb = getReadableDatabase();
		cursor = null;
		cursor = sdb.query("blue_detailed_data", null,
				"isupload = ? and user_id = ? ",
				new String[] { "1", String.valueOf(userId) }, null, null, null);
		// The list is created only once a row exists, so the result is null rather than empty when
		// nothing is pending. Callers must check for null before passing it to updateIsupdate.
		List<BlueDetailedData> list = null;
		if (cursor.moveToFirst()) {
			list = new ArrayList<BlueDetailedData>();
			do {
				BlueDetailedData blueDetailedData = new BlueDetailedData();
				blueDetailedData.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				blueDetailedData.setStep(cursor.getFloat(cursor
						.getColumnIndex("step")));
				blueDetailedData.setCal(cursor.getFloat(cursor
						.getColumnIndex("cal")));
				blueDetailedData.setDistance(cursor.getFloat(cursor
						.getColumnIndex("distance")));
				blueDetailedData.setDateTime(cursor.getString(cursor
						.getColumnIndex("date_time")));
				blueDetailedData.setIsupload(cursor.getInt(cursor
						.getColumnIndex("isupload")));
				list.add(blueDetailedData);
			} while (cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return list;
	}

	/**
	 * 获取isupload = 1 的睡眠数据
	 */
	public List<BlueDataSleep> getIsuploadSleep(Long userId) {
		SQLiteDatabase sdb = getReadableDatabase();
		cursor = null;
		cursor = sdb.query("blue_data_sleep", null,
				"s_is_upload = ? and s_user_id = ? ",
				new String[] { "1", String.valueOf(userId) }, null, null, null);
		// Unlike getIsupload, this returns an empty list, not null, when no rows are pending.
		List<BlueDataSleep> list = new ArrayList<BlueDataSleep>();
		if (cursor.moveToFirst()) {
			list = new ArrayList<BlueDataSleep>();
			do {
				BlueDataSleep blueDataSleep = new BlueDataSleep();
				blueDataSleep.setId(cursor.getInt(cursor
						.getColumnIndex("s_id")));
				// Only id, time, length and type are copied. user id and upload flag are left
				// unset, and updateSleep needs only the id.
				blueDataSleep.setTime(cursor.getString(cursor
						.getColumnIndex("s_time")));
				blueDataSleep.setTimeLength(cursor.getInt(cursor
						.getColumnIndex("s_time_length")));
				blueDataSleep.setType(cursor.getInt(cursor
						.getColumnIndex("s_type")));
				list.add(blueDataSleep);
			} while (cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return list;
	}

	/**
	 * 跟新上传状态
	 */
	public void updateIsupdate(List<BlueDetailedData> list) {
		// One ContentValues with isupload 0 is reused for every row, and each update matches by
		// primary key id, so the ids must come from rows read out of the database. The list must
		// not be null.
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isupload", 0);
		// Each update runs on its own without a transaction, so rows handled before a failure stay
		// marked as sent.
		for (int i = 0; i < list.size(); i++) {
			BlueDetailedData blueDetailedData = list.get(i);
			sdb.update("blue_detailed_data", values, "id = ? ",
					new String[] { String.valueOf(blueDetailedData.getId()) });
		}
		sdb.close();
	}

	/**
	 * 跟新上传状态
	 */
	public void updateSleep(List<BlueDataSleep> list) {
		// Clears s_is_upload by s_id for each entry, in the same way updateIsupdate handles detail
		// rows.
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("s_is_upload", 0);
		for (int i = 0; i < list.size(); i++) {
			BlueDataSleep blueDataSleep = list.get(i);
			sdb.update("blue_data_sleep", values, "s_id = ? ",
					new String[] { String.valueOf(blueDataSleep.getId()) });
		}
		sdb.close();
	}

	/**
	 * 跟新统计数据表
	 */
	public void updateDataStat(BlueDataStatistics blueDataStatistics) {
		// date_time and user_id are used only to find the row and are not rewritten.
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("power", blueDataStatistics.getPower());
		values.put("step", blueDataStatistics.getStep());
		values.put("distance", blueDataStatistics.getDistance());
		values.put("cal", blueDataStatistics.getCal());
		values.put("sleep", blueDataStatistics.getSleep());
		// date_time and user_id are unique together, so at most one row changes.
		sdb.update("blue_data_statistics", values, "date_time = ? and user_id = ? ",
				new String[] { blueDataStatistics.getDateTime(), String.valueOf(blueDataStatistics.getUserId()) });
	}

	/**
	 * 判断这个用户是否存在
	 * 
	 * @return
	 */
	public boolean thisUserIsExist(long userId) {
		// Returns true when at least one blue_user row has this user_id. Only the cursor is
		// closed; the database stays open.
		SQLiteDatabase sdb = getReadableDatabase();
		String[] args = { String.valueOf(userId) };
		Cursor cursor = sdb.query("blue_user", null, "user_id = ? ", args,
				null, null, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 修改数据库中用户登录的状态
	 * 
	 * @param userId
	 */
	public void updateUserLoginstate(long userId) {
		// Marks the given user logged in and all others logged out. For example, with rows for
		// users 5, 7 and 9 and userId 7, row 7 gets login 0 and rows 5 and 9 get 1. If no row has
		// userId, every row ends with login 1.
		SQLiteDatabase sdb = getWritableDatabase();
		Cursor cursor = select("blue_user");
		for (int i = 0; i < cursor.getCount(); i++) {
			// Every row is visited by position, and each gets its own update keyed by its own
			// user_id.
			cursor.moveToPosition(i);
			int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
			if (user_id == userId) {
				ContentValues values = new ContentValues();
				values.put("login", 0);
				sdb.update("blue_user", values, "user_id = ? ",
						new String[] { String.valueOf(userId) });
				// Skips the login-1 update below so the matching user keeps login 0.
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("login", 1);
			sdb.update("blue_user", values, "user_id = ? ",
					new String[] { String.valueOf(user_id) });
		}
		// The cursor is closed before the database because it reads through the same connection.
		cursor.close();
		sdb.close();

	}

	/**
	 * 获取当前登陆用户信息
	 */
	public UserModle getLoginUser() {
		// Looks for rows with login 0, the logged-in marker set by updateUserLoginstate.
		SQLiteDatabase sdb = getReadableDatabase();
		String where = "login = ? ";
		String[] args = { "0" };
		Cursor cursor = sdb.query("blue_user", null, where, args, null, null,
				null);
		UserModle modle = null;
		if (cursor.moveToFirst()) {
			// Each row overwrites modle, so if several rows have login 0 the last one read is
			// returned. The result is null when none match.
			do {
				modle = new UserModle();
				modle.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				modle.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				modle.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
				modle.setId(cursor.getInt(cursor.getColumnIndex("id")));
				modle.setIslogin(cursor.getInt(cursor.getColumnIndex("login")));
				modle.setName(cursor.getString(cursor.getColumnIndex("username")));
				modle.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				// user_id is read as an int and widened to long to fit the model's type.
				modle.setUserId((long) cursor.getInt(cursor.getColumnIndex("user_id")));
				modle.setWatchId(cursor.getString(cursor.getColumnIndex("watchId")));
				modle.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return modle;
	}

	/**
	 * 更新用户资料
	 */
	public void updateUserInfor(UserModle bean) {
		// Only the fields for which Utils.isEmpty returns false are written; the rest keep their
		// stored values.
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		if (!Utils.isEmpty(bean.getAddress())) {
			values.put("address", bean.getAddress());
		}
		if (!Utils.isEmpty(String.valueOf(bean.getAge()))) {
			values.put("age", bean.getAge());
		}
		if (!Utils.isEmpty(String.valueOf(bean.getHeight()))) {
			values.put("height", bean.getHeight());
		}
		if (!Utils.isEmpty(String.valueOf(bean.getName()))) {
			values.put("username", bean.getName());
		}
		if (!Utils.isEmpty(String.valueOf(bean.getSex()))) {
			values.put("sex", bean.getSex());
		}
		if (!Utils.isEmpty(String.valueOf(bean.getWeight()))) {
			values.put("weight", bean.getWeight());
		}
		if (!Utils.isEmpty(String.valueOf(bean.getWatchId()))) {
			values.put("watchId", bean.getWatchId());
		}
		String where = "user_id = ? ";
		String[] args = { String.valueOf(bean.getUserId()) };
		// The guard skips update when nothing was put, because SQLiteDatabase.update rejects empty
		// ContentValues.
		if (values.size() > 0) {
			sdb.update("blue_user", values, where, args);
		}
		sdb.close();
	}

	/**
	 * 更新手环提醒事项数据库
	 * 
	 * @param matterRemind
	 * */
	public void updatebraceletmatter(BraceletMatterRemind matterRemind) {
		// Finds the reminder by both user id and reminder id. b_userid, when put, is written back
		// with the same value used in the match.
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		if (!Utils.isEmpty(matterRemind.getUserId() + "")) {
			values.put("b_userid", matterRemind.getUserId());
		}
		if (!Utils.isEmpty(String.valueOf(matterRemind.getTime()))) {
			values.put("b_time", matterRemind.getTime());
		}
		if (!Utils.isEmpty(String.valueOf(matterRemind.getType()))) {
			values.put("b_type", matterRemind.getType());
		}
		if (!Utils.isEmpty(String.valueOf(matterRemind.getDays()))) {
			values.put("b_days", matterRemind.getDays());
		}
		if (!Utils.isEmpty(String.valueOf(matterRemind.getSwtch()))) {
			values.put("b_switch", matterRemind.getSwtch());
		}
		String whereRemind = "b_userid = ? and b_id = ? ";
		String[] args = { String.valueOf(matterRemind.getUserId()), String.valueOf(matterRemind.getId()) };
		sdb.update("blue_matter_remind", values, whereRemind, args);
		sdb.close();
	}

	/** 按每天统计数据 */
	public Cursor queryByDay(String crudate, String column)
			throws ParseException {
		// crudate must be yyyy-MM-dd, or sdf.parse throws ParseException. Adding one day through
		// Calendar carries over month and year ends, so the last day of a month is followed by the
		// first of the next.
		SQLiteDatabase sdb = getReadableDatabase();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = sdf.parse(crudate);
		cal.setTime(d);

		cal.add(Calendar.DAY_OF_MONTH, 1);
		// In text order, a full timestamp on crudate sorts after the bare crudate string and
		// before the bare string for the next day. The range therefore takes the whole day, and
		// from the next day only a value equal to that bare string.
		String tomorrow = sdf.format(cal.getTime());

		// column is joined into the SQL as a column name, so it must be a numeric column of
		// blue_detailed_data such as step, distance or cal. Bound arguments cannot stand in for
		// column names. strftime gives NULL for text it cannot read as a time, and all such rows
		// fall into one NULL group.
		// The cursor is returned open; the caller must close it.
		return sdb.query("blue_detailed_data",
				new String[] { "strftime('%H',date_time)",
						"sum(" + column + ")" },

				"date_time >= ? and date_time <= ? and user_id = ?",
				new String[] {
						crudate,
						tomorrow,
						String.valueOf(ConfigurationVariable
								.getLoginUserInfo(true).getUserId()) }, " strftime('%H',date_time) ",
				null, null, null);
	}

	/** 按每天统计数据 */
	public float[] queryAllTotalsByDay(String crudate) throws ParseException {
		// Runs the same day range and hour grouping as queryByDay, with step, distance and cal
		// summed together in one pass. Only the cursor is closed; the database stays open.
		SQLiteDatabase sdb = getReadableDatabase();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = sdf.parse(crudate);
		cal.setTime(d);

		cal.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = sdf.format(cal.getTime());

		Cursor cursor = sdb.query("blue_detailed_data",
				new String[] { "strftime('%H',date_time)", "sum(" + "step" + ")",
						"sum(" + "distance" + ")", "sum(" + "cal" + ")" },

				"date_time >= ? and date_time <= ? and user_id = ?",
				new String[] {
						crudate,
						tomorrow,
						String.valueOf(ConfigurationVariable
								.getLoginUserInfo(true).getUserId()) }, " strftime('%H',date_time) ",
				null, null, null);
		// totals[0] is the day's step total, totals[1] the distance and totals[2] the cal, each the
		// sum of the hourly sums. All stay 0 when no row matches. Column 0, the hour, is not used.
		float[] totals = new float[3];
		// The running totals are float, matching getFloat on each hourly sum.
		float alls = 0, alld = 0, allc = 0;
		if (cursor.moveToFirst()) {
			do {
				alls += cursor.getFloat(1);
				alld += cursor.getFloat(2);
				allc += cursor.getFloat(3);
			} while (cursor.moveToNext());
		}
		cursor.close();
		totals[0] = alls;
		totals[1] = alld;
		totals[2] = allc;
		return totals;
	}

	/** 按每周统计数据 */
	public Cursor queryByWeek(String start, String end, String column) {
		// strftime('%w') groups rows by weekday, "0" for Sunday through "6" for Saturday. column
		// is placed into the SQL as in queryByDay. The cursor is returned open, and the caller
		// must close it.
		SQLiteDatabase sdb = getReadableDatabase();

		String startpoint = start + " 00:00:00";
		// As a text bound, end followed by " 59:59:59" sorts after every HH:mm:ss time on the end
		// day, so the whole end day is included.
		String endpoint = end + " 59:59:59";

		return sdb.query("blue_detailed_data",
				new String[] { "strftime('%w',date_time)", "sum(" + column + ")" },

				"date_time >= ? and date_time <= ? and user_id = ?",
				new String[] {
						startpoint,
						endpoint,
						String.valueOf(ConfigurationVariable
								.getLoginUserInfo(true).getUserId()) }, " strftime('%w',date_time) ",
				null, null, null);
	}

	/** 按每月统计数据 */
	public Cursor queryByMonth(String start, String end, String column) {
		SQLiteDatabase sdb = getReadableDatabase();

		String startpoint = start + " 00:00:00";
		String endpoint = end + " 59:59:59";

		// strftime('%d') groups by day-of-month text "01" to "31", so in a range spanning two
		// months the same day numbers from both months fall into one group.
		return sdb.query("blue_detailed_data",
				new String[] { "strftime('%d',date_time)", "sum(" + column + ")" },

				"date_time >= ? and date_time <= ? and user_id = ?",
				new String[] {
						startpoint,
						endpoint,
						String.valueOf(ConfigurationVariable
								.getLoginUserInfo(true).getUserId()) }, " strftime('%d',date_time) ",
				null, null, null);
	}

	/** 删除提醒数据 */
	public boolean deleteRemindData(String time) {
		// The filter has only b_time, so matching reminders of every user are deleted.
		SQLiteDatabase sdb = getWritableDatabase();
		String delete_time = "b_time = ? ";
		String table = "blue_matter_remind";
		String[] deletetime = { time };
		long deleted = sdb.delete(table, delete_time, deletetime);
		if (deleted == -1) {
			return false;
		}
		return true;
	}

	/** 删除手环提醒事项数据库 */
	public void deleteRemindlist(String list) {
		// A null where clause deletes every row of the named table, whichever table it is.
		SQLiteDatabase sdb = getWritableDatabase();
		sdb.delete(list, null, null);
		sdb.close();
	}

	/**************************** 睡眠数据查询开始 ****************************/

	/**
	 * 按天查询睡眠数据总时间 - 指定日期
	 * 
	 * @param crudate
	 * @return
	 */
	public Cursor querySleeptotalByDay(String crudate) {
		// If parsing fails, the stack trace is printed and cal keeps the current time, so tomorrow
		// becomes the day after now while crudate is still used as given. Each result row holds an
		// s_type and its total s_time_length in ascending type order. The cursor is returned open,
		// and the caller closes it.
		SQLiteDatabase sdb = getReadableDatabase();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = sdf.parse(crudate);
			cal.setTime(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		cal.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = sdf.format(cal.getTime());
		return sdb.query("blue_data_sleep", new String[]{
						"s_type", "sum(s_time_length)" },
				"(s_time >= ? and s_time <= ?) and s_user_id = ?",

				new String[] {
						crudate,
						tomorrow,
						String.valueOf(ConfigurationVariable
								.getLoginUserInfo(true).getUserId()) }, "s_type",
				null, "s_type asc ", null);
	}

	/**
	 * 按天查询睡眠数据详情 - 指定日期 睡眠分段详情
	 * 
	 * @param crudate
	 * @return
	 */
	public List<Object[]> querySleepDetailByDay(String crudate) {
		// Each element of the result is an Object[3]: the hour text, that hour's total length as
		// an Integer, and an ArrayList of int[2] pairs holding type and total for that hour.
		List<Object[]> mlist = new ArrayList<Object[]>();
		SQLiteDatabase sdb = getReadableDatabase();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = sdf.parse(crudate);
			cal.setTime(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		Cursor cursor = null;
		cal.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = sdf.format(cal.getTime());
		// The outer query gives one row per hour within the same day range that
		// querySleeptotalByDay uses.
		cursor = sdb.query("blue_data_sleep", new String[]{
						"strftime('%H',s_time)", "sum(s_time_length)" },
				"(s_time >= ? and s_time <= ?) and s_user_id = ?",

				new String[] {
						crudate,
						tomorrow,
						String.valueOf(ConfigurationVariable
								.getLoginUserInfo(true).getUserId()) },
				" strftime('%H',s_time) ", null, "s_time asc ", null);

		if (cursor.moveToFirst()) {
			do {
				Object[] obj = new Object[3];
				// The hour is two-digit text such as "07", so the inner bounds become crudate
				// followed by " 07:00:00" and " 07:59:59".
				String timedata = cursor.getString(0);
				obj[0] = timedata;
				obj[1] = cursor.getInt(1);
				Cursor cursor2 = null;
				// A second query on the same connection splits the hour's total by s_type.
				cursor2 = sdb.query(
						"blue_data_sleep",
						new String[] { "s_type", "sum(s_time_length)" },
						"(s_time >= ? and s_time <= ?) and s_user_id = ?",
						new String[] {
								crudate + " " + timedata + ":00:00",
								crudate + " " + timedata + ":59:59",
								String.valueOf(ConfigurationVariable
										.getLoginUserInfo(true).getUserId()) },
						"s_type", null, "s_type asc ", null);
				ArrayList<int[]> alist = new ArrayList<int[]>();
				if (cursor2.moveToFirst()) {
					do {
						int[] typeTotal = new int[2];
						typeTotal[0] = cursor2.getInt(0);
						typeTotal[1] = cursor2.getInt(1);
						alist.add(typeTotal);
					} while (cursor2.moveToNext());
				}
				// Each inner cursor is closed before the outer cursor moves on. The database is
				// closed only after the outer loop, because both cursors read through it.
				cursor2.close();
				obj[2] = alist;
				mlist.add(obj);
			} while (cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return mlist;
	}

	/**
	 * 按周查询睡眠数据详情-指定日期
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<Object[]> querySleepDetailByWeek(String startTime,
			String endTime) {
		// Each element is [weekday text, total length, list of type-and-total pairs for that
		// weekday's date], grouped by strftime('%w').
		List<Object[]> mlist = new ArrayList<Object[]>();
		SQLiteDatabase sdb = getReadableDatabase();
		String st = startTime + " 00:00:00 ";
		String et = endTime + " 59:59:59 ";
		Cursor cursor = null;
		cursor = sdb.query("blue_data_sleep", new String[]{
						"strftime('%w',s_time)", "sum(s_time_length)" },
				"(s_time >= ? and s_time <= ?) and s_user_id = ?",

				new String[] {
						st,
						et,
						String.valueOf(ConfigurationVariable
								.getLoginUserInfo(true).getUserId()) }, " strftime('%w',s_time) ",
				null, "s_time asc ", null);

		if (cursor.moveToFirst()) {
			do {
				Object[] obj = new Object[3];
				String timedata = cursor.getString(0);
				// getInt truncates the summed length to an int.
				int sumtime = cursor.getInt(1);
				obj[0] = timedata;
				obj[1] = sumtime;

				// The weekday number is turned into a date relative to the range start, a Monday, so
				// Sunday's "0" counts as day 7. That day's per-type totals fill obj[2].
				String date = Tools.dateFromWeekDay(st, "0".equals(timedata) ? "7" : timedata);
				// querySleeptotalByDay reuses the same helper connection. Its cursor is closed at
				// the end of each pass, before sdb is closed after the loop.
				Cursor cursor1 = querySleeptotalByDay(date);
				ArrayList<int[]> alist = new ArrayList<int[]>();
				if (cursor1.moveToFirst()) {
					do {
						int[] typeTotal = new int[2];
						typeTotal[0] = cursor1.getInt(0);
						typeTotal[1] = cursor1.getInt(1);
						alist.add(typeTotal);
					} while (cursor1.moveToNext());
				}
				cursor1.close();
				obj[2] = alist;
				mlist.add(obj);
			} while (cursor.moveToNext());
		}
		cursor.close();
		sdb.close();

		return mlist;
	}

	/**
	 * 按月查询睡眠数据详情-指定月份 - 指定时间
	 * 
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<Object[]> querySleepDetailByMonTh(String startDate,
			String endDate) {
		// Follows the same steps as querySleepDetailByWeek but groups by day of month. Each day
		// text, "01" to "31", is passed with the range start to Tools.dateFromWeekDay to get the
		// date whose per-type totals fill obj[2].
		List<Object[]> mlist = new ArrayList<Object[]>();
		SQLiteDatabase sdb = getReadableDatabase();
		String st = startDate + " 00:00:00 ";
		String et = endDate + " 59:59:59 ";
		Cursor cursor = null;
		cursor = sdb.query("blue_data_sleep", new String[]{
						"strftime('%d',s_time)", "sum(s_time_length)" },
				"(s_time >= ? and s_time <= ?) and s_user_id = ?",

				new String[] {
						st,
						et,
						String.valueOf(ConfigurationVariable
								.getLoginUserInfo(true).getUserId()) }, " strftime('%d',s_time) ",
				null, "s_time asc ", null);

		if (cursor.moveToFirst()) {
			do {
				Object[] obj = new Object[3];
				String timedata = cursor.getString(0);
				int sumtime = cursor.getInt(1);
				obj[0] = timedata;
				obj[1] = sumtime;

				String date = Tools.dateFromWeekDay(st, timedata);
				Cursor cursor1 = querySleeptotalByDay(date);
				ArrayList<int[]> alist = new ArrayList<int[]>();
				if (cursor1.moveToFirst()) {
					do {
						int[] typeTotal = new int[2];
						typeTotal[0] = cursor1.getInt(0);
						typeTotal[1] = cursor1.getInt(1);
						alist.add(typeTotal);
					} while (cursor1.moveToNext());
				}
				cursor1.close();
				obj[2] = alist;
				mlist.add(obj);
			} while (cursor.moveToNext());
		}
		// The outer cursor is closed after all per-day cursors, and the shared database is closed
		// last.
		cursor.close();
		sdb.close();

		return mlist;
	}

	/**************************** 睡眠数据查询结束 ******************************/

}
