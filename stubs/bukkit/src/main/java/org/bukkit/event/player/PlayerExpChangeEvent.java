// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit's, this event can be cancelled through the flag in Event.
 */
public class PlayerExpChangeEvent extends PlayerEvent {
  private static final HandlerList handlers = new HandlerList();
  private int amount;

  public PlayerExpChangeEvent(Player player, int amount) {
    super(player);
    this.amount = amount;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  public static HandlerList getHandlerList() {
    return handlers;
  }
}
