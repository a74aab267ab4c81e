/*
 * Shows an edit box filled with the saved roll number, or empty if none is saved. Save commits the
 * text, opens Attendance and finishes this screen, so Back does not return here.
 */
package dpp.tnpsubscribe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for the roll number that Attendance submits and saves it in the app's preferences.
 */
public class user_details extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        // Uses the preference file name shared with SettingsAdapter, opened in MODE_MULTI_PROCESS.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                getString(R.string.SharedPreferenceName), Context.MODE_MULTI_PROCESS);
        final EditText rollText = (EditText) findViewById(R.id.userRollNo);
        rollText.setText(prefs.getString(getString(R.string.ROLLNO_KEY), ""));
        findViewById(R.id.saveRollNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so Attendance reads the new value when it starts.
                // Any text is stored, even an empty one.
                prefs.edit().putString(getString(R.string.ROLLNO_KEY), rollText.getText().toString()).commit();
                startActivity(new Intent(getApplicationContext(), Attendance.class));
                finish();
            }
        });
    }
}
