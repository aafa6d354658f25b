/*
 * Keeps the user's shop items in one SQLite table, userData, where hilts, sabers, backgrounds,
 * background sounds and custom sounds are told apart by the objType column (1 to 5). Each add
 * method maps one item object onto the shared columns and inserts a row. Each list getter selects
 * every row of one type and rebuilds item objects from it, and each single getter looks up one row
 * of a type by name, falling back to an empty item. Columns a type does not need are filled with
 * empty strings or 0, and some columns are reused with a different meaning for different types, so
 * each reader must match its writer column for column.
 */
package io.cyneria.apps.lightsaber.Handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopHiltItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberItems;

import java.util.ArrayList;
import java.util.List;

/**
 * As a SQLiteOpenHelper, it opens the database file named by DATABASE_NAME on the first
 * getWritableDatabase or getReadableDatabase call, running onCreate when the file is new and
 * onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
public class HandlerSQLite extends SQLiteOpenHelper {
    // All Static variables
    private static final String TAG = HandlerSQLite.class.getSimpleName();
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "lightSaber_tableInfo";

    // Object Types
    private static final int HILT_DB        = 1;
    /**
     * These are the values written to objType. Types 4 (background sound) and 5 (custom sound) are
     * written as bare literals inside their own methods rather than as constants here, so a new
     * type must avoid every value from 1 to 5.
     */
    private static final int SABER_DB       = 2;
    private static final int BACKGROUND_DB  = 3;

    // User table name
    private static final String TABLE_USER = "userData";
    // User table column names
    private static final String KEY_ID = "id";
    /**
     * Every query and update filters on this column except deleteRowByName, which matches on name
     * alone.
     */
    private static final String KEY_TYPE = "objType";
    private static final String KEY_NAME = "name";
    private static final String KEY_URL = "objUrl";
    /**
     * For sabers, this column and previewUrl hold the item's shadow and preview urls. addHilt
     * stores the hilt's two sound values in them instead, and the other types store empty strings.
     */
    private static final String KEY_URL_SHADOW = "shadowUrl";
    private static final String KEY_URL_PREVIEW = "previewUrl";
    private static final String KEY_HASH = "hashName";
    private static final String KEY_OBJ_PRICE = "objPrice";
    /**
     * Only hilts fill this column; every other type stores an empty string.
     */
    private static final String KEY_OBJ_PADDING = "objPadding";
    /**
     * Holds the hilt type for hilts and the saber's isWide value for sabers. Background and sound
     * rows store 0.
     */
    private static final String KEY_HILT_TYPE = "hiltType";

    public HandlerSQLite(Context context) {
        // A null cursor factory makes rawQuery return the platform's default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it on insert. No other column is UNIQUE, so
        // the same name can be inserted more than once, and the name lookups then read only the
        // first row the cursor returns.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TYPE + " INTEGER,"
            + KEY_NAME + " TEXT," + KEY_URL + " TEXT,"
            + KEY_OBJ_PRICE + " INTEGER,"
            + KEY_OBJ_PADDING + " TEXT,"
            + KEY_URL_SHADOW + " TEXT,"
            + KEY_URL_PREVIEW + " TEXT,"
            + KEY_HILT_TYPE + " INTEGER,"
            + KEY_HASH + " TEXT)";
        db.execSQL(CREATE_USER_TABLE);

        Log.d(TAG, "Database tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every stored item rather than migrating them, then rebuilds an empty table.
        // Raising DATABASE_VERSION therefore clears all of the user's items.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Storing background into sqlite
     * */
    public void addBackground(ShopBackgroundItems item) {
        // The first getWritableDatabase call on a new install creates the file and runs onCreate,
        // so the table exists before the insert.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, BACKGROUND_DB);
        values.put(KEY_NAME, item.name);
        values.put(KEY_URL, item.url);
        values.put(KEY_HASH, item.hash);
        values.put(KEY_OBJ_PRICE, item.price);
        // Backgrounds have no shadow, preview, padding or hilt type. Empty strings and 0 keep
        // these columns non-null, so readers get "" or 0 instead of null.
        values.put(KEY_URL_SHADOW, "");
        values.put(KEY_URL_PREVIEW, "");
        values.put(KEY_OBJ_PADDING, "");
        values.put(KEY_HILT_TYPE, 0);

        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection

        // id is the new row's id, or -1 if the insert failed, because SQLiteDatabase.insert
        // reports failure that way rather than throwing.
        Log.d(TAG, "New background inserted into SQLite: "
                + "[ID:" + id + "]"
                + "[NAME:" + item.name + "]"
                + item.url);
    }

    /**
     * Getting backgrounds data from database
     * */
    public List<ShopBackgroundItems> getBackgrounds() {
        List<ShopBackgroundItems> itemList = new ArrayList<ShopBackgroundItems>();

        // The quoted '3' still matches the INTEGER objType column, because SQLite converts the
        // text literal using the column's integer affinity.
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '"+BACKGROUND_DB+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, so no stored backgrounds gives an empty
        // list rather than an error. Otherwise the do-while visits each row exactly once.
        if (cursor.moveToFirst()) {
            do {
                // Column positions are looked up by name, so the order of columns in CREATE TABLE
                // does not affect these readers. The constructor arguments here are name, url,
                // hash, then price.
                ShopBackgroundItems temp = new ShopBackgroundItems(
                        cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                        cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE))
                );
                // Adding item to list
                itemList.add(temp);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * Getting background data from database
     * */
    public ShopBackgroundItems getBackground(String name) {
        // name is bound through ?, so its characters are matched as a value and not parsed as SQL.
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '"+BACKGROUND_DB+"' AND name = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null name into the text "null", so a null argument searches for a
        // row with that literal name.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        // Returned unchanged when no row matches, so callers get an item from the no-argument
        // constructor instead of null.
        ShopBackgroundItems obj = new ShopBackgroundItems();
        cursor.moveToFirst();

        // When several background rows share the name, only the first row the cursor returns is
        // read.
        if (cursor.getCount()>0) {
            obj = new ShopBackgroundItems(
                    cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL)),
                    cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                    cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE))
            );
        }

        cursor.close();
        db.close();

        return obj;
    }

    /**
     * Storing saber into sqlite
     * */
    public void addSaber(ShopSaberItems item) {
        // The saber row uses both url extension columns. Unlike the background rows, which are
        // blanked, only padding stays empty here.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, SABER_DB);
        values.put(KEY_NAME, item.name);
        values.put(KEY_URL, item.url);
        values.put(KEY_URL_SHADOW, item.urlShadow);
        values.put(KEY_URL_PREVIEW, item.urlPreview);
        values.put(KEY_HASH, item.hash);
        values.put(KEY_OBJ_PRICE, item.price);
        // isWide goes into the hiltType column. getSabers and getSaber read it back with getInt
        // and pass it as the sixth constructor argument.
        values.put(KEY_HILT_TYPE, item.isWide);
        values.put(KEY_OBJ_PADDING, "");

        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New saber inserted into SQLite: "
                + "[ID:" + id + "]"
                + "[NAME:" + item.name + "]"
                + item.url);
    }

    /**
     * Getting saber data from database
     * */
    public List<ShopSaberItems> getSabers() {
        List<ShopSaberItems> itemList = new ArrayList<ShopSaberItems>();

        // Only objType 2 rows are read, so hilt rows never appear here even though they fill the
        // same columns.
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '"+SABER_DB+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // The argument order must match what addSaber wrote: name, url, shadow url,
                // preview url, hash, the hiltType column (isWide), then price last. Hilts place
                // price before the hilt type instead.
                ShopSaberItems temp = new ShopSaberItems(
                        cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL_SHADOW)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL_PREVIEW)),
                        cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                        cursor.getInt(cursor.getColumnIndex(KEY_HILT_TYPE)),
                        cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE))
                );
                // Adding item to list
                itemList.add(temp);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * Getting saber data from database
     * */
    public ShopSaberItems getSaber(String name) {
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '"+SABER_DB+"' AND name = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        // Returned as is when no saber has this name, so the caller gets an empty ShopSaberItems
        // rather than null.
        ShopSaberItems obj = new ShopSaberItems();
        cursor.moveToFirst();

        if (cursor.getCount()>0) {
            obj = new ShopSaberItems(
                    cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL_SHADOW)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL_PREVIEW)),
                    cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                    cursor.getInt(cursor.getColumnIndex(KEY_HILT_TYPE)),
                    cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE))
            );
        }

        cursor.close();
        db.close();

        return obj;
    }

    /**
     * Storing hilts into sqlite
     * */
    public void addHilt(ShopHiltItems item) {
        // Unlike the other types, a hilt row fills every column, including padding and the two url
        // extension columns.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, HILT_DB);
        values.put(KEY_NAME, item.name);
        values.put(KEY_URL, item.url);
        values.put(KEY_HASH, item.hash);
        values.put(KEY_OBJ_PADDING, item.padding);
        values.put(KEY_HILT_TYPE, item.typeHilt);
        values.put(KEY_OBJ_PRICE, item.price);
        // The hilt's two sound values reuse the shadowUrl and previewUrl columns. getHilts and
        // getHilt read them back from those columns as the last two constructor arguments.
        values.put(KEY_URL_SHADOW, item.sound_hilt);
        values.put(KEY_URL_PREVIEW, item.sound_preview);

        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New hilt inserted into SQLite: "
                + "[ID:" + id + "]"
                + "[NAME:" + item.name + "]"
                + item.url);
    }

    /**
     * Getting hilts data from database
     * */
    public List<ShopHiltItems> getHilts() {
        List<ShopHiltItems> itemList = new ArrayList<ShopHiltItems>();

        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '"+HILT_DB+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // The order is name, url, padding, hash, price, hilt type, then the two sound
                // values from the shadow and preview columns. Price here comes before the type,
                // the reverse of the saber constructor.
                ShopHiltItems temp = new ShopHiltItems(
                        cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_OBJ_PADDING)),
                        cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                        cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE)),
                        cursor.getInt(cursor.getColumnIndex(KEY_HILT_TYPE)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL_SHADOW)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL_PREVIEW))
                );
                // Adding item to list
                itemList.add(temp);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * Getting hilt data from database
     * */
    public ShopHiltItems getHilt(String name) {
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '"+HILT_DB+"' AND name = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        // Stays the empty item when no hilt has this name, so callers must check its contents
        // rather than test for null.
        ShopHiltItems obj = new ShopHiltItems();
        cursor.moveToFirst();

        if (cursor.getCount()>0) {
            obj = new ShopHiltItems(
                    cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL)),
                    cursor.getString(cursor.getColumnIndex(KEY_OBJ_PADDING)),
                    cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                    cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE)),
                    cursor.getInt(cursor.getColumnIndex(KEY_HILT_TYPE)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL_SHADOW)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL_PREVIEW))
            );
        }

        cursor.close();
        db.close();

        return obj;
    }

    /**
     * Storing background sound into sqlite
     * */
    public void addBackgroundSound(ShopBackgroundItems item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Background sounds use the same ShopBackgroundItems class as backgrounds and differ only
        // by objType 4, so getBackgrounds never returns them and getBackgroundSounds never returns
        // backgrounds.
        values.put(KEY_TYPE, 4);
        values.put(KEY_NAME, item.name);
        values.put(KEY_URL, item.url);
        values.put(KEY_HASH, item.hash);
        values.put(KEY_OBJ_PRICE, item.price);
        values.put(KEY_URL_SHADOW, "");
        values.put(KEY_URL_PREVIEW, "");
        values.put(KEY_OBJ_PADDING, "");
        values.put(KEY_HILT_TYPE, 0);

        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New background sound inserted into SQLite: "
                + "[ID:" + id + "]"
                + "[NAME:" + item.name + "]"
                + item.url);
    }

    /**
     * Getting background sound data from database
     * */
    public List<ShopBackgroundItems> getBackgroundSounds() {
        List<ShopBackgroundItems> itemList = new ArrayList<ShopBackgroundItems>();

        // The literal '4' must stay equal to the type that addBackgroundSound writes, or stored
        // sounds would not be found.
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '4'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ShopBackgroundItems temp = new ShopBackgroundItems(
                        cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                        cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE))
                );
                // Adding item to list
                itemList.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    /**
     * Getting background sound data from database
     * */
    public ShopBackgroundItems getBackgroundSound(String name) {
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '4' AND name = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // A null name is looked up as the text "null", as in the other name lookups.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        ShopBackgroundItems obj = new ShopBackgroundItems();
        cursor.moveToFirst();

        if (cursor.getCount()>0) {
            obj = new ShopBackgroundItems(
                    cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL)),
                    cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                    cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE))
            );
        }
        cursor.close();
        db.close();

        return obj;
    }

    /**
     * Storing custom sound into sqlite
     * */
    public void addCustomSound(ShopBackgroundItems item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Custom sounds are type 5. They share the background column layout but are read only by
        // the type 5 queries below.
        values.put(KEY_TYPE, 5);
        values.put(KEY_NAME, item.name);
        values.put(KEY_URL, item.url);
        // This price is later overwritten by updateCustomSound, which stores its status argument
        // in the same column.
        values.put(KEY_OBJ_PRICE, item.price);
        // Custom sounds store an empty hash, so the items that getCustomSounds and getCustomSound
        // return carry "" as their hash.
        values.put(KEY_HASH, "");
        values.put(KEY_URL_SHADOW, "");
        values.put(KEY_URL_PREVIEW, "");
        values.put(KEY_OBJ_PADDING, "");
        values.put(KEY_HILT_TYPE, 0);

        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New custom sound sound inserted into SQLite: "
                + "[ID:" + id + "]"
                + "[NAME:" + item.name + "]"
                + item.url);
    }

    /**
     * Getting custom sound data from database
     * */
    public List<ShopBackgroundItems> getCustomSounds() {
        List<ShopBackgroundItems> itemList = new ArrayList<ShopBackgroundItems>();

        // The literal '5' must match the type written by addCustomSound and filtered by
        // updateCustomSound.
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '5'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ShopBackgroundItems temp = new ShopBackgroundItems(
                        cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_URL)),
                        cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                        cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE))
                );
                // Adding item to list
                itemList.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    /**
     * Getting custom sound data from database
     * */
    public ShopBackgroundItems getCustomSound(String name) {
        String selectQuery = "SELECT  * FROM " + TABLE_USER+" WHERE objType = '5' AND name = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        // Returned when nothing matches, so callers get an empty item rather than null.
        ShopBackgroundItems obj = new ShopBackgroundItems();
        cursor.moveToFirst();

        if (cursor.getCount()>0) {
            obj = new ShopBackgroundItems(
                    cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_URL)),
                    cursor.getString(cursor.getColumnIndex(KEY_HASH)),
                    cursor.getInt(cursor.getColumnIndex(KEY_OBJ_PRICE))
            );
        }
        cursor.close();
        db.close();

        return obj;
    }

    /**
     * Update custom sound price
     * */
    public boolean updateCustomSound(String name, int status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        // status is written into objPrice, so getCustomSound and getCustomSounds later return it
        // as the item's price.
        args.put(KEY_OBJ_PRICE, status);

        // Only custom sounds (type 5); db.update returns the number of rows it changed.
        return db.update(TABLE_USER, args, KEY_TYPE + " = 5 AND " + KEY_NAME + "=?", new String[]{String.valueOf(name)}) > 0;
    }

    /**
     * Deleting a row
     * */
    public void deleteRowByName(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The filter has no objType condition, so every row with this name is removed whatever its
        // type. A hilt and a saber sharing a name would both be deleted.
        db.delete(TABLE_USER, "name = ?", new String[]{String.valueOf(name)});
        db.close();

        Log.d(TAG, "Deleted row data from SQLite: [NAME:" + name + "]");
    }
}
