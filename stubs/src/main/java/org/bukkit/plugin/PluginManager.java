// Stand-in for the server's API: registers listeners and passes events to them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /**
     * Calls each @EventHandler method that takes the event, from LOWEST to MONITOR priority, and
     * skips ignoreCancelled handlers once the event is cancelled.
     */
    public void callEvent(Event event) {
        List<Handler> handlers = new ArrayList<>();
        for (Listener listener : listeners) {
            // Only public methods; Bukkit also finds a listener's non-public handlers.
            for (Method method : listener.getClass().getMethods()) {
                EventHandler info = method.getAnnotation(EventHandler.class);
                if (info != null && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                    handlers.add(new Handler(listener, method, info));
                }
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
        for (Handler handler : handlers) {
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                // A handler's exception stops the call here; Bukkit logs it and goes on to the
                // next handler.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
