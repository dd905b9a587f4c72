// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit;

public enum ChatColor {
  BLUE('9');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  /** The colour code that a client reads; the stand-in console strips it again. */
  @Override
  public String toString() {
    return "\u00a7" + code;
  }
}
