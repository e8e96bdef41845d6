/*
 * Drives MainActivity through Robolectric against the local HTTPS article server. Each case
 * presets SharedPreferences: a fresh or stale cache, failed loads, shuffle throttling, list
 * parsing and the menu intents. The server is static and shared across tests, so tests that stop
 * it restart it in finally. Waits poll the main looper through awaitMain.
 */
package com.brataza.xiaosongr.bemindread;

import static com.brataza.xiaosongr.bemindread.AppStart.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.ReaderServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Its title Cached lets awaitTitle tell a fetched article from the cached one, and the share
     * test expects its title, author and URL.
     */
    private static final String CACHED =
            "{\"key\":\"9\",\"title\":\"Cached\",\"author\":\"Ann\",\"body\":\"<p>Kept</p>\",\"url\":\"https://u/9\"}";

    private SharedPrefsHelper prefs;

    @Before
    public void setUp() throws Exception {
        ReaderServer.start();
        prefs = new SharedPrefsHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores CACHED as saved ageMs ago: 0 keeps it fresh, while 4 h and 6 h fall on either side of
     * the five-hour limit.
     */
    private void cache(long ageMs) {
        prefs.setString(SharedPrefsKeys.KEY_ARTICLE_JSON, CACHED);
        prefs.setLong(SharedPrefsKeys.KEY_ARTICLE_UPDATE_MS, System.currentTimeMillis() - ageMs);
    }

    /**
     * Trims because an HTML body renders with trailing line breaks; <p>Kept</p> must read as Kept.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /**
     * Waits for a non-empty title other than Cached, that is, one that came from the server rather
     * than the cache.
     */
    private static void awaitTitle(MainActivity activity) throws InterruptedException {
        awaitMain(() -> !text(activity, R.id.title).isEmpty() && !text(activity, R.id.title).equals("Cached"));
    }

    @Test
    public void resumeShowsTodaysArticleAndCachesIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTitle(activity);

        // The fetched article was written to the cache, so reading it back gives the expected
        // values; the body uses contains because the view shows the HTML as rendered text.
        Article cached = new Article(prefs.getString(SharedPrefsKeys.KEY_ARTICLE_JSON));
        assertEquals(cached.getTitle(), text(activity, R.id.title));
        assertEquals(cached.getAuthor(), text(activity, R.id.author));
        assertTrue(cached.getBody().contains(text(activity, R.id.body)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
        assertTrue(System.currentTimeMillis() - prefs.getLong(SharedPrefsKeys.KEY_ARTICLE_UPDATE_MS) < 60_000);
    }

    @Test
    public void cacheIsUsedForFiveHoursThenRefetched() throws Exception {
        // Four hours old is within the limit, so the cached article is already shown right after
        // setup, with no wait.
        cache(TimeUnit.HOURS.toMillis(4));
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Cached", text(fresh, R.id.title));
        assertEquals("Kept", text(fresh, R.id.body));

        // Six hours old is past the limit: a new load replaces the cached JSON, while the earlier
        // activity keeps its title.
        cache(TimeUnit.HOURS.toMillis(6));
        MainActivity stale = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTitle(stale);
        assertNotEquals(CACHED, prefs.getString(SharedPrefsKeys.KEY_ARTICLE_JSON));
        assertEquals("Cached", text(fresh, R.id.title));

        // A title alone is enough; a missing body shows as empty text.
        prefs.setString(SharedPrefsKeys.KEY_ARTICLE_JSON, "{\"title\":\"Bare\"}");
        prefs.setLong(SharedPrefsKeys.KEY_ARTICLE_UPDATE_MS, System.currentTimeMillis());
        MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Bare", text(bare, R.id.title));
        assertEquals("", text(bare, R.id.body));
    }

    @Test
    public void failedLoadShowsErrorAndRefreshRetries() throws Exception {
        // With the server down and no cache the load fails, which must show the error layout and
        // the loading_error toast.
        ReaderServer.stop();
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            awaitMain(() -> activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
            assertEquals(activity.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarting in finally keeps a failed assertion from leaving the shared server down
            // for later tests.
            ReaderServer.start();
        }

        // Refresh must retry the load; once a server title shows, the error layout is hidden
        // again.
        activity.findViewById(R.id.refresh).performClick();
        awaitTitle(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void failureWithArticleShownOnlyToasts() throws Exception {
        // A fresh cache puts an article on screen first; a later failure must then only toast,
        // keeping the article and the shuffle button.
        cache(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReaderServer.stop();
        try {
            activity.findViewById(R.id.shuffle_layout).performClick();
            // Waits on the toast itself, since a failed shuffle changes no view.
            awaitMain(() -> ShadowToast.getLatestToast() != null);
        } finally {
            ReaderServer.start();
        }
        assertEquals(activity.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shuffle_layout).getVisibility());
        assertEquals("Cached", text(activity, R.id.title));
    }

    @Test
    public void shuffleShowsRandomArticleWithoutCachingIt() throws Exception {
        cache(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.shuffle_layout).performClick();
        awaitTitle(activity);
        // A shuffled article is shown but not written, so the cached JSON stays exactly CACHED.
        assertEquals(CACHED, prefs.getString(SharedPrefsKeys.KEY_ARTICLE_JSON));
    }

    @Test
    public void shuffleIsThrottledAfterTenCallsWithinThirtySeconds() throws Exception {
        cache(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View shuffle = activity.findViewById(R.id.shuffle_layout);
        // Ten quick taps are all accepted with no toast; the eleventh within 30 s gets the
        // random_call_warning toast.
        for (int i = 0; i < 10; i++) {
            shuffle.performClick();
        }
        assertEquals(null, ShadowToast.getLatestToast());
        shuffle.performClick();
        assertEquals(activity.getString(R.string.random_call_warning), ShadowToast.getTextOfLatestToast());

        // Refused taps keep the last accepted time; 30 s after it a tap is accepted again.
        long lastAccepted = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(31);
        // Backdating the last accepted call by 31 s makes the window pass; the next tap resets the
        // count to 1 and stores a new time.
        prefs.setLong(SharedPrefsKeys.KEY_RANDOM_LAST_CALL_MS, lastAccepted);
        shuffle.performClick();
        assertEquals(1, prefs.getInt(SharedPrefsKeys.KEY_RANDOM_CALLS_TOTAL));
        assertNotEquals(lastAccepted, prefs.getLong(SharedPrefsKeys.KEY_RANDOM_LAST_CALL_MS));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void articleListKeepsOnlyObjectEntriesWithATitle() throws Exception {
        // parseArticleList is private and static, hence reflection and a null receiver.
        Method parse = MainActivity.class.getDeclaredMethod("parseArticleList", JSONObject.class);
        parse.setAccessible(true);
        // Of five entries only T and U remain: one has no title, 7 is not an object and one has an
        // empty title; the order is kept.
        List<Article> articles = (List<Article>) parse.invoke(null, new JSONObject(
                "{\"articles\":[{\"author\":\"A\"},7,{\"title\":\"\"},{\"title\":\"T\"},{\"title\":\"U\"}]}"));
        assertEquals(2, articles.size());
        assertEquals("T", articles.get(0).getTitle());
        // An articles value that is not an array, or no articles key at all, gives an empty list
        // rather than an exception.
        assertTrue(((List<?>) parse.invoke(null, new JSONObject("{\"articles\":{}}"))).isEmpty());
        assertTrue(((List<?>) parse.invoke(null, new JSONObject("{}"))).isEmpty());
    }

    /**
     * Fills a RoboMenu with the real options menu, selects the item and returns the intent the
     * activity started, or null if there is none.
     */
    private static Intent choose(MainActivity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void websiteAndRatingOpenTheirPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent website = choose(activity, R.id.menu_website);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://www.daily-reader.example", website.getDataString());
        Intent rating = choose(activity, R.id.menu_rating);
        assertEquals(Intent.ACTION_VIEW, rating.getAction());
        assertEquals("market://details?id=com.brataza.xiaosongr.bemindread", rating.getDataString());
    }

    @Test
    public void shareSendsTheArticleOrTheWebsite() {
        // With nothing loaded, share falls back to the website text; with the cached article it
        // sends title, author and URL inside a chooser.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent website = choose(empty, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, website.getAction());
        assertEquals("https://www.daily-reader.example", website.getStringExtra(Intent.EXTRA_TEXT));

        cache(0);
        MainActivity loaded = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent chooser = choose(loaded, R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent article = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", article.getType());
        assertEquals("Cached\nAnn\nhttps://u/9", article.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savesOpensSavesActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent saves = choose(activity, R.id.menu_saves);
        assertEquals(SavesActivity.class.getName(), saves.getComponent().getClassName());

        // Starts SavesActivity from the very intent the menu produced, proving that intent is
        // enough to open the screen.
        SavesActivity screen = Robolectric.buildActivity(SavesActivity.class, saves).setup().get();
        assertTrue(screen.findViewById(R.id.saves_layout) != null);
    }
}
