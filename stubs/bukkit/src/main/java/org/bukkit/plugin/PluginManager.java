// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
  private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();

  public void addPlugin(JavaPlugin plugin) {
    plugins.put(plugin.getDescription().getName(), plugin);
  }

  /** A loaded plug-in by its plugin.yml name, or null. */
  public JavaPlugin getPlugin(String name) {
    return plugins.get(name);
  }

  public Collection<JavaPlugin> getPlugins() {
    return new ArrayList<JavaPlugin>(plugins.values());
  }

  public boolean isGrantedByDefault(String node) {
    for (JavaPlugin plugin : plugins.values()) {
      if ("true".equals(String.valueOf(plugin.getDescription().getPermissionDefaults().get(node)))) {
        return true;
      }
    }
    return false;
  }

  /** Adds each @EventHandler method to the HandlerList of the event class it takes. */
  public void registerEvents(Listener listener, JavaPlugin plugin) {
    // The plugin argument is ignored and only public methods are scanned, whereas Bukkit also
    // takes non-public handlers, honours priority and rejects a disabled plugin.
    for (Method method : listener.getClass().getMethods()) {
      if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
        try {
          ((HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null))
              .register(listener, method);
        } catch (ReflectiveOperationException e) {
          throw new IllegalArgumentException(method + " takes no event with a HandlerList", e);
        }
      }
    }
  }

  public void callEvent(Event event) {
    event.getHandlers().call(event);
  }
}
