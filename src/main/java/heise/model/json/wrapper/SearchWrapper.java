/*
 * Adds an int total count to the inherited IssueMeta issues list.
 */
package heise.model.json.wrapper;

public class SearchWrapper extends IssueWrapper
{
    public int total;
}
