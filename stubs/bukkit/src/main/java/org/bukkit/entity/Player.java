// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/** An online player; what it is sent is printed on the server's console as "[name] text". */
public class Player extends LivingEntity implements CommandSender {
  private final Server server;
  private final String name;
  private final boolean op;
  private final Inventory enderChest = new Inventory(27);

  public Player(Server server, String name, boolean op) {
    this.server = server;
    this.name = name;
    this.op = op;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getPlayerListName() {
    return name;
  }

  public Player getPlayer() {
    return this;
  }

  public World getWorld() {
    return server.getWorld();
  }

  public Inventory getEnderChest() {
    return enderChest;
  }

  @Override
  public void sendMessage(String message) {
    server.print("[" + name + "] " + message);
  }

  /** Ops have every node; other players the nodes whose plugin.yml default is true. */
  @Override
  public boolean hasPermission(String node) {
    return op || server.getPluginManager().isGrantedByDefault(node);
  }
}
