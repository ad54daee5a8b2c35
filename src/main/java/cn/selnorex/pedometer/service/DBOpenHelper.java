/*
 * Creates and versions the SQLite database "pedometer_app.db". It holds six tables: sports
 * samples, sleep samples, reminders, daily totals, an hourly sports cache and a sleep cache.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored version is below
 * DBVERSION. An upgrade drops every table, so all stored data is lost. It also resets the sync
 * range in preferences and in PublicData to -1 before rebuilding the schema.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

public class DBOpenHelper extends SQLiteOpenHelper {

    private Context mcontext;
    /**
     * Raising this number makes onUpgrade run on installs that hold an older version, which wipes
     * all stored records.
     */
    private static final int DBVERSION = 4;//DBhelper的版本，大于旧的版本则自动更新。
    private String uid="";
    public DBOpenHelper(Context context) {
        //context表示该Db适用于内容，name表示Db的名字,factory表示允许我们在需要的时候创建一个可选的游标对象,也可以传一个null。最后一个表示DB的版本号。
        super(context, "pedometer_app.db", null, DBVERSION);
        mcontext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL("create table tb_sports_data ( sports_key_pk_id integer primary key autoincrement, sport_type int, sport_time_stamp long null unique, sport_steps int, sport_energy int, sport_cal int )");
		// ON CONFLICT REPLACE means writing a sleep row with an existing (timestamp, type) pair
		// overwrites the old row instead of failing. tb_sports_data's unique timestamp has no
		// conflict clause, so a duplicate insert there is rejected.
		db.execSQL("create table tb_sleep ( sleep_key_pk_id integer primary key autoincrement, sleep_type int, sleep_time_stamp long null , UNIQUE(sleep_time_stamp,sleep_type) on conflict replace   )");
		db.execSQL("create table tb_remind_notes ( remind_key_pk_id integer primary key autoincrement, remind_type int, remind_text varchar(20), remind_time_hours int , remind_time_minutes int , remind_week varchar(7), remind_set_ok int )");
        db.execSQL("create table tb_sports_every_date ( date_key_pk_id integer primary key autoincrement, date_time_stamp long null unique, date_steps int, date_energy int, date_cal int, date_goal_energy int  )");
        // At most one cache row exists per (cache_date, cache_hour); a second write for hour 9 of
        // the same date replaces the first.
        db.execSQL("create table tb_sports_cache_data ( cache_data_key_pk_id integer primary key autoincrement, cache_date long not null , cache_hour int not null , cache_steps int, cache_dis int, cache_cal int, UNIQUE(cache_date,cache_hour) on conflict replace   )");
        db.execSQL("create table tb_sleep_cache ( sleep_key_pk_id integer primary key autoincrement, sleep_type int, sleep_time_stamp long not null  , UNIQUE(sleep_time_stamp,sleep_type) on conflict replace   )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
		 Log.d("test-data", "need upgrade Database.........");
         db.execSQL("DROP TABLE IF EXISTS tb_sports_data ");
         db.execSQL("DROP TABLE IF EXISTS tb_sleep ");
         db.execSQL("DROP TABLE IF EXISTS tb_remind_notes ");
         db.execSQL("DROP TABLE IF EXISTS tb_sports_every_date ");
         db.execSQL("DROP TABLE IF EXISTS tb_sports_cache_data ");
         db.execSQL("DROP TABLE IF EXISTS tb_sleep_cache_data ");
         db.execSQL("DROP TABLE IF EXISTS tb_sleep_cache ");
         
         // The preference values and the in-memory PublicData fields are reset together so they
         // agree. This goes through the static PublicData.appContext2 rather than the helper's own
         // mcontext.
         ConfigHelper.setSharePref(PublicData.appContext2, "setting", "BEGIN_SYNSPORTDATE", -1);
         ConfigHelper.setSharePref(PublicData.appContext2, "setting", "END_SYNSPORTDATE", -1);
		 PublicData.synSport_date_begin = -1;
		 PublicData.synSport_date_end = -1;
         // The tables must already be dropped before this call, since its plain create table
         // statements fail if a table still exists.
         onCreate(db); 
        
    }
    
}
