// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Dispenser extends BlockState {
  Dispenser() {
    super(new Inventory(9));
  }
}
