package com.yahoo.bertasiguy2;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.configuration.file.YamlConfiguration;

public class RandomPortConfig {

    /**
     * Replaced by each constructor call; readers see whichever file was loaded last.
     */
    public static YamlConfiguration config;
    /**
     * Static and shared by every instance, and each constructor call puts the same keys again, so
     * repeat construction overwrites with identical values rather than adding entries.
     */
    public static HashMap<String, Object> configDefaults = new HashMap<String, Object>();
    
    public RandomPortConfig(File configFile) {
 
        config = new YamlConfiguration();
        
        configDefaults.put("Version.Number", 2);
        
        // Set some defaults in a hashmap
        configDefaults.put("X.Max", 2000);
        configDefaults.put("X.Min", -2000);
        configDefaults.put("Z.Max", 2000);
        configDefaults.put("Z.Min", -2000);
        
        configDefaults.put("Strike Lightning Effect", true);
        
        configDefaults.put("Permissions.Pex", true);
     
        configDefaults.put("PortOnDeath.Activated", false);
        
        // Random Port on Death defaults
        configDefaults.put("PortOnDeath.Choose Randomly.Activated", false);
        // Read as a chance out of 100, e.g. 10 means about one port in ten.
        configDefaults.put("PortOnDeath.Choose Randomly.Odds of ported out of 100", 10);
        
        // Random Nether Portal teleport defaults
        configDefaults.put("Random Nether Portal Teleports.Activated", false);
        configDefaults.put("Random Nether Portal Teleports.Choose Randomly.Activated", false);
        configDefaults.put("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100", 10);
        
        // Command Cooldown Defaults
        configDefaults.put("Cooldown.Activated", true);
        configDefaults.put("Cooldown.Length in seconds", 120);
        
        // Checks if the config file exists
        if(!configFile.exists()) {
            
            // Warns the user
            RandomPort.logger.warning(RandomPort.name + " config was not found! Generating a new config file...");
            
            // Sets each default
            Iterator<String> myConfigDefaultsIterator = configDefaults.keySet().iterator();
            while(myConfigDefaultsIterator.hasNext()) {
                // HashMap order is unspecified, but the YAML sections nest by the dotted key path,
                // so write order does not change the saved structure.
                String key = myConfigDefaultsIterator.next();
                config.set(key, configDefaults.get(key));
            }
            
            // A failed save is only logged; config still holds the defaults in memory for this
            // run.
            try {
                
                // Saves the file.
                config.save(configFile);
                
                // Informs the user
                RandomPort.logger.info(RandomPort.name + " has successfully made a new config file!");
                
            // Catches the error if it happens
            } catch (Exception e) {
               
                // Warns the user
                RandomPort.logger.severe(RandomPort.name + " has encountered a severe error while saving the config!");
                e.printStackTrace();

            }
            
        // If the file exists, just loads it (does not reset it)
        } else {
            
            // When the file exists, defaults are never merged in, so keys added in a newer default
            // set stay unset until the file is regenerated.
            try {
           
                // Loads the file
                config.load(configFile);
                
            // Catches the error if it happens
            } catch (Exception e) {

                // Warns the user
                RandomPort.logger.severe(RandomPort.name + " has encountered a severe error while loading the config!");
                e.printStackTrace();
                // Stops the plugin's start, so that setVariables saves no defaults over the file
                throw new IllegalStateException(e);

            }
            
        }
        
    }
    
    public int getInt(String key) {
        
        // If it is not one of the default keys, return 0
        if(!RandomPortConfig.configDefaults.containsKey(key)) return 0;
        
        // Only the Bukkit value for the key is returned here; configDefaults just gates which keys
        // are accepted. If a listed key is missing from a loaded file, getInt gives 0, not the
        // default.
        return RandomPortConfig.config.getInt(key);

    }

}
