/*
 * An AlertDialog builder that places the message, custom content and buttons inside its own
 * dialog_builder layout. The constructor installs that layout as the dialog view, and the
 * overridden setters fill and reveal elements within it. A button click calls the caller's
 * listener with the created dialog and then dismisses it. create must therefore run before any
 * button can be clicked.
 */
package nl.calderix.hangout;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

public class DialogBuilder extends AlertDialog.Builder {

    private final View _view;
    /**
     * Set only by create. The button handlers read it, so it is null until create has run.
     */
    private AlertDialog _dialog;

    DialogBuilder(Activity activity) {
        super(activity);
        _view = View.inflate(getContext(), R.layout.dialog_builder, null);
        // This calls super directly because this class's setView places views inside the wrapper
        // layout, not as the dialog view.
        super.setView(_view);
    }

    @NonNull
    @Override
    public AlertDialog.Builder setView(View view) {

        ((ViewGroup) _view.findViewById(R.id.container)).addView(view);
        // Each call appends to the container, so two calls show both views. The divider line
        // appears only once custom content is present.
        _view.findViewById(R.id.line).setVisibility(View.VISIBLE);

        return this;
    }

    @NonNull
    @Override
    public AlertDialog create() {
        // Kept so the button click handlers can pass it to listeners and dismiss it.
        _dialog = super.create();
        return _dialog;
    }

    @NonNull
    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        return setMessage(getContext().getResources().getString(messageId));
    }

    @NonNull
    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {

        // The message view stays hidden until a message is set. Setting another message replaces
        // the text.
        TextView textView = _view.findViewById(R.id.message);
        textView.setVisibility(View.VISIBLE);
        textView.setText(message);

        return this;
    }

    @NonNull
    @Override
    public AlertDialog.Builder setPositiveButton(int id, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(id), listener);
    }

    @NonNull
    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence message, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_POSITIVE, message, listener);
    }

    @NonNull
    @Override
    public AlertDialog.Builder setNegativeButton(int id, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString(id), listener);
    }

    @NonNull
    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence message, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, message, listener);
    }

    @NonNull
    @Override
    public AlertDialog.Builder setNeutralButton(int id, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getResources().getString(id), listener);
    }

    @NonNull
    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence message, DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEUTRAL, message, listener);
    }

    @NonNull
    private AlertDialog.Builder setButton(int index, CharSequence message, DialogInterface.OnClickListener listener) {

        TextView view;

        // Only the three standard button constants have slots. Any other index leaves the builder
        // unchanged.
        switch (index) {
            case DialogInterface.BUTTON_NEUTRAL:
                view = _view.findViewById(R.id.neutral);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                view = _view.findViewById(R.id.negative);
                break;

            case DialogInterface.BUTTON_POSITIVE:
                view = _view.findViewById(R.id.positive);
                break;

            default:
                return this;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(message);

        // The listener receives the built dialog and the button constant, as a standard
        // AlertDialog button would. The dialog then closes whatever the listener did.
        view.setOnClickListener(v -> {
            listener.onClick(_dialog, index);
            _dialog.dismiss();
        });

        return this;
    }
}
