/*
 * Shows the stored notices in a list, lets the user switch between three filtered views from a
 * right-side sliding menu, search within the current view, and fetch new notices by tapping a
 * button or pulling down. onCreate wires everything together: it builds a cursor adapter over
 * NoticeTable, schedules a repeating broadcast alarm to SyncService, and registers listeners on
 * NoticeTable and FetchData. A notice-added event from NoticeTable reloads the list for
 * CURRENT_DOCK, and a response code other than 200 from FetchData shows an error toast and dialog.
 * While a sync runs, two Runnables poll FetchData.CurrentState once a second to decide when to
 * hide the swipe spinner or the progress bar.
 */
package dpp.tnpsubscribe;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {
    private static final String DEBUG_TAG = "DEBUG";
    private SlidingMenu slidingMenu;
    /**
     * Holds the argument last passed to GetNoticeCursor for the list: 0, 3 or 4, set by navigate
     * for menu rows 0, 1 and 2. The search watcher, closeSearchBar and the notice table listener
     * read it to filter or restore the list.
     */
    private int CURRENT_DOCK = 0;
    private SharedPreferences prefs;
    /**
     * Public and static, so other classes can reach it through MainActivity; each onCreate
     * replaces it with a new instance.
     */
    public static   NoticeTable noticeTable=null;
    List<Notice> notices=null;
    /**
     * Every view switch, search and reload swaps this adapter's cursor rather than building a new
     * adapter, so the list keeps one adapter for the activity's life.
     */
    CustomAdapter adapter;
    Button refreshButton=null;
    FetchData fetchData=null;
    private MenuItem mSearchAction;
    private MenuItem mHamburgerItem;
    /**
     * True while the custom search view is in the action bar; onBackPressed and the search action
     * both check it before choosing what to do.
     */
    private boolean mSearchOpened = false;
    private Drawable mIconOpenSearch;
    private Drawable mIconCloseSearch;
    private EditText mSearchEt;
    PropertyChangeListener noticeTableListener=null;
    PropertyChangeListener httpResponseListener=null;
    SwipeRefreshLayout swipeContainer =null;
    ProgressBar progressBar=null;
    private Handler swipehandler = new android.os.Handler();
    /**
     * Re-posts itself every 1000 ms while FetchData.CurrentState is 1 or 3; any other state stops
     * the swipe spinner and ends the loop. onRefresh starts it right after calling sync.
     */
    private final Runnable refreshing = new Runnable()
    {
        public void run()
        {
            try
            {
                if(FetchData.CurrentState==1|| FetchData.CurrentState==3)
                {
                    swipehandler.postDelayed(this, 1000);
                }
                else
                { swipeContainer.setRefreshing(false); }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };



    private Handler progressHandler = new android.os.Handler();
    /**
     * Same once-a-second loop as refreshing, but it hides the progress bar shown for the first
     * sync in onCreate instead of the swipe spinner.
     */
    private final Runnable refreshingInit = new Runnable()
    {
        public void run()
        {
            try
            {
                if(FetchData.CurrentState==1|| FetchData.CurrentState==3)
                {
                    progressHandler.postDelayed(this, 1000);
                }
                else
                { progressBar.setVisibility(View.INVISIBLE); }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Last text typed in the search field; it is not cleared when the bar closes, so openSearchBar
     * refills the field with it next time.
     */
    private String mSearchQuery="";
    private Handler toastHandler = new android.os.Handler();
    /**
     * Reads fetchData.responseCode when it runs rather than when it was posted, then shows an
     * alert dialog whose OK button only cancels it.
     */
    private final Runnable showToast = new Runnable()
    {
        public void run()
        {
            try
            {
                Toast.makeText(getApplicationContext(),"Response code ="+fetchData.responseCode,Toast.LENGTH_LONG).show();
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Network Error")
                        .setMessage("Unable to connect. Please make sure you're only using KGP Wifi and not connected to VPN."+"If the problem persists please report using feedback")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // navigate later reads the stored roll number from these preferences to choose which
        // screen to open.
        prefs = getApplicationContext().getSharedPreferences(
                getString(R.string.SharedPreferenceName), Context.MODE_MULTI_PROCESS);
        swipeContainer=(SwipeRefreshLayout)findViewById(R.id.swipe_container);
        /**
         *  Sliding Menu attributes
         */
        slidingMenu=new SlidingMenu(this);
        // The menu slides in from the right; setMenu puts the drawer layout into the window, so
        // findViewById(R.id.SideBarItem) further down can find its list.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this,SlidingMenu.SLIDING_CONTENT,true);
        slidingMenu.setMenu(R.layout.fragment_navigation_drawer);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        /**
         *  Sliding menu item and adapter
         */
        noticeTable = new NoticeTable(getApplicationContext());
        // Starts with the argument-0 cursor; navigate then switches to whatever view the settings
        // adapter names as home.
        Cursor allnotice = noticeTable.GetNoticeCursor(0);
        String[] from = {"company","body"};
        int[] to = {R.id.noticeCardcompany,R.id.noticeCardBody};
        adapter = new CustomAdapter(this,
                R.layout.fragment_notice, allnotice, from,to, 0);
        ListView noticeList =(ListView)findViewById(R.id.list);
        noticeList.setAdapter(adapter);
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the adapter's current cursor, so a click follows whichever
                // view or search result is on screen at that moment.
                Cursor item = ((SimpleCursorAdapter) parent.getAdapter()).getCursor();
                item.moveToPosition(position);
                Intent intent = new Intent(getApplicationContext(), DetailedNoticeShow.class);
                intent.putExtra("company", item.getString(item.getColumnIndex("company")));
                intent.putExtra("body", item.getString(item.getColumnIndex("body")));
                startActivity(intent);
            }
        });

        /**
         *  sliding menu option
         */
        ListView sideMenuItems = (ListView) findViewById(R.id.SideBarItem);
        SettingsAdapter settingsAdapter = new SettingsAdapter(getApplicationContext(),R.layout.setting_item);
        // navigate needs adapter and slidingMenu, both built above; it does not touch the side
        // menu list, so it can run before that list gets its adapter.
        navigate(settingsAdapter.getHomePosition());
        slidingMenu.toggle();
        sideMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index goes straight into navigate's position cases, so the order of
                // R.array.category must match them: rows 0 to 2 are list views, 3 about, 4
                // attendance, 5 feedback, 6 settings.
                navigate(position);
            }
        });

        String[] items = getResources().getStringArray(R.array.category);
        ArrayList<String> dockList=new ArrayList<>();
        for(String item:items)
            dockList.add(item);
        ArrayAdapter sideadapter=new ArrayAdapter(this,R.layout.drawer_item,dockList );
        sideMenuItems.setAdapter(sideadapter);
        //Setting alarm to call sync periodically
        Intent myIntent = new Intent(getApplicationContext(),SyncService.class);
        // Request code 0 with no flags returns the same PendingIntent on every onCreate, and
        // AlarmManager cancels an alarm with a matching intent before setting a new one, so
        // repeated launches replace the alarm rather than stacking them.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The interval is a whole number of minutes from DeviceBootReceiver.randInt over the
        // MIN_POLL_TIME and MAX_POLL_TIME resources, times 60 * 1000; for example 30 minutes gives
        // 1,800,000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000*60, DeviceBootReceiver.randInt(getResources().getInteger(R.integer.MIN_POLL_TIME), getResources().getInteger(R.integer.MAX_POLL_TIME)) * 60 * 1000, pendingIntent);
        // Register for changes so the list can be refreshed whenever there is some change to the notice table
        noticeTableListener=new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                String property = event.getPropertyName();
                if (NoticeTable.PROPERTY_NOTICE_ADDED.equals(property)) {
                    // Reloads the current dock's list; an open search's results give way to it.
                    // changeCursor closes the previous cursor.
                    adapter.changeCursor(noticeTable.GetNoticeCursor(CURRENT_DOCK));
                    adapter.notifyDataSetChanged();
                }
            }
        }; noticeTable.addPropertyChangeListener(
                NoticeTable.PROPERTY_NOTICE_ADDED, noticeTableListener
        );

        // One FetchData instance serves the refresh button, the swipe gesture and the first sync,
        // and the response listener below is registered on this same instance.
        fetchData = new FetchData(getApplicationContext());
        refreshButton = (Button)findViewById(R.id.refresh_button);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchData.sync();
            }
        });
        httpResponseListener=new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                String property=event.getPropertyName();
                // Only the RESPONSECODE property is handled here, and a 200 code produces no
                // message.
                if (property.equals("RESPONSECODE") && fetchData.responseCode!=200)
                {
                    // toastHandler was created with the activity on the main thread, so posting
                    // runs the toast and dialog on that thread whichever thread FetchData fires
                    // the event from.
                    toastHandler.post(showToast);
                }

            }
        }; fetchData.addPropertyChangeListener(
                "RESPONSECODE" ,httpResponseListener);

        noticeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // It is often the case you want to enable some feature only if the first item (top of the list) is visible:
                boolean enable = false;
                // With no rows laid out, enable stays false, so pulling to refresh is off and the
                // button is on.
                if(noticeList.getChildCount() > 0)
                {
                   boolean isFirstItemVisible = noticeList.getFirstVisiblePosition() == 0;
                    boolean isTopOfFirstItemVisible = noticeList.getChildAt(0).getTop() == 0;
                    // Swipe refresh is allowed only when the list is scrolled fully to the top,
                    // meaning the first visible position is 0 and that row's top edge sits at 0;
                    // after the two calls below exactly one of the button and the swipe gesture is
                    // enabled.
                    enable = isFirstItemVisible && isTopOfFirstItemVisible;

                    refreshButton.setEnabled(true);
                }
                refreshButton.setEnabled(! enable);
                swipeContainer.setEnabled(enable);
            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the sync and then the polling loop that clears the spinner once FetchData
                // leaves state 1 or 3.
                fetchData.sync();
                swipehandler.post(refreshing);
            }
        });
        // If the list shows no rows, shows the progress bar, runs an initial sync and polls until
        // the bar can be hidden; otherwise the bar is hidden straight away.
        if(noticeList.getChildCount()==0)
        {
           progressBar.setVisibility(View.VISIBLE);
            fetchData.sync();
            progressHandler.post(refreshingInit);
        }
        else
        { progressBar.setVisibility(View.INVISIBLE); }
        Intent intent = getIntent();
        // Handles the launch intent with the same rule as later intents: a "body" extra switches
        // to the detail layout, so it comes after the list layout's views are looked up.
        onNewIntent(intent);

    }

    /**
     * Function for navigation in menu
     */
    private void navigate(int position)
    {

        // Positions 0, 1 and 2 load GetNoticeCursor with 0, 3 and 4 and store that same value in
        // CURRENT_DOCK, which search and reloads read later; positions 3 to 6 open a dialog or
        // another screen and leave the list as it is, and any other position does nothing.
        if(position==0)
        {
            adapter.changeCursor(noticeTable.GetNoticeCursor(0));
            adapter.notifyDataSetChanged();
            slidingMenu.toggle(true);
            CURRENT_DOCK=0;
        }
        if(position==1)
        {
            adapter.changeCursor(noticeTable.GetNoticeCursor(3));
            adapter.notifyDataSetChanged();
            slidingMenu.toggle(true);
            CURRENT_DOCK=3;
        }
        if(position==2)
        {
            adapter.changeCursor(noticeTable.GetNoticeCursor(4));
            adapter.notifyDataSetChanged();
            slidingMenu.toggle(true);
            CURRENT_DOCK=4;
        }
        if(position==3)
        {
            // The about dialog's text comes from R.string.about, and it can be dismissed with the
            // back key because it is cancelable.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
            builder1.setMessage(getString(R.string.about));
            builder1.setCancelable(true);
            builder1.setTitle("About");
            builder1.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
            slidingMenu.toggle(true);
        }
        if(position==4)
        {
            Intent attendance_intent=new Intent(getApplicationContext(), Attendance.class);
            Intent userdetails_intent=new Intent(getApplicationContext(), user_details.class);
            // With no roll number stored under ROLLNO_KEY, user_details opens instead of
            // Attendance.
            String roll = prefs.getString(getString(R.string.ROLLNO_KEY), null);
            if(roll==null )
                startActivity(userdetails_intent);
            else
                startActivity(attendance_intent);
            slidingMenu.toggle(true);
        }
        if(position==5)
        {
            // Opens a chooser over apps that handle mailto links, with the subject and starter
            // text already filled in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@notify.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Add feedback below this line.");
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
            slidingMenu.toggle(true);
        }
        if(position==6)
        {
            Intent setting_intent=new Intent(getApplicationContext(),Settings.class);
            startActivity(setting_intent);
            slidingMenu.toggle();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu (Menu menu)
    {
        // Looks up the search and hamburger items and loads both icons each time the menu is
        // prepared; openSearchBar and closeSearchBar use mSearchAction, so they rely on this
        // having run first.
        mSearchAction = menu.findItem(R.id.action_search);
        mIconOpenSearch =getResources().getDrawable(R.drawable.search);
        mIconCloseSearch =getResources().getDrawable(R.drawable.cancel);
        mHamburgerItem = menu.findItem(R.id.hamburger);
        mHamburgerItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                slidingMenu.toggle();
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Back closes the sliding menu first, then an open search bar, and only if neither is showing
     * does it finish the activity.
     */
    public void onBackPressed() {
        if(slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
        else if(mSearchOpened){
            closeSearchBar();
        }
        else
            finish();
    }


    private void openSearchBar(String queryText) {
        // Set custom view on action bar.
        // Search edit text field ad listeners are in search bar layout.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.search_bar);
        // Search text field
        mSearchEt = (EditText) actionBar.getCustomView().findViewById(R.id.etSearch);
        // setCustomView gives a fresh EditText each time, so a watcher is attached on every open;
        // setting the text after attaching it means a kept query of three or more characters runs
        // the search again at once.
        mSearchEt.addTextChangedListener(new SearchWatcher());
        mSearchEt.setText(queryText);
        mSearchEt.requestFocus();
        // Change search icon accordingly.
        mSearchAction.setIcon(R.drawable.cancel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id==R.id.action_search)
        {
            if (mSearchOpened) {
                closeSearchBar();
                mSearchOpened = false;
            }
            else
            {
                // Open search bar for text input.
                openSearchBar(mSearchQuery);
                mSearchOpened = true;
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private class SearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            mSearchQuery = mSearchEt.getText().toString();

            // Queries shorter than three characters leave the list untouched, including when the
            // user deletes back below three, so the last results stay on screen.
            if(mSearchQuery.length() >= 3) {

                Cursor searchCursor;
                // Builds a type filter from the current dock: CURRENT_DOCK 4 gives " type= 1 ", 3
                // gives " type= 0 ", and for dock 0 the filter is cleared so the search spans all
                // types.
                String typequery=" type= "+((CURRENT_DOCK==4)?1:0)+" ";
                if(CURRENT_DOCK==0)
                    typequery="";
                searchCursor = noticeTable.GetNoticeCursor(0,mSearchQuery,typequery);
                adapter.changeCursor(searchCursor);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void closeSearchBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        mSearchAction.setIcon(mIconOpenSearch);
        mSearchOpened = false;
        // Puts back the unfiltered cursor for the current dock, dropping any search results; a
        // CURRENT_DOCK value outside 0, 3 and 4 would keep the current cursor.
        switch(CURRENT_DOCK)
        {
            case 0:
                adapter.changeCursor(noticeTable.GetNoticeCursor(0));
                break;
            case 3:
                adapter.changeCursor(noticeTable.GetNoticeCursor(3));
                break;
            case 4:
                adapter.changeCursor(noticeTable.GetNoticeCursor(4));
                break;
        }
        adapter.notifyDataSetChanged();

    }
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Only an extra named body switches the whole content view to the detail layout; intents
        // without extras, or without that key, change nothing.
        if (extras != null) {
            if(extras.containsKey("body")) {
                setContentView(R.layout.activity_detailed_notice_show);
            }
        }
    }
}
