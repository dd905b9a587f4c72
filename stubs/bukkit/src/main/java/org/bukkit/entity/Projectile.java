// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.entity;

/** An arrow or other thrown thing, with whoever shot it. */
public class Projectile extends Entity {
  private final LivingEntity shooter;

  public Projectile(LivingEntity shooter) {
    this.shooter = shooter;
  }

  public LivingEntity getShooter() {
    return shooter;
  }
}
