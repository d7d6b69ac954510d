/*
 * Drives the random-teleport plug-in through a Server that loads target/classes and, when asked,
 * the PermissionsEx classes as well. Each test may write config.yml into a temporary folder, then
 * sends console lines and matches the printed text or the saved config.yml and ReadMe.yml. start
 * returns what the load printed, so permission-mode notices and enable errors can be checked. run
 * returns only what its own lines printed. ports builds a PortOnDeath or nether section, so one
 * helper drives both features. Restarting tests stop the old server first, which closes its class
 * loader.
 */
package com.yahoo.bertasiguy2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RandomPort 2.0 as the stand-in server loads it, with or without PermissionsEx, driven by
 * console lines. A box of one column, x 5 and z 5, makes every port land at 5, 5, 5.
 */
public class RandomPortTest {

	/**
	 * Min and max are equal on both axes, so any random x and z is 5. The expected lines then put
	 * the player at y 5 in world and at y 4 in world_nether.
	 */
	private static final String BOX = "X:\n  Max: 5\n  Min: 5\nZ:\n  Max: 5\n  Min: 5\n";
	/**
	 * Turns the cooldown off so that several uses within one test are not refused.
	 */
	private static final String NO_COOLDOWN = "Cooldown:\n  Activated: false\n";
	/**
	 * The tail of the line expected after a successful port into the box in world.
	 */
	private static final String PORTED = "was moved to world 5.0, 5.0, 5.0";

	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/**
	 * file("") names the plug-in's own folder, which start creates before writing config.yml.
	 */
	private File file(String name) {
		return new File(dir, "plugins/RandomPort/" + name);
	}

	private String start(boolean pex, String config) throws Exception {
		if (config != null) {
			file("").mkdirs();
			Files.writeString(file("config.yml").toPath(), config);
		}
		// Cleared before the Server is made, so the returned text holds only the load and enable
		// output.
		out.reset();
		server = new Server(dir, new PrintStream(out, true));
		List<File> plugins = new ArrayList<File>(List.of(new File("target/classes")));
		if (pex) {
			// The path is relative to the module, so the PermissionsEx classes must be built in
			// the neighbouring folder. Adding them lets the plug-in find PermissionsEx when it is
			// enabled.
			plugins.add(new File("../stubs/permissionsex/target/classes"));
		}
		server.load(plugins);
		return out.toString();
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString();
	}

	private YamlConfiguration saved(String name) throws Exception {
		YamlConfiguration config = new YamlConfiguration();
		config.load(file(name));
		return config;
	}

	/**
	 * Example: ports("PortOnDeath", true, 100) turns PortOnDeath on with random choice at odds
	 * 100, so every death ports. Passing false instead leaves the choice to the deathport or
	 * netherport node.
	 */
	private static String ports(String section, boolean random, int odds) {
		return String.format("%s:\n  Activated: true\n  Choose Randomly:\n    Activated: %b\n    Odds of ported out of 100: %d\n",
				section, random, odds);
	}

	@Test
	public void startWritesEveryDefaultAndReadMeAndFillsAnEditedFile() throws Exception {
		// With no file written, defaults are saved. Because Pex defaults to true and PermissionsEx
		// is loaded, the plug-in is expected to report using it.
		assertTrue(start(true, null).contains("has found PermissionsEx! Using Pex for permissions!"));
		YamlConfiguration config = saved("config.yml");
		assertEquals(2000, config.getInt("X.Max"));
		assertEquals(-2000, config.getInt("X.Min"));
		assertEquals(2000, config.getInt("Z.Max"));
		assertEquals(-2000, config.getInt("Z.Min"));
		assertTrue(config.getBoolean("Strike Lightning Effect"));
		assertTrue(config.getBoolean("Permissions.Pex"));
		assertFalse(config.getBoolean("PortOnDeath.Activated"));
		assertFalse(config.getBoolean("PortOnDeath.Choose Randomly.Activated"));
		assertEquals(10, config.getInt("PortOnDeath.Choose Randomly.Odds of ported out of 100"));
		assertFalse(config.getBoolean("Random Nether Portal Teleports.Activated"));
		assertFalse(config.getBoolean("Random Nether Portal Teleports.Choose Randomly.Activated"));
		assertEquals(10, config.getInt("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100"));
		// The avoid list must come back as Integer values, since List.equals compares element by
		// element.
		assertEquals(List.of(7, 8, 9, 10, 11), config.getList("Block Id's to avoid"));
		assertTrue(config.getBoolean("Cooldown.Activated"));
		assertEquals(120, config.getInt("Cooldown.Length in seconds"));
		YamlConfiguration readme = saved("ReadMe.yml");
		// The ReadMe table must have exactly 24 keys, and each must read back from ReadMe.yml with
		// the same text.
		assertEquals(24, ReadMe.configDefaults.size());
		for (String key : ReadMe.configDefaults.keySet()) {
			assertEquals(ReadMe.configDefaults.get(key), readme.getString(key), key);
		}
		out.reset();
		server.stop();
		assertTrue(out.toString().contains("RandomPort has been disabled."));

		// Only X.Max is given. It must stay 7 while every missing key, such as X.Min, is filled
		// from the defaults.
		start(true, "X:\n  Max: 7\n");
		config = saved("config.yml");
		assertEquals(7, config.getInt("X.Max"));
		assertEquals(-2000, config.getInt("X.Min"));
		assertEquals(120, config.getInt("Cooldown.Length in seconds"));
		server.stop();

		// A YAML syntax error must make enabling fail. Server.load prints the error and drops the
		// plug-in, and the file is expected to stay unchanged.
		assertTrue(start(true, "X:\n  Max: [7\n").contains("Error while enabling RandomPort"));
		assertEquals("X:\n  Max: [7\n", Files.readString(file("config.yml").toPath()));
	}

