package nl.calderix.hangout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the location updates requested in LocationService.
 */
public class LocationIntent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        GlobalFunctions.logMessage(context, "LocationIntent: onReceive");

        if (!LocationResult.hasResult(intent)) {
            return;
        }

        for (Location location : LocationResult.extractResult(intent).getLocations()) {
            submitLocation(context, location);
        }
    }

    /**
     * Submits the location and keeps it as the "locations" preference, whose presence tells
     * ActionReceiver that no first position has to be fetched.
     */
    static void submitLocation(Context context, Location location) {

        FirebaseHelper.submitLocation(context, location);

        try {
            JSONObject json = new JSONObject();
            json.put("lat", location.getLatitude());
            json.put("lon", location.getLongitude());
            json.put("time", location.getTime());
            GlobalFunctions.getSharedPreferences(context).edit().putString("locations", json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
