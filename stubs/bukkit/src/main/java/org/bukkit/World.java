// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;

/** One world kept in memory: every block is AIR until set, and each position has one Block. */
public class World {
  private final UUID uid;
  private final Map<Object, Block> blocks = new HashMap<Object, Block>();

  /** The UID comes from the name, so it stays the same from one start to the next. */
  public World(String name) {
    uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
  }

  public UUID getUID() {
    return uid;
  }

  public Block getBlockAt(int x, int y, int z) {
    Object key = Arrays.asList(x, y, z);
    Block block = blocks.get(key);
    if (block == null) {
      block = new Block(this, x, y, z);
      blocks.put(key, block);
    }
    return block;
  }
}
