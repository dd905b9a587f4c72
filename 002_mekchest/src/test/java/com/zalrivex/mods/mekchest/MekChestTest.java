/*
 * Drives the MekChest plug-in end to end. Each start writes config.yml, loads MekChest alone or
 * with LWC and Lockette into a Server from their code locations, and brings alice, bob and op
 * online. rig builds a piston with a container two blocks behind it and can register the piston to
 * a player. push sets the block to move, powers the piston with a torch and shows both blocks. run
 * resets the printed buffer and returns what its lines printed, which assertSays searches; the
 * AfterEach stop ends each server.
 */
package com.zalrivex.mods.mekchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.griefcraft.lwc.LWC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yi.acru.bukkit.Lockette.Lockette;

/**
 * MekChest loaded from its plugin.yml into the stand-in server, with the LWC and Lockette stand-ins
 * unless a test says otherwise, driven by console lines. Pistons face north (data 2): the block to
 * push is at z -1 and the container at z -2.
 */
class MekChestTest {
  /**
   * A fresh folder per test, so MekChest's config and database never carry over between tests.
   */
  @TempDir
  File dir;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  private Server server;

  /** Autosave is off unless the config says otherwise, keeping its endless loop out of the test. */
  private void start(String config, boolean protectionPlugins) throws IOException {
    File file = new File(dir, "plugins/MekChest/config.yml");
    file.getParentFile().mkdirs();
    // null writes autosave 0, and any other text is written as given. Tests passing their own
    // config must therefore set autosave themselves, as the non-pushable restart does.
    Files.write(file.toPath(), (config == null ? "autosave: 0\n" : config).getBytes(StandardCharsets.UTF_8));
    List<URL> sources = new ArrayList<URL>();
    // With protectionPlugins, the code locations of the LWC and Lockette classes are added, so the
    // server loads them beside MekChest through their own plugin.yml files.
    for (Class<?> main : protectionPlugins ? new Class<?>[] {MekChest.class, LWC.class, Lockette.class}
        : new Class<?>[] {MekChest.class}) {
      sources.add(main.getProtectionDomain().getCodeSource().getLocation());
    }
    server = Server.start(dir, new PrintStream(printed, true), sources);
    // Every start brings alice, bob and an operator named op online, so rig and push can use them
    // right away.
    run("join alice", "join bob", "join op op");
  }

  private void start() throws IOException {
    start(null, true);
  }

  private String run(String... lines) {
    printed.reset();
    for (String line : lines) {
      server.console(line);
    }
    return printed.toString();
  }

  private static void assertSays(String output, String... expected) {
    for (String text : expected) {
      assertTrue(output.contains(text), "no \"" + text + "\" in:\n" + output);
    }
  }

  /** A piston at x 64 0 facing the container, registered to owner unless owner is null. */
  private void rig(int x, String piston, String container, String owner) {
    // Data 2 points the piston at the container two blocks away, and the container gets data 0.
    run("set " + x + " 64 0 " + piston + " 2", "set " + x + " 64 -2 " + container);
    if (owner != null) {
      // register only arms the next click; the click on the piston is what records the owner.
      run(owner + " /mekchest register", "click " + owner + " " + x + " 64 0");
    }
  }

  /** Sets the block in front of the piston, then a torch that powers it, and shows the container. */
  private String push(int x, String material) {
    // The torch sits above the piston; setting it fires physics events on the blocks around it,
    // the piston among them, and that is how the powered piston is found.
    return run("set " + x + " 64 -1 " + material, "set " + x + " 65 0 REDSTONE_TORCH_ON", "show " + x + " 64 -2",
        "show " + x + " 64 -1");
  }

