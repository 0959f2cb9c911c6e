/*
 * Opens the local SQLite database "fbw" at schema version 3, which holds search, city and shop
 * history, start-page entries and the cached user. A fresh install builds every table in onCreate.
 * An existing database is brought forward by onUpgrade one version step at a time.
 */
package com.zenvimex.fbw.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    public SQLiteDBHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs
        // and onCreate on new ones.
        super(context, "fbw", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the complete version 3 schema at once, so onUpgrade never runs for a fresh
        // database.
        db.execSQL("create table if not exists searchhistory(keyword varchar primary key,time long)");
        db.execSQL("create table if not exists cityhistory(cityid varchar primary key,cityname varchar,time long)");
        db.execSQL("create table if not exists shophistory(shopid varchar primary key,name varchar," +
                "lable varchar,area varchar,logo varchar,district varchar,time long)");
        db.execSQL("create table if not exists startpage(launchtime varchar primary key,content varchar,type varchar,picurl varchar,name varchar)");
        // One row per user keyed by mobile; balance and waitcommentorder feed the wallet display.
        db.execSQL("create table if not exists user(mobile varchar primary key," +
                "nickname varchar,avatar varchar,sex varchar," +
                "birthday varchar,city varchar,realname varchar," +
                "identitycard varchar,point varchar,sumredenvelopes integer," +
                "paypassword integer,rechargecount integer,balance double," +
                "rechargefee double,waitcommentorder integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // apply every step between the old and the new version
        if (oldVersion < 2 && newVersion >= 2){
            db.execSQL("create table if not exists startpage(launchtime varchar primary key,content varchar,type varchar,picurl varchar,name varchar)");
        }
        if (oldVersion < 3 && newVersion >= 3){
            db.execSQL("create table if not exists user(mobile varchar primary key," +
                    "nickname varchar,avatar varchar,sex varchar," +
                    "birthday varchar,city varchar,realname varchar," +
                    "identitycard varchar,point varchar,sumredenvelopes integer," +
                    "paypassword integer,rechargecount integer,balance double," +
                    "rechargefee double,waitcommentorder integer)");
        }
    }
}
