/*
 * Runs the plugin. On enable it loads config.yml into static settings, filling in missing keys,
 * then registers RPListener and chooses between PermissionsEx nodes and op status for permission
 * checks. The rp and randomport commands move the sender or a named online player to a random
 * surface spot within the configured x and z range, after permission and cooldown checks. Static
 * fields carry the settings and the shared retry counter to the listener, so setVariables must run
 * before any event or command reads them. Spots whose ground block id is on the avoid list are
 * rerolled, up to 1000 times.
 */
package com.yahoo.bertasiguy2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class RandomPort extends JavaPlugin{

	public static final Logger logger = Logger.getLogger("Minecraft");
	public static String name;
	public static RandomPort plugin;
	public String pluginDirPath;
	public static File configFile;
	public static RandomPortConfig config;
	public static File readFile;
	public static ReadMe readme;
	/**
	 * Set only when PermissionsEx is enabled and chosen in the config, so every call on it sits
	 * behind an isUsingPex check.
	 */
	public static PermissionManager permissions;
	/**
	 * The player behind the latest command; each call overwrites it, and the rest of that call
	 * reads it.
	 */
	public Player commander;
	public static int xmax;
	public static int xmin;
	public static int zmax;
	public static int zmin;
	/**
	 * Starts true, is then read from Permissions.Pex in setVariables, and is forced false in
	 * onEnable when PermissionsEx is not enabled.
	 */
	public static boolean isUsingPex = true;
	public static int deathOdds;
	public static boolean deathPort;
	public static boolean deathRandom;
	public static boolean strike;
	public static boolean netherPort;
	public static boolean netherRandom;
	public static int netherOdds;
	public static boolean coolDown;
	/**
	 * Seconds; cDown holds milliseconds, so every cooldown check multiplies this by 1000.
	 */
	public static int coolTime;
	/**
	 * Last command time of each sender, as Date.getTime() milliseconds held in a double; entries
	 * are only added or replaced, never removed.
	 */
	public static HashMap<Player, Double> cDown = new HashMap<Player, Double>();
	/**
	 * Block ids rejected as ground; setVariables replaces the whole list with the one from
	 * config.yml.
	 */
	public static ArrayList<Integer> avoid = new ArrayList<Integer>();
	// Spots tried so far by the port under way; each port gives up after 1000.
	public static int tries;
	
	
	private PluginManager pm = null;
	
	
	public static PluginDescriptionFile pdfFile;
	
	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(pdfFile.getName() + " has been disabled.");
	}

	@Override
	public void onEnable() {
		
		pdfFile = this.getDescription();
		logger.info("[" + pdfFile.getFullName() + "] " + " has been enabled.");
		
		// The config and ReadMe files live in the plugin's data folder; name becomes the bracketed
		// prefix used in later log lines.
		pluginDirPath = this.getDataFolder().getAbsolutePath();
		name = "[" + pdfFile.getName() + "]";
		
		configFile = new File(pluginDirPath + File.separator + "config.yml");
		config = new RandomPortConfig(configFile);
		
		readFile = new File(pluginDirPath + File.separator + "ReadMe.yml");
		readme = new ReadMe(readFile);
		
		// Fills in any missing keys and saves config.yml; the PermissionsEx check below reads
		// Permissions.Pex, which this call writes when it is absent.
		setVariables();
		
		logger.info(name + "is avoiding Block Id's " + avoid.toString());
		
		pm = this.getServer().getPluginManager();
		// The listener reads the static settings on each event, so it is registered only after
		// they are loaded.
		pm.registerEvents(new RPListener(this), this);
		
		if(Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx")){
			// When PermissionsEx is present the config decides; when it is absent, op status is
			// used whatever the config says.
			isUsingPex = RandomPortConfig.config.getBoolean("Permissions.Pex");
			if(isUsingPex){
				logger.info(name + " has found PermissionsEx! Using Pex for permissions!");
				permissions = PermissionsEx.getPermissionManager();
			}else{
				logger.info(name + "PermissionsEx found, but Using OP based permissions!");
			}
		}else{
			isUsingPex = false;
			logger.warning(name + "PermissionsEx not found! Defaulting to OP based permissions!");
		}
		
	}
	
	/**
	 * Only the rp and randomport commands with zero or one argument do anything. With
	 * PermissionsEx in use, nodes are checked; otherwise only ops may use them. Always returns
	 * true, so Bukkit shows no usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Console and other non-player senders get this message and nothing else.
		if(!(sender instanceof Player)){
			sender.sendMessage("You aren't a player!");
		}else{
			this.commander = (Player) sender;
			if(isUsingPex){
				if(cmd.getName().equalsIgnoreCase("rp") || cmd.getName().equalsIgnoreCase("randomport")){
					if(args.length == 0){ //if player hasn't typed anything after the command
						if(permissions.has(this.commander, "randomport.portself")){
							if(coolDown){
								// The avoidcooldown node skips the wait for self ports only;
								// porting others has no such bypass.
								if(permissions.has(this.commander, "randomport.avoidcooldown")){
									portSelf(commander);
								}else{

									// A first use records the time and ports at once. Later uses
									// port only when coolTime seconds have passed, and then
									// restart the wait from now.
									if(cDown.containsKey(this.commander)){
										double oldTime = cDown.get(commander);
										double newTime  = new Date().getTime();
										if(newTime - oldTime >= (coolTime * 1000)){
											cDown.put(commander, newTime);
											portSelf(commander);
										}else{
											// Example: coolTime 120 and 45,400 ms since the last
											// use give difference 45 and a wait of 75 seconds; a
											// refusal leaves the recorded time unchanged.
											int difference = (int) Math.round((newTime - oldTime)/1000);
											int remainder = coolTime - difference; 
											commander.sendMessage(ChatColor.RED + "You must wait "+remainder+" seconds before using RandomPort again!");
										}
									}else{
										double newTime = new Date().getTime();
										cDown.put(commander, newTime);	
										portSelf(commander);
									}
								}	
							}else{
								portSelf(commander);
							}
						}else{
							commander.sendMessage(ChatColor.RED + "You do not have permission for this!");
						}
					}else if(args.length == 1){ //if player has typed only 1 argument after the command e.g. "/randomport [argument]"
						if(permissions.has(this.commander, "randomport.portother")){
							// Looks up an online player by the typed name; null means no one
							// online matched.
							Player target = commander.getServer().getPlayer(args[0]);
							if(target != null){
								if(coolDown){
									// The cooldown is keyed on the sender, so porting someone else
									// uses up, and waits on, the sender's own cooldown.
									if(cDown.containsKey(this.commander)){
										double oldTime = cDown.get(commander);
										double newTime  = new Date().getTime();
										if(newTime - oldTime >= (coolTime * 1000)){
											cDown.put(commander, newTime);
											portOther(commander,target);
										}else{
											int difference = (int) Math.round((newTime - oldTime)/1000);
											int remainder = coolTime - difference; 
											this.commander.sendMessage(ChatColor.RED + "You must wait "+remainder+" seconds before using RandomPort again!");
										}
									}else{
										double newTime = new Date().getTime();
										cDown.put(commander, newTime);	
										portOther(commander,target);
									}
								}else{
									portOther(commander,target);
								}
							}else{
								commander.sendMessage(ChatColor.RED + "That player is not online!");
							}
						}else{
							commander.sendMessage(ChatColor.RED+"You do not have permission for this!");
						}
					}
				}
		}else{
				// Without PermissionsEx, op status replaces every node check, and no one skips the
				// cooldown.
				if(cmd.getName().equalsIgnoreCase("rp") || cmd.getName().equalsIgnoreCase("randomport")){
					if(args.length == 0){ //if player hasn't typed anything after the command
						if(commander.isOp()){
							if(coolDown){
								if(cDown.containsKey(this.commander)){
									double oldTime = cDown.get(commander);
									double newTime  = new Date().getTime();
									if(newTime - oldTime >= (coolTime * 1000)){
										cDown.put(commander, newTime);
										portSelf(commander);
									}else{
										int difference = (int) Math.round((newTime - oldTime)/1000);
										int remainder = coolTime - difference; 
										commander.sendMessage(ChatColor.RED + "You must wait "+remainder+" seconds before using RandomPort again!");
									}
								}else{
									double newTime = new Date().getTime();
									cDown.put(commander, newTime);
									portSelf(commander);
								}
							}else{
								portSelf(commander);
							}
						}else{
							commander.sendMessage(ChatColor.RED + "You do not have permission for this!");
						}
					}else if(args.length == 1){ //if player has typed only 1 argument after the command e.g. "/randomport [argument]"
						if(commander.isOp()){
							Player target = commander.getServer().getPlayer(args[0]);
							if(target != null){
								if(coolDown){
									if(cDown.containsKey(this.commander)){
										double oldTime = cDown.get(commander);
										double newTime  = new Date().getTime();
										if(newTime - oldTime >= (coolTime * 1000)){
											cDown.put(commander, newTime);
											portOther(commander,target);
										}else{
											int difference = (int) Math.round((newTime - oldTime)/1000);
											int remainder = coolTime - difference; 
											this.commander.sendMessage(ChatColor.RED + "You must wait "+remainder+" seconds before using RandomPort again!");
										}
									}else{
										double newTime = new Date().getTime();
										cDown.put(commander, newTime);
										portOther(commander,target);
									}
								}else{
									portOther(commander,target);
								}
							}else{
								commander.sendMessage(ChatColor.RED + "That player is not online!");
							}
						}else{
							commander.sendMessage(ChatColor.RED + "You do not have permission for this!");
						}
					}
				}
		}
		}
		return true;
	}
	
	public void portSelf(Player player){
		World world = player.getWorld();
		// Same inclusive range as the listener: (int) truncates a value below xmax - xmin + 1, so
		// with xmin 0 and xmax 9, x is one of 0 to 9.
		double randomX = (int)(Math.random() * ((xmax - xmin) + 1)) + xmin;
		double randomZ = (int)(Math.random() * ((zmax - zmin) + 1)) + zmin;
		
		final Location tempLoc = new Location(world, randomX, 1, randomZ);
		// Surface height of that column; the player is placed at this height, and the block one
		// lower is checked as ground.
		int highy = world.getHighestBlockYAt(tempLoc);
		
		final Location spot = new Location(world, randomX, highy, randomZ);
		
		final Location loc = new Location(world, randomX, highy-1, randomZ);

		for(int b : avoid){
			if(loc.getBlock().getTypeId() == b){
				// Tries again at a new random spot, up to 1000 spots, so a range where every top
				// block is avoided (such as the nether's bedrock roof) ends with a message.
				if(++tries < 1000){
					portSelf(player);
				}else{
					player.sendMessage(ChatColor.RED + "RandomPort could not find a safe spot!");
				}
				// Cleared once the retry chain unwinds, so the next port starts counting from
				// zero.
				tries = 0;
				return;
			}
		}
		// The lightning effect follows the teleport at the same spot and only shows the flash,
		// without damage or fire.
		player.teleport(spot);
		// randomX and randomZ are doubles, so the message shows them with a decimal part, such as
		// -120.0, while highy prints as a whole number.
		player.sendMessage(ChatColor.BLUE + "You have been RandomPorted to " + randomX + ", " + highy + ", " + randomZ);
		if(strike){
			world.strikeLightningEffect(spot);
		}
			
		}
	
	public void portOther(Player player, Player target){
		// The spot is chosen in the target's world, so the sender may be standing in another
		// world.
		World world = target.getWorld();
		double randomX = (int)(Math.random() * ((xmax - xmin) + 1)) + xmin;
		double randomZ = (int)(Math.random() * ((zmax - zmin) + 1)) + zmin;
		
		final Location tempLoc = new Location(world, randomX, 1, randomZ);
		int highy = world.getHighestBlockYAt(tempLoc);
		
		final Location spot = new Location(world, randomX, highy, randomZ);
		
		final Location loc = new Location(world, randomX, highy-1, randomZ);

		for(int b : avoid){
			if(loc.getBlock().getTypeId() == b){
				// The retry keeps the same sender and target, up to 1000 spots as in portSelf.
				if(++tries < 1000){
					portOther(player, target);
				}else{
					player.sendMessage(ChatColor.RED + "RandomPort could not find a safe spot!");
				}
				tries = 0;
				return;
			}
		}
		target.teleport(spot);
		// Only the target is told where they went; the sender hears back only when no spot is
		// found.
		target.sendMessage(ChatColor.BLUE + "You have been RandomPorted to " + randomX + ", " + highy + ", " + randomZ + " by " + player.getDisplayName());
		if(strike){
			world.strikeLightningEffect(spot);
		}
	}
	
	public void test(){
		@SuppressWarnings("unused")
		PlayerPortalEvent portal = new PlayerPortalEvent(this.commander,null,null,null);
	}
	
	/**
	 * Every key follows one pattern: read it when present, otherwise write the default into the
	 * config and read it back, so missing keys end up in the saved file.
	 */
	public void setVariables(){
		
		//this writes the config version number
		
		RandomPortConfig.config.set("Version.Number", 2.0);
		
		//This sets up our max x cords for ports
		
		if(RandomPortConfig.config.contains("X.Max")){
			xmax = RandomPortConfig.config.getInt("X.Max");
		}else{
			RandomPortConfig.config.set("X.Max", 2000);
			xmax = RandomPortConfig.config.getInt("X.Max");
		}
		
		//This sets up our min x cords for ports
		
		if(RandomPortConfig.config.contains("X.Min")){
			xmin = RandomPortConfig.config.getInt("X.Min");
		}else{
			RandomPortConfig.config.set("X.Min", -2000);
			xmin = RandomPortConfig.config.getInt("X.Min");
		}
		
		//This sets up our max z cords for ports
		
		if(RandomPortConfig.config.contains("Z.Max")){
			zmax = RandomPortConfig.config.getInt("Z.Max");
		}else{
			RandomPortConfig.config.set("Z.Max", 2000);
			zmax = RandomPortConfig.config.getInt("Z.Max");
		}
		
		//This sets up our min z cords for ports
		
		if(RandomPortConfig.config.contains("Z.Min")){
			zmin = RandomPortConfig.config.getInt("Z.Min");
		}else{
			RandomPortConfig.config.set("Z.Min", -2000);
			zmin = RandomPortConfig.config.getInt("Z.Min");
		}
		
		//This sets up our permissions based on true/false
		
		if(RandomPortConfig.config.contains("Permissions.Pex")){
			isUsingPex = RandomPortConfig.config.getBoolean("Permissions.Pex");
		}else{
			RandomPortConfig.config.set("Permissions.Pex", true);
			isUsingPex = RandomPortConfig.config.getBoolean("Permissions.Pex");
		}
		
		//This sets up our death option
		
		if(RandomPortConfig.config.contains("PortOnDeath.Activated")){
			deathPort = RandomPortConfig.config.getBoolean("PortOnDeath.Activated");
		}else{
			RandomPortConfig.config.set("PortOnDeath.Activated", false);
			deathPort = RandomPortConfig.config.getBoolean("PortOnDeath.Activated");
		}
		
		//This sets up the random/all of option for deaths 
		
		if(RandomPortConfig.config.contains("PortOnDeath.Choose Randomly.Activated")){
			deathRandom = RandomPortConfig.config.getBoolean("PortOnDeath.Choose Randomly.Activated");
		}else{
			RandomPortConfig.config.set("PortOnDeath.Choose Randomly.Activated", false);
			deathRandom = RandomPortConfig.config.getBoolean("PortOnDeath.Choose Randomly.Activated");
		}
		
		//This sets up the percent of odds when random is selected
		
		if(RandomPortConfig.config.contains("PortOnDeath.Choose Randomly.Odds of ported out of 100")){
			deathOdds = RandomPortConfig.config.getInt("PortOnDeath.Choose Randomly.Odds of ported out of 100");
		}else{
			RandomPortConfig.config.set("PortOnDeath.Choose Randomly.Odds of ported out of 100", 10);
			deathOdds = RandomPortConfig.config.getInt("PortOnDeath.Choose Randomly.Odds of ported out of 100");
		}
		
		//lightning strike effect
		if(RandomPortConfig.config.contains("Strike Lightning Effect")){
			strike = RandomPortConfig.config.getBoolean("Strike Lightning Effect");
		}else{
			RandomPortConfig.config.set("Strike Lightning Effect", true);
			strike = RandomPortConfig.config.getBoolean("Strike Lightning Effect");
		}
		
		//This sets up our rp based on nether teleports
		
		if(RandomPortConfig.config.contains("Random Nether Portal Teleports.Activated")){
			netherPort = RandomPortConfig.config.getBoolean("Random Nether Portal Teleports.Activated");
		}else{
			RandomPortConfig.config.set("Random Nether Portal Teleports.Activated", false);
			netherPort = RandomPortConfig.config.getBoolean("Random Nether Portal Teleports.Activated");
		}
		
		//This gets the random/all choice of rp on nether use
		
		if(RandomPortConfig.config.contains("Random Nether Portal Teleports.Choose Randomly.Activated")){
			netherRandom = RandomPortConfig.config.getBoolean("Random Nether Portal Teleports.Choose Randomly.Activated");
		}else{
			RandomPortConfig.config.set("Random Nether Portal Teleports.Choose Randomly.Activated", false);
			netherRandom = RandomPortConfig.config.getBoolean("Random Nether Portal Teleports.Choose Randomly.Activated");
		}
		
		//This gets the odds it will rp for whenever nether used
		
		if(RandomPortConfig.config.contains("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100")){
			netherOdds = RandomPortConfig.config.getInt("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100");
		}else{
			RandomPortConfig.config.set("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100", 10);
			netherOdds = RandomPortConfig.config.getInt("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100");
		}
		
		//This gets the id's of blocks to try and avoid when porting
		
		if(RandomPortConfig.config.contains("Block Id's to avoid")){
			// The list from the config replaces avoid, so the ids in the file alone decide which
			// ground is rejected; an empty list rejects nothing.
			avoid = (ArrayList<Integer>) RandomPortConfig.config.getList("Block Id's to avoid");
		}else{
			// Five default ids are written to the config and read back, so avoid holds the
			// config's own list.
			ArrayList<Integer> b = new ArrayList<Integer>();
			b.add(7);
			b.add(8);
			b.add(9);
			b.add(10);
			b.add(11);
			RandomPortConfig.config.set("Block Id's to avoid", b);
			avoid = (ArrayList<Integer>) RandomPortConfig.config.get("Block Id's to avoid");
		}
		
		//This gets cooldown information
		
		if(RandomPortConfig.config.contains("Cooldown.Activated")){
			coolDown = RandomPortConfig.config.getBoolean("Cooldown.Activated");
		}else{
			RandomPortConfig.config.set("Cooldown.Activated", true);
			coolDown = RandomPortConfig.config.getBoolean("Cooldown.Activated");
		}
		
		if(RandomPortConfig.config.contains("Cooldown.Length in seconds")){
			// The length is in seconds and defaults to 120; the command checks convert it to
			// milliseconds.
			coolTime = RandomPortConfig.config.getInt("Cooldown.Length in seconds");
		}else{
			RandomPortConfig.config.set("Cooldown.Length in seconds", 120);
			coolTime = RandomPortConfig.config.getInt("Cooldown.Length in seconds");
		}
		try {
			// Saving writes the version number and any defaults added above; on failure the error
			// is logged, and the settings already read stay in use.
			RandomPortConfig.config.save(configFile);
			logger.info(name + " has successfully loaded setup from the configuration file!");
		} catch (Exception e) {
			logger.severe(name + " has encountered a severe error while trying to save the config file!");
			e.printStackTrace();
		}
	}

}
