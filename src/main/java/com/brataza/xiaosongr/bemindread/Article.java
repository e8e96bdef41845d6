/*
 * Wraps one article as a JSONObject and reads its fields back by fixed key names. It can be built
 * empty, around a given object, from a JSON string, or from an ArticleEntity's id, title, author
 * and body; a string that fails to parse yields an empty object rather than an error. Getters
 * return null for a missing key, and toString gives the JSON text that the main screen caches.
 */
package com.brataza.xiaosongr.bemindread;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brataza.xiaosongr.bemindread.content.ArticleEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Article {
    private final static String KEY_ID = "key";
    private final static String KEY_TITLE = "title";
    private final static String KEY_AUTHOR = "author";
    private final static String KEY_BODY = "body";
    private final static String KEY_URL = "url";

    private final JSONObject jsonObj;

    public Article() {
        this.jsonObj = new JSONObject();
    }

    /**
     * The given object is kept, not copied, so later changes to it show through this article.
     */
    public  Article(JSONObject jsonRes) {
        this.jsonObj = jsonRes;
    }

    public Article(String articleJson) {
        JSONObject artObj;
        try {
            artObj = new JSONObject(articleJson);
        } catch (JSONException e) {
            artObj = new JSONObject();
        }
        this.jsonObj = artObj;
    }

    /**
     * No url is copied, so getUrl returns null for articles built this way.
     */
    public Article(ArticleEntity article) {
        jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY_ID, article.getId());
            jsonObj.put(KEY_TITLE, article.getTitle());
            jsonObj.put(KEY_AUTHOR, article.getAuthor());
            jsonObj.put(KEY_BODY, article.getBody());
        } catch (JSONException e) {
            // impossible
        }
    }

    /**
     * The url is not required; a null or empty title, author or body makes the article invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getTitle()) &&
                !TextUtils.isEmpty(getAuthor()) &&
                !TextUtils.isEmpty(getBody());
    }

    /**
     * A missing or empty id gives 0; any other value goes through Integer.parseInt.
     */
    public int getId() {
        String idStr = getString(KEY_ID);
        return TextUtils.isEmpty(idStr) ? 0 : Integer.parseInt(idStr);
    }

    @Nullable
    public String getTitle() {
        return getString(KEY_TITLE);
    }

    @Nullable
    public String getAuthor() {
        return getString(KEY_AUTHOR);
    }

    @Nullable
    public String getBody() {
        return getString(KEY_BODY);
    }

    @Nullable
    public String getUrl() {
        return getString(KEY_URL);
    }


    @Nullable
    private String getString(String key) {
        try {
            return jsonObj.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return jsonObj.toString();
    }
}
