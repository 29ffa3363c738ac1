/*
 * Singleton over the private SharedPreferences file named preferences, handing out a random UUID
 * device id that is created on first request and reused afterwards.
 */
package heise.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Preferences
{
    private static Preferences instance;

    private final SharedPreferences preferences;

    private Preferences(Context context)
    {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context)
    {
        if (instance == null)
            instance = new Preferences(context);
        return instance;
    }

    public synchronized String getUniqueDeviceId(Context context)
    {
        if (!preferences.contains("deviceId"))
            preferences.edit().putString("deviceId", UUID.randomUUID().toString()).apply();
        return preferences.getString("deviceId", null);
    }
}
