/*
 * Lets pistons move blocks into and out of containers in the Bukkit world. Physics events on
 * piston bases check for redstone power and raise a BlockPistonPoweredEvent. Its handler pushes
 * the block in front of the piston, as one item, into the chest, dispenser, furnace or ender chest
 * two blocks ahead. Retract events on sticky pistons take one block item back out and schedule a
 * BlockBuilder to place it in front. When LWC or Lockette protects the container, the piston must
 * be registered in plugin.reg under a player name, and that name must have access; the same
 * coordinate-and-world PistonHash key is used in every lookup.
 */
package com.zalrivex.mods.mekchest.listener;

import com.griefcraft.lwc.LWC;
import com.griefcraft.model.Protection;
import com.zalrivex.mods.mekchest.MekChest;
import com.zalrivex.mods.mekchest.event.BlockPistonPoweredEvent;
import com.zalrivex.mods.mekchest.pistonregister.PistonHash;
import com.zalrivex.mods.mekchest.task.BlockBuilder;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.yi.acru.bukkit.Lockette.Lockette;

public class BlockEventListener implements Listener {

	/**
	 * Static, and overwritten by each constructor call; every handler reads the registry, the LWC
	 * and Lockette flags, the config and the scheduler through it.
	 */
	private static MekChest plugin;
	/**
	 * Block type ids from the "nonpushableblocks" config key; both the block being pushed and any
	 * stack pulled from a container are checked against it.
	 */
	private List<Integer> nonPushableBlocks;
	
	public BlockEventListener(MekChest mainClass){
		plugin=mainClass;
		nonPushableBlocks=plugin.getConfig().getIntegerList("nonpushableblocks");

	}
	
