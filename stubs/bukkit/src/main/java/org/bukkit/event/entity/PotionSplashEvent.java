// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.event.entity;

import java.util.Collection;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PotionSplashEvent extends Event {
  private static final HandlerList handlers = new HandlerList();
  private final ThrownPotion potion;
  /**
   * Bukkit keeps an intensity for each affected entity; this stub keeps none.
   */
  private final Collection<LivingEntity> affected;

  public PotionSplashEvent(ThrownPotion potion, Collection<LivingEntity> affected) {
    this.potion = potion;
    this.affected = affected;
  }

  public ThrownPotion getPotion() {
    return potion;
  }

  public Collection<LivingEntity> getAffectedEntities() {
    return affected;
  }

  @Override
  public HandlerList getHandlers() {
    return handlers;
  }

  public static HandlerList getHandlerList() {
    return handlers;
  }
}
