// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent {
  private static final HandlerList handlers = new HandlerList();
  private final Action action;
  private final Block clickedBlock;

  /**
   * Bukkit's constructor also takes the held item and clicked face; this stub keeps neither.
   */
  public PlayerInteractEvent(Player player, Action action, Block clickedBlock) {
    super(player);
    this.action = action;
    this.clickedBlock = clickedBlock;
  }

  public Action getAction() {
    return action;
  }

  public Block getClickedBlock() {
    return clickedBlock;
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  public static HandlerList getHandlerList() {
    return handlers;
  }
}
