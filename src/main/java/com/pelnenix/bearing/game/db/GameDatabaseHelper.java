/*
 * Creates and upgrades the local game.db schema of six game tables, which GameContentProvider
 * reads and writes by table name and rowid. onCreate and onUpgrade act only while the "game"
 * feature is enabled, so the tables exist only if the flag was on when one of them ran. An upgrade
 * drops every table and rebuilds it through onCreate, so stored game data is lost on each version
 * change. Each statement appears twice, once per branch of the instance check, and both copies
 * must stay identical.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class GameDatabaseHelper extends SQLiteOpenHelper {

   public GameDatabaseHelper(Context context) {
      // Raising this version makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
      // and recreates all game tables; the null factory gives default cursors.
      super(context, "game.db", null,
          6);
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      // When the flag is off, the database is still recorded at version 6 with no tables, and
      // later opens do not call onCreate again.
      if (ApplicationSettings.isFeatureEnabled("game")) {
         // A non-null database takes the SQLiteInstrumentation branch; the plain execSQL copy
         // beside it holds the same SQL.
         if (!(database instanceof SQLiteDatabase)){
            // No table declares a primary key or unique constraint, so duplicate uid values are
            // accepted and rows are told apart only by SQLite's rowid, which the provider's item
            // URIs use.
            database.execSQL("CREATE TABLE achievements" +
               " (" +
               "event_oid varchar(255) NOT NULL," +
               "uid varchar(255) NOT NULL," +
               "category_uid  varchar(255) NOT NULL," +
               "name varchar(255) NOT NULL," +
               "completion_title varchar(255) NOT NULL," +
               "completion_text text," +
               "points INTEGER," +
               "position INTEGER" +
               ")");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "CREATE TABLE achievements" +
                  " (" +
                  "event_oid varchar(255) NOT NULL," +
                  "uid varchar(255) NOT NULL," +
                  "category_uid  varchar(255) NOT NULL," +
                  "name varchar(255) NOT NULL," +
                  "completion_title varchar(255) NOT NULL," +
                  "completion_text text," +
                  "points INTEGER," +
                  "position INTEGER" +
                  ")");
         }

         if (!(database instanceof SQLiteDatabase)){
            // Only position may be null; an insert missing event_oid, uid or name fails the NOT
            // NULL constraint.
            database.execSQL("CREATE TABLE categories" +
               " (" +
               "event_oid varchar(255) NOT NULL," +
               "uid varchar(255) NOT NULL," +
               "name varchar(255) NOT NULL," +
               "position INTEGER" +
               ")");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "CREATE TABLE categories" +
                  " (" +
                  "event_oid varchar(255) NOT NULL," +
                  "uid varchar(255) NOT NULL," +
                  "name varchar(255) NOT NULL," +
                  "position INTEGER" +
                  ")");
         }

         if (!(database instanceof SQLiteDatabase)){
            // Under SQLite's affinity rules the datetime columns get NUMERIC affinity, so values
            // stored as text stay text unless they read as numbers.
            database.execSQL("CREATE TABLE game_info" +
               " (" +
               "event_oid varchar(255) NOT NULL," +
               "enabled INTEGER," +
               "ends_at datetime," +
               "end_date datetime," +
               "end_time datetime," +
               "time_zone varchar(255)" +
               ")");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "CREATE TABLE game_info" +
                  " (" +
                  "event_oid varchar(255) NOT NULL," +
                  "enabled INTEGER," +
                  "ends_at datetime," +
                  "end_date datetime," +
                  "end_time datetime," +
                  "time_zone varchar(255)" +
                  ")");
         }

         if (!(database instanceof SQLiteDatabase)){
            // times may be null; the three text columns must be present in every insert.
            database.execSQL("CREATE TABLE rule_actions" +
               "(" +
               "event_oid varchar(255) NOT NULL," +
               "achievement_uid varchar(255) NOT NULL," +
               "trigger_name varchar(255) NOT NULL," +
               "times INTEGER" +
               ")");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "CREATE TABLE rule_actions" +
                  "(" +
                  "event_oid varchar(255) NOT NULL," +
                  "achievement_uid varchar(255) NOT NULL," +
                  "trigger_name varchar(255) NOT NULL," +
                  "times INTEGER" +
                  ")");
         }

         if (!(database instanceof SQLiteDatabase)){
            // Only event_oid is required; uuid and anonymous_access_token may be null.
            database.execSQL("CREATE TABLE player" +
               " (" +
               "event_oid varchar(255) NOT NULL," +
               "uuid varchar(255)," +
               "anonymous_access_token varchar(255)" +
               ")");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "CREATE TABLE player" +
                  " (" +
                  "event_oid varchar(255) NOT NULL," +
                  "uuid varchar(255)," +
                  "anonymous_access_token varchar(255)" +
                  ")");
         }

         if (!(database instanceof SQLiteDatabase)){
            // A row inserted without updated_by gets 'S' from the DEFAULT clause; the other
            // optional columns stay null.
            database.execSQL("CREATE TABLE player_progress" +
               " (" +
               "event_oid varchar(255) NOT NULL," +
               "player_uuid varchar(255) NOT NULL," +
               "achievement_uid" +
               " varchar(255) NOT NULL," +
               "trigger_name varchar(255) NOT NULL," +
               "total INTEGER," +
               "completed INTEGER," +
               "created_at datetime," +
               "updated_at datetime," +
               "updated_by varchar(255)" +
               " DEFAULT ('S')," +
               "last_sync datetime" +
               ")");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "CREATE TABLE player_progress" +
                  " (" +
                  "event_oid varchar(255) NOT NULL," +
                  "player_uuid varchar(255) NOT NULL," +
                  "achievement_uid" +
                  " varchar(255) NOT NULL," +
                  "trigger_name varchar(255) NOT NULL," +
                  "total INTEGER," +
                  "completed INTEGER," +
                  "created_at datetime," +
                  "updated_at datetime," +
                  "updated_by varchar(255)" +
                  " DEFAULT ('S')," +
                  "last_sync datetime" +
                  ")");
         }
      }

   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion,
                         int newVersion) {

      // With the flag off the upgrade does nothing, yet SQLiteOpenHelper still records the new
      // version, so existing tables keep their old schema.
      if (ApplicationSettings.isFeatureEnabled("game")) {
         // Drop order does not matter here because no table declares foreign keys.
         if (!(database instanceof SQLiteDatabase)){
            database.execSQL("DROP TABLE IF EXISTS achievements");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "DROP TABLE IF EXISTS achievements");
         }

         if (!(database instanceof SQLiteDatabase)){
            database.execSQL("DROP TABLE IF EXISTS categories");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "DROP TABLE IF EXISTS categories");
         }

         if (!(database instanceof SQLiteDatabase)){
            database.execSQL("DROP TABLE IF EXISTS game_info");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "DROP TABLE IF EXISTS game_info");
         }

         if (!(database instanceof SQLiteDatabase)){
            database.execSQL("DROP TABLE IF EXISTS rule_actions");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "DROP TABLE IF EXISTS rule_actions");
         }

         if (!(database instanceof SQLiteDatabase)){
            database.execSQL("DROP TABLE IF EXISTS player");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "DROP TABLE IF EXISTS player");
         }

         // onCreate does not create user_progress; it is dropped only when upgrading from version
         // 1, so upgrades from later versions leave any such table in place.
         if (oldVersion == 1) {
            if (!(database instanceof SQLiteDatabase)){
               database.execSQL("DROP TABLE IF EXISTS user_progress");
            } else {
               SQLiteInstrumentation.execSQL(database,
                  "DROP TABLE IF EXISTS user_progress");
            }
         }
         if (!(database instanceof SQLiteDatabase)){
            database.execSQL("DROP TABLE IF EXISTS player_progress");
         } else {
            SQLiteInstrumentation.execSQL(database,
               "DROP TABLE IF EXISTS player_progress");
         }
         // The drops must finish first, because CREATE TABLE without IF NOT EXISTS fails on a
         // table that still exists; onCreate repeats the flag check, which passes here.
         onCreate(database);
      }

   }
}
