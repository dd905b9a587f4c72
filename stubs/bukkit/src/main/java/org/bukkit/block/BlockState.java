// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** The state of a container block, holding its inventory. */
public class BlockState {
  private final Inventory inventory;

  BlockState(Inventory inventory) {
    this.inventory = inventory;
  }

  public Inventory getInventory() {
    return inventory;
  }
}
