/*
 * Robolectric run that prints the kiosk issues and the total of a linux search from the WebService
 * singleton; it asserts nothing, so it fails only on a thrown exception.
 */
package heise.remoting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WebServiceExample
{
    @Test
    public void run() throws Exception
    {
        WebService ws = WebService.getInstance(RuntimeEnvironment.getApplication());
        ws.getKiosk(true, "a@b.de", "google", "readme", 0).body().issues.forEach(i -> System.out.println(i.issueId + " " + i.title + " " + i.cover));
        System.out.println(ws.search("linux", 0, 10).body().total + " on Linux");
    }
}