	/**
	 * Only pistons found in plugin.reg are affected; other blocks, and unregistered pistons, break
	 * normally.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onBlockBreakEvent(BlockBreakEvent event){
		
		Material mat=event.getBlock().getType();
		
		//Handle special case where registered piston is broken.
		
		if(mat==Material.PISTON_BASE||mat==Material.PISTON_STICKY_BASE){
			Block b=event.getBlock();
			// The key is built from block coordinates plus the world UID, the same form the push
			// and pull handlers look up.
			PistonHash hash=new PistonHash(b.getX(),b.getY(),b.getZ(),b.getWorld().getUID());
			String returnName=plugin.reg.getNode(hash);
			if(returnName!=null){
				Player user=event.getPlayer();
				if(!user.hasPermission("mekchest.override")){
					// The stored name is compared with the player's list name, so a player whose
					// list name differs from the registered name is refused unless they hold
					// mekchest.override.
					if(!returnName.equals(user.getPlayerListName())){
						user.sendMessage("You don't have permission.");
						// Cancelling leaves both the piston and its registration in place.
						event.setCancelled(true);
						return;
					}else{
						plugin.reg.removeNode(hash);
						user.sendMessage("Piston unregistered.");
					}
				}else{
					// With the override permission the registration is removed whoever registered
					// the piston.
					plugin.reg.removeNode(hash);
					user.sendMessage("Piston unregistered.");
				}
			}
		}
		
	}
	
	
	
	/**
	 * Physics events fire for many block updates, so everything except piston bases is dropped at
	 * once.
	 */
	@EventHandler
	public void onBlockPhysicsEvent(BlockPhysicsEvent event){
		
		//Handle powered piston -- starts process of 2 Events.  BlockPhysicsEvent -> BlockPistonPoweredEvent.
		
		Block eventBlock=event.getBlock();
		Material eventBlockMaterial=eventBlock.getType();
		
		if(eventBlockMaterial==Material.PISTON_BASE||eventBlockMaterial==Material.PISTON_STICKY_BASE){
			
			// Null when the data holds no piston direction; isPistonPowered then counts all six
			// faces, because no face equals null.
			BlockFace front=getPistonFront(eventBlock);
			
			// The custom event fires only when power is detected and the piston is not already
			// extended (0x8), so a piston that has pushed waits for its retract.
			if((eventBlock.getData()&0x8)==0&&isPistonPowered(eventBlock,front)){
				// The plugin manager dispatches this custom event to listeners, including
				// onBlockPistonPoweredEvent below.
				BlockPistonPoweredEvent bppe=new BlockPistonPoweredEvent(eventBlock,front);
				Bukkit.getServer().getPluginManager().callEvent(bppe);
			}
		}
		
	}
	
	
	
	
	@EventHandler
	public void onBlockPistonRetractEvent(BlockPistonRetractEvent event){

		//Handle sticky piston retract
		
		//Reset piston data when LWC is enabled.
		
		Block piston=event.getBlock();
		// Read before any data rewrite below; setting the bare direction keeps the same face, so
		// front stays valid for both blocks used here.
		BlockFace front=getPistonFront(piston);
		Block relative=piston.getRelative(front);
		
		// With LWC on, the data is reset to the direction alone, with no extended bit. Example: an
		// east-facing extended piston with data 0xd becomes 0x05.
		if(plugin.isLwcEnabled()){
			
			switch(front){
			
			case NORTH:
				piston.setData((byte)0x02);
				break;
			case EAST:
				piston.setData((byte)0x05);
				break;
			case SOUTH:
				piston.setData((byte)0x03);
				break;
			case WEST:
				piston.setData((byte)0x04);
				break;
			case UP:
				piston.setData((byte)1);
				break;
			case DOWN:
				piston.setData((byte)0);
				break;
			}
			
			//Remove powered data and clear the extension position
			piston.setData((byte)(piston.getData()&~0x8));
			// The block one step ahead is cleared; a pulled block is later placed in this same
			// spot.
			relative.setType(Material.AIR);
			
		}
		
		// Only sticky pistons pull. The source is the container two blocks ahead, and the item is
		// placed one block ahead.
		if(piston.getType()==Material.PISTON_STICKY_BASE){
			
			Block container=piston.getRelative(front,2);
			Material mat=container.getType();
			
			//Move only if user is present and accessable.
			
			if(isBlockProtected(container)){

				//Lookup registered user.
				
				PistonHash hash=new PistonHash(piston.getX(),piston.getY(),piston.getZ(),piston.getWorld().getUID());
				String userName=plugin.reg.getNode(hash);
				
				// A protected container needs a registered piston; without one, nothing is pulled.
				if(userName==null){
					return;
				}
				
				if(isBlockAccessable(container,userName)){

					if(mat==Material.CHEST){
						
						Inventory inv=((Chest)container.getState()).getInventory();
						
						// -1 means no slot holds a block that may be moved, so nothing changes.
						int invIndex=getFirstBlock(inv);
						if(invIndex==-1){
							return;
						}
						
						ItemStack containerItem=inv.getItem(invIndex);
						// The copy is taken before the decrement, so it keeps the type and
						// durability passed to BlockBuilder.
						ItemStack pullItem=new ItemStack(containerItem);
						containerItem.setAmount(containerItem.getAmount()-1);
						
						// A stack taken down to zero is cleared from its slot rather than left as
						// an empty stack.
						if(containerItem.getAmount()==0){
							inv.setItem(invIndex, null);
						}
						
						//Remove powered flag
						
						piston.setData((byte)(piston.getData()&~0x8));
						
						// Runs two server ticks later on the main thread, giving BlockBuilder the
						// target block, the type id and the durability cast to a byte as data.
						plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, 
								new BlockBuilder(plugin,relative,pullItem.getTypeId(),(byte)pullItem.getDurability()),2);
					
					}else if (mat==Material.DISPENSER){
					
						Inventory inv=((Dispenser)container.getState()).getInventory();
						
						int invIndex=getFirstBlock(inv);
						if(invIndex==-1){
							return;
						}
						
						ItemStack containerItem=inv.getItem(invIndex);
						ItemStack pullItem=new ItemStack(containerItem);
						containerItem.setAmount(containerItem.getAmount()-1);
						
						if(containerItem.getAmount()==0){
							inv.setItem(invIndex, null);
						}
						
						//Remove powered flag
						
						piston.setData((byte)(piston.getData()&~0x8));

						plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, 
								new BlockBuilder(plugin,relative,pullItem.getTypeId(),(byte)pullItem.getDurability()),2);
	
					}else if (mat==Material.FURNACE||mat==Material.BURNING_FURNACE){
						
						// From a furnace only the result slot is pulled, and only when it holds a
						// block.
						FurnaceInventory inv=((Furnace)container.getState()).getInventory();
						
						ItemStack containerItem=inv.getResult();

						if(containerItem==null||!containerItem.getType().isBlock()){
							return;
						}
						
						ItemStack pullItem=new ItemStack(containerItem);
						containerItem.setAmount(containerItem.getAmount()-1);
						
						if(containerItem.getAmount()==0){
							inv.setResult(null);
						}
						
						//Remove powered flag
						
						piston.setData((byte)(piston.getData()&~0x8));

						plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, 
								new BlockBuilder(plugin,relative,pullItem.getTypeId(),(byte)pullItem.getDurability()),2);
	
					}else if (mat==Material.ENDER_CHEST){
	
						// The ender chest belongs to the registered player, who must be online;
						// otherwise nothing is pulled.
						Player user=plugin.getServer().getPlayer(userName);
						
						if(user==null){
							return;
						}
						
						Inventory inv=user.getEnderChest();
						
						int invIndex=getFirstBlock(inv);
						if(invIndex==-1){
							return;
						}
						
						ItemStack containerItem=inv.getItem(invIndex);
						ItemStack pullItem=new ItemStack(containerItem);
						containerItem.setAmount(containerItem.getAmount()-1);
						
						if(containerItem.getAmount()==0){
							inv.setItem(invIndex, null);
						}
						
						//Remove powered flag
						
						piston.setData((byte)(piston.getData()&~0x8));

						plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, 
								new BlockBuilder(plugin,relative,pullItem.getTypeId(),(byte)pullItem.getDurability()),2);

						
						
					}
				}
				
			}else{
				
				//Block is public.
				
				if(mat==Material.CHEST){
					
					// A public container is handled the same way as the accessible protected case,
					// but with no registration or access check.
					Inventory inv=((Chest)container.getState()).getInventory();
					
					int invIndex=getFirstBlock(inv);
					if(invIndex==-1){
						return;
					}
					
					ItemStack containerItem=inv.getItem(invIndex);
					ItemStack pullItem=new ItemStack(containerItem);
					containerItem.setAmount(containerItem.getAmount()-1);
					
					if(containerItem.getAmount()==0){
						inv.setItem(invIndex, null);
					}
					
					//Remove powered flag
					
					piston.setData((byte)(piston.getData()&~0x8));

					plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, 
							new BlockBuilder(plugin,relative,pullItem.getTypeId(),(byte)pullItem.getDurability()),2);
				
				}else if (mat==Material.DISPENSER){
			
					Inventory inv=((Dispenser)container.getState()).getInventory();
					
					int invIndex=getFirstBlock(inv);
					if(invIndex==-1){
						return;
					}
					
					ItemStack containerItem=inv.getItem(invIndex);
					ItemStack pullItem=new ItemStack(containerItem);
					containerItem.setAmount(containerItem.getAmount()-1);
					
					if(containerItem.getAmount()==0){
						inv.setItem(invIndex, null);
					}
					
					//Remove powered flag
					
					piston.setData((byte)(piston.getData()&~0x8));

					plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, 
							new BlockBuilder(plugin,relative,pullItem.getTypeId(),(byte)pullItem.getDurability()),2);

				}else if (mat==Material.FURNACE||mat==Material.BURNING_FURNACE){
					
					FurnaceInventory inv=((Furnace)container.getState()).getInventory();
					
					ItemStack containerItem=inv.getResult();
					
					if(containerItem==null||!containerItem.getType().isBlock()){
						return;
					}
					
					ItemStack pullItem=new ItemStack(containerItem);
					containerItem.setAmount(containerItem.getAmount()-1);
					
					if(containerItem.getAmount()==0){
						inv.setResult(null);
					}
					
					//Remove powered flag
					
					piston.setData((byte)(piston.getData()&~0x8));

					plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, 
							new BlockBuilder(plugin,relative,pullItem.getTypeId(),(byte)pullItem.getDurability()),2);

				}else if (mat==Material.ENDER_CHEST){

					// Even a public ender chest needs a registered name, because its inventory
					// belongs to that player.
					PistonHash hash=new PistonHash(piston.getX(),piston.getY(),piston.getZ(),piston.getWorld().getUID());
					String userName=plugin.reg.getNode(hash);
					
					if(userName==null){
						return;
					}
					Player user=plugin.getServer().getPlayer(userName);
					
					if(user==null){
						return;
					}
					
					Inventory inv=user.getEnderChest();
					
					int invIndex=getFirstBlock(inv);
					if(invIndex==-1){
						return;
					}
					
					ItemStack containerItem=inv.getItem(invIndex);
					ItemStack pullItem=new ItemStack(containerItem);
					containerItem.setAmount(containerItem.getAmount()-1);
					
					if(containerItem.getAmount()==0){
						inv.setItem(invIndex, null);
					}
					
					//Remove powered flag
					
					piston.setData((byte)(piston.getData()&~0x8));

					plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, 
							new BlockBuilder(plugin,relative,pullItem.getTypeId(),(byte)pullItem.getDurability()),2);

					
					
				}
				
			}
			
		}
		
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onBlockPistonPoweredEvent(BlockPistonPoweredEvent event){
		
		//Handle powered piston.
		
		Block piston=event.getBlock();
		BlockFace front=event.getDirection();
		Block pushBlock=piston.getRelative(front);
		// pushBlock is the block directly in front; container is the one behind it, two blocks
		// from the piston.
		Block container=piston.getRelative(front,2);
		
		//Quick return if pushBlock is in the non-pushable list
		
		if(!isPushable(pushBlock)){
			// Blocks on the configured list are never pushed, whatever the container holds.
			return;
		}
		
		//Move only if user is present and accessable.
		
		if(isBlockProtected(container)){
			
			//Lookup registered user.
			
			PistonHash hash=new PistonHash(piston.getX(),piston.getY(),piston.getZ(),piston.getWorld().getUID());
			// A protected container is fed only by a registered piston whose player passes
			// isBlockAccessable.
			String user=plugin.reg.getNode(hash);
			
			if(user==null){
				return;
			}
			
			if(isBlockAccessable(container,user)){
				
				//Determine which container this is.
				
				Material mat=container.getType();
				
				if(mat==Material.CHEST){
					
					Inventory inv=((Chest)container.getState()).getInventory();
					
					int pushId=pushBlock.getTypeId();
					// The stack is built from the type id alone with amount 1, so the block's data
					// value is not carried into the item.
					ItemStack pushStack=new ItemStack(pushId,1);
					// addItem returns the items that did not fit; an empty map means the whole
					// item was stored.
					HashMap<Integer,ItemStack> leftovers=inv.addItem(pushStack);
					
					if(leftovers.isEmpty()){
						
						pushBlock.setType(Material.AIR);
						// Setting the extended bit stops onBlockPhysicsEvent from raising another
						// push until a retract clears it. In a full chest the block stays and the
						// bit is not set.
						piston.setData((byte)(piston.getData()|0x8));
					}
				
				}else if (mat==Material.FURNACE||mat==Material.BURNING_FURNACE){
					
					FurnaceInventory inv=((Furnace)container.getState()).getInventory();
					
					// Pushed items go into the smelting slot only. An empty slot takes the item. A
					// slot with a similar item grows by one while below its max stack: 63 of 64
					// becomes 64, and at 64 the block stays where it is.
					ItemStack smelting=inv.getSmelting();
					
					int pushId=pushBlock.getTypeId();
					ItemStack pushStack=new ItemStack(pushId,1);
					
					if(smelting==null){
						
						inv.setSmelting(pushStack);
						pushBlock.setType(Material.AIR);
						piston.setData((byte)(piston.getData()|0x8));
						
					}else if(pushStack.isSimilar(smelting)&&smelting.getMaxStackSize()>smelting.getAmount()){
						
						smelting.setAmount(smelting.getAmount()+1);
						inv.setSmelting(smelting);
						pushBlock.setType(Material.AIR);
						piston.setData((byte)(piston.getData()|0x8));	
					}
					
				}else if (mat==Material.DISPENSER){
					
					Inventory inv=((Dispenser)container.getState()).getInventory();
					
					int pushId=pushBlock.getTypeId();
					ItemStack pushStack=new ItemStack(pushId,1);
					HashMap<Integer,ItemStack> leftovers=inv.addItem(pushStack);
					
					if(leftovers.isEmpty()){
						
						pushBlock.setType(Material.AIR);
						piston.setData((byte)(piston.getData()|0x8));
					}
					
				}else if (mat==Material.ENDER_CHEST){
					
					// The ender chest used is that of the registered player, looked up by name; if
					// that player is offline nothing moves.
					Player userPlayer=plugin.getServer().getPlayer(user);
					
					if(userPlayer!=null){
						
						Inventory inv=userPlayer.getEnderChest();

						int pushId=pushBlock.getTypeId();
						ItemStack pushStack=new ItemStack(pushId,1);
						HashMap<Integer,ItemStack> leftovers=inv.addItem(pushStack);
						
						if(leftovers.isEmpty()){
							
							pushBlock.setType(Material.AIR);
							piston.setData((byte)(piston.getData()|0x8));
						}
					}
				}			
			}
		}else{
			//Block is public.
			
			Material mat=container.getType();
			
			if(mat==Material.CHEST){
				
				Inventory inv=((Chest)container.getState()).getInventory();
				
				int pushId=pushBlock.getTypeId();
				ItemStack pushStack=new ItemStack(pushId,1);
				HashMap<Integer,ItemStack> leftovers=inv.addItem(pushStack);
				
				if(leftovers.isEmpty()){
					
					pushBlock.setType(Material.AIR);
					piston.setData((byte)(piston.getData()|0x8));
				}
			
			}else if (mat==Material.FURNACE||mat==Material.BURNING_FURNACE){
				
				FurnaceInventory inv=((Furnace)container.getState()).getInventory();
				
				ItemStack smelting=inv.getSmelting();
				
				int pushId=pushBlock.getTypeId();
				ItemStack pushStack=new ItemStack(pushId,1);
				
				if(smelting==null){
					
					inv.setSmelting(pushStack);
					pushBlock.setType(Material.AIR);
					piston.setData((byte)(piston.getData()|0x8));
					
				}else if(pushStack.isSimilar(smelting)&&smelting.getMaxStackSize()>smelting.getAmount()){
					
					smelting.setAmount(smelting.getAmount()+1);
					inv.setSmelting(smelting);
					pushBlock.setType(Material.AIR);
					piston.setData((byte)(piston.getData()|0x8));	
				}
				
			}else if (mat==Material.DISPENSER){
				
				Inventory inv=((Dispenser)container.getState()).getInventory();
				
				int pushId=pushBlock.getTypeId();
				ItemStack pushStack=new ItemStack(pushId,1);
				HashMap<Integer,ItemStack> leftovers=inv.addItem(pushStack);
				
				if(leftovers.isEmpty()){
					
					pushBlock.setType(Material.AIR);
					piston.setData((byte)(piston.getData()|0x8));
				}
				
			}else if (mat==Material.ENDER_CHEST){
				
				// A public ender chest still needs the piston registered, so the plugin knows
				// whose inventory to use.
				PistonHash hash=new PistonHash(piston.getX(),piston.getY(),piston.getZ(),piston.getWorld().getUID());
				String userName=plugin.reg.getNode(hash);
				
				if(userName!=null){
				
					Player user=plugin.getServer().getPlayer(userName);
					
					if(user!=null){
						
						Inventory inv=user.getEnderChest();

						int pushId=pushBlock.getTypeId();
						ItemStack pushStack=new ItemStack(pushId,1);
						HashMap<Integer,ItemStack> leftovers=inv.addItem(pushStack);
						
						if(leftovers.isEmpty()){
							
							pushBlock.setType(Material.AIR);
							piston.setData((byte)(piston.getData()|0x8));
						}
					}
				}
			}
			
		}
		
	}

	
	
	/**
	 * A null block counts as not pushable.
	 */
	private boolean isPushable(Block block){
		
		//Quick null-safe wrapper around other isPushable(int).
		
		if(block==null){
			return false;
		}
		
		return isPushable(block.getTypeId());
		
	}
	
	/**
	 * With no list, every type is pushable; otherwise the list is scanned in full.
	 */
	private boolean isPushable(int typeId){
		
		if(nonPushableBlocks==null){
			return true;
		}
		
		for(int id:nonPushableBlocks){
			if(typeId==id){
				return false;
			}
		}
		
		return true;
		
	}
	
	/**
	 * Returns the front of the piston given a block.  Returns null if the
	 * block data is not a piston direction value.
	 * 
	 * @param Block piston
	 * @return BlockFace front of piston
	 */
	
	private BlockFace getPistonFront(Block piston) {
		
		// The low three bits hold the facing and 0x8 is the extended flag, so each direction
		// appears twice. Example: 0xb is 0x8|0x3, giving SOUTH. The values 6, 7, 0xe and 0xf
		// return null.
		byte metadata=piston.getData();
		
		switch(metadata){
		
		case 0x0:
		case 0x8:
			return BlockFace.DOWN;
		case 0x1:
		case 0x9:
			return BlockFace.UP;
		case 0x2:
		case 0xa:
			return BlockFace.NORTH;
		case 0x3:
		case 0xb:
			return BlockFace.SOUTH;
		case 0x4:
		case 0xc:
			return BlockFace.WEST;
		case 0x5:
		case 0xd:
			return BlockFace.EAST;
		
		}
		
		return null;
		
	}
	
	
	/**
	 *  Returns true if a piston is powered, otherwise false.
	 *  
	 * @param Block piston
	 * @param BlockFace front
	 * @return boolean isPowered
	 */
	private boolean isPistonPowered(Block piston, BlockFace front){
		
		// Every face except the front is checked. A lit redstone torch adds 1, and any other
		// non-air block adds its getBlockPower.
		BlockFace dir[]={BlockFace.NORTH,BlockFace.SOUTH,
				BlockFace.EAST,BlockFace.WEST,
				BlockFace.UP,BlockFace.DOWN};

		int power=0;
		
		for(BlockFace face:dir){
			
			Material faceMat=piston.getRelative(face).getType();
			
			//This should handle a few different cases:
			//  1. A redstone torch adjacent to the piston base and powering it.  !front
			//  2. A redstone torch is adjacent, but not directly powering it.  !front
			//  3. Other indirect power.  !front
			//  4. Combinations of the above cases don't matter, since any power counts.
			
			if(face!=front&&faceMat==Material.REDSTONE_TORCH_ON){
				power++;
			}else if(face!=front&&faceMat!=Material.AIR){
				power+=piston.getRelative(face).getBlockPower();
			}
		}
		
		//Special cases for pistons powered from top: Redstone torch, 1 block up, 1 block away on any horizontal.
		
		if(piston.getRelative(0,1,1).getType()==Material.REDSTONE_TORCH_ON){
			power++;
		}
		
		if(piston.getRelative(0,1,-1).getType()==Material.REDSTONE_TORCH_ON){
			power++;		
		}
		
		if(piston.getRelative(1,1,0).getType()==Material.REDSTONE_TORCH_ON){
			power++;
		}
		
		if(piston.getRelative(-1,1,0).getType()==Material.REDSTONE_TORCH_ON){
			power++;
		}
		
		// Any positive sum counts; the amount is not compared with a threshold.
		if(power>0){
			return true;
		}
		
		return false;
		
	}

	/**
	 *  Returns if a block is protected by LWC or Lockette.
	 *  
	 * @param Block block to check accessability of.
	 * @return boolean isProtected
	 * 
	 */
	
	private boolean isBlockProtected(Block block){
		
		// Either plugin alone can mark the block protected. LWC protection of type PUBLIC does not
		// count, while any Lockette protection does.
		boolean ret=false;
		
		if(plugin.isLwcEnabled()){
			Protection p=LWC.getInstance().findProtection(block);
			if(p!=null&&p.getType()!=Protection.Type.PUBLIC){
				ret=true;
			}
		}

		if(plugin.isLocketteEnabled()){
			if(Lockette.isProtected(block)){
				ret=true;
			}
		}
		
		return ret;
		
	}
	
	/**
	 * Returns if a block can be accessed by a user.
	 * 
	 * @param block
	 * @param String user
	 * @return boolean isAccessable
	 */
	
	private boolean isBlockAccessable(Block block, String user){
		
		// Access needs both plugins to allow it, and a disabled plugin, or one that does not
		// protect the block, counts as allowing. With LWC, a type other than PUBLIC or PRIVATE
		// means denied.
		boolean retLWC=false;
		boolean retLockette=false;
		
		// Example: LWC on, PRIVATE protection, registered player online and allowed by LWC,
		// Lockette off. Then both flags are true and access is granted.
		if(plugin.isLwcEnabled()){
			
			//Test against LWC.
			
			Protection p=LWC.getInstance().findProtection(block);
			
			if(p!=null){
				if(p.getType()==Protection.Type.PUBLIC){
					retLWC=true;
				}else if (p.getType()==Protection.Type.PRIVATE){
					
					//Test against LWC owner and access lists.
					
					Player player=plugin.getServer().getPlayer(user);
					
					// LWC is asked with the online Player looked up by the registered name. An
					// offline player gets no access.
					if(player!=null&&LWC.getInstance().canAccessProtection(player, p)){
						retLWC=true;
					}
				}
			}else{
				retLWC=true;
			}
		}else{
			retLWC=true;
		}
		
		// Lockette is asked with the name string, so unlike the LWC check it does not need the
		// player online; everyone, owner or user entries each grant access.
		if(plugin.isLocketteEnabled()&&Lockette.isProtected(block)){
			
			//Test if player is allowed to access against Lockette lists.
			
			if(Lockette.isEveryone(block) || Lockette.isOwner(block,user) || Lockette.isUser(block, user, true)){
				retLockette=true;
			}
		}else{
			retLockette=true;
		}
		
		
		if(retLWC&&retLockette){
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Scans slots from index 0 and returns the first whose stack is a block with amount above zero
	 * that is not on the non-pushable list, or -1 if no slot qualifies.
	 */
	private int getFirstBlock(Inventory inv){
		
		
		int size=inv.getSize();
		
		for(int i=0;i<size;i++){
		
			try{
			
				// An empty slot gives a null stack; the resulting NullPointerException is caught
				// and that slot skipped. Example: slot 0 empty, slot 1 a stick, slot 2 stone, so
				// the result is 2.
				ItemStack stack=inv.getItem(i);

				if(stack.getAmount()>0&&stack.getType().isBlock()&&isPushable(stack.getTypeId())){
					return i;
				}

			}catch(NullPointerException ex){
			
			}
			
		}
		
		return -1;
		
	}
}
