/*
 * Wraps a list of Bookmark objects under the bookmarks field.
 */
package heise.model.json.wrapper;

import heise.model.json.Bookmark;

import java.util.List;

public class BookmarkWrapper
{
    public List<Bookmark> bookmarks;
}
