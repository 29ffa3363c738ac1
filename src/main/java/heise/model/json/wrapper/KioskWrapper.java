/*
 * Same issues list as IssueWrapper, typed separately for kiosk replies.
 */
package heise.model.json.wrapper;

public class KioskWrapper extends IssueWrapper
{
}
