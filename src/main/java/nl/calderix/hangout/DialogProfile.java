/*
 * Edits the user's profile: a name kept in shared preferences under "name", and a picture shown in
 * a WebView. Double tapping the picture opens a gallery pick. onActivityResult copies the chosen
 * image into an app file, scales the view so the image fills it, loads it and sets _photo. On OK
 * the name is saved. If a new picture was loaded, the view's drawing cache is scaled to 72×72 and
 * uploaded as a PNG to Firebase Storage under the user's ID, and MainActivity refreshes after a
 * successful upload.
 */
package nl.calderix.hangout;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DialogProfile extends DialogFragment {

    private MainActivity _activity = null;
    private View _view = null;
    /**
     * Set only once a picked image has loaded. It decides whether OK uploads a picture.
     */
    private boolean _photo = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        _activity = (MainActivity) getActivity();

        _view = View.inflate(_activity, R.layout.dialog_profile, null);

        DialogBuilder builder = new DialogBuilder(_activity);
        builder.setView(_view);
        builder.setIcon(R.drawable.ic_dialog_profile);
        builder.setTitle(R.string.action_profile);

        builder.setNegativeButton(R.string.label_button_cancel, (dialog, id) -> {});
        builder.setPositiveButton(R.string.label_button_ok, (dialog, id) -> {

            SharedPreferences sharedPrefs = GlobalFunctions.getSharedPreferences(_activity);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            EditText editText = _view.findViewById(R.id.editText1);

            editor.putString("name", editText.getText().toString());
            // apply writes the preference asynchronously.
            editor.apply();

            if (_photo) {
                WebView webView = _view.findViewById(R.id.webView1);
                // The drawing cache captures what the web view shows, so the zoomed view becomes
                // the 72×72 picture.
                Bitmap bitmap = Bitmap.createScaledBitmap(webView.getDrawingCache(), 72, 72, true);
                // Passing true also drops disk-cached resources.
                webView.clearCache(true);
                uploadBitmap(bitmap);
            }
        });
        SharedPreferences sharedPrefs = GlobalFunctions.getSharedPreferences(_activity);
        EditText editText = _view.findViewById(R.id.editText1);
        editText.setText(sharedPrefs.getString("name", ""));

        WebView webView = _view.findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Needed for getDrawingCache on OK to return the view's contents.
        webView.setDrawingCacheEnabled(true);

        FirebaseHelper.loadImage(_activity, webView);

        // A double tap on the picture opens the gallery to choose a new one.
        final GestureDetector gestureDetector = new GestureDetector(_activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/jpg");
                // Request code 1. onActivityResult does not check the code.
                startActivityForResult(intent, 1);
                return true;
            }
        });
        webView.setOnTouchListener((v, event) -> {
            // performClick keeps the touch listener click-compatible. The gesture detector decides
            // whether the event is consumed.
            v.performClick();
            return gestureDetector.onTouchEvent(event);
        });
        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // No view exists if the dialog was never created.
        if (_view == null) {
            return;
        }

        // Any result other than cancelled goes on to read the URI.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        Uri uri = data.getData();

        if (uri == null) {
            return;
        }

        // The fixed file name means each pick overwrites the previous copy.
        File file = new File(_activity.getExternalFilesDir(null), "profile.jpg");

        try (OutputStream fos = new FileOutputStream(file);
             InputStream inputStream = _activity.getContentResolver().openInputStream(uri)) {

            if (inputStream != null) {
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buf = new byte[1024];
                int len = inputStream.read(buf);
                while (len != -1) {
                    fos.write(buf, 0, len);
                    len = inputStream.read(buf);
                }
                fos.flush();
            }
            ExifInterface exif = new ExifInterface(file);
            // EXIF dimensions default to 1 when absent, which keeps the ratios below finite.
            int imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            int imageHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);

            // Scale the picture so that it fills the view.
            WebView webView = _view.findViewById(R.id.webView1);
            double widthRatio = (double) webView.getWidth() / imageWidth;
            double heightRatio = (double) webView.getHeight() / imageHeight;
            // Takes the larger ratio so the image covers the view, then converts it to a percent.
            // Example: a 300×200 view and a 1200×600 image give ratios 0.25 and 0.333. The larger
            // becomes 33.3, ceil makes 34, so the height fills and the width overflows.
            double scaleRatio = Math.ceil(Math.max(widthRatio, heightRatio) * 100);
            webView.setInitialScale((int) scaleRatio);
            webView.loadUrl("file://" + file.getAbsolutePath());

            // Reached only after the copy and load succeed. An IOException earlier leaves _photo
            // unchanged.
            _photo = true;

        } catch (IOException e) {
            // Do nothing.
        }
    }

    private void uploadBitmap(Bitmap bitmap) {

        // The storage object is named after the user ID, so each upload goes to the same path for
        // that user.
        String imagePath = GlobalFunctions.getID(_activity) + ".png";
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child(imagePath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

        UploadTask uploadTask = storageRef.putStream(byteArrayInputStream);
        // The refresh runs only on success. No failure listener is attached.
        uploadTask.addOnSuccessListener(taskSnapshot -> _activity.onRefresh());
    }
}
