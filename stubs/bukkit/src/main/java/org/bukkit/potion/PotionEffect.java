// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.potion;

public class PotionEffect {
  private final PotionEffectType type;

  public PotionEffect(PotionEffectType type) {
    this.type = type;
  }

  public PotionEffectType getType() {
    return type;
  }
}
