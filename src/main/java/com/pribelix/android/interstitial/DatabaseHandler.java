/*
 * Keeps downloaded interstitials in a SQLite table on the device, one row per interstitial, keyed
 * by its notification id. Rows are written whole with replace-on-conflict. Afterwards, single
 * columns such as read state and remaining shows are changed by id. Every read goes through one
 * query helper that builds Interstitial objects ordered by id, so the id list, the lookups and the
 * JSON dump all see rows in the same order. Expiry is compared against the current time in
 * milliseconds, both when a row is picked for display and when expired rows are deleted.
 */
package com.pribelix.android.interstitial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interstitials stored on the device.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String TABLE = "interstitials";
    /**
     * The order of these columns must match the cursor indexes read in query: 0 is id and 6 is
     * expiry.
     */
    private static final String[] COLUMNS = {"id", "placement", "content_html", "phash", "max_shows", "read_status", "expiry"};

    public DatabaseHandler(Context context) {
        // Raising the version number from 1 makes SQLiteOpenHelper call onUpgrade on the next
        // open.
        super(context, "ol_interstitials.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, placement TEXT, content_html TEXT,"
                + " phash TEXT, max_shows INTEGER, read_status INTEGER, expiry INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade drops the table instead of migrating it, so every stored interstitial is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void addInterstitialToLocalDB(Interstitial n) {
        ContentValues values = new ContentValues();
        values.put("id", n.getNotifId());
        values.put("placement", n.getPlacement());
        values.put("content_html", n.getContentHtml());
        values.put("phash", n.getPhash());
        values.put("max_shows", n.getMax_Shows());
        values.put("read_status", n.isReadStatus());
        values.put("expiry", n.getExpiry());
        // Adding an id that is already stored replaces the whole row. A re-downloaded interstitial
        // therefore takes the new read_status and max_shows values.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<Interstitial> query(String selection, String... args) {
        List<Interstitial> list = new ArrayList<>();
        // Rows come back in ascending id order, so "first" in the lookups below means the lowest
        // id.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "id");
        while (c.moveToNext()) {
            list.add(new Interstitial(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5), c.getLong(6)));
        }
        c.close();
        return list;
    }

    public List<Interstitial> getAllInterstitialsFromLocalDB() {
        return query(null);
    }

    public ArrayList<Integer> getAllNotifIdsFromLocalDB() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Interstitial n : getAllInterstitialsFromLocalDB()) {
            ids.add(n.getNotifId());
        }
        return ids;
    }

    public Interstitial getInterstitialUsingNotifIdFromLocalDB(int id) {
        List<Interstitial> list = query("id = ?", String.valueOf(id));
        // id is the primary key, so the list holds at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first unexpired interstitial of the placement, or null. */
    public Interstitial getInterstitialToDisplay(String placement) {
        // The expiry must be strictly later than now: with expiry 1000 and a current time of 1000
        // the row is not returned. Neither read_status nor max_shows is checked here.
        List<Interstitial> list = query("placement = ? AND expiry > ?", placement, String.valueOf(System.currentTimeMillis()));
        return list.isEmpty() ? null : list.get(0);
    }

    private void update(Interstitial n, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(n.getNotifId())});
    }

    public void setInterstitialAsReadInLocalDB(Interstitial n) {
        update(n, "read_status", 1);
    }

    public void setInterstitialAsUnreadInLocalDB(Interstitial n) {
        update(n, "read_status", 0);
    }

    /** Stores one show fewer than the interstitial has. */
    public void setMaxShowsForInterstitialInLocalDB(Interstitial n) {
        // This writes n's own count minus one, not the stored value minus one. If n holds 3, the
        // row gets 2, and calling again with the same n still writes 2.
        update(n, "max_shows", n.getMax_Shows() - 1);
    }

    public void deleteInterstitialFromLocalDB(Interstitial n) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(n.getNotifId())});
    }

    public void deleteAllExpiredInterstitialsFromLocalDB() {
        // This deletes exactly the rows that getInterstitialToDisplay would skip for being expired
        // (expiry <= now).
        getWritableDatabase().delete(TABLE, "expiry <= ?", new String[]{String.valueOf(System.currentTimeMillis())});
    }

    /** All rows, as {"interstitials": [{column: value, ...}, ...]} in id order. */
    public JSONObject getAllInterstitialsForHashFromLocalDB() {
        JSONArray rows = new JSONArray();
        try {
            for (Interstitial n : getAllInterstitialsFromLocalDB()) {
                // The keys are the table's column names, not the server's names (contentHtml,
                // pHash, maxShows).
                rows.put(new JSONObject()
                        .put("id", n.getNotifId())
                        .put("placement", n.getPlacement())
                        .put("content_html", n.getContentHtml())
                        .put("phash", n.getPhash())
                        .put("max_shows", n.getMax_Shows())
                        .put("read_status", n.isReadStatus())
                        .put("expiry", n.getExpiry()));
            }
            return new JSONObject().put("interstitials", rows);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
