/*
 * Lets the user pick a cutoff time on a wheel. OK passes it as a timestamp to
 * FirebaseHelper.deleteLocations on a background task, and MainActivity refreshes once the task
 * finishes.
 */
package nl.calderix.hangout;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import java.util.Calendar;

public class DialogDelete extends DialogFragment {

    private MainActivity _activity = null;
    private View _view = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        _activity = (MainActivity) getActivity();

        _view = View.inflate(_activity, R.layout.dialog_delete, null);

        DialogBuilder builder = new DialogBuilder(_activity);
        builder.setView(_view);
        builder.setIcon(R.drawable.ic_dialog_delete);
        builder.setTitle(R.string.action_delete);
        builder.setNegativeButton(R.string.label_button_cancel, (dialog, id) -> {});
        builder.setPositiveButton(R.string.label_button_ok, (dialog, id) -> {

            NumberPicker numberPicker = _view.findViewById(R.id.numberPicker1);
            // The cutoff starts from today at 00:00:00 local time. Milliseconds are not reset, so
            // the current millisecond remains.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // Wheel positions map to cutoffs: 0 is 24 hours before today's midnight, 1 (the
            // default) is today 00:00, 2, 3 and 4 are today 06:00, 12:00 and 18:00, and 5 is 24
            // hours after today's midnight. Any other value keeps today's midnight.
            switch (numberPicker.getValue()) {
                case 0:
                    calendar.add(Calendar.HOUR, -24);
                    break;

                case 2:
                    calendar.set(Calendar.HOUR_OF_DAY, 6);
                    break;

                case 3:
                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                    break;

                case 4:
                    calendar.set(Calendar.HOUR_OF_DAY, 18);
                    break;

                case 5:
                    calendar.add(Calendar.HOUR, 24);
                    break;
            }
            // The timestamp is in epoch milliseconds. It is handed to the background task so the
            // deletion runs off the main thread.
            new DeleteLocations().execute(calendar.getTimeInMillis());
        });
        String[] displayedValues = getResources().getStringArray(R.array.delete_array);
        NumberPicker numberPicker = _view.findViewById(R.id.numberPicker1);
        numberPicker.setMinValue(0);
        // The wheel range follows the string array length, so the array entries must line up with
        // the switch cases above.
        numberPicker.setMaxValue(displayedValues.length - 1);
        numberPicker.setDisplayedValues(displayedValues);
        // Preselects position 1, today's midnight.
        numberPicker.setValue(1);
        numberPicker.setWrapSelectorWheel(false);

        return builder.create();
    }

    /**
     * An inner class, so it can reach _activity for both the deletion and the refresh.
     */
    class DeleteLocations extends AsyncTask<Long, String, String> {

        @Override
        protected String doInBackground(Long... params) {
            FirebaseHelper.deleteLocations(_activity, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns.
            _activity.onRefresh();
        }
    }
}
