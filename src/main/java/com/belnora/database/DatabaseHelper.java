/*
 * Opens the local SQLite database, creates its two tables on first use, and offers reads and
 * writes on them. appslist keeps one row per package with a name, an image path and a flag that
 * defaults to 1; customcommands maps a name to a package. Writers open the database, change it and
 * close it, so each call opens it again. Readers return a list, a package string or a row count.
 */
package com.belnora.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belnora.apputils.AppInfo;

import java.util.ArrayList;

/**
 * Stores the app list with an enabled flag, and custom commands, in belnora.db version 1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "belnora.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package is UNIQUE in both tables, so a second insert for the same package is rejected
        // instead of adding a row.
        db.execSQL("create table appslist (id integer primary key, name text,package text UNIQUE,flag INTEGER DEFAULT 1, imagepath text)");
        db.execSQL("create table customcommands (id integer primary key, name text,package text UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public ArrayList<AppInfo> getAllApps() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from appslist", null);
        AppInfo appInfo = null;
        ArrayList<AppInfo> applist = new ArrayList<AppInfo>();
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                appInfo = new AppInfo();
                String name = cursor.getString(
                        cursor.getColumnIndex("name"));
                int flag = cursor.getInt(
                        cursor.getColumnIndex("flag"));
                appInfo.setName(name);
                appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                // Only a stored 1 counts as enabled; booleans put through ContentValues are stored
                // as 1 or 0, so true reads back as checked.
                appInfo.setChecked(flag == 1);
                appInfo.setImagePath(cursor.getString(cursor.getColumnIndex("imagepath")));
                applist.add(appInfo);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return applist;
    }

    public String getPackageStatus(String name,String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String packagestatus = "";
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + tableName + " WHERE name=?";
        String[] selectionArgs;

        // SQLite compares text case-sensitively here, so appslist names match only when they are
        // stored in upper case: "maps" finds a row named "MAPS" but not one named "Maps".
        if(tableName.equalsIgnoreCase("appslist"))
            selectionArgs = new String[]{name.toUpperCase()};
        else
            selectionArgs = new String[]{name};

        cursor = db.rawQuery(selectQuery, selectionArgs);
        if (cursor.moveToFirst()) {
            // If several rows match, the last one read decides the result; with no match the empty
            // string is returned.
            while (!cursor.isAfterLast()) {
                packagestatus = cursor.getString(
                        cursor.getColumnIndex("package"));
                // customcommands has no flag column, so this read is guarded; whatever is caught,
                // the result stays the package name.
                try {
                    int flag = cursor.getInt(
                            cursor.getColumnIndex("flag"));
                    // A row with flag 0 returns this fixed message in place of its package name.
                    if(flag==0)
                        packagestatus = "App Blocked By App Rap";
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return packagestatus;
    }

    public boolean insertApp(String name, String packageName, boolean flag,
                             String imagePath) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", name);
        contentValues.put("package", packageName);
        contentValues.put("flag", flag);
        contentValues.put("imagepath", imagePath);
        // The insert result is not checked: a package that is already present keeps its row as it
        // was, and true is still returned.
        sqLiteDatabase.insert("appslist", null, contentValues);
        sqLiteDatabase.close();

        return true;
    }

    public boolean insertCustomCommand(String name, String packageName) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", name);
        contentValues.put("package", packageName);

        // Insert returns -1 when the package already has a command.
        long id = sqLiteDatabase.insert("customcommands", null, contentValues);
        sqLiteDatabase.close();

        Log.e("DataEntered","To Database");

        // Example: a second command for the same package gets -1, and this returns false.
        return id != -1;
    }

    public void updateAppFlag(String packageName, boolean checked) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("flag",checked);
        // Rows are matched by package; an unknown package updates no row and raises nothing.
        db.update("appslist",contentValues,"package=?",new String[]{packageName});
        db.close();
    }

    public int countApps() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Counts every row in appslist, whether enabled or not.
        int entries = (int) DatabaseUtils.queryNumEntries(sqLiteDatabase, "appslist");
        return entries;
    }
}
