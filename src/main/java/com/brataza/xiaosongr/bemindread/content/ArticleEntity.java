/*
 * Holds one saved article as an immutable row: the constructor sets id, title, author and body
 * once, and the getters only read them back.
 */
package com.brataza.xiaosongr.bemindread.content;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A saved article, one row of the Room database.
 */
@Entity
public class ArticleEntity {
    /**
     * Room's primary key; it is a plain int without autoGenerate, so each caller must supply a
     * distinct id.
     */
    @PrimaryKey
    private final int id;
    private final String title;
    private final String author;
    private final String body;

    public ArticleEntity(int id, String title, String author, String body) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getBody() {
        return body;
    }
}
