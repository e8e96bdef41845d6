/*
 * Builds a DataFetcher on the Robolectric application and a Room database, then checks through
 * reflection that it keeps that database and has created its prefs helper and request queue.
 */
package com.brataza.xiaosongr.bemindread;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.brataza.xiaosongr.bemindread.content.BmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DataFetcherTest {
    /**
     * Reads a private field by name; renaming db, sharedPrefsHelper or queue makes
     * getDeclaredField throw and the test fail.
     */
    private static Object field(DataFetcher fetcher, String name) throws Exception {
        Field field = DataFetcher.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(fetcher);
    }

    @Test
    public void createdForTheAppsContextAndDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BmDatabase db = Room.databaseBuilder(context, BmDatabase.class, "brataza-db").build();
        DataFetcher fetcher = new DataFetcher(context, db);

        assertSame(db, field(fetcher, "db"));
        assertNotNull(field(fetcher, "sharedPrefsHelper"));
        assertNotNull(field(fetcher, "queue"));
        // Room opens lazily, so this query forces creation and proves the ArticleEntity table has
        // the four columns.
        db.getOpenHelper().getWritableDatabase().query("SELECT id, title, author, body FROM ArticleEntity").close();
    }
}
