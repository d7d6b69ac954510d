/*
 * Loads the plugin's YAML settings from the given file into a shared static configuration. If the
 * file does not exist, it fills the configuration from a table of default keys and writes it out
 * instead. Each new instance replaces the static config, so the constructor must run before
 * anything reads it.
 */
package com.yahoo.bertasiguy2;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.configuration.file.YamlConfiguration;

public class BanConfig
{
    public static YamlConfiguration config;
    /**
     * The keys here also act as the set that getInt accepts. A key not in this map reads as 0,
     * even when the file holds a value for it.
     */
    public static HashMap<String,Object> configDefaults = new HashMap<String, Object>();
    
    public BanConfig(File configFile)
    {
        config = new YamlConfiguration();
        configDefaults.put("Version.Number", 1);
        configDefaults.put("Ban.Permanent", false);
        configDefaults.put("Ban.Length", 1800);
        
        // Defaults are written only when the file is missing. An existing file that lacks some of
        // these keys is loaded without them.
        if(!configFile.exists())
        {
            Main.logger.warning(Main.file.getName() + "'s config was not found! Generating new config!");
            Iterator<String> iterator = configDefaults.keySet().iterator();
            while(iterator.hasNext())
            {
                String key = iterator.next();
                config.set(key, configDefaults.get(key));
            }
            
            try
            {
                config.save(configFile);
                Main.logger.warning(Main.file.getName() + "has successfully generated a new config!");
            }
            catch(Exception e)
            {
                Main.logger.warning(Main.file.getName() + " has encountered a severe error!");
                e.printStackTrace();
            }
        }
        else
        {
            // A failed load stops the plugin's start, so that no fallback is saved over the
            // settings and bans in the file.
            try
            {
                config.load(configFile);
            }
            catch(Exception e)
            {
                Main.logger.warning(Main.file.getName() + " has encountered a severe error!");
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }
    }
    
    /**
     * For example, getInt("Ban.Length") reads the file value, but getInt("Ban.Message") returns 0.
     */
    public int getInt(String key)
    {
        if(!configDefaults.containsKey(key))
            return 0;
        return config.getInt(key);
    }
}
