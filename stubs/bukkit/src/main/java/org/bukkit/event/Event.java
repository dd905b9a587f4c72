// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event;

/**
 * Each event class keeps its own static HandlerList. The stand-in keeps the cancelled flag here, for
 * every event.
 */
public abstract class Event {
  private boolean cancelled;

  public abstract HandlerList getHandlers();

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }
}
