// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit;

public final class Bukkit {
  private static Server server;

  private Bukkit() {}

  public static Server getServer() {
    return server;
  }

  static void setServer(Server running) {
    server = running;
  }
}
