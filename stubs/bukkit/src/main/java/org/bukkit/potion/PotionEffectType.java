// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.potion;

public enum PotionEffectType {
  BLINDNESS, CONFUSION, HUNGER, POISON, SLOW, SLOW_DIGGING, WEAKNESS, WITHER, SPEED
}
