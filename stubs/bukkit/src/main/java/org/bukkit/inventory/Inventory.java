// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** Slots of live stacks: a change to a stack that getItem returned shows in the inventory. */
public class Inventory {
  private final ItemStack[] items;

  public Inventory(int size) {
    items = new ItemStack[size];
  }

  public int getSize() {
    return items.length;
  }

  /** Null for an empty slot. */
  public ItemStack getItem(int index) {
    return items[index];
  }

  /** An AIR stack, like null, empties the slot. */
  public void setItem(int index, ItemStack item) {
    items[index] = item == null || item.getType() == Material.AIR ? null : item;
  }

  /**
   * Fills stacks of the same item up to their maximum, then empty slots. Returns what did not fit,
   * keyed by the argument's index; AIR takes no room.
   */
  public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
    HashMap<Integer, ItemStack> leftovers = new HashMap<Integer, ItemStack>();
    for (int i = 0; i < stacks.length; i++) {
      ItemStack stack = stacks[i];
      int amount = stack.getType() == Material.AIR ? 0 : stack.getAmount();
      for (int pass = 0; pass < 2; pass++) {
        for (int slot = 0; slot < items.length && amount > 0; slot++) {
          if (pass == 0 ? !stack.isSimilar(items[slot]) : items[slot] != null) {
            continue;
          }
          if (items[slot] == null) {
            items[slot] = new ItemStack(stack);
            items[slot].setAmount(0);
          }
          int moved = Math.min(amount, stack.getMaxStackSize() - items[slot].getAmount());
          items[slot].setAmount(items[slot].getAmount() + moved);
          amount -= moved;
        }
      }
      if (amount > 0) {
        ItemStack rest = new ItemStack(stack);
        rest.setAmount(amount);
        leftovers.put(i, rest);
      }
    }
    return leftovers;
  }

  /** The filled slots, as "[slot] TYPE xAMOUNT", or "empty". */
  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        text.append(text.length() == 0 ? "" : ", ").append("[" + i + "] " + items[i]);
      }
    }
    return text.length() == 0 ? "empty" : text.toString();
  }
}
