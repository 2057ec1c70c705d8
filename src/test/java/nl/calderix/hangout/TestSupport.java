package nl.calderix.hangout;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

class TestSupport {

    static MainActivity start(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        awaitPlayServices(activity);
        return activity;
    }

    /**
     * Play services' calls fail on its own thread under Robolectric. A later call on that thread
     * completes after the earlier ones, so waiting for it keeps them inside the test.
     */
    static void awaitPlayServices(Context context) throws InterruptedException {
        Task<Void> task = LocationServices.getFusedLocationProviderClient(context).flushLocations();
        while (!task.isComplete()) {
            Thread.sleep(10);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** Picks the menu item as the action bar does and returns the dialog that it shows. */
    static DialogFragment select(MainActivity activity, int itemId) {
        PopupMenu popupMenu = new PopupMenu(activity, activity.findViewById(R.id.listView1));
        activity.onCreateOptionsMenu(popupMenu.getMenu());
        activity.onOptionsItemSelected(popupMenu.getMenu().findItem(itemId));
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    static void click(DialogFragment fragment, int buttonId) {
        fragment.getDialog().findViewById(buttonId).performClick();
        idle();
    }

    static List<String> rows(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView1)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }
}
