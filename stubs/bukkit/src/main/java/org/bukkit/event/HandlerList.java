// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The @EventHandler methods registered for one event class. */
public class HandlerList {
  private static final List<HandlerList> ALL = new ArrayList<HandlerList>();
  private final List<Object[]> handlers = new ArrayList<Object[]>();

  public HandlerList() {
    synchronized (ALL) {
      ALL.add(this);
    }
  }

  public synchronized void register(Listener listener, Method method) {
    handlers.add(new Object[] {listener, method});
  }

  /** Calls each handler in turn; one that throws is logged and the rest still run. */
  public synchronized void call(Event event) {
    for (Object[] handler : handlers) {
      try {
        ((Method) handler[1]).invoke(handler[0], event);
      } catch (InvocationTargetException | IllegalAccessException e) {
        Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event "
            + event.getClass().getSimpleName() + " to " + handler[0].getClass().getName(), e.getCause());
      }
    }
  }

  /** Drops every handler of every event, as disabling all plug-ins does. */
  public static void unregisterAll() {
    synchronized (ALL) {
      for (HandlerList list : ALL) {
        synchronized (list) {
          list.handlers.clear();
        }
      }
    }
  }
}
