/*
 * Checks Article's three sources (a stored entity, a JSON object and JSON text) and the validity
 * rule that needs a title, an author and a body.
 */
package com.brataza.xiaosongr.bemindread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brataza.xiaosongr.bemindread.content.ArticleEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    @Test
    public void savedEntityBecomesAValidArticle() {
        Article article = new Article(new ArticleEntity(42, "Title", "Author", "<p>Body</p>"));
        assertTrue(article.isValid());
        assertEquals(42, article.getId());
        assertEquals("Title", article.getTitle());
        assertEquals("Author", article.getAuthor());
        assertEquals("<p>Body</p>", article.getBody());
    }

    @Test
    public void jsonTextRoundTripsAndMalformedTextIsInvalid() throws Exception {
        // The key arrives as the string "7", yet getId gives the int 7; the text from toString,
        // fed to the String constructor, must rebuild the same article.
        Article article = new Article(new JSONObject("{\"key\":\"7\",\"title\":\"T\",\"author\":\"A\",\"body\":\"B\"}"));
        Article copy = new Article(article.toString());
        assertTrue(copy.isValid());
        assertEquals(7, copy.getId());
        assertEquals("T", copy.getTitle());

        // Unparsable text doesn't throw: it yields an invalid article whose fields keep their
        // defaults, a null title and id 0.
        Article malformed = new Article("{not json");
        assertFalse(malformed.isValid());
        assertNull(malformed.getTitle());
        assertEquals(0, malformed.getId());
    }

    @Test
    public void titleAuthorAndBodyAreAllRequired() throws Exception {
        // A missing body, an empty author or a missing title each make the article invalid, so an
        // empty string counts as absent.
        assertFalse(new Article(new JSONObject("{\"title\":\"T\",\"author\":\"A\"}")).isValid());
        assertFalse(new Article(new JSONObject("{\"title\":\"T\",\"author\":\"\",\"body\":\"B\"}")).isValid());
        assertFalse(new Article(new JSONObject("{\"author\":\"A\",\"body\":\"B\"}")).isValid());
    }
}
