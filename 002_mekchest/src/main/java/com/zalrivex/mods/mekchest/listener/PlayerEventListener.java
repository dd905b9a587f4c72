/*
 * Turns a player's next block click into registering or unregistering a piston, based on the last
 * command the plugin's command executor recorded for that player. Ownership lives in the plugin's
 * Register. Each entry is keyed by a PistonHash of the block position and world, with the player's
 * list name as the owner. Any left or right block click uses up the pending command, whether it
 * hit a piston or not.
 */
package com.zalrivex.mods.mekchest.listener;

import com.zalrivex.mods.mekchest.MekChest;
import com.zalrivex.mods.mekchest.pistonregister.PistonHash;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class PlayerEventListener implements Listener{
	/**
	 * Static, so every listener instance shares the plugin passed to the most recently constructed
	 * one.
	 */
	private static MekChest plugin;
	
	public PlayerEventListener(MekChest mainClass){
		plugin = mainClass;
	}
	
	@EventHandler
	public void onPlayerInteractEvent(PlayerInteractEvent pie){
		Action act = pie.getAction();
		if(act==Action.LEFT_CLICK_BLOCK||act==Action.RIGHT_CLICK_BLOCK){
			Material mat =  pie.getClickedBlock().getType();
			Player user = pie.getPlayer();
			if(mat==Material.PISTON_BASE||mat==Material.PISTON_STICKY_BASE){
				String last = plugin.commandExecutor.getLastCommand(user);
				// With no pending command the method returns before clear, so nothing is consumed.
				if(last==null){
					return;
				}
				if(last.equalsIgnoreCase("mekchest register")){
					Block b = pie.getClickedBlock();
					PistonHash hash = new PistonHash(b.getX(), b.getY(), b.getZ(), b.getWorld().getUID());
					String returnName = plugin.reg.getNode(hash);
					if(returnName!=null){
						user.sendMessage("This piston is already registered to "+returnName+".");
					} else {
						String userName = user.getPlayerListName();
						plugin.reg.addNode(hash, userName);
						user.sendMessage("Piston registered.");
					}
				} else {
					if(last.equalsIgnoreCase("mekchest unregister")){
						Block b = pie.getClickedBlock();
						PistonHash hash = new PistonHash(b.getX(), b.getY(), b.getZ(), b.getWorld().getUID());
						String returnName = plugin.reg.getNode(hash);
						if(returnName!=null){
							String userName = user.getPlayerListName();
							// Holders of mekchest.override can remove any registration. Everyone
							// else can remove only entries whose stored owner equals their own
							// list name exactly, case included.
							if(user.hasPermission("mekchest.override")){
								plugin.reg.removeNode(hash);
								user.sendMessage("Piston unregistered.");
							} else {
								if(returnName.equals(userName)){
									plugin.reg.removeNode(hash);
									user.sendMessage("Piston unregistered.");
								} else {
									user.sendMessage("You don't have permission.");
								}
							}
						} else {
							user.sendMessage("This piston is unregistered.");
						}
					}
				}
			}
			// Runs for any clicked block, so a command applies only to the very next block click.
			plugin.commandExecutor.clear(user);
		}
	}
}
