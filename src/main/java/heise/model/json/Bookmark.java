/*
 * Holds an issue id and a page number as public fields.
 */
package heise.model.json;

public class Bookmark
{
    public String issueId;
    public int page;
}
