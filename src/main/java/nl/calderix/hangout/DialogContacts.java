/*
 * Lets the user review stored contacts, toggle their check flags and remove entries. With no
 * contacts it shows a message and an OK button. Otherwise it loads each contact into a
 * ContactAdapter. OK copies the adapter's remaining items into storage through
 * GlobalFunctions.setContacts and refreshes MainActivity. Cancel stores nothing.
 */
package nl.calderix.hangout;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogContacts extends DialogFragment {

    private MainActivity _activity = null;
    private JSONArray _contacts;
    private View _view = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        _activity = (MainActivity) getActivity();

        DialogBuilder builder = new DialogBuilder(_activity);
        builder.setIcon(R.drawable.ic_dialog_contacts);
        builder.setTitle(R.string.action_contacts);

        _contacts = GlobalFunctions.getContacts(_activity);

        if (_contacts.length() == 0) {
            builder.setMessage(R.string.message_contacts);
            builder.setPositiveButton(R.string.label_button_ok, (dialog, id) -> {});
        } else {
            _view = View.inflate(_activity, R.layout.dialog_contacts, null);
            builder.setView(_view);

            builder.setNegativeButton(R.string.label_button_cancel, (dialog, id) -> {});
            builder.setPositiveButton(R.string.label_button_ok, (dialog, id) -> {

                ListView listView = _view.findViewById(R.id.listView1);
                ContactAdapter adapter = (ContactAdapter) listView.getAdapter();

                // Rebuilding from the adapter leaves out deleted rows and keeps the order of the
                // rest. The items are the adapter's own objects, so toggled flags carry over.
                _contacts = new JSONArray();

                for (int i = 0; i < adapter.getCount(); i++) {
                    _contacts.put(adapter.getItem(i));
                }
                GlobalFunctions.setContacts(_activity, _contacts);
                // Called after storing, so the refresh sees the new list.
                _activity.onRefresh();
            });
            ListView listView = _view.findViewById(R.id.listView1);
            ContactAdapter adapter = new ContactAdapter(_activity);
            for (int i = 0; i < _contacts.length(); i++) {
                try {
                    adapter.add((JSONObject) _contacts.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter is attached while the dialog is built, so the OK handler can read it
            // back from the list view.
            listView.setAdapter(adapter);
        }
        return builder.create();
    }
}
