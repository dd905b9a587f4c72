/*
 * Bukkit plugin that lets each player opt in or out of PvP and groups players into named teams
 * whose members cannot hurt each other. One PlayerMeta per online player, keyed by entity id, is
 * created on join and dropped on quit. The damage, potion, experience and command handlers all
 * read it, so they expect each player involved to have an entry. Teams live in a second map keyed
 * by lower-cased name, while each PlayerMeta keeps the name as typed. Commands change both maps
 * and a global on/off state that seeds new joiners, and each hostile hit between opted-in players
 * restarts both players' disable countdown.
 */
package com.zalrivex.mods.friendlypvp;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Acts as plugin, event listener and command executor at once; onEnable registers this same
 * instance for events.
 */
public class FriendlyPVP extends JavaPlugin implements Listener, CommandExecutor {
	
	public final Logger log = Logger.getLogger("Minecraft");
	/**
	 * Per-player state keyed by Bukkit entity id, not by name; filled by onPlayerJoinEvent and
	 * cleared by onPlayerQuitEvent.
	 */
	private HashMap<Integer, PlayerMeta> players;
	/**
	 * Keyed by the lower-cased team name so lookups ignore case; PlayerMeta holds the name as
	 * first typed, so each lookup lower-cases it first.
	 */
	private HashMap<String, Team> teams;
	
	/**
	 * When true, players who join start opted in.
	 */
	private boolean globalPVPEnabled;
	/**
	 * Moment global PvP was last switched on; joiners copy it as their enable time, so their
	 * countdown runs from that moment rather than from their join.
	 */
	private long globalPVPStartTime;
	/**
	 * Disable delay in seconds handed to joiners while global PvP is on; 0 until /pvpg on sets it,
	 * so joiners under start-pvp-enabled can switch off at once.
	 */
	private int globalPVPDelay;
	/**
	 * Seconds a player must wait after enabling or after the last PvP hit before turning PvP off;
	 * config key pvp-delay, default 10.
	 */
	private int defaultPVPDelay;
	
	/**
	 * Factor applied to experience gained by opted-in players only.
	 */
	private float expMultiplier; 
	
	@Override
	public void onEnable() {
		//config
		this.getConfig().options().copyDefaults(true);
		// copyDefaults followed by saveConfig writes any keys missing from config.yml using the
		// plugin's bundled defaults.
		this.saveConfig();
		
		// Both maps start empty on each enable, so teams do not survive a reload or restart.
		players = new HashMap<Integer, PlayerMeta>();
		teams = new HashMap<String, Team>();
		globalPVPEnabled = this.getConfig().getBoolean("start-pvp-enabled", false);
		defaultPVPDelay = this.getConfig().getInt("pvp-delay", 10);
		
		// Stamped now so that, with start-pvp-enabled true, joiners get an enable time equal to
		// the moment the plugin was enabled.
		globalPVPStartTime = System.currentTimeMillis();
		globalPVPDelay = 0;
		
		//exp
		expMultiplier = this.getFloat(this.getConfig().getString("exp-multiplier", "1"));
		// getFloat returns -1 on a bad number, so an unparseable or negative multiplier falls back
		// to 1; 0 is kept, and the exp handler then raises each gain to 1.
		if( expMultiplier < 0.0){ expMultiplier = 1F; }
		
		// Players already online, as after a reload, get their entry as if they had just joined.
		for(Player player : this.getServer().getOnlinePlayers()){
			// Reuses the join handler with a hand-built event carrying a null join message, so the
			// same seeding rule applies; these players get the "PVP enabled!" message again if
			// global PvP is on.
			this.onPlayerJoinEvent(new PlayerJoinEvent(player, null));
		}
		
		//register listeners
		this.getServer().getPluginManager().registerEvents(this, this);
		
		PluginDescriptionFile pdFile = this.getDescription();
		log.info("[" + pdFile.getName() + "] v" + pdFile.getVersion() + " is now enabled.");
	}
	
