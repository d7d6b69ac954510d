/*
 * Writes a reference file describing each setting, command and permission key as YAML. The
 * constructor fills a shared map with dotted keys and plain-English descriptions, copies them into
 * a new YamlConfiguration, saves it to the given file, then loads it back from that file. Both the
 * map and the configuration are static, so every instance shares them and the latest constructor
 * call decides their contents.
 */
package com.yahoo.bertasiguy2;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.configuration.file.YamlConfiguration;

public class ReadMe
{
	/**
	 * Replaced on each constructor call, so code reading it sees only what the most recent call
	 * built and then reloaded from disk.
	 */
	public static YamlConfiguration config;
	
	/**
	 * Keys are dotted config paths and values are description strings; because puts reuse the same
	 * keys, constructing again overwrites entries rather than adding duplicates.
	 */
	public static HashMap<String, Object> configDefaults = new HashMap<String, Object>();
	
	public ReadMe(File f)
	{
		config = new YamlConfiguration();
		// Dots split a key into nested YAML sections, so this one becomes RandomPort, then Config,
		// then Version, then Number, with the text as its value.
		configDefaults.put("RandomPort.Config.Version.Number", "Displays the current version");
		configDefaults.put("RandomPort.Config.X.Max", "The maximum x coordinate point");
		configDefaults.put("RandomPort.Config.X.Min", "The minimum x coordinate point");
		configDefaults.put("RandomPort.Config.Z.Max", "The maximum z coordinate point");
		configDefaults.put("RandomPort.Config.Z.Min", "The minimum z coordinate point");
		configDefaults.put("RandomPort.Config.Strike Lightning Effect", "is true, a fake lightning strike dealing no damage will strike near the players RandomPort location");
		configDefaults.put("RandomPort.Config.Permissions.Pex", "is true, RandomPort will use PEX for permissions");
		configDefaults.put("RandomPort.Config.PortOnDeath.Activated", "Determines if DeathPorting is enabled");
		configDefaults.put("RandomPort.Config.PortOnDeath.Choose Randomly.Activated", "determines if DeathPort uses permissions or random selections, this will take no effect if PortOnDeath is set to false");
		configDefaults.put("RandomPort.Config.PortOnDeath.Choose Randomly.Odds of ported out of 100", "is both PortOnDeath and Randomly Chosen are true, these are the odds out of 100 that the player will RandomPort on death");
		configDefaults.put("RandomPort.Config.Random Nether Portal Teleports.Activated", "determines whether or not a player will RandomPort when useing a nether portal entering or exiting the nether");
		configDefaults.put("RandomPort.Config.Random Nether Portal Teleports.Choose Randomly.Activated", "determines if NetherPort uses PEX or randomly chooses players, this has no effect if NetherPort is set to false");
		configDefaults.put("RandomPort.Config.Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100", "the odds out of 100 that the player will NetherPort on portal use, only matters if NetherPort and randomly chosen are set to true");
		configDefaults.put("RandomPort.Commands./rp", "randomports the sender if they have permission");
		configDefaults.put("RandomPort.Commands./randomport", "randomports the sender if they have permission");
		configDefaults.put("RandomPort.Commands./rp <player>", "randomports the target if the sender has permission");
		configDefaults.put("RandomPort.Commands./randomport <player>", "randomports the target if the sender has permission");
		configDefaults.put("RandomPort.Permissions.RandomPort.portself", "allows the player to RandomPort themselves");
		configDefaults.put("RandomPort.Permissions.RandomPort.portother", "allows the player to RandomPort others");
		configDefaults.put("RandomPort.Permissions.RandomPort.deathport", "allows the player to RandomPort on death, not applicable if using randomly chosen deathports");
		configDefaults.put("RandomPort.Permissions.RandomPort.netherport", "allows the player to RandomPort on portal use, not applicable uf using randomly chosen netherports");
		configDefaults.put("RandomPort.Config.Block Id's to avoid", "The block Id's that RandomPort will not allow a player to land from a teleport on, by default they are bedrock, water, flowing water, lava, and flowing lava");
		configDefaults.put("RandomPort.Config.Cooldown.Activated", "Enables a cooldown for all players");
		configDefaults.put("RandomPort.Config.Cooldown.Length in seconds", "How long the cooldown lasts, not applicable if cooldown is false");
        // Copies every key and description into the config; entries are added in the HashMap's
        // iteration order, not the order of the put calls above.
        Iterator<String> iter = configDefaults.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
                config.set(key, configDefaults.get(key));
        }
        try
        {
            // Overwrites the file with the generated text; a failure here is swallowed without any
            // message, so the load below reads whatever the file already holds.
            config.save(f);
        }               
        catch(Exception ex)
        {
        	
        }
        
        try
        {
            // Rereads the saved file so the config reflects what was actually written; on failure
            // the stack trace is printed and construction still completes.
            config.load(f);
        }
        catch(Exception ex)
        {
	        ex.printStackTrace();
        }
		
	}

}
