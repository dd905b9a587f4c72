/*
 * Handles /mekchest for players holding mekchest.usage, remembering a per-player pending action
 * ("mekchest register" or "mekchest unregister") that other code reads through getLastCommand and
 * drops with clear. Non-players get a refusal, and senders without permission get false.
 */
package com.zalrivex.mods.mekchest;

import java.util.HashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MekChestCommandExecutor implements CommandExecutor {

  /**
   * One pending action per player; issuing a new subcommand overwrites the earlier one.
   */
  private HashMap<Player, String> lastCommand = new HashMap<Player, String>();

  @Override
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

    if (cmd.getName().equalsIgnoreCase("mekchest")) {
      if (sender.hasPermission("mekchest.usage")) {
        if (sender instanceof Player) {
          // Zero args prints usage; two or more args fall through both checks and print nothing.
          if (args.length == 0) {
            sender.sendMessage("usage: /mekchest [register/unregister]");
          }

          if (args.length == 1) {
            if (args[0].equals("register")) {
              this.lastCommand.put(((Player) sender).getPlayer(), "mekchest register");
              sender.sendMessage("Click the piston you want to register.");
            }
            else if (args[0].equals("unregister")) {
              this.lastCommand.put(((Player) sender).getPlayer(), "mekchest unregister");
              sender.sendMessage("Click the piston you want to unregister.");
            }
            else {
              sender.sendMessage("usage: /mekchest [register/unregister]");
            }
          }
        }
        else {
          sender.sendMessage("You must be a player.");
        }
        return true;
      }
      else {
        // Returning false makes Bukkit show the command's usage message.
        return false;
      }
    }
    return true;
  }

  public String getLastCommand(Player user) {
    // Returns null when the player has no pending action.
    return this.lastCommand.get(user);
  }

  public void clear(Player user) {
    // Removing a player with no entry does nothing.
    this.lastCommand.remove(user);
  }
}
