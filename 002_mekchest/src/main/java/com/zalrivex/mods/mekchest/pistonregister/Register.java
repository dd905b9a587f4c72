/*
 * Keeps an in-memory map from piston position keys to owner names. The map is persisted to a file
 * named database in the plugin's data folder as fixed 44-byte little-endian records. load fills
 * the map from that file and save rewrites the whole file from the map. Between those calls the
 * listener reads and changes the map through getNode, addNode and removeNode. I/O failures are
 * logged through the plugin's logger rather than thrown.
 */
package com.zalrivex.mods.mekchest.pistonregister;

import com.zalrivex.mods.mekchest.MekChest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.PluginDescriptionFile;

public class Register {
	/**
	 * Static and shared by all instances, and each constructor call replaces it.
	 */
	private static MekChest plugin;
	private HashMap<PistonHash, String> pistons;
	
	public Register(MekChest mainClass){
		plugin = mainClass;
		pistons = new HashMap<PistonHash, String>();
	}
	
	public void load(){
		File db = new File(plugin.getDataFolder(), "database");
		if(!db.exists()){
			PluginDescriptionFile pdFile = plugin.getDescription();
			plugin.log.info("["+pdFile.getName()+"] piston database; no database yet.");
		} else {
			// The whole file goes into one array sized from its length, and a single read call is
			// relied on to fill it.
			byte[] data = new byte[(int) db.length()];
			try{
				FileInputStream fis = new FileInputStream(db);
				fis.read(data, 0, data.length);
				fis.close();
			} catch(SecurityException se){
				PluginDescriptionFile pdFile = plugin.getDescription();
				plugin.log.info("["+pdFile.getName()+"] Error opening piston database; read permissions not granted!");
				return;
			} catch (FileNotFoundException e) {
				PluginDescriptionFile pdFile = plugin.getDescription();
				plugin.log.info("["+pdFile.getName()+"] Error opening piston database; data folder not found!");
				return;
			} catch (IOException ioe){
				PluginDescriptionFile pdFile = plugin.getDescription();
				plugin.log.info("["+pdFile.getName()+"] Error opening piston database; IO error!");
				return;
			}
			// Records start every 44 bytes, so the file length is expected to be a multiple of 44.
			// Each record holds x at offset 0, y at 4, z at 8, the world UUID high bits at 12 and
			// low bits at 20, then the owner name in bytes 28 to 43.
			for(int i = 0; i<data.length; i+=44){
				byte[] uINTBytes = new byte[]{
					data[i],
					data[i+1],
					data[i+2],
					data[i+3]
				};
				int x = intFromBytes(uINTBytes);
				uINTBytes = new byte[]{
						data[i+4],
						data[i+5],
						data[i+6],
						data[i+7]
				};
				int y = intFromBytes(uINTBytes);
				uINTBytes = new byte[]{
						data[i+8],
						data[i+9],
						data[i+10],
						data[i+11]
				};
				int z = intFromBytes(uINTBytes);
				
				byte[] ulong = new byte[]{
						data[i+12],
						data[i+13],
						data[i+14],
						data[i+15],
						data[i+16],
						data[i+17],
						data[i+18],
						data[i+19]
				};
				long most = longFromBytes(ulong);
				ulong = new byte[]{
						data[i+20],
						data[i+21],
						data[i+22],
						data[i+23],
						data[i+24],
						data[i+25],
						data[i+26],
						data[i+27]
				};
				long least = longFromBytes(ulong);
				
				char next;
				String user = "";
				for(int j = (28+i); j<(i+44); j++){
					// Masking with 0xff maps each byte to a char from 0 to 255. A zero byte ends
					// the name early, while a full 16-byte name has no terminator and reads all
					// 16.
					next = (char) (data[j]&0xff);
					if(next=='\0'){
						break;
					} else {
						user += next;
					}
				}
				PistonHash node = new PistonHash(x, y, z, most, least);
				// A position that appears twice in the file keeps the owner from its later record.
				pistons.put(node, user);
			}
			PluginDescriptionFile pdFile = plugin.getDescription();
			plugin.log.info("["+pdFile.getName()+"] Loaded piston database.");
		}
	}
	
