/*
 * Turns one JSON object into an Event by reading each field under the key names held in Constants,
 * then passing them to the Event constructor, which parses the dates. Gson calls it once per array
 * element when FetchEvents parses the server's response.
 */
package dpp.tnpsubscribe.events;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;

class EventDeserailizer implements JsonDeserializer<Event>{
    Context context;
    public EventDeserailizer(Context context) {this.context = context;}

    @Override
    public Event deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jobj = json.getAsJsonObject();

        // The id is read as a string and then parsed, so both "12" and 12 in the JSON give 12.
        int eid = Integer.parseInt(jobj.get(Constants.EID).getAsString());
        String bodyhash = jobj.get(Constants.BODYHASH).getAsString();
        String cat = jobj.get(Constants.CATEGORY).getAsString();
        String title = jobj.get(Constants.TITLE).getAsString();
        String body = jobj.get(Constants.BODY).getAsString();
        // Strips embedded double quotes so that a value sent as "\"2017-01-01 10:00\"" still
        // reaches the date parser as plain text.
        String created_at = jobj.get(Constants.CREATED_AT).getAsString().replace("\"","");
        // A key missing from the object makes get return null, and the NullPointerException
        // propagates out of deserialize, failing the whole list in FetchEvents.
        int typeno = jobj.get(Constants.TYPENO).getAsInt();
        // Type name and department are fixed here rather than read from the JSON.
        String typename = "INTERNSHIP";
        String uname = jobj.get(Constants.UNAME).getAsString();
        String start = jobj.get(Constants.START).getAsString();
        String end = jobj.get(Constants.END).getAsString();
        String venue = jobj.get(Constants.VENUE).getAsString();
        String attachment = jobj.get(Constants.ATTACHMENT).getAsString();
        String dept = "CS";
        Event event = null;
        try {
            event = new Event(this.context, eid, uname, cat, title, body, created_at, bodyhash, typeno, start, end, venue,
                    attachment, dept, typename);
        }
        catch (ParseException e) {
            //TODO: Better exception handling
            Log.i("TAG", "Something is wrog"+ e.getMessage());
        }catch (Exception e){

        }
        // Returns null when a date did not parse; EventTable.insertEvent skips null entries.
        return event;
    }
}
