/*
 * Drives the random-teleport plug-in and its death listener through a Server that loads
 * target/classes, adding the PermissionsEx classes when asked. Tests may write config.yml into a
 * temporary folder, then send console lines and check printed text or the saved config.yml and
 * ReadMe.yml. start returns the load output, so permission-mode notices and enable errors are
 * visible. run returns only the output of its own lines. ports builds a PortOnDeath or nether
 * section from a chance switch and odds. This plug-in has no cooldown, so repeated /rp calls need
 * no extra config.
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
 * RandomPort 1.6 and its DeathListener as the stand-in server loads them, with or without
 * PermissionsEx, driven by console lines. A box of one column, x 5 and z 5, makes every port land
 * at 5, 5, 5.
 */
public class RandomPortTest
{
	/**
	 * Equal min and max on both axes make every random x and z equal 5.
	 */
	private static final String BOX = "X:\n  Max: 5\n  Min: 5\nZ:\n  Max: 5\n  Min: 5\n";
	/**
	 * The tail of the line expected after a port into the box in world.
	 */
	private static final String PORTED = "was moved to world 5.0, 5.0, 5.0";

	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private File file(String name)
	{
		return new File(dir, "plugins/RandomPort/" + name);
	}

	private String start(boolean pex, String config) throws Exception
	{
		if(config != null)
		{
			file("").mkdirs();
			Files.writeString(file("config.yml").toPath(), config);
		}
		// Cleared before loading, so the returned text is only what loading and enabling printed.
		out.reset();
		server = new Server(dir, new PrintStream(out, true));
		List<File> plugins = new ArrayList<File>(List.of(new File("target/classes")));
		if(pex)
			plugins.add(new File("../stubs/permissionsex/target/classes"));
		server.load(plugins);
		return out.toString();
	}

	private String run(String... lines)
	{
		out.reset();
		for(String line : lines)
			server.console(line);
		return out.toString();
	}

	private YamlConfiguration saved(String name) throws Exception
	{
		YamlConfiguration config = new YamlConfiguration();
		config.load(file(name));
		return config;
	}

	/**
	 * Example: ports("PortOnDeath", false, 100) turns the section on but leaves random choice off,
	 * so only players with the deathport node are ported.
	 */
	private static String ports(String section, boolean random, int odds)
	{
		return String.format("%s:\n  Activated: true\n  Choose Randomly:\n    Activated: %b\n    Odds of ported out of 100: %d\n",
				section, random, odds);
	}

	@Test
	public void startWritesTheDefaultsAndReadMeAndFillsAnEditedFile() throws Exception
	{
		assertTrue(start(false, null).contains("PermissionsEx not found! Defaulting to OP based permissions!"));
		YamlConfiguration config = saved("config.yml");
		// Read with get, not getInt, because the version is expected as the double 1.6.
		assertEquals(1.6, config.get("Version.Number"));
		assertEquals(2000, config.getInt("X.Max"));
		assertEquals(-2000, config.getInt("Z.Min"));
		assertTrue(config.getBoolean("Strike Lightning Effect"));
		assertTrue(config.getBoolean("Permissions.Pex"));
		assertFalse(config.getBoolean("PortOnDeath.Activated"));
		assertEquals(10, config.getInt("PortOnDeath.Choose Randomly.Odds of ported out of 100"));
		assertFalse(config.getBoolean("Random Nether Portal Teleports.Activated"));
		assertEquals(10, config.getInt("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100"));
		assertEquals(List.of(7, 8, 9, 10, 11), config.getList("Block Id's to avoid"));
		// This plug-in is expected to write no Cooldown section at all.
		assertFalse(config.contains("Cooldown"));
		YamlConfiguration readme = saved("ReadMe.yml");
		// The ReadMe table must have exactly 22 keys, each read back from ReadMe.yml with the same
		// text.
		assertEquals(22, ReadMe.configDefaults.size());
		for(String key : ReadMe.configDefaults.keySet())
			assertEquals(ReadMe.configDefaults.get(key), readme.getString(key), key);
		out.reset();
		server.stop();
		assertTrue(out.toString().contains("RandomPort has been disabled."));

		// A file with only X.Max keeps 7 and gains every other default, such as X.Min and the
		// death odds.
		assertTrue(start(true, "X:\n  Max: 7\n").contains("has found PermissionsEx! Using Pex for permissions!"));
		config = saved("config.yml");
		assertEquals(7, config.getInt("X.Max"));
		assertEquals(-2000, config.getInt("X.Min"));
		assertEquals(10, config.getInt("PortOnDeath.Choose Randomly.Odds of ported out of 100"));
		server.stop();

		// Broken YAML must make enabling fail, with the file left as written.
		assertTrue(start(false, "X:\n  Max: [7\n").contains("Error while enabling RandomPort"));
		assertEquals("X:\n  Max: [7\n", Files.readString(file("config.yml").toPath()));
	}

	@Test
	public void rpMovesAnOpWithoutCooldown() throws Exception
	{
		start(false, BOX);
		// Without PermissionsEx, a player who is not an op is refused.
		assertTrue(run("join Carol", "Carol /rp").contains("[Carol] You do not have permission for this!"));
		String printed = run("op Carol", "Carol /rp", "Carol /randomport");
		// Two ports in a row succeed, since there is no cooldown to refuse the second.
		assertEquals(2, printed.split("Carol " + PORTED).length - 1);
		assertTrue(printed.contains("[Carol] You have been RandomPorted to 5.0, 5, 5.0"));
		assertTrue(printed.contains("Lightning struck world 5.0, 5.0, 5.0"));
	}

