/*
 * Once run, loops forever, polling the clock and calling the register's save each time the
 * configured interval passes.
 */
package com.zalrivex.mods.mekchest.task;

import com.zalrivex.mods.mekchest.MekChest;

import org.bukkit.scheduler.BukkitRunnable;

public class Autosave extends BukkitRunnable{
	private final MekChest plugin;
	private int time;
	
	public Autosave(MekChest mainClass, int t){
		plugin = mainClass;
		time = t;
	}
	
	@Override
	public void run(){
		long startTime = System.currentTimeMillis();
		while(true){
			long curTime = System.currentTimeMillis();
			// time is in minutes, so t=5 triggers a save once more than 300000 ms have passed
			// since the start or the last save.
			if(curTime-startTime>time*60000){
				startTime = curTime;
				plugin.reg.save();
			}
		}
	}
}
