/*
 * Holds the JSON key names, read from string resources, that the deserializer uses to pick fields
 * and that EventTable uses as column names. Every field stays null until a Constants object is
 * built with a Context, so one must be constructed before any event is parsed and before
 * EventTable is first loaded, since its create statement is built from these values at that point.
 */
package dpp.tnpsubscribe.events;

import android.content.Context;

import dpp.tnpsubscribe.R;

/**
 * Names of each field as they appear in json
 */
public class Constants {

    public static String CATEGORY;
    public static String TITLE;
    public static String BODY;
    public static String CREATED_AT;
    public static String BODYHASH;
    public static String EID;
    public static String TYPENO;
    public static String TYPENAME;
    public static String UNAME;
    public static String START;
    public static String END;
    public static String VENUE;
    public static String ATTACHMENT;
    public static String DEPT;

    /**
     * Each call overwrites all fourteen static fields, so the last Context passed wins for the
     * whole process.
     */
    public Constants(Context ctx){
        CATEGORY = ctx.getString(R.string.category);
        TITLE = ctx.getString(R.string.title);
        BODY = ctx.getString(R.string.body);
        CREATED_AT = ctx.getString(R.string.created_at);
        BODYHASH = ctx.getString(R.string.bodyhash);
        EID = ctx.getString(R.string.eid);
        TYPENO = ctx.getString(R.string.typeno);
        TYPENAME = ctx.getString(R.string.typename);
        UNAME = ctx.getString(R.string.uname);
        START = ctx.getString(R.string.start);
        END = ctx.getString(R.string.end);
        VENUE = ctx.getString(R.string.venue);
        ATTACHMENT = ctx.getString(R.string.attachment);
        DEPT = ctx.getString(R.string.dept);
    }
}