	@Test
	public void rpMovesTheSenderToTheBoxWithLightning() throws Exception {
		start(true, BOX + NO_COOLDOWN);
		// Joined but not granted anything: with PermissionsEx in use, the player needs
		// randomport.portself.
		assertTrue(run("join Bob", "Bob /rp").contains("[Bob] You do not have permission for this!"));
		String printed = run("perm Bob randomport.portself", "Bob /rp");
		assertTrue(printed.contains("Bob " + PORTED));
		// The message shows y as 5 but x and z as 5.0, so the plug-in is expected to print y as a
		// whole number.
		assertTrue(printed.contains("[Bob] You have been RandomPorted to 5.0, 5, 5.0"));
		// Lightning is expected at the landing spot because Strike Lightning Effect is on by
		// default.
		assertTrue(printed.contains("Lightning struck world 5.0, 5.0, 5.0"));
		assertTrue(run("Bob /randomport").contains("Bob " + PORTED));
	}

	@Test
	public void rpPlayerMovesTheOnlineTarget() throws Exception {
		start(true, BOX + NO_COOLDOWN);
		// The last target never joined, so the sender is expected to get the offline message.
		String printed = run("join Bob", "join Carol", "perm Bob randomport.portother", "Bob /rp Carol", "Bob /rp Dave");
		assertTrue(printed.contains("Carol " + PORTED));
		assertTrue(printed.contains("[Carol] You have been RandomPorted to 5.0, 5, 5.0 by Bob"));
		assertTrue(printed.contains("[Bob] That player is not online!"));
	}

	@Test
	public void secondUseInsideTheCooldownIsRefused() throws Exception {
		// The cooldown stays at its default: on, for 120 seconds.
		start(true, BOX);
		run("join Bob", "perm Bob randomport.portself", "Bob /rp");
		String printed = run("Bob /rp");
		assertTrue(printed.contains("[Bob] You must wait 120 seconds before using RandomPort again!"));
		// No "moved" text means the second use did not teleport.
		assertFalse(printed.contains("moved"));
	}

	@Test
	public void consoleIsNoPlayer() throws Exception {
		start(false, null);
		// The console sender is no player. trim drops the line separator that println adds.
		assertEquals("You aren't a player!", run("/rp").trim());
	}

	@Test
	public void deathPortsByChanceOrByNode() throws Exception {
		start(true, BOX + ports("PortOnDeath", true, 100));
		// Random choice at odds 100: the respawn is expected to land in the box.
		assertTrue(run("join Bob", "die Bob").contains("Bob respawned at world 5.0, 5.0, 5.0"));
		server.stop();
		start(true, BOX + ports("PortOnDeath", false, 100));
		String printed = run("join Bob", "join Carol", "perm Bob randomport.deathport", "die Bob", "die Carol");
		assertTrue(printed.contains("Bob respawned at world 5.0, 5.0, 5.0"));
		// With random choice off and without the node, the respawn stays at the world spawn, x 0
		// and z 0.
		assertTrue(printed.contains("Carol respawned at world 0.0, 5.0, 0.0"));
	}

	@Test
	public void netherPortLandsInTheDestinationWorldByChanceOrByNode() throws Exception {
		start(true, BOX + ports("Random Nether Portal Teleports", true, 100));
		// The portal arrival is moved within world_nether, the destination world, not back to the
		// world the player left.
		assertTrue(run("join Bob", "portal Bob").contains("Bob arrived at world_nether 5.0, 4.0, 5.0"));
		server.stop();
		start(true, BOX + ports("Random Nether Portal Teleports", false, 100));
		String printed = run("join Bob", "join Carol", "perm Bob randomport.netherport", "portal Bob", "portal Carol");
		assertTrue(printed.contains("Bob arrived at world_nether 5.0, 4.0, 5.0"));
		assertTrue(printed.contains("Carol arrived at world_nether 0.0, 4.0, 0.0"));
	}

