/*
 * Hands Gson an empty Event whenever it needs a new instance to fill.
 */
package dpp.tnpsubscribe.events;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

class EventCreator implements InstanceCreator{
    @Override
    public Object createInstance(Type type) {
        return new Event();
    }
}
