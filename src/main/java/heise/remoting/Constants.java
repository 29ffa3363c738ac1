/*
 * Holds the device model name, read once from Build.MODEL.
 */
package heise.remoting;

import android.os.Build;

public final class Constants
{
    public static final String DEVICE_NAME = Build.MODEL;
}
