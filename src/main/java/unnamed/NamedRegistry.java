/*
 * A named, thread-safe map from string keys to pending request contexts. collectMatching checks
 * every stored context against a message and gathers the sessions of those that match.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class NamedRegistry {

    private final ConcurrentHashMap namedSessions = new ConcurrentHashMap();
    private final String name;

    public NamedRegistry(String name) {
        super();
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void register(String key, PendingRequestContext context) {
        // Registering an existing key replaces its context. ConcurrentHashMap rejects a null key
        // or context with a NullPointerException.
        namedSessions.put(key, context);
    }

    public final PendingRequestContext unregister(String key) {
        return (PendingRequestContext)namedSessions.remove(key);
    }

    public final Iterator valuesIterator() {
        // The iterator is weakly consistent: concurrent changes do not cause
        // ConcurrentModificationException.
        return namedSessions.values().iterator();
    }

    public final int size() {
        return namedSessions.size();
    }

    public final void clear() {
        this.namedSessions.clear();
    }

    public final ArrayList collectMatching(Message message) {
        ArrayList result = new ArrayList();
        Iterator iterator = valuesIterator();

        while (true) {
            while (iterator.hasNext()) {
                // An exception from one context is swallowed so the scan goes on. A session
                // appears once for each context that matches, in unspecified order.
                try {
                    PendingRequestContext context = (PendingRequestContext)iterator.next();
                    if (context != null && context.matches(message)) {
                        result.add(context.getSession());
                    }
                } catch (Exception e) {
                }
            }

            return result;
        }
    }
}
