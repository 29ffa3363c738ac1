/*
 * Wraps the single token string returned by the bookmark token request.
 */
package heise.model.json.wrapper;

public class BookmarkTokenWrapper
{
    public String token;
}
