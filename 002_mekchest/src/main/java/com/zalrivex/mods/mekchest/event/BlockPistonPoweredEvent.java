package com.zalrivex.mods.mekchest.event;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockEvent;

/**
 * Called by BlockEventListener when a block change finds a piston powered; carries the piston and
 * the direction it faces.
 */
public class BlockPistonPoweredEvent extends BlockEvent {

  private static final HandlerList handlers = new HandlerList();

  private final BlockFace direction;

  public BlockPistonPoweredEvent(Block piston, BlockFace direction) {
    super(piston);
    this.direction = direction;
  }

  public BlockFace getDirection() {
    return this.direction;
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  public static HandlerList getHandlerList() {
    return handlers;
  }
}
