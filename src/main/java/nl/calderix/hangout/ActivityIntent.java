/*
 * Receives activity transition results and sets the shared GlobalFunctions.isPaused flag to
 * whether an event is STILL. It then starts LocationService.
 */
package nl.calderix.hangout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityIntent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        GlobalFunctions.logMessage(context, "ActivityIntent: onReceive");

        if (!ActivityTransitionResult.hasResult(intent)) {
            return;
        }

        ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);

        if (result == null) {
            return;
        }

        for (ActivityTransitionEvent event : result.getTransitionEvents()) {

            // Each event overwrites the flag, so the last event in a batch decides it.
            // LocationService is started once per event.
            GlobalFunctions.isPaused = event.getActivityType() == DetectedActivity.STILL;
            GlobalFunctions.logMessage(context, "ActivityIntent: " + (GlobalFunctions.isPaused ? "PAUSED" : "MOVING"));

            LocationService.startService(context);
        }
    }
}
