package com.brataza.xiaosongr.bemindread.content;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * The app's Room database of saved articles.
 */
@Database(entities = ArticleEntity.class, version = 1, exportSchema = false)
public abstract class BmDatabase extends RoomDatabase {
}
