// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
  private final Material type;
  private int amount;
  private short durability;

  public ItemStack(Material type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public ItemStack(int typeId, int amount) {
    this(Material.getMaterial(typeId), amount);
  }

  public ItemStack(ItemStack stack) {
    this(stack.type, stack.amount);
    durability = stack.durability;
  }

  public Material getType() {
    return type;
  }

  public int getTypeId() {
    return type.getId();
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public short getDurability() {
    return durability;
  }

  public int getMaxStackSize() {
    return type.getMaxStackSize();
  }

  /** Same type and durability, whatever the amounts. */
  public boolean isSimilar(ItemStack stack) {
    // Unlike Bukkit, which also compares item meta, this stub compares only type and durability.
    return stack != null && stack.type == type && stack.durability == durability;
  }

  @Override
  public String toString() {
    return type + " x" + amount;
  }
}
