// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** The base of a plug-in's main class; the server sets it up from plugin.yml before onEnable. */
public abstract class JavaPlugin implements CommandExecutor {
  private Server server;
  private PluginDescriptionFile description;
  private File dataFolder;
  private URL defaultConfig;
  private FileConfiguration config;

  /** Called once by the server that loads the plug-in; defaultConfig is where the jar's config.yml would be. */
  public final void init(Server server, PluginDescriptionFile description, URL defaultConfig) {
    this.server = server;
    this.description = description;
    this.defaultConfig = defaultConfig;
    dataFolder = new File(server.getPluginsFolder(), description.getName());
  }

  public Server getServer() {
    return server;
  }

  public PluginDescriptionFile getDescription() {
    return description;
  }

  /** plugins/<name>/ under the server's working folder. */
  public File getDataFolder() {
    return dataFolder;
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      try {
        config = new FileConfiguration(new File(dataFolder, "config.yml"), defaultConfig);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return config;
  }

  /** Writes plugins/<name>/config.yml. */
  public void saveConfig() {
    try {
      getConfig().save();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The plugin.yml command of that name, or null. */
  public Command getCommand(String name) {
    return description.getCommands().get(name);
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  /** A command that no executor takes shows its usage line. */
  @Override
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    return false;
  }
}
