// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.command;

public interface CommandSender {
  String getName();

  void sendMessage(String message);

  boolean hasPermission(String node);
}
