/*
 * Holds a single URL string, the reply to a video lookup.
 */
package heise.model.json;

public class VideoInfo
{
    public String url;
}
