// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.entity;

/** A mob, or the base of a player. */
public class LivingEntity extends Entity {
}
