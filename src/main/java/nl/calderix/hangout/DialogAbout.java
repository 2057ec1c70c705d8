/*
 * Builds the about dialog with the app icon, the name plus version, and the about text. Close only
 * dismisses the dialog, and help opens HelpActivity.
 */
package nl.calderix.hangout;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class DialogAbout extends DialogFragment {

    private MainActivity _activity = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cast requires MainActivity as the host. Any other host throws ClassCastException.
        _activity = (MainActivity) getActivity();

        DialogBuilder builder = new DialogBuilder(_activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getText(R.string.app_name) + " v" + GlobalFunctions.getVersionName(_activity));
        builder.setMessage(R.string.message_about);
        builder.setNegativeButton(R.string.label_button_close, (dialog, id) -> {});
        builder.setPositiveButton(R.string.label_button_help, (dialog, id) -> startActivity(new Intent(_activity, HelpActivity.class)));

        return builder.create();
    }
}
