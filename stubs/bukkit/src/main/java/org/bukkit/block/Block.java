// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/** A position in the world with its type, data value and, for a container, its state. */
public class Block {
  private final World world;
  private final int x;
  private final int y;
  private final int z;
  private Material type = Material.AIR;
  private byte data;
  private BlockState state;

  public Block(World world, int x, int y, int z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public World getWorld() {
    return world;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getZ() {
    return z;
  }

  public Material getType() {
    return type;
  }

  public int getTypeId() {
    return type.getId();
  }

  public byte getData() {
    return data;
  }

  public void setData(byte data) {
    this.data = data;
  }

  /** A new type clears the data value; a container type comes with a new, empty inventory. */
  public void setType(Material type) {
    this.type = type;
    data = 0;
    if (type == Material.CHEST) {
      state = new Chest();
    } else if (type == Material.DISPENSER) {
      state = new Dispenser();
    } else if (type == Material.FURNACE || type == Material.BURNING_FURNACE) {
      state = new Furnace();
    } else {
      state = null;
    }
  }

  public void setTypeId(int id) {
    setType(Material.getMaterial(id));
  }

  /** The container's live state, or null for a block that holds no inventory. */
  public BlockState getState() {
    return state;
  }

  public Block getRelative(int dx, int dy, int dz) {
    return world.getBlockAt(x + dx, y + dy, z + dz);
  }

  public Block getRelative(BlockFace face) {
    return getRelative(face, 1);
  }

  public Block getRelative(BlockFace face, int distance) {
    return getRelative(face.modX * distance, face.modY * distance, face.modZ * distance);
  }

  /** 15 when this block or one that touches it is a power source, else 0; no wire is simulated. */
  public int getBlockPower() {
    if (isPowerSource()) {
      return 15;
    }
    for (BlockFace face : BlockFace.values()) {
      if (getRelative(face).isPowerSource()) {
        return 15;
      }
    }
    return 0;
  }

  private boolean isPowerSource() {
    return type == Material.REDSTONE_TORCH_ON || type == Material.REDSTONE_BLOCK;
  }
}
