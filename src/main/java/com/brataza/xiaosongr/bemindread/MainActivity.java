/*
 * Shows one article at a time: today's article on resume, or a random one when the shuffle area is
 * tapped. onResume first tries the article cached in shared preferences and falls back to a Volley
 * GET. Each network result goes through parseArticleList; the first entry is rendered by
 * onLoadSuccess, while errors or empty lists reach onLoadFailure. Whether the full-screen spinner
 * is visible tells these methods if the first load is still pending. Requests are tagged and
 * cancelled in onStop.
 */
package com.brataza.xiaosongr.bemindread;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.brataza.xiaosongr.bemindread.util.IntentsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private static final String DB_NAME = "brataza-db";
    private static final String TODAY_URL = "https://www.daily-reader.example/api/view";
    private static final String SYNC_ALL_URL = "http://www.sync-host.example/readerapi/all";
    private static final String RANDOM_URL = "https://www.daily-reader.example/api/random";
    /**
     * A tap is refused once it would be the 11th counted tap inside the window.
     */
    private static final int SHUFFLE_FREEZING_THRESHOLD = 10;
    /**
     * A cached article older than five hours is fetched again.
     */
    private static final long MIN_SERVER_UPDATE_MS = TimeUnit.HOURS.toMillis(5);
    /**
     * Taps more than 30 seconds after the last accepted one restart the count at 1.
     */
    private static final long SHUFFLE_RESET_MS = TimeUnit.SECONDS.toMillis(30);

    private ProgressBar initProgressBar;
    private ScrollView scrollView;
    LinearLayout errorlayout;
    private ImageView refreshView;

    private TextView titleView;
    private TextView authorView;
    private TextView bodyView;
    private LinearLayout shuffleLayout;
    private ProgressBar progressBar;

    private RequestQueue queue;

    /**
     * Null until the first successful load; sharing then falls back to the website.
     */
    @Nullable
    private Article currentArticle;
    private SharedPrefsHelper sharedPrefsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 1- Initialize control elements
        initProgressBar = findViewById(R.id.init_progress);
        scrollView = findViewById(R.id.scroll_view);
        // The screen starts with the full-screen spinner and hidden content; that visible spinner
        // later marks the first load as pending.
        initProgressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);


        errorlayout = findViewById(R.id.error_layout);
        refreshView = findViewById(R.id.refresh);

        titleView = findViewById(R.id.title);
        authorView = findViewById(R.id.author);
        bodyView = findViewById(R.id.body);
        shuffleLayout = findViewById(R.id.shuffle_layout);
        progressBar = findViewById(R.id.progress);

        sharedPrefsHelper = new SharedPrefsHelper(this);
        queue = Volley.newRequestQueue(this);

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the init spinner again puts onLoadSuccess and onLoadFailure back on
                // their first-load branches.
                errorlayout.setVisibility(View.GONE);
                initProgressBar.setVisibility(View.VISIBLE);
                loadArticleFromNetwork(TODAY_URL);
            }
        });

        shuffleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffle();
            }
        });
    }

    /**
     * Runs on each return to the screen, so the article is reloaded each time; the five-hour cache
     * keeps most of these off the network.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 1- Make sure random button is frozen until today's article is shown
        showProgressBar();

        // 2- Load from cache or download from server if not there any
        loadAndRenderArticle();
    }

    /**
     * Rate-limits shuffles with a count and a timestamp in preferences. A tap within 30 seconds of
     * the last accepted tap adds one to the count; a later tap, or the first ever (the stored time
     * defaults to -1), restarts it at 1. Ten quick taps load random articles and the 11th shows a
     * warning. The count is saved even for refused taps but the timestamp is not, so refusals
     * continue until 30 seconds pass after the last accepted tap.
     */
    private void shuffle() {
        long now = System.currentTimeMillis();
        long lastTs = sharedPrefsHelper.getLong(SharedPrefsKeys.KEY_RANDOM_LAST_CALL_MS);
        int calledTimes = (now - lastTs <= SHUFFLE_RESET_MS)
                ? 1 + sharedPrefsHelper.getInt(SharedPrefsKeys.KEY_RANDOM_CALLS_TOTAL)
                : 1;

        sharedPrefsHelper.setInt(SharedPrefsKeys.KEY_RANDOM_CALLS_TOTAL, calledTimes);
        if (calledTimes > SHUFFLE_FREEZING_THRESHOLD) {
            IntentsUtil.makeToast(this, R.string.random_call_warning, Toast.LENGTH_SHORT);
            return;
        }

        // Only accepted taps move the window start.
        sharedPrefsHelper.setLong(SharedPrefsKeys.KEY_RANDOM_LAST_CALL_MS, now);

        showProgressBar();
        loadArticleFromNetwork(RANDOM_URL);
    }

    /**
     * A fresh cached article is shown without any request; otherwise today's article is
     * downloaded.
     */
    private void loadAndRenderArticle() {
        Article cachedArticle = loadArticleFromDevice();
        if (cachedArticle != null) {
            onLoadSuccess(cachedArticle);
            return;
        }

        loadArticleFromNetwork(TODAY_URL);
    }

    /**
     * Sends a GET for the url and shows only the first usable article; a response with no usable
     * article is treated like a network error.
     */
    private void loadArticleFromNetwork(final String url) {
        JsonObjectRequest articleRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Article> articles = parseArticleList(response);
                        if (articles.isEmpty()) {
                            onLoadFailure();
                            return;
                        }

                        Article article = articles.get(0);
                        onLoadSuccess(article);

                        // Only update cache when it's today's article
                        if (TODAY_URL.equals(url)) {
                            // Saving the time and JSON together lets loadArticleFromDevice serve
                            // this article for five hours; random articles are not saved, so they
                            // neither replace it nor restart that clock.
                            sharedPrefsHelper.setLong(
                                    SharedPrefsKeys.KEY_ARTICLE_UPDATE_MS,
                                    System.currentTimeMillis());
                            sharedPrefsHelper.setString(
                                    SharedPrefsKeys.KEY_ARTICLE_JSON,
                                    article.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "loadAndRenderArticle failed", error);
                        onLoadFailure();
                    }
                });

        // The class tag lets onStop cancel all of this screen's requests at once.
        articleRequest.setTag(MainActivity.class);
        queue.add(articleRequest);
    }

    /**
     * Expects an object with an "articles" array. A missing key, a non-array value or a non-object
     * entry is skipped instead of thrown, and entries with an empty title are dropped while order
     * is kept; for example, [{"title":"A"}, {"title":""}, 5] yields only A.
     */
    private static List<Article> parseArticleList(JSONObject response) {
        List<Article> articles = new ArrayList<>();
        if (!response.has("articles")) {
            return articles;
        }

        JSONArray jsonArr = null;
        try {
            jsonArr = response.getJSONArray("articles");
        } catch (JSONException ignore) { }
        if (jsonArr == null) {
            return articles;
        }

        for (int i = 0; i < jsonArr.length(); ++i) {
            JSONObject jsonObj = null;
            try {
                jsonObj = jsonArr.getJSONObject(i);
            } catch (JSONException ignore) { }
            if (jsonObj == null) {
                continue;
            }

            Article article = new Article(jsonObj);
            if (!TextUtils.isEmpty(article.getTitle())) {
                articles.add(article);
            }
        }
        return articles;
    }
    /**
     * Returns null when the cache is stale, missing or unparseable. With no saved time the stored
     * value is -1, so the gap exceeds five hours and the network is used; an article saved four
     * hours earlier is returned, one saved six hours earlier is not.
     */
    @Nullable
    private Article loadArticleFromDevice() {
        // 1- Check out that we should request server for new content first
        long now = System.currentTimeMillis();
        long lastTs = sharedPrefsHelper.getLong(SharedPrefsKeys.KEY_ARTICLE_UPDATE_MS);
        if (now - lastTs > MIN_SERVER_UPDATE_MS) {
            return null;
        }

        // 2- Try to fetch and decode new article, null will be returned if no content is present or decoding failed
        String json = sharedPrefsHelper.getString(SharedPrefsKeys.KEY_ARTICLE_JSON);
        // The helper returns "" for a missing key, so this also covers a never-saved article.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return new Article(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Records the article for sharing and renders it. On the first load the spinner is swapped for
     * the content; later loads leave that alone. The body is read as HTML, then the shuffle
     * spinner is hidden and the view scrolled back to the top.
     */
    private void onLoadSuccess(Article article) {
        currentArticle = article;

        if (initProgressBar.getVisibility() == View.VISIBLE) {
            initProgressBar.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }

        titleView.setText(article.getTitle());
        authorView.setText(article.getAuthor());
        // The flags overload of fromHtml exists only from API 24; older versions use the
        // single-argument form. A missing body renders as empty text.
        String html = article.getBody() != null ? article.getBody() : "";
        Spanned body = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
                : Html.fromHtml(html);
        bodyView.setText(body);

        hideProgressBar();
        scrollView.scrollTo(0, 0);
    }

    /**
     * On the first load the spinner gives way to the error layout with its refresh control; on
     * later loads the current article stays and the shuffle area returns. A toast is shown either
     * way.
     */
    public void onLoadFailure() {
        if (initProgressBar.getVisibility() == View.VISIBLE) {
            initProgressBar.setVisibility(View.GONE);
            errorlayout.setVisibility(View.VISIBLE);
        } else {
            hideProgressBar();
        }

        IntentsUtil.makeToast(this, R.string.loading_error, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled requests deliver no callbacks, so no response arrives while the screen is
        // stopped; onResume loads again.
        queue.cancelAll(MainActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each creation makes its own queue, so its worker threads end with the screen.
        queue.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Every item, known or not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_website:
                IntentsUtil.openWebsite(this);
                return true;
            case R.id.menu_rating:
                IntentsUtil.openPlayStore(this);
                return true;
            case R.id.menu_share:
                if (currentArticle != null) {
                    IntentsUtil.shareArticle(this, currentArticle);
                } else {
                    IntentsUtil.shareWebsite(this);
                }
                return true;
            case R.id.menu_saves:
                startActivity(SavesActivity.getIntent(this));
                return true;
        }
        return true;
    }

    /**
     * Swaps the shuffle area for the small progress bar, so the area cannot be tapped while
     * loading. This is skipped while the full-screen spinner is up, so the first load shows only
     * that spinner.
     */
    private void showProgressBar() {
        if (initProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        shuffleLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs unconditionally, so it also restores the shuffle area when showProgressBar returned
     * early.
     */
    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        shuffleLayout.setVisibility(View.VISIBLE);
    }
}
