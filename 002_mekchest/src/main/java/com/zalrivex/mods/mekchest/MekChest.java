/*
 * Bukkit plugin entry point that wires the mod together on enable and persists its register on
 * disable. onEnable records whether the LWC and Lockette plugins are installed, writes default
 * config values, builds the command executor and the piston Register, loads the register,
 * optionally starts an asynchronous autosave task, then binds the mekchest command and the block
 * and player listeners, each given this plugin. onDisable saves the register.
 */
package com.zalrivex.mods.mekchest;

import com.zalrivex.mods.mekchest.listener.BlockEventListener;
import com.zalrivex.mods.mekchest.listener.PlayerEventListener;
import com.zalrivex.mods.mekchest.pistonregister.Register;
import com.zalrivex.mods.mekchest.task.Autosave;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class MekChest extends JavaPlugin {

  public final Logger log = Logger.getLogger("Minecraft");

  public Register reg = null;

  public MekChestCommandExecutor commandExecutor = null;

  private boolean lwc;

  private boolean lockette;

  @Override
  public void onEnable() {

    // These flags are only ever set to true here; when either plugin is absent they keep the
    // default false.
    if (getServer().getPluginManager().getPlugin("LWC") != null) {
      lwc = true;
    }

    if (getServer().getPluginManager().getPlugin("Lockette") != null) {
      lockette = true;
    }

    PluginDescriptionFile pdFile = this.getDescription();
    // Copying defaults and saving first means the autosave key is present in the file before it is
    // read; getInt gives 0 for a missing key.
    this.getConfig().options().copyDefaults(true);
    this.saveConfig();
    int time = this.getConfig().getInt("autosave");
    this.commandExecutor = new MekChestCommandExecutor();
    this.reg = new Register(this);
    // The register is created and loaded before the autosave task and listeners start.
    this.reg.load();

    // A value of 0 or below disables autosave; a positive value is passed to the task as its
    // interval.
    if (time > 0) {
      this.getServer().getScheduler().runTaskAsynchronously(this, new Autosave(this, time));
    }

    this.getCommand("mekchest").setExecutor(this.commandExecutor);
    this.getServer().getPluginManager().registerEvents(new BlockEventListener(this), this);
    this.getServer().getPluginManager().registerEvents(new PlayerEventListener(this), this);
    this.log.info("[" + pdFile.getName() + "] v" + pdFile.getVersion() + " is now enabled.");
  }

  @Override
  public void onDisable() {
    // Saving here writes the register out when the server stops or the plugin is unloaded.
    this.reg.save();
    PluginDescriptionFile pdFile = this.getDescription();
    this.log.info("[" + pdFile.getName() + "] has been disabled.");
  }

  public boolean isLwcEnabled() {
    return this.lwc;
  }

  public boolean isLocketteEnabled() {
    return this.lockette;
  }
}
