/*
 * Registers for activity-recognition transition updates when a broadcast with an action arrives,
 * and seeds a first location if none is stored yet. onReceive logs the action and calls
 * requestTransitionUpdates. That method asks the activity recognition client to send enter events
 * for five activity types to the ActivityIntent receiver through a pending broadcast. If the
 * shared preferences hold no "locations" key, getLastLocation reads the fused provider's last
 * known position and passes it to LocationIntent.submitLocation. Both helpers are static and
 * package-visible.
 */
package nl.calderix.hangout;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        GlobalFunctions.logMessage(context, "ActionReceiver: " + intent.getAction());

        // A broadcast without an action is only logged, and nothing is registered.
        if (intent.getAction() != null) {
            requestTransitionUpdates(context);
        }
    }

    static void requestTransitionUpdates(Context context) {

        List<ActivityTransition> transitions = new ArrayList<>();
        // Only ENTER transitions are requested, so the receiver learns when an activity begins,
        // not when it ends. ActivityIntent later reads STILL as paused and every other type as
        // moving.
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.STILL).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.WALKING).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.RUNNING).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.ON_BICYCLE).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());
        transitions.add(new ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build());

        ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);
        Intent activityIntent = new Intent(context, ActivityIntent.class);

        // Request code 0 with the same target intent yields an equal pending intent on each call,
        // so repeated calls hand over the same intent. FLAG_MUTABLE lets the system attach the
        // transition result extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,activityIntent, PendingIntent.FLAG_MUTABLE);

        ActivityRecognition.getClient(context).requestActivityTransitionUpdates(request, pendingIntent);

        // contains checks only that the key exists, so any stored value, even an empty one, skips
        // the location fetch.
        if (!GlobalFunctions.getSharedPreferences(context).contains("locations")) {
            getLastLocation(context);
        }
    }

    static void getLastLocation(Context context) {
        // Without fine location permission nothing is fetched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            return;
        }
        FusedLocationProviderClient providerClient = LocationServices.getFusedLocationProviderClient(context);
        // The callback runs asynchronously. The last location is null when no fix is cached, and
        // then nothing is submitted. No failure listener is attached.
        providerClient.getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                GlobalFunctions.logMessage(context, "ActionReceiver: " + location.getLatitude() + ", " + location.getLongitude());
                LocationIntent.submitLocation(context, location);
            }
        });
    }
}
