/*
 * Holds what fetching needs: a preferences helper and a Volley request queue, both made from the
 * given Context, plus the database handle passed in. The constants fix the same endpoints the main
 * screen uses, along with a retry limit and update intervals.
 */
package com.brataza.xiaosongr.bemindread;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brataza.xiaosongr.bemindread.content.BmDatabase;

import java.util.concurrent.TimeUnit;

public class DataFetcher {
    private static final String TAG = "DataFetcher";
    private static final String TODAY_URL = "https://www.daily-reader.example/api/view";
    private static final String SYNC_ALL_URL = "http://www.sync-host.example/readerapi/all";
    private static final String RANDOM_URL = "https://www.daily-reader.example/api/random";
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Five hours, that is 18,000,000 ms.
     */
    private static final long MIN_SERVER_UPDATE_MILLIS = TimeUnit.HOURS.toMillis(5);
    private static final long MIN_DRY_UPDATE_MILLIS = 0;

    private final SharedPrefsHelper sharedPrefsHelper;
    private final BmDatabase db;

    private final RequestQueue queue;

    public DataFetcher(Context context, BmDatabase db) {
        this.sharedPrefsHelper = new SharedPrefsHelper(context);
        this.queue = Volley.newRequestQueue(context);
        this.db = db;
    }
}
