/*
 * Supplies Gson with a blank Notice to fill in: zero id, empty strings and the current time.
 */
package dpp.tnpsubscribe;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.Date;

class NoticeCreator implements InstanceCreator {
    @Override
    public Object createInstance(Type type) {
        return new Notice(0,"","","",new Date(),"",0,false);
    }
}
