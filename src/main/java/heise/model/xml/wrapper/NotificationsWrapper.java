/*
 * Simple XML reads inline notification elements into a string list; none required.
 */
package heise.model.xml.wrapper;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class NotificationsWrapper
{
    @ElementList(inline = true, entry = "notification", required = false)
    public List<String> notifications;
}