	@Test
	public void neverLandsOnABlockOfTheAvoidList() throws Exception {
		// A box from x 0 to 1 at z 0. Block id 9 is in the default avoid list and is placed at x
		// 1, so every try must land at x 0.
		start(false, "X:\n  Max: 1\n  Min: 0\nZ:\n  Max: 0\n  Min: 0\n" + NO_COOLDOWN);
		run("join Bob", "op Bob", "setblock world 1 5 0 9");
		// Twenty repeats, so that a random pick of x 1 would very likely show up if it were
		// allowed.
		for (int i = 0; i < 20; i++) {
			assertTrue(run("Bob /rp").contains("Bob was moved to world 0.0, 5.0, 0.0"));
		}
	}

	@Test
	public void aBoxWhollyUnderTheNetherRoofGivesUp() throws Exception {
		// The only column in the box is topped at y 127 with block 7, which is on the avoid list.
		// The expected result is that no landing is found in world_nether.
		start(false, BOX + NO_COOLDOWN + ports("Random Nether Portal Teleports", true, 100));
		String printed = run("setblock world_nether 5 127 5 7", "join Bob", "op Bob", "join Carol", "op Carol", "portal Bob",
				"Bob /rp", "Carol /rp Bob");
		assertTrue(printed.contains("Bob arrived at world_nether 0.0, 4.0, 0.0"));
		// Three failures are expected: the portal trip, /rp by the player now in world_nether, and
		// /rp on that player by the other op. The split gives one more piece than there are
		// matches.
		assertEquals(3, printed.split("could not find a safe spot!").length - 1);
		assertFalse(printed.contains("moved"));
	}

	@Test
	public void permissionsComeFromPermissionsExOrOp() throws Exception {
		// Without PermissionsEx, a node granted by perm does not count; only op does.
		assertTrue(start(false, BOX + NO_COOLDOWN).contains("PermissionsEx not found! Defaulting to OP based permissions!"));
		assertTrue(run("join Bob", "perm Bob randomport.portself", "Bob /rp").contains("You do not have permission"));
		assertTrue(run("op Bob", "Bob /rp").contains("Bob " + PORTED));
		server.stop();
		// Pex set false makes the plug-in use op even though PermissionsEx is loaded.
		assertTrue(start(true, BOX + NO_COOLDOWN + "Permissions:\n  Pex: false\n").contains("PermissionsEx found, but Using OP based permissions!"));
		assertTrue(run("join Bob", "op Bob", "Bob /rp").contains("Bob " + PORTED));
		server.stop();
		start(true, BOX + NO_COOLDOWN);
		// With PermissionsEx in use, op alone is refused both for /rp and for /rp on oneself.
		String printed = run("join Bob", "op Bob", "Bob /rp", "Bob /rp Bob");
		assertFalse(printed.contains("moved"));
		assertEquals(2, printed.split("You do not have permission for this!").length - 1);
	}

	@Test
	public void cooldownIsSkippedWithTheNodeAndOffWhenDeactivated() throws Exception {
		start(true, BOX);
		// avoidcooldown lets both uses through while the cooldown is on.
		String printed = run("join Bob", "perm Bob randomport.portself", "perm Bob randomport.avoidcooldown", "Bob /rp", "Bob /rp");
		assertEquals(2, printed.split(PORTED).length - 1);
		server.stop();
		start(false, BOX + NO_COOLDOWN);
		printed = run("join Bob", "op Bob", "Bob /rp", "Bob /rp");
		assertEquals(2, printed.split(PORTED).length - 1);
	}

	@Test
	public void oddsOfZeroPortNobody() throws Exception {
		// Odds 0 with random choice on: neither the respawn nor the portal arrival is changed.
		start(true, BOX + ports("PortOnDeath", true, 0) + ports("Random Nether Portal Teleports", true, 0));
		String printed = run("join Bob", "die Bob", "portal Bob");
		assertTrue(printed.contains("Bob respawned at world 0.0, 5.0, 0.0"));
		assertTrue(printed.contains("Bob arrived at world_nether 0.0, 4.0, 0.0"));
	}

	@Test
	public void portalTripNotByANetherPortalIsLeftAlone() throws Exception {
		start(true, BOX + ports("Random Nether Portal Teleports", true, 100));
		// A trip caused by END_PORTAL is expected to keep the destination the Server chose.
		assertTrue(run("join Bob", "portal Bob end_portal").contains("Bob arrived at world_nether 0.0, 4.0, 0.0"));
	}
}
