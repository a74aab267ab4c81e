/*
 * Binds each row of a notice cursor into a list item showing company, body, category and a
 * reformatted notice time. getView inflates a row for every position and reads the cursor directly
 * rather than through the column mapping given to the constructor.
 */
package dpp.tnpsubscribe;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomAdapter extends SimpleCursorAdapter
    {
        Context context=null;
        TextView Title=null,Time=null;
        View customeView=null;
        @TargetApi(11)
        public CustomAdapter(Context context, int resource, Cursor c,
        String[] from, int[] to, int flags) {
        super(context, resource, c, from, to, flags);
        this.context=context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        customeView=LayoutInflater.from(context).inflate(R.layout.notice_list_item,parent,false);
        Title=(TextView)customeView.findViewById(R.id.ListItemNoticeTitle);
        TextView Body=(TextView)customeView.findViewById(R.id.ListItemNoticeBody);
        Time=(TextView)customeView.findViewById(R.id.ListItemNoticeTime);
        TextView Category=(TextView)customeView.findViewById(R.id.ListItemNoticeCategory);
        Cursor c=getCursor();
        // The shared cursor is moved to the requested row before reading, so it must contain the
        // columns body, noticetime, category and company.
        c.moveToPosition(position);
        Body.setText(c.getString(c.getColumnIndex("body")));
        //Conversion
        SimpleDateFormat givenFormat=new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
            String st1=null;
        try {
            Date date = givenFormat.parse(c.getString(c.getColumnIndex("noticetime")));
            SimpleDateFormat myformat = new SimpleDateFormat("MMM,dd' 'HH:mm");
            st1 = myformat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Time.setText(st1);
        Category.setText(c.getString(c.getColumnIndex("category")));
        Title.setText(c.getString(c.getColumnIndex("company")));
        return customeView;
        }

        /**
         * Replaces spaces with newlines so lines run about 25 characters. Example: a 30-character
         * string with spaces at 10 and 20 starts at i=0, and the search back from 25 finds 20,
         * which becomes a newline with i=20. Since 45 is not below 30 the loop stops, leaving
         * lines of 20 and 9 characters. Each pass removes one space, so the loop always ends.
         */
        public String getTenCharPerLineString(String input){

            StringBuilder sb = new StringBuilder(input);
            int done = 0;
            int numChar=25;
            int i = 0;
            while(i+numChar<sb.length() && (done = sb.lastIndexOf(" ", i+numChar))!=-1 ){

                sb.replace(done, done+1, "\n");
                i=done;

            }
            return  sb.toString();
        }
        private int getNumChars(String st)
        {
            Paint p1=Title.getPaint();
            p1=Time.getPaint();
            Title.setText(st);
            return 20;
        }

}
