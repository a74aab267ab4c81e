/*
 * Builds a Notice from one JSON object for Gson, reading id, bodyhash, category, company, body,
 * noticetime and type. A time that fails to parse, or any other error in the constructor, produces
 * null instead of an exception.
 */
package dpp.tnpsubscribe;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;

class NoticeDeserailizer implements JsonDeserializer<Notice> {
    @Override
    public Notice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jobj = json.getAsJsonObject();
        // The id is read as text and then parsed, so both a JSON number and a numeric string work;
        // a missing field makes get return null and throws outside the try.
        int id=Integer.parseInt(jobj.get("id").getAsString());
        String  bodyhash = jobj.get("bodyhash").getAsString();
        String cat = jobj.get("category").getAsString();
        String comp = jobj.get("company").getAsString();
        String body = jobj.get("body").getAsString();
        // Double-quote characters are stripped from the time before it is parsed.
        String time = jobj.get("noticetime").getAsString().replace("\"", "");
        int type= jobj.get("type").getAsInt();

        Notice notice=null;
        try {
            notice = new Notice(id,cat,comp,body,time,bodyhash,type,false);
        }catch (ParseException e)
        {
            Log.i("TAG","Something is wrog"+e.getMessage());
            notice=null;
        }
        catch (Exception e){
            notice=null;
        }
        return notice;
    }
}
