/*
 * Static helpers that turn menu choices into Android actions: a toast, a view intent for the
 * website or this app's store page, and a plain-text send for an article or the website through
 * one shared chooser.
 */
package com.brataza.xiaosongr.bemindread.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brataza.xiaosongr.bemindread.Article;

/**
 * Toasts and the intents of the website, rating and share menu items.
 */
public final class IntentsUtil {
    private static final String WEBSITE_URL = "https://www.daily-reader.example";

    public static void makeToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void openWebsite(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE_URL)));
    }

    public static void openPlayStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void shareArticle(Context context, Article article) {
        // Joins title, author and URL with newlines, so Cached, Ann and the article's URL become
        // three lines of one text.
        share(context, article.getTitle() + "\n" + article.getAuthor() + "\n" + article.getUrl());
    }

    public static void shareWebsite(Context context) {
        share(context, WEBSITE_URL);
    }

    private static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        // Wraps the send intent in an untitled chooser, so the user picks the app; the inner
        // intent sits in EXTRA_INTENT.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
