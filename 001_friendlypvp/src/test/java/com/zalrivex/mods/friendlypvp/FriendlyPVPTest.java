/*
 * Drives the FriendlyPVP plug-in end to end and checks what players and the console are told.
 * start writes an optional config.yml into the test's folder and starts a Server whose only source
 * is the plug-in's code location. run then feeds lines through Server.console and returns only
 * what they printed, and assertSays searches that text. Each test covers one feature: the PVP flag
 * and its disable delay, experience scaling, the check, others and global commands, teams, and
 * which hits and splashes are cancelled. start must come before run, and the AfterEach stop shuts
 * down whichever server is current.
 */
package com.zalrivex.mods.friendlypvp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FriendlyPVP loaded from its plugin.yml into the stand-in server, driven by console lines. */
class FriendlyPVPTest {
  /**
   * JUnit gives each test a fresh empty folder, which serves as the server folder, so no
   * config.yml carries over between tests.
   */
  @TempDir
  File dir;
  /**
   * Collects everything the server prints; run clears it first, so each call returns only the
   * lines its own input produced.
   */
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  /**
   * Set by start; a test that runs "stop" and then starts again replaces it, and the AfterEach
   * stop then goes to the newer server.
   */
  private Server server;

  private void start(String config) throws IOException {
    // With null no config is written, so the plug-in starts from its defaults and writes them out,
    // as the first test checks.
    if (config != null) {
      File file = new File(dir, "plugins/FriendlyPVP/config.yml");
      // The temp folder starts empty, so the plug-in folder must be created before the write.
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }
    // The code source location is the class folder or jar holding FriendlyPVP, where the server
    // looks for plugin.yml and config.yml; FriendlyPVP is the only plug-in loaded.
    server = Server.start(dir, new PrintStream(printed, true),
        Collections.singletonList(FriendlyPVP.class.getProtectionDomain().getCodeSource().getLocation()));
  }

  /** Runs the lines and returns what they printed. */
  private String run(String... lines) {
    printed.reset();
    for (String line : lines) {
      server.console(line);
    }
    return printed.toString();
  }

  /**
   * Each expected text is checked on its own, so the order across texts is not tested; a text that
   * spans lines joined by \n does check that those lines came back to back in that order.
   */
  private static void assertSays(String output, String... expected) {
    for (String text : expected) {
      assertTrue(output.contains(text), "no \"" + text + "\" in:\n" + output);
    }
  }

  @AfterEach
  void stop() {
    // When a test has already sent "stop", this second one does nothing, because console returns
    // at once on a stopped server.
    server.console("stop");
  }

  @Test
  void startWritesTheDefaultsAndReadsTheConfigBack() throws IOException {
    start(null);
    run("stop");
    String written = new String(Files.readAllBytes(new File(dir, "plugins/FriendlyPVP/config.yml").toPath()),
        StandardCharsets.UTF_8);
    assertSays(written, "start-pvp-enabled: false", "pvp-delay: 10", "exp-multiplier: 1");

    // start-pvp-enabled true turns PVP on at join, and with pvp-delay 0 switching it off is
    // allowed at once.
    start("start-pvp-enabled: true\npvp-delay: 0\nexp-multiplier: 2.5\n");
    // exp 3 with multiplier 2.5 gives 7.5, reported as 7, so the result is rounded down; wait 1
    // lets one 50 ms tick pass before the last off.
    assertSays(run("join alice", "exp alice 3", "alice /pvp off", "alice /pvp on", "wait 1", "alice /pvp off"),
        "[alice] PVP enabled!", "alice gets 7 exp", "[alice] PVP disabled!\n[alice] PVP enabled!\n[alice] PVP disabled!");
    // reload disables and re-enables the plug-in while alice stays online, and she is told PVP is
    // enabled again; 2 × 2.5 gives 5.
    assertSays(run("reload", "alice /pvpc", "exp alice 2"),
        "[alice] PVP enabled!\n[alice] You have PVP enabled.", "alice gets 5 exp");
  }