	@Test
	public void rpPlayerMovesTheTargetIntoTheSendersWorld() throws Exception
	{
		start(false, BOX);
		// The target first goes through a portal into world_nether, yet is expected to be moved
		// into world, where the sender is.
		String printed = run("join Carol", "op Carol", "join Dan", "portal Dan", "Carol /rp Dan", "Carol /rp Eve");
		assertTrue(printed.contains("Dan " + PORTED));
		assertTrue(printed.contains("[Dan] You have been RandomPorted to 5.0, 5, 5.0 by Carol"));
		assertTrue(printed.contains("[Carol] That player is not online!"));
	}

	@Test
	public void consoleIsNoPlayer() throws Exception
	{
		start(false, null);
		// The console sender is no player; trim drops the trailing line separator.
		assertEquals("You aren't a player!", run("/rp").trim());
	}

	@Test
	public void deathPortsForAllOrByNode() throws Exception
	{
		start(false, BOX + ports("PortOnDeath", true, 100));
		// Random choice at odds 100 ports every death, without PermissionsEx or any node.
		assertTrue(run("join Dan", "die Dan").contains("Dan respawned at world 5.0, 5.0, 5.0"));
		server.stop();
		start(true, BOX + ports("PortOnDeath", false, 100));
		String printed = run("join Dan", "join Eve", "perm Dan randomport.deathport", "die Dan", "die Eve");
		assertTrue(printed.contains("Dan respawned at world 5.0, 5.0, 5.0"));
		// With random choice off, the player without the deathport node respawns at spawn, x 0 and
		// z 0.
		assertTrue(printed.contains("Eve respawned at world 0.0, 5.0, 0.0"));
	}

	@Test
	public void netherPortsForAllOrByNode() throws Exception
	{
		start(false, BOX + ports("Random Nether Portal Teleports", true, 100));
		assertTrue(run("join Dan", "portal Dan").contains("Dan arrived at world_nether 5.0, 4.0, 5.0"));
		server.stop();
		start(true, BOX + ports("Random Nether Portal Teleports", false, 100));
		String printed = run("join Dan", "join Eve", "perm Dan randomport.netherport", "portal Dan", "portal Eve");
		assertTrue(printed.contains("Dan arrived at world_nether 5.0, 4.0, 5.0"));
		// Without the netherport node, the arrival stays at the portal's own spot.
		assertTrue(printed.contains("Eve arrived at world_nether 0.0, 4.0, 0.0"));
	}

	@Test
	public void deathOddsAndNetherOddsEachDecideTheirOwnPort() throws Exception
	{
		// Death odds 0 with nether odds 100: the respawn stays put while the portal trip is
		// ported, so each section must read its own odds.
		start(false, BOX + ports("PortOnDeath", true, 0) + ports("Random Nether Portal Teleports", true, 100));
		String printed = run("join Dan", "die Dan", "portal Dan");
		assertTrue(printed.contains("Dan respawned at world 0.0, 5.0, 0.0"));
		assertTrue(printed.contains("Dan arrived at world_nether 5.0, 4.0, 5.0"));
		server.stop();
		start(false, BOX + ports("PortOnDeath", true, 100) + ports("Random Nether Portal Teleports", true, 0));
		printed = run("join Dan", "die Dan", "portal Dan");
		assertTrue(printed.contains("Dan respawned at world 5.0, 5.0, 5.0"));
		// The nether arrival at 5, 4, 5 comes from the death port: Server.portal keeps x and z,
		// and nether odds 0 leave the trip alone.
		assertTrue(printed.contains("Dan arrived at world_nether 5.0, 4.0, 5.0"));
	}

	@Test
	public void permissionsExNodesDecideAndOpIsNotEnough() throws Exception
	{
		// With PermissionsEx found and Pex on by default, op alone is refused.
		start(true, BOX);
		String printed = run("join Carol", "op Carol", "join Dan", "Carol /rp", "Carol /rp Dan");
		assertFalse(printed.contains("moved"));
		assertEquals(2, printed.split("You do not have permission for this!").length - 1);
		// Once both nodes are granted, both forms of /rp work.
		printed = run("perm Carol randomport.portself", "perm Carol randomport.portother", "Carol /rp", "Carol /rp Dan");
		assertTrue(printed.contains("Carol " + PORTED));
		assertTrue(printed.contains("Dan " + PORTED));
	}

	@Test
	public void neverLandsOnABlockOfTheAvoidList() throws Exception
	{
		// Block 9 is on the default avoid list and sits at x 1, so each of the 20 tries must land
		// at x 0.
		start(false, "X:\n  Max: 1\n  Min: 0\nZ:\n  Max: 0\n  Min: 0\n");
		run("join Carol", "op Carol", "setblock world 1 5 0 9");
		for(int i = 0; i < 20; i++)
			assertTrue(run("Carol /rp").contains("Carol was moved to world 0.0, 5.0, 0.0"));
	}
}
