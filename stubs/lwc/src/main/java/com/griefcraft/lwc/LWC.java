// Stand-in for the LWC plug-in: only what MekChest calls, plus the /lwc command that sets a
// protection on a block.
package com.griefcraft.lwc;

import com.griefcraft.model.Protection;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LWC extends JavaPlugin {
  private static LWC instance;
  private final Map<Block, Protection> protections = new HashMap<Block, Protection>();

  @Override
  public void onEnable() {
    instance = this;
  }

  public static LWC getInstance() {
    return instance;
  }

  /** The block's protection, or null. */
  public Protection findProtection(Block block) {
    return protections.get(block);
  }

  /** A public protection is open to all; a private one to its owner alone. */
  public boolean canAccessProtection(Player player, Protection protection) {
    return protection.getType() == Protection.Type.PUBLIC
        || player != null && player.getName().equals(protection.getOwner());
  }

  /** /lwc <private|public> <x> <y> <z>: protects that block, owned by the player. */
  @Override
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    if (!(sender instanceof Player) || args.length != 4) {
      return false;
    }
    try {
      Protection.Type type = Protection.Type.valueOf(args[0].toUpperCase());
      Block block = ((Player) sender).getWorld().getBlockAt(Integer.parseInt(args[1]),
          Integer.parseInt(args[2]), Integer.parseInt(args[3]));
      protections.put(block, new Protection(type, sender.getName()));
    } catch (IllegalArgumentException e) {
      return false;
    }
    sender.sendMessage("Created a " + args[0].toLowerCase() + " protection.");
    return true;
  }
}
