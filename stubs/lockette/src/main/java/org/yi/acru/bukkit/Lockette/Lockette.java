// Stand-in for the Lockette plug-in: only what MekChest calls, plus the /lockette command that
// locks a block.
package org.yi.acru.bukkit.Lockette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Lockette extends JavaPlugin {
  /** Per locked block: the owner first, then the names given. */
  private static Map<Block, List<String>> locks = new HashMap<Block, List<String>>();

  @Override
  public void onEnable() {
    locks = new HashMap<Block, List<String>>();
  }

  public static boolean isProtected(Block block) {
    return locks.containsKey(block);
  }

  public static boolean isOwner(Block block, String name) {
    return isProtected(block) && locks.get(block).get(0).equals(name);
  }

  /** The stand-in has no groups, so withGroups changes nothing. */
  public static boolean isUser(Block block, String name, boolean withGroups) {
    return isProtected(block) && locks.get(block).indexOf(name) > 0;
  }

  public static boolean isEveryone(Block block) {
    return isProtected(block) && locks.get(block).lastIndexOf("everyone") > 0;
  }

  /** /lockette <x> <y> <z> [name...|everyone]: locks that block, owned by the player. */
  @Override
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    if (!(sender instanceof Player) || args.length < 3) {
      return false;
    }
    Block block;
    try {
      block = ((Player) sender).getWorld().getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
          Integer.parseInt(args[2]));
    } catch (NumberFormatException e) {
      return false;
    }
    List<String> lock = new ArrayList<String>();
    lock.add(sender.getName());
    lock.addAll(Arrays.asList(args).subList(3, args.length));
    locks.put(block, lock);
    sender.sendMessage("Locked.");
    return true;
  }
}