	@Override
	public void onDisable() {
		PluginDescriptionFile pdFile = this.getDescription();
		log.info("[" + pdFile.getName() + "] is now disabled.");
	}
	
	/**
	 * Creates a fresh PlayerMeta for the joining player, replacing any entry left under the same
	 * entity id. With global PvP on the player starts opted in, seeded with the global start time
	 * and delay; otherwise opted out with time 0 and the default delay, and a later /pvp on stamps
	 * the real time.
	 */
	@EventHandler
	public void onPlayerJoinEvent(PlayerJoinEvent pje){
		Player player = pje.getPlayer();
		int uid = player.getEntityId();
		PlayerMeta meta = null;
		if(globalPVPEnabled){
			player.sendMessage(ChatColor.BLUE + "PVP enabled!");
			meta = new PlayerMeta(true, globalPVPStartTime, globalPVPDelay);
		}
		else{
			meta = new PlayerMeta(false, 0, defaultPVPDelay);
		}
		players.put(uid, meta);
	}
	
	/**
	 * Takes the player out of their team before dropping the entry; a true result from
	 * removeMember deletes the team from the map. The team is looked up by the lower-cased name,
	 * matching how teams are keyed.
	 */
	@EventHandler
	public void onPlayerQuitEvent(PlayerQuitEvent pqe){
		Player player = pqe.getPlayer();
		
		String team = players.get(player.getEntityId()).getTeam();
		if(team != null && teams.get(team.toLowerCase()).removeMember(player)){
			teams.remove(team.toLowerCase());
		}

		players.remove(player.getEntityId());
	}
	
