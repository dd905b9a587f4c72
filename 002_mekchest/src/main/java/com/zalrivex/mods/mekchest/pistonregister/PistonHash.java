/*
 * Map key for a block position plus world. The world UUID is kept as its two 64-bit halves so
 * Register can write it to disk and rebuild it from raw longs.
 */
package com.zalrivex.mods.mekchest.pistonregister;

import java.util.UUID;

public class PistonHash {
	private int x;
	private int y;
	private int z;
	private long worldMost;
	private long worldLeast;
	
	public PistonHash(int cx, int cy, int cz, UUID wid){
		x = cx;
		y = cy;
		z = cz;
		worldMost = wid.getMostSignificantBits();
		worldLeast = wid.getLeastSignificantBits();
	}
	
	public PistonHash(int cx, int cy, int cz, long most, long least){
		x = cx;
		y= cy;
		z = cz;
		worldMost = most;
		worldLeast = least;
	}
	
	public int getX(){
		return x;
	}
	
	public int getY(){
		return y;
	}
	
	public int getZ(){
		return z;
	}
	
	public long getWorldMost(){
		return worldMost;
	}
	
	public long getWorldLeast(){
		return worldLeast;
	}

	@Override
	public int hashCode(){
		// Only the coordinates feed the hash: x=1, y=2, z=3 gives 1 + 3027 + 2036162 = 2039190.
		// The same coordinates in different worlds collide here and are told apart by equals.
		return x + (z*1009) + (y*1018081);
	}
	
	@Override
	public boolean equals(Object other){
		// Requires the exact same runtime class, so a subclass instance never compares equal.
		if(other.getClass()==this.getClass()){
			PistonHash o =(PistonHash) other;
			if(o.getX()==x&&o.getY()==y&&o.getZ()==z&&o.getWorldMost()==worldMost&&o.getWorldLeast()==worldLeast){
				return true;
			}
		}
		return false;
	}
}
