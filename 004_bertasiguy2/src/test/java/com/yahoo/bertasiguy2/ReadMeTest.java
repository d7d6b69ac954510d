/*
 * Constructing a ReadMe over a file writes each entry of the static configDefaults table to it and
 * fills the static config. The test reloads the file and checks all 24 keys against both, plus one
 * cooldown description word for word.
 */
package com.yahoo.bertasiguy2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ReadMeTest {

	@TempDir
	File dir;

	@Test
	public void writesEveryDescriptionAndReadsItBack() throws Exception {
		File file = new File(dir, "ReadMe.yml");
		new ReadMe(file);
		YamlConfiguration written = new YamlConfiguration();
		written.load(file);
		assertEquals(24, ReadMe.configDefaults.size());
		for (String key : ReadMe.configDefaults.keySet()) {
			assertEquals(ReadMe.configDefaults.get(key), written.getString(key), key);
			assertEquals(ReadMe.configDefaults.get(key), ReadMe.config.getString(key), key);
		}
		assertEquals("Enables a cooldown for all players", written.getString("RandomPort.Config.Cooldown.Activated"));
	}
}
