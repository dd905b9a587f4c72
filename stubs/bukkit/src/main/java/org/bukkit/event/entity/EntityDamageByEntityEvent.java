// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit's, which extends EntityDamageEvent, this stub carries no damage or cause.
 */
public class EntityDamageByEntityEvent extends Event {
  private static final HandlerList handlers = new HandlerList();
  private final Entity damager;
  private final Entity entity;

  public EntityDamageByEntityEvent(Entity damager, Entity entity) {
    this.damager = damager;
    this.entity = entity;
  }

  public Entity getDamager() {
    return damager;
  }

  public Entity getEntity() {
    return entity;
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  public static HandlerList getHandlerList() {
    return handlers;
  }
}
