// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {
  private static final HandlerList handlers = new HandlerList();

  /** The join message is not kept: the server prints its own line. */
  public PlayerJoinEvent(Player player, String joinMessage) {
    super(player);
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  public static HandlerList getHandlerList() {
    return handlers;
  }
}
