// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.scheduler;

public abstract class BukkitRunnable implements Runnable {
}
