package nl.calderix.hangout;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Started by ActivityIntent on each transition. While moving it asks for location updates, which
 * are delivered to LocationIntent; while paused it removes them. Then it stops itself.
 */
public class LocationService extends Service {

    static void startService(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        FusedLocationProviderClient providerClient = LocationServices.getFusedLocationProviderClient(this);
        // FLAG_MUTABLE is needed because Play services adds the location result to this intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, LocationIntent.class), PendingIntent.FLAG_MUTABLE);

        if (GlobalFunctions.isPaused) {
            GlobalFunctions.logMessage(this, "LocationService: removeLocationUpdates");
            providerClient.removeLocationUpdates(pendingIntent);
            // Cancelled too, so that no update still on its way is delivered.
            pendingIntent.cancel();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            GlobalFunctions.logMessage(this, "LocationService: requestLocationUpdates");
            LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(60000);
            providerClient.requestLocationUpdates(request, pendingIntent);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