	/**
	 * Decides player-versus-player hits, direct or by a projectile a player shot. Damage is
	 * cancelled when either side is opted out or both share a team; otherwise it goes through and
	 * both players' enable times are set to now, restarting the wait before either can turn PvP
	 * off. Hits from mobs or non-player shooters, and hits on non-players, are not touched.
	 */
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent edbee){
		Entity defender = edbee.getEntity();
		Entity attacker = edbee.getDamager();
		
		if(defender instanceof Player){ //player being damaged
			PlayerMeta defenderMeta = players.get(defender.getEntityId());
			if(defenderMeta.isPvpEnabled()){
				if(attacker instanceof Player){ //player attack
					PlayerMeta attackerMeta = players.get(attacker.getEntityId());
					if(attackerMeta.isPvpEnabled()){
						//both have pvp enabled so check teams
						String defenderTeam = defenderMeta.getTeam();
						String attackerTeam = attackerMeta.getTeam();
						// Same team means both names are non-null and equal ignoring case; such
						// hits are cancelled, so friendly fire is blocked even between opted-in
						// players.
						if(defenderTeam == null || attackerTeam == null ||
								!defenderTeam.equalsIgnoreCase(attackerTeam)){
							//not on the same team so count as PvP
							long time = System.currentTimeMillis();
							// Example: with a 10 s delay, a hit at t = 50 s means neither player
							// can switch off before t = 60 s, however early they opted in.
							attackerMeta.setTimeEnabled(time);
							defenderMeta.setTimeEnabled(time);
						}
						else{
							edbee.setCancelled(true);
						}
					} 
					else{
						//attackers pvp disabled cancel damage
						edbee.setCancelled(true);
					}
				}
				else if(attacker instanceof Projectile){ //arrows, thrown potions and the like
					// The shooter, not the projectile, is checked; projectiles whose shooter is
					// not a Player fall through with no effect.
					Entity shooter = ((Projectile)attacker).getShooter();
					if(shooter instanceof Player){
						PlayerMeta attackerMeta = players.get(shooter.getEntityId());
						if(attackerMeta.isPvpEnabled()){
							//both have pvp enabled so check teams
							String defenderTeam = defenderMeta.getTeam();
							String attackerTeam = attackerMeta.getTeam();
							if(defenderTeam == null || attackerTeam == null ||
									!defenderTeam.equalsIgnoreCase(attackerTeam)){
								//not on the same team so count as PvP
								long time = System.currentTimeMillis();
								attackerMeta.setTimeEnabled(time);
								defenderMeta.setTimeEnabled(time);
							}
							else{
								edbee.setCancelled(true);
							}
						} 
						else{
							//attackers pvp disabled cancel damage
							edbee.setCancelled(true);
						}
					}
				}
			}
			else{
				// Opted-out defender: any hit from a player or a player's projectile is cancelled,
				// with no change to anyone's timing.
				if(attacker instanceof Player){
					edbee.setCancelled(true);
				}
				else if(attacker instanceof Projectile){ //arrows, thrown potions and the like
					Entity shooter = ((Projectile)attacker).getShooter();
					if(shooter instanceof Player){
						edbee.setCancelled(true);
					}
				}
			}
		}
	}
	
	/**
	 * Only splashes thrown by a player and carrying one of eight listed harmful effects are
	 * checked; other potions land on everyone. If any affected player other than the thrower is an
	 * illegal target, the whole splash is cancelled, so one opted-out player or team-mate in range
	 * shields the others too.
	 */
	@EventHandler 
	public void onPotionSplashEvent(PotionSplashEvent pse){
		//check if a player threw a bad potion
		ThrownPotion potion = pse.getPotion();
		if(potion.getShooter() instanceof Player){
			Collection<PotionEffect> effects = potion.getEffects();
			Iterator<PotionEffect> effectsIter = effects.iterator();
			boolean potionHasBadEffects = false;
			while(effectsIter.hasNext()){
				PotionEffectType pe = effectsIter.next().getType();
				//the bad effects
				if(pe.equals(PotionEffectType.BLINDNESS) || pe.equals(PotionEffectType.CONFUSION)
						|| pe.equals(PotionEffectType.HUNGER) || pe.equals(PotionEffectType.POISON)
						|| pe.equals(PotionEffectType.SLOW) || pe.equals(PotionEffectType.SLOW_DIGGING)
						|| pe.equals(PotionEffectType.WEAKNESS) || pe.equals(PotionEffectType.WITHER)){
					potionHasBadEffects = true;
					// One harmful effect is enough; stop scanning.
					break;
				}
			}
			if(potionHasBadEffects){
				//cancel the whole splash if any affected player may not be hit
				Collection<LivingEntity> entities = pse.getAffectedEntities();
				Iterator<LivingEntity> entityIter = entities.iterator();
				while(entityIter.hasNext()){
					LivingEntity entity = entityIter.next();
					if(entity instanceof Player){
						int attackerUid = potion.getShooter().getEntityId();
						int defenderUid = entity.getEntityId();
						// The thrower hitting themself is never blocked or counted as PvP.
						if(attackerUid == defenderUid){
							continue;
						}
						PlayerMeta attackerMeta = players.get(attackerUid);
						PlayerMeta defenderMeta = players.get(defenderUid);
						
						// Legal pairs get their enable times refreshed just as direct hits do, and
						// the loop keeps going after a cancel, so later pairs are still checked.
						if(attackerMeta.isPvpEnabled()){
							if(defenderMeta.isPvpEnabled()){
								//both have pvp enabled so check teams
								String defenderTeam = defenderMeta.getTeam();
								String attackerTeam = attackerMeta.getTeam();
									
								if(defenderTeam == null || attackerTeam == null ||
											!defenderTeam.equalsIgnoreCase(attackerTeam)){
									//not on the same team so count as PvP
									long time = System.currentTimeMillis();
									attackerMeta.setTimeEnabled(time);
									defenderMeta.setTimeEnabled(time);
								}
								else{
									pse.setCancelled(true);
								}	
							}
							else{
								pse.setCancelled(true);
							}
						}
						else{
							pse.setCancelled(true);
						}
					}
				}
			}
		}			
	}
	
	/**
	 * Scales experience only for opted-in players. The product is truncated toward zero and raised
	 * to 1 if it is 0: with multiplier 1.5 a gain of 7 becomes 10 (10.5 truncated); with 0.1 a
	 * gain of 3 becomes 1 instead of 0. A gain of 0 also becomes 1.
	 */
	@EventHandler
	public void onPlayerExpChangeEvent(PlayerExpChangeEvent pece){
		if(players.get(pece.getPlayer().getEntityId()).isPvpEnabled()){
			int baseExp = pece.getAmount();
			int modifiedExp = (int)(baseExp * expMultiplier);
			if(modifiedExp == 0){ modifiedExp = 1; } //prevent exp loss through rounding errors
			pece.setAmount(modifiedExp);
		}
	}
	
	/**
	 * Handles commands by name or alias. The team and check commands are separate if blocks, while
	 * pvp, pvpothers and pvpglobal form one else-if chain. It always returns true, so Bukkit never
	 * prints the plugin.yml usage text; each branch sends its own usage line instead.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		//TEAM CREATE
		if(cmd.getName().equalsIgnoreCase("pvpteam") || cmd.getName().equalsIgnoreCase("pvpt")){
			// Team creation: the first argument is the team name, any further arguments are
			// players to invite.
			if(sender instanceof Player){
				if(sender.hasPermission("pvp.team.create")){
					if(args.length > 0){
						Player leader = (Player) sender;
						PlayerMeta meta = players.get(leader.getEntityId());
						if(meta.getTeam() == null){ //not in a team
							// The uniqueness check ignores case because keys are lower-cased; the
							// creator's meta keeps the name as typed.
							if(!teams.containsKey(args[0].toLowerCase())){
								//set the creator's team
								players.get(leader.getEntityId()).setTeam(args[0]);
								Team team = new Team(leader);
								teams.put(args[0].toLowerCase(), team);
								sender.sendMessage(ChatColor.BLUE + "Created team: " + args[0]);
								
								// Names matching no online player are skipped without a message,
								// unlike /pvpa.
								for(int i=1; i<args.length; i++){
									Player p = this.getServer().getPlayer(args[i]);
									//send invite and name
									if(p != null){
										// PlayerMeta holds a single invite, so a newer invite from
										// any team replaces an older one; the invite is recorded
										// only when addRecruit returns true.
										if(team.addRecruit(p)){
											players.get(p.getEntityId()).setTeamInvite(args[0]);
											sender.sendMessage(ChatColor.BLUE + "Invited " + args[i] + " to the team.");
											p.sendMessage(ChatColor.BLUE + "You've been invited to join " + 
													args[0] + " type /pvpj to accept.");
										}
									}
								}
							}
							else{
								sender.sendMessage(ChatColor.BLUE + "There is already a team with that name.");
							}
						}
						else{
							sender.sendMessage(ChatColor.BLUE + 
									"You are already in a team, you need to leave that one first.");
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "usage: /pvpt <team_name> [player1] [player2] ...");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You must be a player.");
			}
		}
		
		// Adds invites to the sender's existing team; every argument is a player name. Leadership
		// is checked by comparing the team's leader with the sender by reference.
		if(cmd.getName().equalsIgnoreCase("pvpadd") || cmd.getName().equalsIgnoreCase("pvpa")){
			if(sender instanceof Player){
				if(sender.hasPermission("pvp.team.create")){
					if(args.length > 0){
						Player leader = (Player) sender;
						
						PlayerMeta leaderMeta = players.get(leader.getEntityId());
						String teamName = leaderMeta.getTeam();
						if(teamName != null){ //is in a team 
							Team team = teams.get(teamName.toLowerCase());
							if(team.getLeader() == leader){ //is leader
								for(int i=0; i<args.length; i++){
									Player p = this.getServer().getPlayer(args[i]);
									if(p != null){
										if(team.addRecruit(p)){
											players.get(p.getEntityId()).setTeamInvite(teamName);
											sender.sendMessage(ChatColor.BLUE + "Invited " + args[i] + " to the team.");
											p.sendMessage(ChatColor.BLUE + "You've been invited to join " + 
													teamName + " type /pvpj to accept.");
										}
									}
									else{
										sender.sendMessage(ChatColor.BLUE + "Player " + args[i] + " not found.");
									}
								}
							}
							else{
								sender.sendMessage(ChatColor.BLUE + "Only team leaders can use this command");
							}
						}
						else{
							sender.sendMessage(ChatColor.BLUE + 
									"You don't have a team.");
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "usage: /pvpa <player1> [player2] [player3] ...");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You must be a player.");
			}
		}
		
		// Removes named players from the sender's team. Membership is read from each player's meta
		// with an exact, case-sensitive match; that name comes from the same invite string the
		// leader's team name came from.
		if(cmd.getName().equalsIgnoreCase("pvpremove") || cmd.getName().equalsIgnoreCase("pvpr")){
			if(sender instanceof Player){
				if(sender.hasPermission("pvp.team.create")){
					if(args.length > 0){
						Player leader = (Player) sender;
						
						PlayerMeta leaderMeta = players.get(leader.getEntityId());
						String teamName = leaderMeta.getTeam();
						if(teamName != null){ //is in a team 
							Team team = teams.get(teamName.toLowerCase());
							if(team.getLeader() == leader){ //is leader
								for(int i=0; i<args.length; i++){
									Player p = this.getServer().getPlayer(args[i]);
									if(p != null){
										int pUID = p.getEntityId();
										// The meta is cleared before removeMember, and a true
										// result from it deletes the team from the map.
										if(teamName.equals(players.get(pUID).getTeam())){
											players.get(pUID).setTeam(null);
											sender.sendMessage(ChatColor.BLUE + "Removed " + args[i] + " from the team.");
											p.sendMessage(ChatColor.BLUE + "You've been removed from " + 
													teamName);
											if(team.removeMember(p)){
												teams.remove(teamName.toLowerCase());
											}
										}
										else{
											sender.sendMessage(ChatColor.BLUE + args[i] + " wasn't in the team.");
										}
									}
									else{
										sender.sendMessage(ChatColor.BLUE + "Player " + args[i] + " not found.");
									}
								}
							}
							else{
								sender.sendMessage(ChatColor.BLUE + "Only team leaders can use this command");
							}
						}
						else{
							sender.sendMessage(ChatColor.BLUE + 
									"You don't have a team.");
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "usage: /pvpr <player1> [player2] [player3] ...");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You must be a player.");
			}
		}
		
		// Joining accepts only the latest invite stored in the player's meta. The team may have
		// been deleted since; then the lookup returns null and the player is told. The invite is
		// cleared only after promoteRecruit succeeds, so a refused join leaves it in place.
		if(cmd.getName().equalsIgnoreCase("pvpjoin") || cmd.getName().equalsIgnoreCase("pvpj")){
			if(sender instanceof Player){
				if(sender.hasPermission("pvp.team.join")){
					Player player = (Player) sender;
					PlayerMeta meta = players.get(player.getEntityId());
					if(meta.getTeam() == null){
						String teamName = meta.getTeamInvite(); 
						if(teamName != null){ //they are invited to a team
							Team team = teams.get(teamName.toLowerCase());
							if(team != null){
								//try and join
								if(team.promoteRecruit(player)){
									meta.setTeam(teamName);
									meta.setTeamInvite(null);
									team.sendTeamMessage(null, player.getName() + " has joined " + teamName);
								}
								else{
									sender.sendMessage(ChatColor.BLUE + "You cannot join this team.");
								}
							}
							else{
								//no such team
								sender.sendMessage(ChatColor.BLUE + "There is no such team.");
							}
						}
						else{
							//not invited to anything
							sender.sendMessage(ChatColor.BLUE + "You have not been invited to a team.");
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "You are already in a team, you need to leave that one first.");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You must be a player.");
			}
		}
		
		// The leave notice is sent before the player is removed, and the meta is cleared whether
		// or not removeMember reports the team should be deleted.
		if(cmd.getName().equalsIgnoreCase("pvpleave") || cmd.getName().equalsIgnoreCase("pvpl")){
			if(sender instanceof Player){
				if(sender.hasPermission("pvp.team.join")){
					Player player = (Player) sender;
					PlayerMeta meta = players.get(player.getEntityId());
					String teamName = meta.getTeam();
					if(teamName != null){
						Team team = teams.get(teamName.toLowerCase());
						team.sendTeamMessage(null, player.getName() + " has left " + 
								teamName);
						meta.setTeam(null);
						if(team.removeMember(player)){
							teams.remove(teamName.toLowerCase());
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "You are not in a team.");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You must be a player.");
			}
		}
		
		// Joins the arguments with single spaces into one team chat line; with no arguments
		// nothing is sent and no usage line is shown.
		if(cmd.getName().equalsIgnoreCase("teammessage") || cmd.getName().equalsIgnoreCase("tm")){
			if(sender instanceof Player){
				if(sender.hasPermission("pvp.team.message")){
					Player player = (Player) sender;
					PlayerMeta meta = players.get(player.getEntityId());
					String teamName = meta.getTeam();
					if(teamName != null){
						if(args.length > 0){
							String message = "";
							for(int i=0; i<args.length; i++){
								if(i > 0){ message += " "; }
								message += args[i];
							}
							Team team = teams.get(teamName.toLowerCase());
							team.sendTeamMessage(player, message);
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "You are not in a team.");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You must be a player.");
			}
		}
		
		// With no argument reports the sender's own state, which needs a player; with one argument
		// any sender, console included, may look up an online player.
		if(cmd.getName().equalsIgnoreCase("pvpcheck") || cmd.getName().equalsIgnoreCase("pvpc")){
			if(sender.hasPermission("pvp.check")){
				if(args.length == 0){
					if(sender instanceof Player){
						PlayerMeta meta = players.get(((Player)sender).getEntityId());
						if(meta.isPvpEnabled()){
							sender.sendMessage(ChatColor.BLUE + "You have PVP enabled.");
						}
						else{
							sender.sendMessage(ChatColor.BLUE + "You have PVP disabled.");
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "You must be a player.");
					}
				}
				else if(args.length == 1){
					Player p = this.getServer().getPlayer(args[0]);
					if(p != null){
						PlayerMeta meta = players.get(p.getEntityId());
						if(meta.isPvpEnabled()){
							sender.sendMessage(ChatColor.BLUE + args[0] + " has PVP enabled.");
						}
						else{
							sender.sendMessage(ChatColor.BLUE + args[0] + " has PVP disabled.");
						}	
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "Player not found.");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "usage: /pvpc [player]");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
			}
		}
		
		
		// SELF PVP
		if(cmd.getName().equalsIgnoreCase("pvp")){
			if(sender instanceof Player){
				if(sender.hasPermission("pvp.self")){
					PlayerMeta meta = players.get(((Player) sender).getEntityId());
					if(args.length == 0){
						boolean pvpEnabled = meta.isPvpEnabled();
						if(pvpEnabled){
							long timeEnabled = meta.getTimeEnabled();
							int disableDelay = meta.getDisableDelay();
							long currTime = System.currentTimeMillis();
							if(currTime > (timeEnabled+(disableDelay*1000))){
								meta.setDisableDelay(defaultPVPDelay);
								meta.setPvpEnabled(false);
								sender.sendMessage(ChatColor.BLUE + "PVP disabled!");
							}
							else{
								// Example: enabled at t = 100,000 ms with a 10 s delay, asked at t
								// = 104,500 ms: r = 5,500, shown as 5.5 seconds. Holding r as a
								// float keeps the division by 1000 from truncating.
								float r = (timeEnabled+(disableDelay*1000))-currTime;
								String remaining = String.format("%.1f", r/1000);
								sender.sendMessage(ChatColor.BLUE + "You must wait another " 
										+ remaining + " seconds to disable PVP");
							}
							
						}
						else{
							meta.setTimeEnabled(System.currentTimeMillis());
							meta.setPvpEnabled(true);
							sender.sendMessage(ChatColor.BLUE + "PVP enabled!");
						}
					}
					else if(args.length == 1){
						if(args[0].equalsIgnoreCase("on")){
							if(meta.isPvpEnabled()){
								sender.sendMessage(ChatColor.BLUE + "PVP is already enabled!");							}
							else{
								meta.setTimeEnabled(System.currentTimeMillis());
								meta.setPvpEnabled(true);
								sender.sendMessage(ChatColor.BLUE + "PVP enabled!");
							}
						}
						else if(args[0].equalsIgnoreCase("off")){
							if(meta.isPvpEnabled()){
								long timeEnabled = meta.getTimeEnabled();
								int disableDelay = meta.getDisableDelay();
								long currTime = System.currentTimeMillis();
								if(currTime > (timeEnabled+(disableDelay*1000))){
									meta.setDisableDelay(defaultPVPDelay);
									meta.setPvpEnabled(false);
									sender.sendMessage(ChatColor.BLUE + "PVP disabled!");
								}
								else{
									float r = (timeEnabled+(disableDelay*1000))-currTime;
									String remaining = String.format("%.1f", r/1000);
									sender.sendMessage(ChatColor.BLUE + "You must wait another " 
											+ remaining + " seconds to disable PVP.");
								}
								
							}
							else{
								sender.sendMessage(ChatColor.BLUE + "PVP is already disabled!");
							}
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "usage: /pvp [on/off]");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You must be a player.");
			}
		}
		
		
		// OTHERS PVP
		else if(cmd.getName().equalsIgnoreCase("pvpothers") || cmd.getName().equalsIgnoreCase("pvpo")){
			if(sender.hasPermission("pvp.others")){
				if(args.length >= 2 && args.length <= 3){
					Player player = this.getServer().getPlayer(args[0]);
					if(player != null){
						PlayerMeta meta = players.get(player.getEntityId());
						if(args[1].equalsIgnoreCase("off")){
							if(args.length == 2){
								meta.setPvpEnabled(false);
								player.sendMessage(ChatColor.BLUE + "PVP disabled!");
								sender.sendMessage(ChatColor.BLUE + "PVP disabled for " + args[0]);
							}
							else{
								int delay = getInt(args[2]);
								if(delay < 0){ delay = defaultPVPDelay; }
								meta.setDisableDelay(delay);
								meta.setPvpEnabled(false);
								player.sendMessage(ChatColor.BLUE + "PVP disabled!");
								sender.sendMessage(ChatColor.BLUE + "PVP disabled for " + args[0]);
							}
						}
						else if(args[1].equalsIgnoreCase("on")){
							if(args.length == 2){
								meta.setTimeEnabled(System.currentTimeMillis());
								meta.setPvpEnabled(true);
								player.sendMessage(ChatColor.BLUE + "PVP enabled!");
								sender.sendMessage(ChatColor.BLUE + "PVP enabled for " + args[0]);
							}
							else{
								int delay = getInt(args[2]);
								if(delay < 0){ delay = defaultPVPDelay; }
								meta.setTimeEnabled(System.currentTimeMillis());
								meta.setDisableDelay(delay);
								meta.setPvpEnabled(true);
								player.sendMessage(ChatColor.BLUE + "PVP enabled!");
								sender.sendMessage(ChatColor.BLUE + "PVP enabled for " + args[0]);
							}
						}
						else{
							sender.sendMessage(ChatColor.BLUE + "usage: /pvpo <player> <on/off> [delay in seconds]");
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "Player not found.");
					}		
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "usage: /pvpo <player> <on/off> [delay in seconds]");
				}			
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You don't have permission.");
			}
		}
		
		//GLOBAL PVP
		else if(cmd.getName().equalsIgnoreCase("pvpglobal") || cmd.getName().equalsIgnoreCase("pvpg")){
			if(sender.hasPermission("pvp.global")){
				if(args.length >= 1 && args.length <= 2){
					if(args[0].equalsIgnoreCase("off")){
						globalPVPEnabled = false;
						if(args.length == 1){
							globalPVPDelay = defaultPVPDelay;
							//set all players
							for(Player p : this.getServer().getOnlinePlayers()){
								if(p != null){
									PlayerMeta meta = players.get(p.getEntityId());
									meta.setPvpEnabled(false);
									meta.setDisableDelay(defaultPVPDelay);
									p.sendMessage(ChatColor.BLUE + "PVP disabled!");
								}
							}
							sender.sendMessage(ChatColor.BLUE + "Global PVP disabled.");
						}
						else{
							int delay = getInt(args[1]);
							if(delay < 0){ delay = defaultPVPDelay; }
							globalPVPDelay = delay;
							//set all players
							for(Player p : this.getServer().getOnlinePlayers()){
								if(p != null){
									PlayerMeta meta = players.get(p.getEntityId());
									meta.setPvpEnabled(false);
									meta.setDisableDelay(delay);
									p.sendMessage(ChatColor.BLUE + "PVP disabled!");
								}
							}
							sender.sendMessage(ChatColor.BLUE + "Global PVP disabled.");
						}
					}
					else if(args[0].equalsIgnoreCase("on")){
						globalPVPStartTime = System.currentTimeMillis();
						globalPVPEnabled = true;
						if(args.length == 1){
							globalPVPDelay = defaultPVPDelay;
							//set all players
							for(Player p : this.getServer().getOnlinePlayers()){
								if(p != null){
									PlayerMeta meta = players.get(p.getEntityId());
									meta.setTimeEnabled(globalPVPStartTime);
									meta.setPvpEnabled(true);
									meta.setDisableDelay(defaultPVPDelay);
									p.sendMessage(ChatColor.BLUE + "PVP enabled!");
								}
							}
							sender.sendMessage(ChatColor.BLUE + "Global PVP enabled.");
						}
						else{
							int delay = getInt(args[1]);
							if(delay < 0){ delay = defaultPVPDelay; }
							globalPVPDelay = delay;
							//set all players
							for(Player p : this.getServer().getOnlinePlayers()){
								if(p != null){
									PlayerMeta meta = players.get(p.getEntityId());
									meta.setTimeEnabled(globalPVPStartTime);
									meta.setPvpEnabled(true);
									meta.setDisableDelay(delay);
									p.sendMessage(ChatColor.BLUE + "PVP enabled!");
								}
							}
							sender.sendMessage(ChatColor.BLUE + "Global PVP enabled.");
						}
					}
					else{
						sender.sendMessage(ChatColor.BLUE + "usage: /pvpg <on/off> [delay in seconds]");
					}
				}
				else{
					sender.sendMessage(ChatColor.BLUE + "usage: /pvpg <on/off> [delay in seconds]");
				}
			}
			else{
				sender.sendMessage(ChatColor.BLUE + "You don't have permission.");				
			}
		}
		
		return true;
	}
	
	/**
	 * Parses a whole number; any failure, null included, yields -1, and callers treat negatives as
	 * a request for the default delay.
	 */
	private int getInt(String s){
		try{
			return Integer.parseInt(s);
		}
		catch(Exception e){
			return -1;
		}
	}
	
	/**
	 * Parses a float, returning -1 on any failure; onEnable turns any negative result into 1.
	 */
	private float getFloat(String s){
		try{
			return Float.parseFloat(s);
		}
		catch(Exception e){
			return -1f;
		}
	}
}
