package nl.calderix.hangout;

import android.content.Context;
import android.location.Location;
import android.webkit.WebView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Reads and writes the shared data: relations/<tkn> = {"id", "expires"} for each invite,
 * locations/<ID>/<time ms> = {"lat", "lon"} for each position, and the picture <ID>.png.
 */
class FirebaseHelper {

    private static DatabaseReference getReference(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * Stores the relation that a shared link with this token opens, under the inviter's own ID.
     */
    static void submitRelation(Context context, long tkn, long expiresAt) {
        Map<String, Object> relation = new HashMap<>();
        relation.put("id", GlobalFunctions.getID(context));
        relation.put("expires", expiresAt);
        getReference("relations").child(String.valueOf(tkn)).setValue(relation);
    }

    static void submitLocation(Context context, Location location) {
        Map<String, Object> value = new HashMap<>();
        value.put("lat", location.getLatitude());
        value.put("lon", location.getLongitude());
        getReference("locations").child(GlobalFunctions.getID(context)).child(String.valueOf(location.getTime())).setValue(value);
    }

    /**
     * Removes the user's own locations older than date. It waits for the database, so it must not
     * run on the main thread.
     */
    static void deleteLocations(Context context, long date) {
        DatabaseReference locations = getReference("locations").child(GlobalFunctions.getID(context));
        try {
            for (DataSnapshot location : Tasks.await(locations.get()).getChildren()) {
                if (Long.parseLong(location.getKey()) < date) {
                    Tasks.await(locations.child(location.getKey()).removeValue());
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            GlobalFunctions.logMessage(context, "FirebaseHelper: " + e.getMessage());
        }
    }

    /**
     * Loads the user's own picture into the view, when one was uploaded.
     */
    static void loadImage(Context context, WebView webView) {
        loadPicture(GlobalFunctions.getID(context), webView);
    }

    /**
     * Loads the picture of the user who made the relation into the view, when there is one.
     */
    static void loadImage(Context context, WebView webView, String tkn) {
        getReference("relations").child(tkn).get().addOnSuccessListener(relation -> {
            Object id = relation.child("id").getValue();
            if (id != null) {
                loadPicture(id.toString(), webView);
            }
        });
    }

    private static void loadPicture(String id, WebView webView) {
        FirebaseStorage.getInstance().getReference().child(id + ".png").getDownloadUrl()
                .addOnSuccessListener(uri -> webView.loadUrl(uri.toString()));
    }

    /**
     * Passes the newest location of the user who made the relation to the callback, or null when
     * there is none or the relation has expired or is missing.
     */
    static void loadLocation(Context context, String tkn, OnSuccessListener<Location> callback) {
        getReference("relations").child(tkn).get().addOnSuccessListener(relation -> {
            Object id = relation.child("id").getValue();
            Object expires = relation.child("expires").getValue();

            if (id == null || !(expires instanceof Number) || ((Number) expires).longValue() < System.currentTimeMillis()) {
                callback.onSuccess(null);
                return;
            }
            getReference("locations").child(id.toString()).get().addOnSuccessListener(locations -> {
                Location newest = null;

                for (DataSnapshot child : locations.getChildren()) {
                    long time = Long.parseLong(child.getKey());

                    if (newest == null || time > newest.getTime()) {
                        newest = new Location("firebase");
                        newest.setTime(time);
                        newest.setLatitude(((Number) child.child("lat").getValue()).doubleValue());
                        newest.setLongitude(((Number) child.child("lon").getValue()).doubleValue());
                    }
                }
                callback.onSuccess(newest);
            });
        });
    }
}
