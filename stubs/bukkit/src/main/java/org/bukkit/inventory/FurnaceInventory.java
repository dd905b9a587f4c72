// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.inventory;

/** Slot 0 is smelting, 1 fuel, 2 result. */
public class FurnaceInventory extends Inventory {
  public FurnaceInventory() {
    super(3);
  }

  public ItemStack getSmelting() {
    return getItem(0);
  }

  public void setSmelting(ItemStack stack) {
    setItem(0, stack);
  }

  public ItemStack getResult() {
    return getItem(2);
  }

  public void setResult(ItemStack stack) {
    setItem(2, stack);
  }
}