  private int autosaveThreads() {
    int count = 0;
    // Counts autosave threads across the whole JVM, so threads left by earlier tests count too;
    // the test compares against a count taken before its own start.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      count += thread.getName().equals("MekChest Autosave") ? 1 : 0;
    }
    return count;
  }

  @AfterEach
  void stop() {
    server.console("stop");
  }

  @Test
  void startFindsTheProtectionPluginsWritesTheConfigAndSchedulesAutosave() throws IOException {
    int autosaves = autosaveThreads();
    // An empty config lets MekChest write its defaults: autosave 5, which starts one autosave
    // thread, and non-pushable ids 7 and 49, bedrock and obsidian in Material.
    start("", true);
    MekChest plugin = (MekChest) server.getPluginManager().getPlugin("MekChest");
    assertTrue(plugin.isLwcEnabled() && plugin.isLocketteEnabled());
    assertEquals(autosaves + 1, autosaveThreads());
    assertSays(new String(Files.readAllBytes(new File(dir, "plugins/MekChest/config.yml").toPath()),
        StandardCharsets.UTF_8), "autosave: 5", "nonpushableblocks:\n- 7\n- 49");
    assertSays(run("alice /mekchest"), "[alice] usage: /mekchest [register/unregister]");
    run("stop");

    start(null, false);
    plugin = (MekChest) server.getPluginManager().getPlugin("MekChest");
    assertFalse(plugin.isLwcEnabled() || plugin.isLocketteEnabled());
    // The restart with autosave 0 adds no thread; the one from the first start is still counted.
    assertEquals(autosaves + 1, autosaveThreads());
  }

  @Test
  void theCommandAnswersItsErrorPaths() throws IOException {
    start();
    // "grab" is no known sub-command and gets the usage, like no argument at all; the console gets
    // the player-only message.
    assertSays(run("alice /mekchest", "alice /mekchest grab", "/mekchest register"),
        "[alice] usage: /mekchest [register/unregister]\n[alice] usage: /mekchest [register/unregister]",
        "You must be a player.");
    final StringBuilder told = new StringBuilder();
    // This sender is neither console nor player and has no permissions. The command returns false
    // for it without saying anything, so dispatchCommand sends exactly the usage.
    server.dispatchCommand(new CommandSender() {
      public String getName() {
        return "guest";
      }

      public void sendMessage(String message) {
        told.append(message);
      }

      public boolean hasPermission(String node) {
        return false;
      }
    }, new String[] {"/mekchest", "register"}, 0);
    assertEquals("/mekchest [register/unregister]", told.toString());
  }

  @Test
  void registerThenClickRegistersThePiston() throws IOException {
    start();
    run("set 0 64 0 PISTON_BASE 2", "set 0 63 0 STONE");
    assertSays(run("alice /mekchest register", "click alice 0 64 0"),
        "[alice] Click the piston you want to register.\n[alice] Piston registered.");
    assertSays(run("bob /mekchest register", "click bob 0 64 0"), "[bob] This piston is already registered to alice.");
    // Once the Click prompts are stripped, nothing is left. Clicking the stone ends bob's pending
    // registration silently, so his later click on alice's piston prints no "already registered"
    // either.
    assertEquals("", run("bob /mekchest register", "click bob 0 63 0", "click bob 0 64 0").replaceAll("\\[bob\\] Click.*\n", ""));
  }

  @Test
  void unregisterThenClickNeedsTheOwnerOrOverride() throws IOException {
    start();
    rig(0, "PISTON_BASE", "CHEST", "alice");
    // alice's second unregister finds the piston no longer registered.
    assertSays(run("bob /mekchest unregister", "click bob 0 64 0", "alice /mekchest unregister", "click alice 0 64 0",
        "alice /mekchest unregister", "click alice 0 64 0"), "[bob] You don't have permission.",
        "[alice] Piston unregistered.", "[alice] This piston is unregistered.");
    run("bob /mekchest register", "click bob 0 64 0");
    // op removes bob's registration although op is not the owner.
    assertSays(run("op /mekchest unregister", "click op 0 64 0"), "[op] Piston unregistered.");
  }

  @Test
  void breakingARegisteredPistonNeedsTheOwnerOrOverride() throws IOException {
    start();
    rig(0, "PISTON_BASE", "CHEST", "alice");
    rig(2, "PISTON_STICKY_BASE", "CHEST", "alice");
    // A non-owner's break is cancelled, and show proves the piston is still there.
    assertSays(run("break bob 0 64 0", "show 0 64 0"), "[bob] You don't have permission.\nbreak 0 64 0: cancelled",
        "PISTON_BASE");
    // The owner and op may break registered pistons, which unregisters them; the chest at z -2 has
    // no registration and breaks for anyone.
    assertSays(run("break alice 0 64 0", "break op 2 64 0", "break bob 0 64 -2"),
        "[alice] Piston unregistered.\nbreak 0 64 0: broken", "[op] Piston unregistered.\nbreak 2 64 0: broken",
        "break 0 64 -2: broken");
  }

  @Test
  void aPoweredPistonPushesTheBlockIntoTheContainerBehindIt() throws IOException {
    start();
    rig(0, "PISTON_BASE", "CHEST", null);
    // The stone lands in slot 0, and its place in front of the piston becomes air.
    assertSays(push(0, "STONE"), "0 64 -2: CHEST 0, [0] STONE x1\n0 64 -1: AIR 0");
    // After the push the piston data reads 10 where it was 2; a piston extension set in front is
    // not pushed into the chest.
    assertSays(run("show 0 64 0", "set 0 64 -1 PISTON_EXTENSION 2", "show 0 64 -2", "show 0 64 -1"),
        "PISTON_BASE 10\n0 64 -2: CHEST 0, [0] STONE x1\n0 64 -1: PISTON_EXTENSION 2");
    rig(2, "PISTON_BASE", "DISPENSER", null);
    assertSays(push(2, "DIRT"), "DISPENSER 0, [0] DIRT x1");
    rig(4, "PISTON_BASE", "FURNACE", null);
    // The retract between the two pushes lets the piston fire again, and both sand blocks stack in
    // the furnace's slot 0 as x2.
    assertSays(push(4, "SAND") + run("retract 4 64 0") + push(4, "SAND"), "FURNACE 0, [0] SAND x2");
    rig(6, "PISTON_BASE", "ENDER_CHEST", null);
    // An unregistered piston has no owner whose ender chest could take the block, so the stone
    // stays.
    assertSays(push(6, "STONE"), "6 64 -1: STONE 0");
    rig(8, "PISTON_BASE", "ENDER_CHEST", "alice");
    push(8, "COBBLESTONE");
    // The registered piston fills only its owner's ender chest.
    assertSays(run("show alice", "show bob"), "alice's ender chest: [0] COBBLESTONE x1", "bob's ender chest: empty");
  }

  @Test
  void aBlockThatIsNonPushableOrDoesNotFitStays() throws IOException {
    start();
    rig(0, "PISTON_BASE", "CHEST", null);
    // Bedrock and obsidian are on the default non-pushable list and stay in front of the empty
    // chest.
    assertSays(push(0, "OBSIDIAN") + push(0, "BEDROCK"), "CHEST 0, empty\n0 64 -1: OBSIDIAN 0",
        "CHEST 0, empty\n0 64 -1: BEDROCK 0");
    rig(2, "PISTON_BASE", "DISPENSER", null);
    // 575 dirt is 8 full stacks of 64 plus 63, filling slots 0 to 7 and leaving 63 in slot 8.
    run("put 2 64 -2 DIRT 575");
    // Stone finds no free slot and stays; dirt tops slot 8 up to 64; after a retract, the next
    // dirt no longer fits and stays.
    assertSays(push(2, "STONE") + push(2, "DIRT") + run("retract 2 64 0") + push(2, "DIRT"), "2 64 -1: STONE 0", "[8] DIRT x64\n2 64 -1: AIR",
        "2 64 -1: DIRT 0");
    rig(4, "PISTON_BASE", "FURNACE", null);
    // put without a slot word places 63 sand in the furnace's slot 0.
    run("put 4 64 -2 SAND 63");
    // Stone differs from the sand in slot 0 and stays; one sand makes 64; after a retract, the
    // next sand stays.
    assertSays(push(4, "STONE") + push(4, "SAND") + run("retract 4 64 0") + push(4, "SAND"), "4 64 -1: STONE 0", "[0] SAND x64\n4 64 -1: AIR",
        "4 64 -1: SAND 0");
    run("stop");

    // The configured list replaces the defaults: stone, id 1, now stays, and obsidian goes in.
    start("autosave: 0\nnonpushableblocks: [1]\n", false);
    rig(0, "PISTON_BASE", "CHEST", null);
    assertSays(push(0, "STONE") + push(0, "OBSIDIAN"), "0 64 -1: STONE 0", "[0] OBSIDIAN x1");
  }

  @Test
  void aProtectedContainerTakesBlocksOnlyFromAPistonOfAPlayerWhoMayOpenIt() throws IOException {
    start();
    // In LWC, bob locks chest 0 privately and alice makes chest 2 public. In Lockette, bob gives
    // alice dispenser 4 and everyone furnace 6.
    run("bob /lwc private 0 64 -2", "alice /lwc public 2 64 -2", "bob /lockette 4 64 -2 alice",
        "bob /lockette 6 64 -2 everyone");
    rig(0, "PISTON_BASE", "CHEST", "alice");
    rig(1, "PISTON_BASE", "CHEST", null);
    // bob's private lock on chest 1 is set after rig, and its piston has no owner.
    run("bob /lwc private 1 64 -2");
    rig(2, "PISTON_BASE", "CHEST", null);
    rig(4, "PISTON_BASE", "DISPENSER", "alice");
    rig(5, "PISTON_BASE", "DISPENSER", "op");
    // The Lockette sign on dispenser 5 names alice only, so op's piston is refused there although
    // op is an operator.
    run("bob /lockette 5 64 -2 alice");
    rig(6, "PISTON_BASE", "FURNACE", "op");
    // alice may not open bob's private chest, and an unowned piston gets nothing into a locked
    // one.
    assertSays(push(0, "STONE") + push(1, "STONE"), "0 64 -2: CHEST 0, empty", "1 64 -2: CHEST 0, empty");
    assertSays(push(2, "STONE") + push(4, "STONE") + push(5, "STONE") + push(6, "STONE"),
        "2 64 -2: CHEST 0, [0] STONE x1", "4 64 -2: DISPENSER 0, [0] STONE x1", "5 64 -2: DISPENSER 0, empty",
        "6 64 -2: FURNACE 0, [0] STONE x1");
    // bob's registration fails while alice owns piston 0; after alice unregisters it, bob's piston
    // fills his own chest.
    run("bob /mekchest register", "click bob 0 64 0");
    assertSays(run("alice /mekchest unregister", "click alice 0 64 0", "bob /mekchest register", "click bob 0 64 0")
        + push(0, "STONE"), "0 64 -2: CHEST 0, [0] STONE x1");
  }

  @Test
  void aStickyPistonPullsTheFirstPushableBlockBackOut() throws IOException {
    start();
    rig(0, "PISTON_STICKY_BASE", "CHEST", null);
    push(0, "STONE");
    // Setting the chest again leaves it empty, as the final show proves. On retract, the piston
    // data goes back to 2, and the front stays air until 3 ticks later, when one sand comes out.
    // The iron ingot is no block and obsidian is non-pushable, so both are skipped, and one of the
    // two sand is taken.
    assertSays(run("set 0 64 -2 CHEST", "put 0 64 -2 IRON_INGOT 1", "put 0 64 -2 OBSIDIAN 1", "put 0 64 -2 SAND 2",
        "retract 0 64 0", "show 0 64 0", "show 0 64 -1", "wait 3", "show 0 64 -1", "show 0 64 -2"),
        "PISTON_STICKY_BASE 2\n0 64 -1: AIR 0\n0 64 -1: SAND 0\n0 64 -2: CHEST 0, [0] IRON_INGOT x1, [1] OBSIDIAN x1,"
        + " [2] SAND x1");
    rig(2, "PISTON_STICKY_BASE", "FURNACE", null);
    // An iron ingot in the furnace's result slot yields nothing in front, while stone there is
    // pulled out and leaves the furnace empty.
    assertSays(run("put 2 64 -2 IRON_INGOT 1 result", "retract 2 64 0", "wait 3", "show 2 64 -1",
        "set 2 64 -2 FURNACE", "put 2 64 -2 STONE 1 result", "retract 2 64 0", "wait 3", "show 2 64 -1",
        "show 2 64 -2"), "2 64 -1: AIR 0\n2 64 -1: STONE 0\n2 64 -2: FURNACE 0, empty");
    rig(4, "PISTON_STICKY_BASE", "ENDER_CHEST", "alice");
    // A sticky piston registered to alice pulls from her ender chest.
    assertSays(run("put alice DIRT 1", "retract 4 64 0", "wait 3", "show 4 64 -1", "show alice"),
        "4 64 -1: DIRT 0\nalice's ender chest: empty");
    rig(6, "PISTON_STICKY_BASE", "DISPENSER", "alice");
    // Under bob's private LWC lock, alice's sticky piston takes nothing, and the dirt stays in the
    // dispenser.
    assertSays(run("bob /lwc private 6 64 -2", "put 6 64 -2 DIRT 1", "retract 6 64 0", "wait 3", "show 6 64 -1",
        "show 6 64 -2"), "6 64 -1: AIR 0\n6 64 -2: DISPENSER 0, [0] DIRT x1");
  }

  @Test
  void onlyWithLwcARetractResetsThePistonDataAndClearsTheBlockInFront() throws IOException {
    String[] retract = {"set 0 64 0 PISTON_STICKY_BASE 10", "set 0 64 -1 DIRT", "retract 0 64 0", "show 0 64 0",
        "show 0 64 -1"};
    // Without LWC and Lockette, the retract leaves data 10 and the dirt as they were; with both
    // loaded, the data is set to 2 and the dirt becomes air.
    start(null, false);
    assertSays(run(retract), "PISTON_STICKY_BASE 10\n0 64 -1: DIRT 0");
    run("stop");
    start();
    assertSays(run(retract), "PISTON_STICKY_BASE 2\n0 64 -1: AIR 0");
  }

  @Test
  void pistonsAreSavedAsFortyFourByteRecordsAndRegisteredAgainAfterARestart() throws IOException {
    start();
    run("set 0 64 0 PISTON_BASE 2", "set -3 1 7 PISTON_BASE 2");
    run("alice /mekchest register", "click alice 0 64 0", "join abcdefghijklmnopq", "abcdefghijklmnopq /mekchest register",
        "click abcdefghijklmnopq -3 1 7", "stop");
    byte[] saved = Files.readAllBytes(new File(dir, "plugins/MekChest/database").toPath());
    // Two registered pistons give two records of 44 bytes each.
    assertEquals(88, saved.length);
    UUID world = server.getWorld().getUID();
    // Each record holds x, y and z as little-endian ints (12 bytes), the world UID as two longs
    // (16) and the owner name in 16 bytes; the 17-letter name is cut to its first 16.
    ByteBuffer record = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).putInt(-3).putInt(1).putInt(7)
        .putLong(world.getMostSignificantBits()).putLong(world.getLeastSignificantBits())
        .put("abcdefghijklmnop".getBytes(StandardCharsets.US_ASCII));
    // ISO-8859-1 maps each byte to one char, so contains works as a byte-sequence search.
    assertTrue(new String(saved, StandardCharsets.ISO_8859_1).contains(new String(record.array(),
        StandardCharsets.ISO_8859_1)));

    // Copies the saved records to the front; the byte order is changed only after that, and it
    // affects only later puts. It then appends a third record for 0 64 0 owned by bob, and
    // allocate zero-fills the 13 bytes after the 3-letter name: 132 = 3 × 44.
    ByteBuffer later = ByteBuffer.allocate(132).put(saved).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(64)
        .putInt(0).putLong(world.getMostSignificantBits()).putLong(world.getLeastSignificantBits())
        .put("bob".getBytes(StandardCharsets.US_ASCII));
    Files.write(new File(dir, "plugins/MekChest/database").toPath(), later.array());
    start();
    run("set 0 64 0 PISTON_BASE 2", "set -3 1 7 PISTON_BASE 2");
    // The appended record wins over alice's earlier one for the same piston, and the long name
    // loads back as its 16 saved letters.
    assertSays(run("alice /mekchest register", "click alice 0 64 0", "alice /mekchest register",
        "click alice -3 1 7"), "[alice] This piston is already registered to bob.",
        "[alice] This piston is already registered to abcdefghijklmnop.");
    run("stop");
    // Saving again writes one record per piston, so the duplicate for 0 64 0 is gone and the file
    // is back to 88 bytes.
    assertEquals(88, Files.readAllBytes(new File(dir, "plugins/MekChest/database").toPath()).length);
  }
}
