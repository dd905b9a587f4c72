// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Bukkit's BlockBreakEvent also carries the experience the block drops; this stub has none.
 */
public class BlockBreakEvent extends BlockEvent {
  private static final HandlerList handlers = new HandlerList();
  private final Player player;

  public BlockBreakEvent(Block block, Player player) {
    super(block);
    this.player = player;
  }

  public Player getPlayer() {
    return player;
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  public static HandlerList getHandlerList() {
    return handlers;
  }
}
