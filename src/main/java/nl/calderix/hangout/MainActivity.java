/*
 * Builds the main screen: a list of rows kept in _rows and shown through an ArrayAdapter, filled
 * from the stored contacts. On creation it asks for the location and activity permissions,
 * registers for activity transitions, stores the contact from an opened link and then refreshes.
 * Each refresh adds a name-only row for every checked contact at once. It then replaces that row
 * when FirebaseHelper.loadLocation answers with a position, so _rows is changed from callbacks as
 * well. The options menu opens one of five dialogs.
 */
package nl.calderix.hangout;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the checked contacts with their newest location, adds the contact of an opened follow
 * link, and opens the dialogs from its menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Backing list of the adapter, which reads this same list, so changes show only after
     * notifyDataSetChanged.
     */
    private final List<String> _rows = new ArrayList<>();
    private ArrayAdapter<String> _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, _rows);
        ListView listView = findViewById(R.id.listView1);
        listView.setAdapter(_adapter);

        // The position is shared only while moving, which the activity transitions tell.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION}, 0);
        ActionReceiver.requestTransitionUpdates(this);

        // addContact runs before onRefresh, so a contact from the opened link, stored as checked,
        // already gets its row in the first refresh.
        addContact(getIntent().getData());
        onRefresh();
    }

    /**
     * Adds the contact of a follow link, https://hangout.example/follow.html?tkn=T&name=N, unless
     * a contact with that token is already stored.
     */
    private void addContact(Uri uri) {

        // A start without data, or a link without a tkn parameter, adds nothing.
        String tkn = uri == null ? null : uri.getQueryParameter("tkn");

        if (tkn == null) {
            return;
        }
        try {
            JSONArray contacts = GlobalFunctions.getContacts(this);

            // Duplicates are found by token only, so opening the same link again keeps the first
            // contact, even when the name differs.
            for (int i = 0; i < contacts.length(); i++) {
                if (tkn.equals(contacts.getJSONObject(i).optString("tkn"))) {
                    return;
                }
            }
            JSONObject contact = new JSONObject();
            contact.put("tkn", tkn);
            // When the link has no name, JSONObject.put with null removes the key, and onRefresh
            // then shows an empty name.
            contact.put("name", uri.getQueryParameter("name"));
            contact.put("chk", true);
            contacts.put(contact);
            GlobalFunctions.setContacts(this, contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a row for each checked contact: the name, followed by the newest location once it is
     * loaded.
     */
    public void onRefresh() {

        // Cleared first, so that a repeated refresh rebuilds the rows instead of appending to
        // them.
        _rows.clear();

        JSONArray contacts = GlobalFunctions.getContacts(this);

        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.optJSONObject(i);

            // Unchecked contacts and entries that are not objects get no row.
            if (contact == null || !contact.optBoolean("chk")) {
                continue;
            }
            String name = contact.optString("name");
            // The row index captured for the callback: with Ann checked, Bob unchecked and Cor
            // checked, Ann gets 0 and Cor gets 1.
            int position = _rows.size();
            _rows.add(name);

            FirebaseHelper.loadLocation(this, contact.optString("tkn"), location -> {
                // A later refresh may have replaced the rows before the location arrived.
                if (location != null && position < _rows.size() && _rows.get(position).equals(name)) {
                    // Short date and time in the default locale, placed after latitude and
                    // longitude on the row's second line.
                    String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(location.getTime()));
                    _rows.set(position, name + "\n" + location.getLatitude() + ", " + location.getLongitude() + ", " + time);
                    _adapter.notifyDataSetChanged();
                }
            });
        }
        // Shows the name-only rows now; each location callback notifies again when it replaces its
        // row.
        _adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DialogFragment dialog;

        // Every handled item creates a new dialog, and any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_profile:
                dialog = new DialogProfile();
                break;

            case R.id.action_invite:
                dialog = new DialogInvite();
                break;

            case R.id.action_contacts:
                dialog = new DialogContacts();
                break;

            case R.id.action_delete:
                dialog = new DialogDelete();
                break;

            case R.id.action_about:
                dialog = new DialogAbout();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Shown through the platform fragment manager, because these dialogs are
        // android.app.DialogFragment instances.
        dialog.show(getFragmentManager(), "dialog");
        return true;
    }
}
