/*
 * Bans a player for a configured time after they die, storing each ban as the death time in epoch
 * milliseconds under the player's name. On enable, the config is loaded and this listener is
 * registered. Then initializeVariables reads the length, the permanent flag and the message, and
 * rebuilds the in-memory ban map from the "Ban List" section. Death events add to both the map and
 * the saved file, while login events check only the map.
 */
package com.yahoo.bertasiguy2;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
    public static final Logger logger = Logger.getLogger("Minecraft");
    public static PluginDescriptionFile file;
    private static BanConfig config;
    private static File configFile;
    private static String pluginDirPath;
    private int banLength;
    private boolean isPermanent;
    private String kickMessage;
    private static HashMap<String,Long> banList;

    @Override
    public void onEnable()
    {
        Main.file = this.getDescription();
        pluginDirPath = this.getDataFolder().getAbsolutePath();
        logger.info(Main.file.getName() + " version " + Main.file.getVersion() + " is now enabled!");
        configFile = new File(pluginDirPath + File.separator + "config.yml");
        config = new BanConfig(configFile);
        this.getServer().getPluginManager().registerEvents(this, this);
        initializeVariables();
    }

    @Override
    public void onDisable()
    {
        logger.info(Main.file.getName() + " has been disabled!");
    }
    
    @EventHandler
    public void onDeath(PlayerDeathEvent e)
    {
        // Players with the exempt permission are neither recorded nor kicked.
        if(!e.getEntity().hasPermission("simpledeathban.banexempt"))
        {
            banList.put(e.getEntity().getName(), new Date().getTime());
            config.config.set("Ban List." + e.getEntity().getName(), new Date().getTime());
            // The ban has just started, so the full banLength is reported; with 120 the message
            // says 120 seconds remain.
            e.getEntity().kickPlayer(kickMessage + "\nThere are " + banLength + " seconds remaining.");
            try
            {
                // Saving on each death keeps the ban across restarts, since initializeVariables
                // reloads the "Ban List" section.
                config.config.save(configFile);
            }
            catch(Exception exc)
            {
                logger.severe(Main.file.getName() + " has encountered an error while banning a player!");
                exc.printStackTrace();
            }
        }
    }
    
    @EventHandler
    public void onLogin(PlayerLoginEvent e)
    {
        if(banList.containsKey(e.getPlayer().getName()))
        {
            // When bans are permanent, any listed name is refused no matter how long ago the death
            // was.
            if(isPermanent)
            {
                e.disallow(PlayerLoginEvent.Result.KICK_BANNED, kickMessage);
                return;
            }
            long banTime = banList.get(e.getPlayer().getName());
            // Integer division to seconds decides the outcome. With banLength 120, a death 119,999
            // ms ago gives 119, so login is refused with 1 second remaining; at 120,000 ms the
            // entry is dropped and login is allowed.
            long time = new Date().getTime() - banTime;
            if((time/1000) >= banLength)
                banList.remove(e.getPlayer().getName());
            else
                e.disallow(PlayerLoginEvent.Result.KICK_BANNED, kickMessage + "\nThere are " + (banLength - time/1000) + " seconds remaining.");
        }
    }
    
    public void initializeVariables()
    {
        // A missing setting is written with a fallback and read back, so both branches take the
        // value from the config object. The length fallback here is 120, not the 1800 that
        // BanConfig writes into a new file.
        if(config.config.contains("Ban.Length"))
            banLength = config.config.getInt("Ban.Length");
        else
        {
            config.config.set("Ban.Length", 120);
            banLength = config.config.getInt("Ban.Length");
        }
        if(config.config.contains("Ban.Permanent"))
            isPermanent = config.config.getBoolean("Ban.Permanent");
        else
        {
            config.config.set("Ban.Permanent", false);
            isPermanent = config.config.getBoolean("Ban.Permanent");
        }
        if(config.config.contains("Ban.Message"))
            kickMessage = config.config.getString("Ban.Message");
        else
        {
            config.config.set("Ban.Message", "You have been temporarily banned from this server");
            kickMessage = config.config.getString("Ban.Message");
        }
        
        banList = new HashMap<String,Long>();
        if(config.config.contains("Ban List"))
        {
            // getKeys(false) returns only the direct children, which are the player names.
            Iterator<String> iterator = config.config.getConfigurationSection("Ban List").getKeys(false).iterator();
            while(iterator.hasNext())
            {
                String key = iterator.next();
                banList.put(key, config.config.getLong("Ban List." + key));
                logger.info("Key " + key + " has been added");
                logger.info("Long is " + config.config.getLong("Ban List." + key));
            }
        }
        
        // This save also writes any fallbacks added above into the file.
        try
        {
            config.config.save(configFile);
            logger.info(Main.file.getName() + " has successfully loaded setup from the configuration file!");
        }
        catch(Exception e)
        {
            logger.severe(Main.file.getName() + " has encountered an error while loading from the config!");
            e.printStackTrace();
        }
    }
}
