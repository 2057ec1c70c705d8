/*
 * Creates an invitation link. The user picks a validity period. OK records a relation for the
 * user's token with an expiry time through FirebaseHelper.submitRelation. It then opens a share
 * intent whose subject names the user and whose text is a follow link carrying the token and the
 * URL-encoded name.
 */
package nl.calderix.hangout;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Objects;

public class DialogInvite extends DialogFragment {

    private MainActivity _activity = null;
    private View _view = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        _activity = (MainActivity) getActivity();

        _view = View.inflate(_activity, R.layout.dialog_invite, null);

        DialogBuilder builder = new DialogBuilder(_activity);
        builder.setView(_view);
        builder.setIcon(R.drawable.ic_dialog_invite);
        builder.setTitle(R.string.action_invite);

        builder.setNegativeButton(R.string.label_button_cancel, (dialog, id) -> {});
        builder.setPositiveButton(R.string.label_button_ok, (dialog, id) -> {

            NumberPicker numberPicker = _view.findViewById(R.id.numberPicker1);
            long seconds;

            // Wheel positions map to validity periods in seconds. Example: position 1, the
            // default, gives 86400, so expiresAt is now plus 86,400,000 ms. Any unmapped position
            // gives 0, making the expiry the current moment.
            switch (numberPicker.getValue()) {
                case 0:
                    seconds = 3600;   // One hour.
                    break;

                case 1:
                    seconds = 86400;  // 24 hours.
                    break;

                case 2:
                    seconds = 604800; // 7 days.
                    break;

                case 3:
                    seconds = 2592000;// 30 days.
                    break;

                case 4:
                    seconds = 31536000; // 365 days.
                    break;

                case 5:
                    // 3,153,600,000 exceeds the int range, so it needs the long suffix.
                    seconds = 3153600000L; // 100 years.
                    break;

                default:
                    seconds = 0;
                    break;
            }

            long fromId = GlobalFunctions.getToken();
            // The multiplication runs in long, so 100 years becomes 3,153,600,000,000 ms without
            // overflow.
            long expiresAt = new Date().getTime() + seconds * 1000L;
            FirebaseHelper.submitRelation(_activity, fromId, expiresAt);

            SharedPreferences sharedPrefs = GlobalFunctions.getSharedPreferences(_activity);
            // Falls back to an empty name when none has been saved.
            String userName = sharedPrefs.getString("name", "");

            // The subject uses the raw name. Encoding happens afterwards and only for the link.
            String message = getString(R.string.message_invite).replace("<name>", Objects.requireNonNull(userName));

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, message);

            try {
                // Java always supports UTF-8, so the catch does not trigger here.
                userName = URLEncoder.encode(userName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The token and the encoded name travel as query parameters of the link.
            String url = "https://hangout.example/follow.html?tkn=" + fromId + "&name=" + userName;
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(sharingIntent);
        });
        String[] displayedValues = getResources().getStringArray(R.array.invite_array);
        NumberPicker numberPicker = _view.findViewById(R.id.numberPicker1);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(displayedValues.length - 1);
        numberPicker.setDisplayedValues(displayedValues);
        // Preselects position 1, 24 hours.
        numberPicker.setValue(1);
        numberPicker.setWrapSelectorWheel(false);

        return builder.create();
    }
}
