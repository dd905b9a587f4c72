// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit;

/** Materials of the numeric type-id era; every one here stacks to 64. */
public enum Material {
  AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), BEDROCK(7), SAND(12), DISPENSER(23),
  PISTON_STICKY_BASE(29), PISTON_BASE(33), PISTON_EXTENSION(34), OBSIDIAN(49), CHEST(54),
  FURNACE(61), BURNING_FURNACE(62), REDSTONE_TORCH_ON(76), ENDER_CHEST(130), REDSTONE_BLOCK(152),
  IRON_INGOT(265);

  private final int id;

  Material(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public boolean isBlock() {
    return id < 256;
  }

  public int getMaxStackSize() {
    return 64;
  }

  /** Returns null for an id that no material here has. */
  public static Material getMaterial(int id) {
    for (Material m : values()) {
      if (m.id == id) {
        return m;
      }
    }
    return null;
  }
}
