/*
 * Robolectric tests for the background path: a boot broadcast registering transition updates,
 * transition events setting GlobalFunctions.isPaused and starting LocationService, the service
 * requesting or removing location updates, and LocationIntent storing delivered locations.
 * Registration is checked with PendingIntent.getBroadcast and FLAG_NO_CREATE, which returns null
 * when no matching pending intent exists. Stored positions are read back from the database, and
 * the kept last position from the shared preferences.
 */
package nl.calderix.hangout;

import static nl.calderix.hangout.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application _context = RuntimeEnvironment.getApplication();

    private PendingIntent registered(Class<?> receiver) {
        // A lookup only: non-null when the code under test has already created a broadcast pending
        // intent for this receiver with request code 0.
        return PendingIntent.getBroadcast(_context, 0, new Intent(_context, receiver), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    private Object ownLocations() {
        // getResult is called at once, so the get task has to be complete by then; null means no
        // location is stored.
        return FirebaseDatabase.getInstance().getReference("locations").child(GlobalFunctions.getID(_context)).get().getResult().getValue();
    }

    @Test
    public void bootRegistersTransitions() throws Exception {
        shadowOf(_context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        _context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(_context.getPackageName()));
        awaitPlayServices(_context);

        assertNotNull(registered(ActivityIntent.class));
    }

    @Test
    public void broadcastWithoutActionRegistersNothing() {
        // An explicit broadcast to ActionReceiver carries no action, and no transition pending
        // intent may result from it.
        _context.sendBroadcast(new Intent(_context, ActionReceiver.class));
        idle();

        assertNull(registered(ActivityIntent.class));
    }

    private void transition(int activityType) {
        // One ENTER event of the given type, serialized under the transition result extra so that
        // ActivityIntent can read it.
        ActivityTransitionEvent event = new ActivityTransitionEvent(activityType, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0);
        Intent intent = new Intent(_context, ActivityIntent.class);
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(event)), intent,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        _context.sendBroadcast(intent);
        idle();
    }

    @Test
    public void transitionSetsPausedAndStartsLocationService() {
        // isPaused is static and outlives a test, which is why the service test below sets it
        // explicitly.
        transition(DetectedActivity.STILL);
        assertTrue(GlobalFunctions.isPaused);
        assertEquals(LocationService.class.getName(), shadowOf(_context).getNextStartedService().getComponent().getClassName());

        transition(DetectedActivity.WALKING);
        assertFalse(GlobalFunctions.isPaused);
    }

    @Test
    public void locationServiceRequestsWhileMovingRemovesWhilePausedAndStops() throws Exception {
        shadowOf(_context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GlobalFunctions.isPaused = false;
        // Moving with the permission granted: a LocationIntent pending intent is left behind and
        // the service stops itself.
        ServiceController<LocationService> moving = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertNotNull(registered(LocationIntent.class));
        assertTrue(shadowOf(moving.get()).isStoppedBySelf());

        GlobalFunctions.isPaused = true;
        // Paused: the updates are removed and the pending intent cancelled, so once Play services
        // settles the lookup finds nothing.
        ServiceController<LocationService> paused = Robolectric.buildService(LocationService.class).create().startCommand(0, 2);
        awaitPlayServices(_context);
        assertNull(registered(LocationIntent.class));
        assertTrue(shadowOf(paused.get()).isStoppedBySelf());
    }

    @Test
    public void locationResultIsSubmittedAndKept() {
        // Fields left unset read as 0.0, as the expected maps show.
        Location first = new Location("fused");
        first.setTime(1000);
        first.setLatitude(52.0);
        Location second = new Location("fused");
        second.setTime(2000);
        second.setLongitude(5.0);
        Intent intent = new Intent(_context, LocationIntent.class)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(first, second)));

        _context.sendBroadcast(intent);
        idle();

        // Each location is stored under its own time key, while the preference keeps only the last
        // one delivered, time 2000.
        assertEquals(Map.of("1000", Map.of("lat", 52.0, "lon", 0.0), "2000", Map.of("lat", 0.0, "lon", 5.0)), ownLocations());
        assertEquals("{\"lat\":0,\"lon\":5,\"time\":2000}", GlobalFunctions.getSharedPreferences(_context).getString("locations", null));
    }

    @Test
    public void intentWithoutResultSubmitsNothing() {
        _context.sendBroadcast(new Intent(_context, LocationIntent.class));
        idle();

        // Without a location result the receiver returns early, writing neither the database nor
        // the locations preference.
        assertNull(ownLocations());
        assertFalse(GlobalFunctions.getSharedPreferences(_context).contains("locations"));
    }
}
