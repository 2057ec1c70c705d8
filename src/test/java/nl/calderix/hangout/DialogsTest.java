/*
 * Robolectric tests for the profile, invite, contacts and delete dialogs opened from
 * MainActivity's menu. Each test seeds the preferences, the database or the storage, opens a
 * dialog through its menu item, presses the positive button, and then checks what was stored and
 * the rows of the main list. Several tests store the contacts in BOB only after the activity has
 * started, so Bob appears in the list only when the dialog's action refreshed it. Native graphics
 * mode makes bitmaps really encode and decode for the picture check.
 */
package nl.calderix.hangout;

import static nl.calderix.hangout.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {

    private final Context _context = RuntimeEnvironment.getApplication();
    // Contacts stored after the start show only when the main list is refreshed.
    private static final String BOB = "[{tkn:'1',name:'Bob',chk:true}]";

    private Task<Uri> ownPicture() {
        // Download URL task of the own picture under the user's ID; it succeeds only when
        // something was uploaded there.
        return FirebaseStorage.getInstance().getReference().child(GlobalFunctions.getID(_context) + ".png").getDownloadUrl();
    }

    private DialogFragment profile(MainActivity activity, int resultCode, Intent picked) throws Exception {
        // Opens the profile dialog, types Ann, stores BOB after the start and then feeds the
        // dialog an activity result with request code 1 and the given result code and data.
        DialogFragment profile = select(activity, R.id.action_profile);
        ((EditText) profile.getDialog().findViewById(R.id.editText1)).setText("Ann");
        GlobalFunctions.setContacts(_context, new JSONArray(BOB));
        profile.onActivityResult(1, resultCode, picked);
        return profile;
    }

    @Test
    public void profileKeepsNameAndUploadsPickedPicture() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 JPEG, served for the picked content URI so the dialog has an image to read.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(_context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        MainActivity activity = start(null);
        DialogFragment profile = profile(activity, Activity.RESULT_OK, new Intent().setData(picked));
        // Robolectric's WebView takes no frame from its layout: this gives it the layout's 144dp.
        ReflectionHelpers.setField(profile.getDialog().findViewById(R.id.webView1), "mRight", 144);
        ReflectionHelpers.setField(profile.getDialog().findViewById(R.id.webView1), "mBottom", 144);
        click(profile, R.id.positive);

        assertEquals("Ann", GlobalFunctions.getSharedPreferences(_context).getString("name", null));
        byte[] png = Files.readAllBytes(new File(ownPicture().getResult().getPath()).toPath());
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The upload measures 72 by 72 although the source is 40 by 30, so its size comes from the
        // dialog, not from the picked image.
        assertEquals(72, uploaded.getWidth());
        assertEquals(72, uploaded.getHeight());
        // Bob shows, so confirming the profile refreshed the main list.
        assertEquals(Collections.singletonList("Bob"), rows(activity));
    }

    @Test
    public void profileWithCancelledPickUploadsNothing() throws Exception {
        MainActivity activity = start(null);
        // With RESULT_CANCELED and no data the name is still saved, but nothing is uploaded and
        // the list is not refreshed.
        click(profile(activity, Activity.RESULT_CANCELED, null), R.id.positive);

        assertEquals("Ann", GlobalFunctions.getSharedPreferences(_context).getString("name", null));
        assertFalse(ownPicture().isSuccessful());
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void inviteStoresRelationAndSharesLink() throws Exception {
        // A space and an ampersand in the name: the link carries them as Ann+%26+Bob, while the
        // subject keeps the name as typed.
        GlobalFunctions.getSharedPreferences(_context).edit().putString("name", "Ann & Bob").apply();
        MainActivity activity = start(null);

        click(select(activity, R.id.action_invite), R.id.positive);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(_context.getString(R.string.message_invite).replace("<name>", "Ann & Bob"), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // replaceAll keeps only the digits of tkn when the whole shared text has the expected link
        // form.
        String tkn = share.getStringExtra(Intent.EXTRA_TEXT).replaceAll("^https://hangout\\.example/follow\\.html\\?tkn=(\\d+)&name=Ann\\+%26\\+Bob$", "$1");
        DataSnapshot relation = FirebaseDatabase.getInstance().getReference("relations").child(tkn).get().getResult();
        assertEquals(GlobalFunctions.getID(_context), relation.child("id").getValue());
        // expires lies one day, 86400000 ms, after now, allowing 60000 ms between writing and
        // checking.
        assertEquals(System.currentTimeMillis() + 86400000L, (Long) relation.child("expires").getValue(), 60000);
    }

    @Test
    public void contactsShowsPicturesTogglesRemovesAndSaves() throws Exception {
        // Relation 201 never expires and has a one-byte picture, so Ann's row can load a URL;
        // token 202 has no relation.
        FirebaseDatabase.getInstance().getReference("relations/201").setValue(Map.of("id", "inviter201", "expires", Long.MAX_VALUE));
        FirebaseStorage.getInstance().getReference().child("inviter201.png").putStream(new ByteArrayInputStream(new byte[]{1}));
        GlobalFunctions.setContacts(_context, new JSONArray("[{tkn:'201',name:'Ann',chk:true},{tkn:'202',name:'Bob',chk:false}]"));
        MainActivity activity = start(null);
        // Bob is unchecked and Ann has no location, so the only row is Ann's bare name.
        assertEquals(Collections.singletonList("Ann"), rows(activity));

        DialogFragment contacts = select(activity, R.id.action_contacts);
        ListView listView = contacts.getDialog().findViewById(R.id.listView1);
        // The row view is built directly, and its WebView URL is checked only after idle() has run
        // the pending callbacks.
        View ann = listView.getAdapter().getView(0, null, listView);
        idle();
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.textView1)).getText().toString());
        assertEquals(FirebaseStorage.getInstance().getReference().child("inviter201.png").getDownloadUrl().getResult().toString(),
                shadowOf((WebView) ann.findViewById(R.id.webView1)).getLastLoadedUrl());
        // imageView1 on Ann's row clears her check and imageView2 on Bob's row removes him, as the
        // saved contacts show after the positive button.
        ann.findViewById(R.id.imageView1).performClick();
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.imageView2).performClick();
        click(contacts, R.id.positive);

        assertEquals("[{\"tkn\":\"201\",\"name\":\"Ann\",\"chk\":false}]", GlobalFunctions.getContacts(_context).toString());
        // Saving refreshed the list, and with Ann unchecked no rows remain.
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void contactsWithoutContactsShowsMessage() throws Exception {
        DialogFragment contacts = select(start(null), R.id.action_contacts);

        TextView message = contacts.getDialog().findViewById(R.id.message);
        assertEquals(_context.getString(R.string.message_contacts), message.getText().toString());
        // Without contacts the dialog shows a message and has no list view at all.
        assertNull(contacts.getDialog().findViewById(R.id.listView1));
    }

    @Test
    public void deleteRemovesOwnLocationsBeforeTodayAndRefreshes() throws Exception {
        // Milliseconds are not reset, so today may lie up to 999 ms past midnight; the offsets of
        // 1000 ms still put one location before midnight and one after.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long today = midnight.getTimeInMillis();
        String own = "locations/" + GlobalFunctions.getID(_context) + "/";
        FirebaseDatabase.getInstance().getReference(own + (today - 1000)).setValue(Map.of("lat", 1.0, "lon", 1.0));
        FirebaseDatabase.getInstance().getReference(own + (today + 1000)).setValue(Map.of("lat", 2.0, "lon", 2.0));
        MainActivity activity = start(null);
        GlobalFunctions.setContacts(_context, new JSONArray(BOB));
        // AsyncTask work goes to this paused executor and runs only at runAll, followed by idle
        // for what is posted back to the main thread.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);

        click(select(activity, R.id.action_delete), R.id.positive);
        executor.runAll();
        idle();

        Object locations = FirebaseDatabase.getInstance().getReference(own).get().getResult().getValue();
        // Only the location 1000 ms after today remains.
        assertEquals("{" + (today + 1000) + "={lat=2.0, lon=2.0}}", String.valueOf(locations));
        // Bob, stored after the start, shows, so the delete refreshed the list.
        assertEquals(Collections.singletonList("Bob"), rows(activity));
    }
}
