/*
 * A lazily created shared instance that passes each event map unchanged to Analytics. The volatile
 * field, with a second null check inside the lock, makes concurrent first calls create only one
 * instance.
 */
package unnamed;

import java.util.Map;

/**
 * Sends an event map through Analytics.
 */
public class EventTracker {
    public static volatile EventTracker instance;

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    public void track(Map<String, Object> event) {
        Analytics.getInstance().track(event);
    }
}
