/*
 * Shows contacts, each held as a JSON object with "tkn", "name" and boolean "chk" keys, in
 * list_contact rows. getView reuses rows and reloads the picture and name only when the row last
 * showed a different item. It wires the check icon to toggle "chk" on the item in place, and the
 * delete icon to remove the item from the adapter.
 */
package nl.calderix.hangout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAdapter extends ArrayAdapter<JSONObject> {

    private final Context _context;

    ContactAdapter(Context context) {
        super(context, R.layout.list_contact);
        _context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_contact, parent, false);
        }

        try {
            JSONObject item = getItem(position);

            // The row tag records the item it last showed. JSONObject equality is reference
            // identity, so a recycled row reloads its web view image only when it now holds a
            // different object.
            if (item != null && !item.equals(convertView.getTag())) {
                WebView webView = convertView.findViewById(R.id.webView1);
                webView.setBackgroundColor(Color.WHITE);
                FirebaseHelper.loadImage(_context, webView, item.getString("tkn"));

                TextView textView = convertView.findViewById(R.id.textView1);
                textView.setText(item.getString("name"));
            }
            convertView.setTag(item);

            ImageView checkView = convertView.findViewById(R.id.imageView1);
            // getBoolean throws when "chk" is missing or not a boolean. The catch below then skips
            // the rest of the wiring for this row.
            if (item != null && item.getBoolean("chk")) {
                checkView.setImageResource(R.drawable.ic_dialog_check_on);
            } else {
                checkView.setImageResource(R.drawable.ic_dialog_check_off);
            }
            checkView.setTag(item);

            checkView.setOnClickListener(v -> {
                try {
                    JSONObject obj = (JSONObject) v.getTag();
                    // The flag flips on the item object itself, so whoever later reads the adapter
                    // items sees it. notifyDataSetChanged redraws the icon.
                    obj.put("chk", !obj.getBoolean("chk"));
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

            ImageView deleteView = convertView.findViewById(R.id.imageView2);
            deleteView.setTag(item);

            // ArrayAdapter.remove drops the item and redraws the list. Stored contacts change only
            // when a caller copies the adapter items back.
            deleteView.setOnClickListener(v -> remove((JSONObject) v.getTag()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
