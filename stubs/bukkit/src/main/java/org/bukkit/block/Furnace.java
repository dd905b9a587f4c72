// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public class Furnace extends BlockState {
  Furnace() {
    super(new FurnaceInventory());
  }

  @Override
  public FurnaceInventory getInventory() {
    return (FurnaceInventory) super.getInventory();
  }
}
