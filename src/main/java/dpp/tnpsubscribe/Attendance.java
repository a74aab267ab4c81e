/*
 * Lets a user mark attendance for a company. On start, a background task downloads a JSON array of
 * company names and fills a spinner behind a "Choose Company" placeholder. Submitting checks that
 * a company, roll number and code are present; a second task then sends them form-encoded to the
 * attendance address, and the reply or error text appears as a toast. The roll number field is
 * prefilled from shared preferences, and the update button opens user_details. The tasks and the
 * UI pass state through the companies, selectedCompany and result fields.
 */
package dpp.tnpsubscribe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Attendance extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

    Button submitbtn;
    Spinner spinner;
    /**
     * Spinner position of the current choice: 0 is the placeholder and -1 means nothing is
     * selected. Any value above 0 maps to companies index selectedCompany-1.
     */
    int selectedCompany=-1;
    /**
     * Null until the first download finishes; after that it is a list, which is empty when the
     * download failed or there was no network.
     */
    List<String> companies;
    private Handler mHandler=new Handler();
    private String company;
    TextView rollText,Code;
    private String rollno,code;
    Context context;
    FetchData fetchData;
    private Button UpdateBtn;

    private SharedPreferences prefs;
    ProgressBar progressBar;
    private String result;


    /**
     * Rebuilds the spinner from companies after each download. The placeholder is added first so
     * spinner positions stay one ahead of list indexes. An empty list still shows a toast and
     * leaves a spinner holding only the placeholder.
     */
    private final Runnable updateListRunnable=new Runnable() {
        @Override
        public void run() {
            try{
                progressBar.setVisibility(View.GONE);
                //Input data for spinner
                ArrayAdapter<CharSequence> adapter=new ArrayAdapter<>(Attendance.this,R.layout.drawer_item);
                if(companies.size()==0)
                    Toast.makeText(context,"Network error",Toast.LENGTH_LONG).show();
                adapter.add("Choose Company");
                for(String r:companies)
                    adapter.add(r);
                spinner.setAdapter(adapter);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        context=getApplicationContext();
        fetchData=new FetchData(context);

        spinner=(Spinner)findViewById(R.id.spinner);
        rollText=(TextView)findViewById(R.id.RollNo);
        Code=(TextView)findViewById(R.id.Code);
        spinner.setOnItemSelectedListener(this);
        // A roll number stored under ROLLNO_KEY in this preferences file prefills the field below;
        // without one the field starts empty.
        prefs=this.getApplicationContext().getSharedPreferences("dpp.tnpsubscribe",Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
        progressBar=(ProgressBar)findViewById(R.id.attprogress);

        rollText.setText(prefs.getString(getApplicationContext().getString(R.string.ROLLNO_KEY),""));
        new DownloadWebpageTask().execute();

        UpdateBtn=(Button)findViewById(R.id.updatebtn);

        submitbtn=(Button)findViewById(R.id.button);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code =Code.getText().toString();
                rollno=rollText.getText().toString();
                String cmp=null;
                // Example: with companies [A, B] and the spinner on position 2, cmp is B. On
                // position 0, or before the list loads, cmp stays null and the toast below is
                // shown.
                if(companies!=null && selectedCompany>0)
                    cmp=companies.get(selectedCompany-1);
                if(cmp==null || code ==null || rollno ==null || selectedCompany<=0 || code.length()==0 || rollno.length()==0)
                    Toast.makeText(context,"Enter correct values",Toast.LENGTH_LONG).show();
                else
                {
                    // The keys company, rollno and code become the form fields that istrue writes
                    // as the request body.
                    HashMap<String,String> hm=new HashMap<>();
                    hm.put("company",cmp);
                    hm.put("rollno", rollno);
                    hm.put("code", code);
                    new PostTask().execute(hm);

                }
            }
        });

        UpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,user_details.class);
                startActivity(intent);

            }
        });



    }

    /**
     * No menu is inflated here; the callback only starts another download, whose result replaces
     * companies and the spinner adapter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reloads the company list
        new DownloadWebpageTask().execute("");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Ignores the request and result codes and opens MainActivity for every result delivered to
     * this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent(context,MainActivity.class);
        startActivityForResult(intent, 0);
    }
    /**
     * Standalone entry that posts one fixed form to a fixed address using FetchData's helpers; the
     * reply is read and dropped, and any exception is ignored.
     */
    public static void main(String []s)
    {
        HttpURLConnection conn=null;
        try{
            URL url = new URL("http://attendance.example/attendance/");

            HashMap<String,String> hm=new HashMap<String, String>();hm.put("company","Capital One");hm.put("rollno","00xx00000");hm.put("code","dkjfnkjn");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000 );
            conn.setConnectTimeout(5000 );
            conn.setRequestMethod("POST" );
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8" ) );
            writer.write( FetchData.getPostDataString(hm));
            writer.flush();
            writer.close();
            os.close();
            FetchData.streamToString(conn.getInputStream());

        }
        catch (Exception e){}
    }

    /**
     * Position 0 is the placeholder, which the submit check rejects.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedCompany=position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        selectedCompany=-1;
    }

    /**
     * Returns null when there is no connected network, and download() also returns null on any
     * error. onPostExecute turns null into an empty list, so updateListRunnable can iterate
     * companies without a null check.
     */
    class DownloadWebpageTask extends AsyncTask<String, Void, List<String>> {
        List<String> options;
        @Override
        protected List<String> doInBackground(String... urls) {

            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                return download();
            }
            else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> ret) {
            if(ret==null)
                companies=new ArrayList<String>();
            else
                companies=ret;
            // onPostExecute already runs on the UI thread; posting only defers the spinner rebuild
            // to the next pass of the message loop.
            mHandler.post(updateListRunnable);
        }
    }

    /**
     * Reads the company list URL from resources, fetches it with a GET that bypasses any proxy,
     * and parses the body as a JSON string array with Gson. Any exception, including a null parse
     * result failing the size call, leaves comp null.
     */
    List<String> download()
    {
        List<String> comp=null;
        try
        {
            URL url=new URL(context.getResources().getString(R.string.GetCompaniesURL));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            conn.getResponseCode();
            String jsonStr=FetchData.streamToString(conn.getInputStream());
            Gson gson=new Gson();
            Type type=new TypeToken<ArrayList<String>>(){}.getType();
            comp=gson.fromJson(jsonStr,type);
            int len=comp.size(); //Sanity check, not of use otherwise
        }
        catch(Exception e){}         //NO exceptions
        return comp;
    }

    private Handler toastHandler=new Handler();
    private Runnable toastRunner=new Runnable() {
        @Override
        public void run() {
            Toast.makeText(context,result,Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Writes the form-encoded fields as the request body and returns the raw response text. On
     * failure it returns "Network error: " plus the exception message, so the caller always gets a
     * string to show.
     */
    String istrue(HashMap<String,String> hm)
    {
        String st=null;
        try{
            URL url = new URL(context.getResources().getString(R.string.GetGiveAttendanceURL));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);


            conn.setReadTimeout(5000 );
            conn.setConnectTimeout(5000 );
            conn.setRequestMethod("GET" );
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8" ) );
            writer.write( FetchData.getPostDataString(hm));
            writer.flush();
            writer.close();
            os.close();
            InputStream is = conn.getInputStream();
            st=FetchData.streamToString(is);

        }
        catch (Exception e){st="Network error: "+e.getMessage();}
        return st;
    }

    /**
     * The reply text reaches the UI through the result field, which toastRunner reads when the
     * posted toast runs.
     */
    class PostTask extends AsyncTask<HashMap<String,String>,Void,String>
    {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return istrue(params[0]);
        }
        @Override
        protected void onPostExecute(String res)
        {
            result=res;
            toastHandler.post(toastRunner);
        }
    }
}
