// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event.block;

public enum Action {
  LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
