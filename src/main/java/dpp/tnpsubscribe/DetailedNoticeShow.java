/*
 * Shows one notice from the "company" and "body" extras of the launching intent: the company as a
 * title and the body as HTML in a WebView. A reminder button opens a prebuilt date-and-time
 * dialog. Its Ok button turns the picked moment into a Date and passes it, with the notice, to
 * RemainderManager.Remind. Back and the Up caret both return to MainActivity and finish this
 * screen.
 */
package dpp.tnpsubscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.ocpsoft.prettytime.nlp.PrettyTimeParser;

public class DetailedNoticeShow extends ActionBarActivity{

    TextView Com;
    WebView Body=null;
    Dialog dialog;
    String company,body;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_notice_show);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // Up caret with application icon

        Intent intent = getIntent();
        company = intent.getStringExtra("company");
        body = intent.getStringExtra("body");
        // Newlines become <br/> because the body is rendered as HTML, where raw line breaks would
        // collapse into spaces.
        body = body.replaceAll("\n","<br/>");
        Com=(TextView)findViewById(R.id.DetailedNoticeTitle);
        Body=(WebView)findViewById(R.id.DetailedNoticeBody);

        Body.getSettings().setBuiltInZoomControls(true);
        Body.setHorizontalScrollBarEnabled(true);
        Body.setVerticalScrollBarEnabled(true);


        Com.setText(company);
        String data = "<html><body>"+body+"</body></html>";
        // With null base and history URLs, the wrapped string is loaded directly as UTF-8 HTML.
        Body.loadDataWithBaseURL(null, data, "text/html","UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Set Reminder");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){

                setReminder();
            }});
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.cancel();
            }});


        // The picker layout is inflated once into this builder, so the one dialog and its pickers
        // keep their values between openings, and setReminder reads them from dialog.
        builder.setView(getLayoutInflater().inflate(R.layout.datetime_picker, null));


        dialog = builder.create();
        dialog.setTitle("Set Reminder");
        final ImageButton remindBtn = (ImageButton) findViewById(R.id.remindButton);


        remindBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        dialog.show();
                    }
                }
        );


    }
    private void setReminder() {

        // The pickers are looked up on the dialog, not the activity, because they exist only in
        // the dialog's inflated view; this runs from the Ok button after the dialog has been
        // shown.
        TimePicker tp=(TimePicker)dialog.findViewById(R.id.timePicker);
        DatePicker dp=(DatePicker)dialog.findViewById(R.id.datePicker);

        // DatePicker months and GregorianCalendar months are both zero-based, so getMonth passes
        // through unchanged; seconds default to zero.
        Calendar planned = new GregorianCalendar(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(),
                tp.getCurrentHour(),tp.getCurrentMinute());

        Date date = planned.getTime();


        RemainderManager.Remind(getApplicationContext(),date, company, body);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detailed_notice_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the dates PrettyTimeParser finds in natural-language text, one Date per recognised
     * expression.
     */
    private List<Date> getApproxDate(String st)
    {
        PrettyTimeParser parser = new PrettyTimeParser();
        List<Date> Approx = parser.parse(st);
        return Approx;
    }
}
