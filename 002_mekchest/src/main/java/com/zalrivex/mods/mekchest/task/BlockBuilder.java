/*
 * When run, sets a stored block to a stored type id and then to a data value. The plugin argument
 * is accepted but not kept.
 */
package com.zalrivex.mods.mekchest.task;

import com.zalrivex.mods.mekchest.MekChest;

import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

public class BlockBuilder extends BukkitRunnable{
	private Block otherLocation;
	private int otherTypeId;
	private byte otherData;
	
	public BlockBuilder(MekChest mainClass, Block location, int typeId, byte data){
		otherLocation = location;
		otherTypeId = typeId;
		otherData = data;
	}
	
	@Override
	public void run(){
		// Type is applied before data, so the data value lands on the new block type.
		otherLocation.setTypeId(otherTypeId);
		otherLocation.setData(otherData);
	}
}