	public void save(){
		File db = new File(plugin.getDataFolder(), "database");
		try{
			// Opening the stream truncates any existing file, so the database is rewritten from
			// scratch with the current map contents.
			FileOutputStream fos = new FileOutputStream(db);
			
			// Records follow HashMap iteration order, so their order in the file is unspecified,
			// and load does not depend on it.
			for(Map.Entry<PistonHash, String> entry: pistons.entrySet()){
				PistonHash pn = entry.getKey();
				// 44-byte record: x, y, z, world UUID halves, then up to 16 name chars
				byte[] bytes = new byte[44];
				bytes = toBytes(bytes, 0, pn.getX());
				bytes = toBytes(bytes, 4, pn.getY());
				bytes = toBytes(bytes, 8, pn.getZ());
				bytes = toBytes(bytes, 12, pn.getWorldMost());
				bytes = toBytes(bytes, 20, pn.getWorldLeast());
				bytes = toBytes(bytes, 28, entry.getValue());
				fos.write(bytes);
			}
			
			fos.flush();
			fos.close();
		} catch(SecurityException se){
			PluginDescriptionFile pdFile = plugin.getDescription();
			plugin.log.info("["+pdFile.getName()+"] Error saving piston database; write permissions not granted!");
		} catch (FileNotFoundException e) {
			PluginDescriptionFile pdFile = plugin.getDescription();
			plugin.log.info("["+pdFile.getName()+"] Error saving piston database; data folder not found!");
		} catch (IOException ioe){
			PluginDescriptionFile pdFile = plugin.getDescription();
			plugin.log.info("["+pdFile.getName()+"] Error saving piston database; IO error!");
		}
		// This message is logged after the try block, so it also follows each of the error
		// messages above.
		PluginDescriptionFile pdFile = plugin.getDescription();
		plugin.log.info("["+pdFile.getName()+"] Saved piston database.");
	}
	
	/**
	 * Adds the node and user to the hash table.
	 * @param node
	 * @param user
	 * @return If the node already exists in the table, it returns that user; else null.
	 */
	public String addNode(PistonHash node, String user){
	return pistons.put(node, user);
	}
	
	/**
	 * Removes the node from the hash table.
	 * @param node
	 * @return Returns the user that was registered to that node, else null.
	 */
	public String removeNode(PistonHash node){
	return pistons.remove(node);
	}
	
	/**
	 * Gets the user associated with a registered Piston.
	 * @param node
	 * @return Returns the user associated with a registered piston.
	 */
	public String getNode(PistonHash node){
	return pistons.get(node);
	}
	
	@Override
	public String toString(){
		return pistons.toString();
	}
	
	private long longFromBytes(byte[] bytes){
		// Reads little endian to match the writers below, so bytes 01 00 00 00 00 00 00 00 decode
		// to 1L.
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}
	
	private int intFromBytes(byte[] bytes){
		// Same byte order as longFromBytes, so bytes 01 00 00 00 give 1.
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	
	/**
	 * Copies the 8 little-endian bytes of number into bytes at pos through pos+7 and returns the
	 * same array, which lets save chain the calls.
	 */
	private byte[] toBytes(byte[] bytes, int pos, long number){
		byte[] out = ByteBuffer.allocate(Long.SIZE/Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putLong(number).array();
		for(int i = 0; i<(Long.SIZE/Byte.SIZE); i++){
			bytes[i+pos] = out[i];
		}
		return bytes;
	}

	/**
	 * Same as the long version but writes 4 bytes, pos through pos+3.
	 */
	private byte[] toBytes(byte[] bytes, int pos, int number){
		byte[] out = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(number).array();
		for(int i = 0; i<(Integer.SIZE/Byte.SIZE); i++){
			bytes[i+pos] = out[i];
		}
		return bytes;
	}
	
	/**
	 * Always writes exactly 16 bytes, keeping only the low 8 bits of each char and cutting names
	 * longer than 16 chars. Positions past the end of the string get zero through the caught
	 * IndexOutOfBoundsException, so a 5-char name leaves 11 zero bytes, which load treats as the
	 * terminator.
	 */
	private byte[] toBytes(byte[] bytes, int pos, String string){
		for(int i = 0; i<16; i++){
			try{
				bytes[i+pos] = (byte) string.charAt(i);
			} catch(IndexOutOfBoundsException ioobe){
				bytes[i+pos] = 0;
			}
		}
		return bytes;
	}
}
