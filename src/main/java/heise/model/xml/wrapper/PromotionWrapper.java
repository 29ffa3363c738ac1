/*
 * Simple XML target requiring title and url child elements as strings.
 */
package heise.model.xml.wrapper;

import org.simpleframework.xml.Element;

public class PromotionWrapper
{
    @Element
    public String title;
    @Element
    public String url;
}
