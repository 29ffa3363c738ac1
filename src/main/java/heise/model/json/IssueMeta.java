/*
 * Holds an issue's product id, issue id, title and cover string.
 */
package heise.model.json;

public class IssueMeta
{
    public String productId;
    public String issueId;
    public String title;
    public String cover;
}
