/*
 * Same issues list as IssueWrapper, typed separately for setup replies.
 */
package heise.model.json.wrapper;

public class SetupWrapper extends IssueWrapper
{
}
