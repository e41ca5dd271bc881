/*
 * Builds one event at a time, setEvent(name).setParams(map).send(), and hands it to the analytics
 * SDK, which uploads it.
 */
package common.lib.core.base.task;

import com.aly.sdk.ALYAnalysis;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {
    private static final EventLogger INSTANCE = new EventLogger();

    public static EventLogger getInstance() {
        return INSTANCE;
    }

    public Event setEvent(String name) {
        return new Event(name);
    }

    public static class Event {
        private final String name;
        private Map<String, String> params = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public void send() {
            ALYAnalysis.log(name, params);
        }
    }
}
