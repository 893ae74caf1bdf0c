/*
 * Wraps the name in a fresh one-entry map under the key "category" and hands it to Analytics, the
 * same path EventTracker uses.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a named event without attributes through Analytics.
 */
public class EventReporter {

    public static void reportEvent(String name) {
        Map<String, Object> event = new HashMap<>();
        event.put("category", name);
        Analytics.getInstance().track(event);
    }
}
