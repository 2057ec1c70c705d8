/*
 * Inflates the help layout as this activity's whole screen, with no state or behaviour beyond
 * that.
 */
package nl.calderix.hangout;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the help text, opened from DialogAbout.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
