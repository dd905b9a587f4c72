// Stand-in for the Bukkit server (Minecraft), not a game server: it loads the plug-in jars in
// plugins/, then runs console lines from standard input and prints what each player is sent.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * In Bukkit, org.bukkit.Server is an interface implemented by the server software; this stub is a
 * concrete class that builds itself through start and also runs console lines.
 */
public class Server {
  private static final Logger LOG = Logger.getLogger("Minecraft");
  private final File folder;
  private final PrintStream out;
  private final World world = new World("world");
  private final List<URL> sources;
  private PluginManager pluginManager;
  private final BukkitScheduler scheduler = new BukkitScheduler();
  private final Map<String, Player> players = new LinkedHashMap<String, Player>();
  private final CommandSender console = new CommandSender() {
    @Override
    public String getName() {
      return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
      print(message);
    }

    @Override
    public boolean hasPermission(String node) {
      return true;
    }
  };
  private boolean stopped;

  private Server(File folder, PrintStream out, List<URL> sources) {
    this.folder = folder;
    this.out = out;
    this.sources = sources;
    Bukkit.setServer(this);
  }

  /** Run in the server's working folder: loads every jar in plugins/, then reads console lines. */
  public static void main(String[] args) throws IOException {
    System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
    List<URL> jars = new ArrayList<URL>();
    File[] files = new File("plugins").listFiles();
    if (files != null) {
      Arrays.sort(files);
      for (File file : files) {
        if (file.getName().endsWith(".jar")) {
          jars.add(file.toURI().toURL());
        }
      }
    }
    Server server = start(new File("."), System.out, jars);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null && server.console(line)) {
      // each line has run
    }
    server.console("stop");
  }

  /**
   * Loads each plug-in from its jar or class folder, by its plugin.yml, with one class loader for
   * all of them; then enables each.
   */
  public static Server start(File folder, PrintStream out, List<URL> sources) {
    Server server = new Server(folder, out, sources);
    server.load();
    return server;
  }

  private void load() {
    pluginManager = new PluginManager();
    URLClassLoader loader = new URLClassLoader(sources.toArray(new URL[0]), Server.class.getClassLoader());
    for (URL source : sources) {
      try {
        InputStream yml = resource(source, "plugin.yml").openStream();
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        yml.close();
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
        plugin.init(this, description, resource(source, "config.yml"));
        pluginManager.addPlugin(plugin);
      } catch (IOException | ReflectiveOperationException | RuntimeException e) {
        LOG.log(Level.SEVERE, "Could not load " + source, e);
      }
    }
    for (JavaPlugin plugin : pluginManager.getPlugins()) {
      try {
        plugin.onEnable();
      } catch (RuntimeException e) {
        LOG.log(Level.SEVERE, "Error enabling " + plugin.getDescription().getName(), e);
      }
    }
  }

  private void disable() {
    for (JavaPlugin plugin : pluginManager.getPlugins()) {
      try {
        plugin.onDisable();
      } catch (RuntimeException e) {
        LOG.log(Level.SEVERE, "Error disabling " + plugin.getDescription().getName(), e);
      }
    }
    HandlerList.unregisterAll();
  }

  private static URL resource(URL source, String name) throws MalformedURLException {
    return source.getPath().endsWith(".jar") ? new URL("jar:" + source + "!/" + name) : new URL(source, name);
  }

  public File getPluginsFolder() {
    return new File(folder, "plugins");
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  public World getWorld() {
    return world;
  }

  public Collection<Player> getOnlinePlayers() {
    return new ArrayList<Player>(players.values());
  }

  /** The online player of that name, ignoring case, else the one whose name it begins most closely. */
  public Player getPlayer(String name) {
    Player found = null;
    for (Player player : players.values()) {
      String other = player.getName().toLowerCase();
      if (other.equals(name.toLowerCase())) {
        return player;
      }
      if (other.startsWith(name.toLowerCase()) && (found == null || other.length() < found.getName().length())) {
        found = player;
      }
    }
    return found;
  }

  /** Prints a line on the console, without colour codes. */
  public synchronized void print(String text) {
    out.println(text.replaceAll("\u00a7.", ""));
    out.flush();
  }

  /**
   * Runs one console line on the main thread, printing why when it can't; "wait" first lets that
   * many ticks pass. Returns false once the server has stopped.
   */
  public boolean console(final String line) {
    final String[] words = line.trim().split("\\s+");
    if (stopped || words[0].isEmpty()) {
      return !stopped;
    }
    try {
      if (words[0].equals("wait")) {
        Thread.sleep(Long.parseLong(words[1]) * 50);
      }
      scheduler.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          try {
            handle(words);
          } catch (RuntimeException e) {
            print("Could not run '" + line + "': " + e);
          }
        }
      });
    } catch (Exception e) {
      print("Could not run '" + line + "': " + e);
    }
    if (stopped) {
      scheduler.shutdown();
    }
    return !stopped;
  }

  private void handle(String[] w) {
    if (w[0].equals("join")) {
      if (players.containsKey(w[1])) {
        throw new IllegalArgumentException(w[1] + " is online already");
      }
      Player player = new Player(this, w[1], w.length > 2 && w[2].equals("op"));
      players.put(w[1], player);
      print(w[1] + " joined the game.");
      call(new PlayerJoinEvent(player, null));
    } else if (w[0].equals("quit")) {
      call(new PlayerQuitEvent(online(w[1])));
      players.remove(w[1]);
      print(w[1] + " left the game.");
    } else if (w[0].equals("stop")) {
      disable();
      stopped = true;
    } else if (w[0].equals("reload")) {
      disable();
      load();
    } else if (w[0].equals("hit") || w[0].equals("shoot")) {
      LivingEntity attacker = players.containsKey(w[1]) ? players.get(w[1]) : new LivingEntity();
      Entity victim = players.containsKey(w[2]) ? players.get(w[2]) : new LivingEntity();
      Entity damager = w[0].equals("hit") ? attacker : new Projectile(attacker);
      print(w[0] + " " + w[1] + " " + w[2] + ": "
          + (call(new EntityDamageByEntityEvent(damager, victim)) ? "cancelled" : "damage went through"));
    } else if (w[0].equals("splash")) {
      List<LivingEntity> affected = new ArrayList<LivingEntity>();
      for (int i = 3; i < w.length; i++) {
        affected.add(online(w[i]));
      }
      ThrownPotion potion = new ThrownPotion(online(w[1]),
          Collections.singletonList(new PotionEffect(PotionEffectType.valueOf(w[2].toUpperCase()))));
      print("splash " + w[2] + ": " + (call(new PotionSplashEvent(potion, affected)) ? "cancelled" : "went through"));
    } else if (w[0].equals("exp")) {
      PlayerExpChangeEvent event = new PlayerExpChangeEvent(online(w[1]), Integer.parseInt(w[2]));
      call(event);
      print(w[1] + " gets " + event.getAmount() + " exp");
    } else if (w[0].equals("set")) {
      Block block = block(w, 1);
      block.setType(Material.valueOf(w[4].toUpperCase()));
      block.setData(w.length > 5 ? Byte.parseByte(w[5]) : 0);
      for (BlockFace face : BlockFace.values()) {
        call(new BlockPhysicsEvent(block.getRelative(face)));
      }
    } else if (w[0].equals("click")) {
      call(new PlayerInteractEvent(online(w[1]), Action.RIGHT_CLICK_BLOCK, block(w, 2)));
    } else if (w[0].equals("break")) {
      Block block = block(w, 2);
      boolean cancelled = call(new BlockBreakEvent(block, online(w[1])));
      if (!cancelled) {
        block.setType(Material.AIR);
      }
      print("break " + w[2] + " " + w[3] + " " + w[4] + ": " + (cancelled ? "cancelled" : "broken"));
    } else if (w[0].equals("retract")) {
      call(new BlockPistonRetractEvent(block(w, 1)));
    } else if (w[0].equals("put")) {
      put(w);
    } else if (w[0].equals("show")) {
      if (w.length == 2) {
        print(w[1] + "'s ender chest: " + online(w[1]).getEnderChest());
      } else {
        Block block = block(w, 1);
        BlockState state = block.getState();
        print(w[1] + " " + w[2] + " " + w[3] + ": " + block.getType() + " " + block.getData()
            + (state == null ? "" : ", " + state.getInventory()));
      }
    } else if (w[0].startsWith("/")) {
      dispatchCommand(console, w, 0);
    } else if (w.length > 1 && w[1].startsWith("/")) {
      dispatchCommand(online(w[0]), w, 1);
    } else if (!w[0].equals("wait")) {
      print("Unknown console line.");
    }
  }

  /** put x y z material amount [smelting|result], or put player material amount for the ender chest. */
  private void put(String[] w) {
    boolean enderChest = w.length == 4;
    ItemStack stack = new ItemStack(Material.valueOf(w[enderChest ? 2 : 4].toUpperCase()),
        Integer.parseInt(w[enderChest ? 3 : 5]));
    Map<Integer, ItemStack> leftovers = new HashMap<Integer, ItemStack>();
    if (enderChest) {
      leftovers = online(w[1]).getEnderChest().addItem(stack);
    } else {
      BlockState state = block(w, 1).getState();
      if (state == null) {
        throw new IllegalArgumentException("no container there");
      }
      Inventory inventory = state.getInventory();
      if (state instanceof Furnace) {
        int slot = w.length > 6 && w[6].equals("result") ? 2 : 0;
        ItemStack old = inventory.getItem(slot);
        if (old != null && !stack.isSimilar(old)) {
          leftovers.put(0, stack);
        } else {
          stack.setAmount(stack.getAmount() + (old == null ? 0 : old.getAmount()));
          inventory.setItem(slot, stack);
        }
      } else {
        leftovers = inventory.addItem(stack);
      }
    }
    if (!leftovers.isEmpty()) {
      print(leftovers.get(0) + " did not fit");
    }
  }

  /** Runs a command typed by the sender, by name or alias; false from the executor shows its usage. */
  public void dispatchCommand(CommandSender sender, String[] words, int first) {
    // Bukkit's dispatchCommand takes the command line as one string without a leading slash and
    // returns whether a command was found. This stub takes pre-split words, drops the slash still
    // on the first one, and returns nothing.
    String label = words[first].substring(1);
    String[] args = Arrays.copyOfRange(words, first + 1, words.length);
    for (JavaPlugin plugin : pluginManager.getPlugins()) {
      for (Command cmd : plugin.getDescription().getCommands().values()) {
        if (cmd.answers(label)) {
          CommandExecutor executor = cmd.getExecutor() != null ? cmd.getExecutor() : plugin;
          // Bukkit's PluginCommand tests the command's permission before calling the executor. On
          // false it sends the usage only if that is not empty, with <command> replaced by the
          // label and split into lines. This stub checks no permission and sends the usage text
          // unchanged.
          if (!executor.onCommand(sender, cmd, label, args)) {
            sender.sendMessage(cmd.getUsage());
          }
          return;
        }
      }
    }
    sender.sendMessage("Unknown command.");
  }

  /** Calls the event's handlers; returns whether it ended cancelled. */
  private boolean call(Event event) {
    pluginManager.callEvent(event);
    return event.isCancelled();
  }

  private Player online(String name) {
    if (!players.containsKey(name)) {
      throw new IllegalArgumentException("no player " + name + " is online");
    }
    return players.get(name);
  }

  private Block block(String[] w, int first) {
    return world.getBlockAt(Integer.parseInt(w[first]), Integer.parseInt(w[first + 1]), Integer.parseInt(w[first + 2]));
  }
}
