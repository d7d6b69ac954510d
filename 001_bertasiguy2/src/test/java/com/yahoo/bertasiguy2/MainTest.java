/*
 * Runs the death-ban plug-in end to end on a console-driven Server. Each test may first write
 * config.yml into a JUnit temporary folder, then starts a Server that loads target/classes and
 * feeds it console lines such as join, die and perm. It then checks the printed text or the config
 * file as saved. start, run and saved share the dir, out and server fields, so start must come
 * first in every test.
 */
package com.yahoo.bertasiguy2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SimpleDeathBan as the stand-in server loads it, driven by console lines.
 */
public class MainTest
{
    /**
     * The default message expected when the config gives none; the tests match it in full inside
     * the kick and refusal lines.
     */
    private static final String MESSAGE = "You have been temporarily banned from this server";

    @TempDir
    File dir;
    /**
     * Every line the Server prints lands here, because each Server is built over an auto-flushing
     * PrintStream on this buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private File configFile()
    {
        return new File(dir, "plugins/SimpleDeathBan/config.yml");
    }

    private void start(String config) throws Exception
    {
        // With null the folder is left as it is, so the plug-in writes its defaults or reads the
        // file a previous start left. Otherwise the parent folders are made first, because
        // Files.writeString does not create them.
        if(config != null)
        {
            configFile().getParentFile().mkdirs();
            Files.writeString(configFile().toPath(), config);
        }
        // Tests that restart call server.stop() before this, so the old plug-in is disabled and
        // its class loader closed before the new load.
        server = new Server(dir, new PrintStream(out, true));
        // The plug-in comes from target/classes, so the module must be compiled before these tests
        // run.
        server.load(List.of(new File("target/classes")));
    }

    private String run(String... lines)
    {
        out.reset();
        for(String line : lines)
            server.console(line);
        // The text holds only what these lines printed, because the buffer was cleared at the
        // start.
        return out.toString();
    }

    /**
     * Reads the file from disk, so it shows what the plug-in saved rather than its in-memory copy.
     */
    private YamlConfiguration saved() throws Exception
    {
        YamlConfiguration config = new YamlConfiguration();
        config.load(configFile());
        return config;
    }

    @Test
    public void firstStartWritesDefaultsAndLaterStartReadsEditedFileAndBans() throws Exception
    {
        start(null);
        YamlConfiguration config = saved();
        assertEquals(1, config.getInt("Version.Number"));
        assertFalse(config.getBoolean("Ban.Permanent"));
        assertEquals(1800, config.getInt("Ban.Length"));
        assertEquals(MESSAGE, config.getString("Ban.Message"));
        // The buffer is cleared first so the check below sees only what disabling printed.
        out.reset();
        server.stop();
        assertTrue(out.toString().contains("SimpleDeathBan has been disabled!"));

        // The ban time is written as the current moment, so a length of 1000 leaves the full 1000
        // seconds when the player joins right after the restart.
        Files.writeString(configFile().toPath(), "Ban:\n  Length: 1000\n  Permanent: false\n  Message: Gone\n"
                + "Ban List:\n  Alice: " + System.currentTimeMillis() + "\n");
        start(null);
        assertTrue(run("join Alice").contains("Alice was refused: Gone\nThere are 1000 seconds remaining."));
    }

    @Test
    public void deathKicksAndRecordsThePlayer() throws Exception
    {
        start(null);
        // Taken before the death, so the ban time saved under Ban List must be at or after it.
        long before = System.currentTimeMillis();
        String printed = run("join Alice", "die Alice");
        assertTrue(printed.contains("Alice was kicked: " + MESSAGE + "\nThere are 1800 seconds remaining."));
        // No respawn line means the kick had already taken the player offline, because Server.die
        // respawns only a player who is still online.
        assertFalse(printed.contains("respawned"));
        assertTrue(saved().getLong("Ban List.Alice") >= before);
    }

    @Test
    public void bannedPlayerIsRefusedWithSecondsRemainingAcrossRestart() throws Exception
    {
        start(null);
        run("join Alice", "die Alice");
        // Right after the ban the full 1800 seconds are expected. After the restart only the start
        // of the line is checked, since time has passed.
        assertTrue(run("join Alice").contains("Alice was refused: " + MESSAGE + "\nThere are 1800 seconds remaining."));
        server.stop();
        start(null);
        assertTrue(run("join Alice").contains("Alice was refused: " + MESSAGE + "\nThere are "));
    }

    @Test
    public void exemptPlayerIsNeitherKickedNorRecorded() throws Exception
    {
        start(null);
        // The exempt node is granted before joining. The death must end in a respawn and leave no
        // Ban List section in the saved file.
        String printed = run("perm Alice simpledeathban.banexempt", "join Alice", "die Alice");
        assertFalse(printed.contains("kicked"));
        assertTrue(printed.contains("Alice respawned"));
        assertFalse(saved().contains("Ban List"));
    }

    @Test
    public void permanentBanRefusesWithTheMessageAlone() throws Exception
    {
        // A ban time of 0 is long past, so only Permanent true can refuse the join. endsWith with
        // the platform line separator checks that no seconds line follows the message.
        start("Ban:\n  Length: 1800\n  Permanent: true\n  Message: Gone\nBan List:\n  Alice: 0\n");
        assertTrue(run("join Alice").endsWith("Alice was refused: Gone" + System.lineSeparator()));
    }

    @Test
    public void expiredBanLetsThePlayerIn() throws Exception
    {
        // The same ban time of 0 with Permanent false: the 1800 seconds ran out long ago, so the
        // join is expected to go through.
        start("Ban:\n  Length: 1800\n  Permanent: false\n  Message: Gone\nBan List:\n  Alice: 0\n");
        assertTrue(run("join Alice").contains("Alice joined"));
    }

    @Test
    public void unreadableFileStopsTheStartAndIsKept() throws Exception
    {
        // The unclosed bracket makes the YAML unparseable. The expected outcome is a failed
        // enable, with the file left byte for byte.
        String broken = "Ban:\n  Length: 600\nBan List:\n  Alice: [0\n";
        start(broken);
        assertTrue(out.toString().contains("Error while enabling SimpleDeathBan"));
        assertEquals(broken, Files.readString(configFile().toPath()));
    }

    @Test
    public void existingFileWithoutLengthGetsTheFallback() throws Exception
    {
        // A file without Ban.Length is expected to be saved and used with 120 seconds, not the
        // 1800 written for a new file.
        start("Ban:\n  Permanent: false\n  Message: Gone\n");
        assertEquals(120, saved().getInt("Ban.Length"));
        assertTrue(run("join Alice", "die Alice").contains("There are 120 seconds remaining."));
    }
}
