/*
 * Robolectric tests of MainActivity: the start with the launcher intent, the About dialog and the
 * help screen it opens, adding contacts from follow links, and the main list built from stored
 * contacts and from relations and locations seeded in the database. Each test starts the activity
 * and checks views, stored contacts, requested permissions, a registered pending intent or the
 * rows shown. The list test covers a live relation, an unchecked contact and an expired relation
 * in one run.
 */
package nl.calderix.hangout;

import static nl.calderix.hangout.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context _context = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsListAndMenuAsksPermissionsAndRegistersTransitions() throws Exception {
        // The launch intent comes from the package manager, so this start goes through the
        // manifest's launcher entry.
        MainActivity activity = start(_context.getPackageManager().getLaunchIntentForPackage("nl.calderix.hangout"));

        assertNotNull(activity.findViewById(R.id.listView1));
        // containsAll, so the order of the requested permissions does not matter.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)));
        // A broadcast pending intent for ActivityIntent with request code 0 exists, so transition
        // updates were registered at start.
        assertNotNull(PendingIntent.getBroadcast(activity, 0, new Intent(activity, ActivityIntent.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }

    @Test
    public void aboutShowsNameVersionAndTextAndHelpOpensHelpActivity() throws Exception {
        MainActivity activity = start(null);
        DialogFragment about = select(activity, R.id.action_about);

        TextView title = about.getDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Hangout v1.0", title.getText().toString());
        TextView message = about.getDialog().findViewById(R.id.message);
        assertEquals(_context.getString(R.string.message_about), message.getText().toString());
        // The positive button starts the next activity, which is then built from that same intent
        // as HelpActivity.
        click(about, R.id.positive);

        Intent help = shadowOf(activity).getNextStartedActivity();
        ViewGroup content = Robolectric.buildActivity(HelpActivity.class, help).setup().get().findViewById(android.R.id.content);
        // The help text sits in the first child of the layout's root view inside the content view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(_context.getString(R.string.message_help), text.getText().toString());
    }

    @Test
    public void followLinkAddsContactOnce() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://hangout.example/follow.html?tkn=42&name=Jan+de+Vries"));
        // Starting twice with the same link stores the contact once, and the plus signs in the
        // name decode to spaces.
        start(link);
        start(link);

        assertEquals("[{\"tkn\":\"42\",\"name\":\"Jan de Vries\",\"chk\":true}]", GlobalFunctions.getContacts(_context).toString());
    }

    @Test
    public void followLinkWithoutTokenAddsNothing() throws Exception {
        // Without tkn the link is ignored, even though it carries a name.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://hangout.example/follow.html?name=Jan")));

        assertEquals(0, GlobalFunctions.getContacts(_context).length());
    }

    @Test
    public void mainListShowsCheckedContactsWithNewestLocationWhileRelationHolds() throws Exception {
        long now = System.currentTimeMillis();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Relations 101 and 102 hold for another minute and 103 expired a minute ago; only
        // inviters 101 and 103 have locations.
        database.getReference("relations/101").setValue(Map.of("id", "inviter101", "expires", now + 60000));
        database.getReference("relations/102").setValue(Map.of("id", "inviter102", "expires", now + 60000));
        database.getReference("relations/103").setValue(Map.of("id", "inviter103", "expires", now - 60000));
        database.getReference("locations/inviter101/1000").setValue(Map.of("lat", 1.0, "lon", 2.0));
        database.getReference("locations/inviter101/2000").setValue(Map.of("lat", 52.5, "lon", 4.5));
        database.getReference("locations/inviter103/1000").setValue(Map.of("lat", 1.0, "lon", 2.0));
        // Bob is unchecked, so he gets no row; Cor is checked but his relation has expired, so his
        // row stays the bare name.
        GlobalFunctions.setContacts(_context, new JSONArray("[{tkn:'101',name:'Ann',chk:true},"
                + "{tkn:'102',name:'Bob',chk:false},{tkn:'103',name:'Cor',chk:true}]"));

        MainActivity activity = start(null);

        assertEquals(2, rows(activity).size());
        // Ann shows the newer of her two locations, the one at time 2000, followed by the
        // formatted time.
        assertTrue(rows(activity).get(0).startsWith("Ann\n52.5, 4.5, "));
        assertEquals("Cor", rows(activity).get(1));
    }
}
