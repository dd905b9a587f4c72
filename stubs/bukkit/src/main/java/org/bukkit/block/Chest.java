// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
  Chest() {
    super(new Inventory(27));
  }
}
