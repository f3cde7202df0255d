/*
 * Fetches the region list from the server and replaces the region table of the local database with
 * it, then reports true to the caller. Start sends the request through ActionClient; saving
 * happens in the success callback, which runs on the main thread. A server or network failure is
 * passed on unchanged and leaves the table as it was.
 */
package com.galrilix.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Prepares the local data the core views read: the region tree of the address picker, fetched from
 * the server into the table region(code, name, parentCode) of fruitstar.db.
 */
public class InitDBTask {

    /**
     * File name resolved through getDatabasePath, inside the app's database directory.
     */
    public static final String DB_NAME = "fruitstar.db";

    private final ActionClient client;
    private final ActionCallbackListener<Boolean> listener;

    public InitDBTask(ActionClient client, ActionCallbackListener<Boolean> listener) {
        this.client = client;
        this.listener = listener;
    }

    /**
     * Every call sends a new request with an empty body {} and rewrites the whole table.
     */
    public void Start() {
        client.post("/api/App/getRegions", new HashMap<String, Object>(), new TypeToken<List<Region>>() {
        }.getType(), new ActionCallbackListener<List<Region>>() {
            @Override
            public void onSuccess(List<Region> regions) {
                // Runs on the main thread because ActionClient posts callbacks through its
                // handler.
                save(client.getContext(), regions);
                listener.onSuccess(true);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                listener.onFailure(errorEvent, message);
            }
        });
    }

    private static void save(Context context, List<Region> regions) {
        File path = context.getDatabasePath(DB_NAME);
        // openOrCreateDatabase with a File does not create missing directories, so they are made
        // first.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        try {
            // Delete and inserts share one transaction: if any statement throws, endTransaction
            // without setTransactionSuccessful rolls back and the old rows stay.
            db.beginTransaction();
            db.execSQL("CREATE TABLE IF NOT EXISTS region(code TEXT PRIMARY KEY, name TEXT, parentCode TEXT)");
            // Emptying first drops regions missing from the new list; a null list leaves the table
            // empty but committed.
            db.execSQL("DELETE FROM region");
            if (regions != null) {
                for (Region region : regions) {
                    // OR REPLACE means a code repeated in the list keeps its last row instead of
                    // failing the transaction.
                    db.execSQL("INSERT OR REPLACE INTO region(code, name, parentCode) VALUES (?, ?, ?)",
                            new Object[]{region.code, region.name, region.parentCode});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Filled by Gson by field name from the server's objects {code, name, parentCode}.
     */
    private static class Region {
        String code;
        String name;
        String parentCode;
    }
}