  @Test
  void expMultiplierThatIsNoNumberFallsBackToOne() throws IOException {
    start("exp-multiplier: lots\n");
    // An unparsable multiplier acts as 1, so 3 exp stays 3 although alice has PVP on.
    assertSays(run("join alice", "alice /pvp", "exp alice 3"), "alice gets 3 exp");
  }

  @Test
  void experienceIsMultipliedOnlyWithPvpOnAndNeverTruncatedToZero() throws IOException {
    start("exp-multiplier: 0.1\n");
    // With PVP off, 25 stays 25; with it on, 25 × 0.1 = 2.5 gives 2, and 5 × 0.1 = 0.5 gives 1
    // rather than 0.
    assertSays(run("join alice", "exp alice 25", "alice /pvp", "exp alice 25", "exp alice 5"),
        "alice gets 25 exp", "alice gets 2 exp", "alice gets 1 exp");
  }

  @Test
  void pvpTogglesAndTurningOffWaitsForTheDelay() throws IOException {
    start(null);
    // With the default pvp-delay of 10, the second bare /pvp tries to switch off right after
    // switching on and is refused with 10.0 seconds left. That refusal ends with "PVP" and a line
    // break, while the explicit off ends with a period, so the two expected texts differ. Two
    // arguments to /pvp get the usage.
    assertSays(run("join alice", "join op op", "alice /pvp", "alice /pvp", "alice /pvp on", "alice /pvp off",
        "alice /pvp on off"), "[alice] PVP enabled!", "[alice] You must wait another 10.0 seconds to disable PVP\n",
        "[alice] PVP is already enabled!", "[alice] You must wait another 10.0 seconds to disable PVP.",
        "[alice] usage: /pvp [on/off]");
    // /pvpo with delay 1 gives alice a one-second delay, and 21 ticks (1050 ms) outlast it, so her
    // off goes through. Her own later /pvp on brings back the configured 10 seconds.
    assertSays(run("op /pvpo alice on 1", "wait 21", "alice /pvp off", "alice /pvp off", "alice /pvp on",
        "alice /pvp off"), "[alice] PVP disabled!\n[alice] PVP is already disabled!\n[alice] PVP enabled!\n"
        + "[alice] You must wait another 10.0");
  }

  @Test
  void aPvpHitRestartsBothPlayersDelay() throws IOException {
    start(null);
    // Both players are switched on with a one-second delay, and 14 ticks (700 ms) pass.
    run("join alice", "join bob", "join op op", "op /pvpo alice on 1", "op /pvpo bob on 1", "wait 14");
    // Without a restart, the delay would have run out after 700 + 500 ms. The hit restarts it for
    // both players, so each still has under a second left, printed as "0." and more digits.
    String output = run("hit alice bob", "wait 10", "alice /pvp off", "bob /pvp off");
    assertSays(output, "hit alice bob: damage went through", "[alice] You must wait another 0.",
        "[bob] You must wait another 0.");
  }

  @Test
  void pvpcheckTellsTheSendersOrAnotherPlayersFlag() throws IOException {
    start(null);
    // "al" finds alice by prefix through the server's player lookup, and the reply keeps the name
    // as typed. "a b" is two arguments and gets the usage. The console may check another player
    // but not itself, and its reply carries no name prefix, hence the leading line break.
    assertSays(run("join alice", "join bob", "alice /pvpc", "bob /pvp", "alice /pvpcheck bob", "bob /pvpc al",
        "alice /pvpc ghost", "alice /pvpc a b", "/pvpc", "/pvpc bob"), "[alice] You have PVP disabled.",
        "[alice] bob has PVP enabled.", "[bob] al has PVP disabled.", "[alice] Player not found.",
        "[alice] usage: /pvpc [player]", "You must be a player.", "\nbob has PVP enabled.");
  }

  @Test
  void pvpothersSetsAnotherPlayersFlagAndDelay() throws IOException {
    start(null);
    run("join alice", "join bob", "join op op");
    // The console runs /pvpo without a permission check failing and turns bob off, although his
    // 3-second delay has not run out.
    assertSays(run("alice /pvpo bob on", "op /pvpo bob", "op /pvpo ghost on", "op /pvpo bob maybe",
        "op /pvpo bob on 3", "bob /pvp off", "/pvpo bob off", "bob /pvpc"), "[alice] You don't have permission.",
        "[op] usage: /pvpo <player> <on/off> [delay in seconds]\n[op] Player not found.\n[op] usage: /pvpo",
        "[bob] PVP enabled!\n[op] PVP enabled for bob", "[bob] You must wait another 3.0 seconds",
        "[bob] PVP disabled!\nPVP disabled for bob", "[bob] You have PVP disabled.");
  }

