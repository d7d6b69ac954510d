/*
 * Loads the plugin's YAML settings file into one shared static YamlConfiguration, or writes a new
 * one from a table of defaults when the file is absent. RandomPort builds this during onEnable,
 * after setting RandomPort.pdfFile, which every log line here reads. setVariables then reads and
 * fills values through the static config field.
 */
package com.yahoo.bertasiguy2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class RandomPortConfig 
{
	/**
	 * Replaced on each construction; it holds either what was loaded from disk or the defaults
	 * just written.
	 */
	public static YamlConfiguration config;
	
    public static HashMap<String, Object> configDefaults = new HashMap<String, Object>();
    
    public RandomPortConfig(File configFile)
    {
    	config = new YamlConfiguration();
    	
    	configDefaults.put("Version.Number", 1.6);
    	configDefaults.put("X.Max", 2000);
    	configDefaults.put("X.Min", -2000);
    	configDefaults.put("Z.Max", 2000);
    	configDefaults.put("Z.Min", -2000);
    	configDefaults.put("Strike Lightning Effect", true);
    	configDefaults.put("Permissions.Pex", true);
    	configDefaults.put("PortOnDeath.Activated", false);
    	configDefaults.put("PortOnDeath.Choose Randomly.Activated", false);
    	configDefaults.put("PortOnDeath.Choose Randomly.Odds of ported out of 100", 10);
    	configDefaults.put("Random Nether Portal Teleports.Activated", false);
    	configDefaults.put("Random Nether Portal Teleports.Choose Randomly.Activated", false);
    	configDefaults.put("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100", 10);
    	
    	// A new file gets only the keys listed above; setVariables adds the avoided block list
    	// afterwards.
    	if( !(configFile.exists()) )
    	{
			RandomPort.logger.warning("[" + RandomPort.pdfFile.getName() + "] " + 
					" config was not found! Generating a new config file...");
			
			for(String key:configDefaults.keySet())
				config.set(key, configDefaults.get(key));
			
    		try 
    		{
    			config.save(configFile);
    			RandomPort.logger.info("[" + RandomPort.pdfFile.getName() + "] " + 
    					" has successfully made a new config file!");   			
			} 
    		catch (IOException e) 
			{
    			RandomPort.logger.severe("[" + RandomPort.pdfFile.getName() + "] " + 
    					" has encountered a severe error while saving the config!");
				e.printStackTrace();
			}
    	}
    	else
    	{
			try 
			{
				// A malformed file is logged and stops the plugin's start, so that setVariables
				// saves no defaults over it.
				config.load(configFile);
			} 
			catch (Exception e) 
			{
    			RandomPort.logger.severe("[" + RandomPort.pdfFile.getName() + "] " + 
    					" has encountered a severe error while loading the config!");
				e.printStackTrace();
				throw new IllegalStateException(e);
			}  			
    	}
    }
    
    /**
     * Reads an integer by key and falls back to the value in configDefaults when the file lacks
     * the key. A key not listed in configDefaults gives 0, so getInt("Y.Max") returns 0.
     */
    public int getInt(String key)
    {
    	if( !(configDefaults.containsKey(key)) )
    		return 0;
    	
    	return config.getInt(key, (Integer) configDefaults.get(key));
    }
}
