/*
 * Title and text pair read from JSON; extra properties are ignored.
 */
package heise.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentPage
{
    public String title;
    public String text;
}