  @Test
  void pvpglobalSetsEveryoneAndLaterJoiners() throws IOException {
    start(null);
    run("join alice", "join op op");
    // /pvpg on 5 enables everyone online; bob, joining afterwards, is enabled too and bound by the
    // 5-second delay.
    assertSays(run("alice /pvpg on", "op /pvpg", "op /pvpg on 5", "join bob", "bob /pvp off"),
        "[alice] You don't have permission.", "[op] usage: /pvpg <on/off> [delay in seconds]",
        "[alice] PVP enabled!\n[op] PVP enabled!\n[op] Global PVP enabled.", "[bob] PVP enabled!",
        "[bob] You must wait another 5.0");
    String output = run("/pvpg off", "join carol", "carol /pvpc", "alice /pvpc");
    assertSays(output, "[alice] PVP disabled!", "[bob] PVP disabled!", "Global PVP disabled.",
        "[carol] You have PVP disabled.", "[alice] You have PVP disabled.");
    // Carol joins after global PVP was turned off and gets no PVP message at all.
    assertFalse(output.contains("[carol] PVP"), output);
  }

  @Test
  void pvpteamMakesATeamAndInvitesThePlayersNamed() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol");
    // "red" clashes with "Red", so team names compare without regard to case.
    assertSays(run("alice /pvpt Red bob ghost", "carol /pvpt red", "alice /pvpteam blue", "carol /pvpt",
        "/pvpt x"), "[alice] Created team: Red\n[alice] Invited bob to the team.",
        "[bob] You've been invited to join Red type /pvpj to accept.",
        "[carol] There is already a team with that name.",
        "[alice] You are already in a team, you need to leave that one first.",
        "[carol] usage: /pvpt <team_name> [player1] [player2] ...", "You must be a player.");
  }

  @Test
  void pvpaddLetsOnlyTheLeaderInvite() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol", "alice /pvpt red bob", "bob /pvpj");
    // ghost is reported by name while carol is still invited, so one bad name does not stop the
    // rest.
    assertSays(run("carol /pvpa bob", "bob /pvpa carol", "alice /pvpa", "alice /pvpadd carol ghost"),
        "[carol] You don't have a team.", "[bob] Only team leaders can use this command",
        "[alice] usage: /pvpa", "[alice] Invited carol to the team.", "[alice] Player ghost not found.",
        "[carol] You've been invited to join red");
  }

  @Test
  void pvpremoveTakesMembersOut() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol", "alice /pvpt red bob carol", "bob /pvpj");
    // carol was invited but had not joined, so she counts as not in the team; bob, once removed,
    // can no longer send team messages.
    assertSays(run("bob /pvpr alice", "alice /pvpr bob carol ghost", "bob /pvpc", "bob /tm hi"),
        "[bob] Only team leaders can use this command", "[alice] Removed bob from the team.",
        "[bob] You've been removed from red", "[alice] carol wasn't in the team.", "[alice] Player ghost not found.",
        "[bob] You are not in a team.");
  }

  @Test
  void pvpjoinNeedsALiveInvite() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol", "alice /pvpt red bob carol");
    // The leader cannot accept an invite, and the join notice goes to every member, the new one
    // included.
    assertSays(run("alice /pvpj", "bob /pvpj", "bob /pvpj"), "[alice] You are already in a team",
        "[alice] bob has joined red\n[bob] bob has joined red", "[bob] You are already in a team");
    // After both members leave, red no longer exists, so carol's old invite points at no team.
    assertSays(run("alice /pvpl", "bob /pvpl", "carol /pvpj", "join dave", "dave /pvpj"),
        "[carol] There is no such team.", "[dave] You have not been invited to a team.");
  }

  @Test
  void pvpleaveHandsTheLeadOnAndTheLastOneOutDisbands() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol", "alice /pvpt red bob", "bob /pvpj");
    // When the leader leaves, the lead passes to the remaining member, who can then invite.
    assertSays(run("alice /pvpl", "alice /pvpl", "bob /pvpa carol"),
        "[alice] alice has left red\n[bob] alice has left red\n[bob] You've been promoted to team leader!",
        "[alice] You are not in a team.", "[bob] Invited carol to the team.");
    // bob was the last member, so his leaving removes red and frees the name.
    assertSays(run("bob /pvpl", "alice /pvpt red"), "[bob] bob has left red", "[alice] Created team: red");
  }

  @Test
  void quittingLeavesTheTeamAndTheLastMemberTakesItAway() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol", "alice /pvpt red bob", "bob /pvpj");
    // Quitting acts like /pvpl: the lead passes to bob, and when bob quits red is gone.
    assertSays(run("quit alice", "bob /pvpa carol", "quit bob", "carol /pvpj", "carol /pvpt red"),
        "[bob] You've been promoted to team leader!", "[bob] Invited carol to the team.",
        "[carol] There is no such team.", "[carol] Created team: red");
  }

  @Test
  void teammessageReachesEveryMember() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol", "alice /pvpt red bob", "bob /pvpj");
    // The console splits lines on runs of whitespace, so "hello   team" reaches the plug-in as two
    // words and comes back with one space; the sender gets the message too.
    assertSays(run("bob /tm hello   team", "carol /teammessage hi", "/tm hi"),
        "[alice] [TEAM MESSAGE]bob: hello team\n[bob] [TEAM MESSAGE]bob: hello team\n",
        "[carol] You are not in a team.", "You must be a player.");
  }

  @Test
  void damageNeedsBothFlagsOnAndNoSharedTeam() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol");
    // A zombie or skeleton is no player, so its damage always goes through, and a shot counts as
    // coming from the player who fired it. Damage needs both sides on: once bob is on, alice,
    // still off, is cancelled, and once alice is on, hitting carol, who is off, is cancelled.
    assertSays(run("hit alice bob", "shoot alice bob", "hit zombie bob", "shoot skeleton bob", "bob /pvp",
        "hit alice bob", "shoot alice bob", "alice /pvp", "hit alice bob", "shoot alice bob", "hit alice carol"),
        "hit alice bob: cancelled\nshoot alice bob: cancelled\nhit zombie bob: damage went through\n"
        + "shoot skeleton bob: damage went through",
        "hit alice bob: cancelled\nshoot alice bob: cancelled\n[alice] PVP enabled!\n"
        + "hit alice bob: damage went through\nshoot alice bob: damage went through\nhit alice carol: cancelled");
    // Once alice and bob share red, hits and shots between them are cancelled although both have
    // PVP on; mobs still hurt them.
    assertSays(run("alice /pvpt red bob", "bob /pvpj", "hit bob alice", "shoot alice bob", "hit zombie alice"),
        "hit bob alice: cancelled\nshoot alice bob: cancelled\nhit zombie alice: damage went through");
  }

  @Test
  void aHarmfulSplashIsCancelledWhenAnyPlayerHitMayNotBeHurt() throws IOException {
    start(null);
    run("join alice", "join bob", "join carol", "alice /pvp");
    // alice, who is on, splashing herself with poison goes through. Speed on bob, who is off, also
    // goes through, while wither on him is cancelled. After bob turns on, weakness over bob and
    // carol is cancelled because carol is off. Hunger from bob over his teammate alice and carol
    // is cancelled although all three are on.
    assertSays(run("splash alice poison alice", "splash alice speed bob", "splash alice wither bob",
        "bob /pvp", "splash alice slow bob", "splash alice weakness bob carol", "carol /pvp",
        "splash carol blindness alice", "alice /pvpt red bob", "bob /pvpj", "splash bob hunger alice carol"),
        "splash poison: went through\nsplash speed: went through\nsplash wither: cancelled",
        "splash slow: went through\nsplash weakness: cancelled", "splash blindness: went through",
        "splash hunger: cancelled");
  }
}
