// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockPistonRetractEvent extends BlockEvent {
  private static final HandlerList handlers = new HandlerList();

  public BlockPistonRetractEvent(Block block) {
    super(block);
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  public static HandlerList getHandlerList() {
    return handlers;
  }
}
