package nl.calderix.hangout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * State and helpers shared by the activity, the dialogs, the receivers and the service.
 */
class GlobalFunctions {

    // Set by ActivityIntent on every transition and read by LocationService: true while STILL.
    static boolean isPaused = false;

    static void logMessage(Context context, String message) {
        Log.d(context.getString(R.string.app_name), message);
    }

    /**
     * The app's one preferences file, with the keys "name", "id", "contacts" and "locations".
     */
    static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The contacts as stored by setContacts, or an empty array when none are stored.
     */
    static JSONArray getContacts(Context context) {
        try {
            return new JSONArray(getSharedPreferences(context).getString("contacts", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    static void setContacts(Context context, JSONArray contacts) {
        getSharedPreferences(context).edit().putString("contacts", contacts.toString()).apply();
    }

    /**
     * A new random positive token for each invite. It names the relation in the database.
     */
    static long getToken() {
        return ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
    }

    /**
     * The user's own ID, made on first use and kept, so the locations and the picture stay under
     * one name.
     */
    static String getID(Context context) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        String id = sharedPrefs.getString("id", null);

        if (id == null) {
            id = UUID.randomUUID().toString();
            sharedPrefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
