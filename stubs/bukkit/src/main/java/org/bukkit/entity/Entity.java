// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.entity;

public class Entity {
  private static int lastId;
  private final int id = ++lastId;

  public int getEntityId() {
    return id;
  }
}
