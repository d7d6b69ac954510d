package com.yahoo.bertasiguy2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * Bukkit plugin that teleports players to a random surface spot inside the configured X/Z box, by
 * command or through DeathListener on death.
 */
public class RandomPort extends JavaPlugin
{
	/**
	 * Shared static state: RandomPortConfig and ReadMe reach pdfFile and logger through this
	 * class, so onEnable must set pdfFile before building them.
	 */
	public static final Logger logger = Logger.getLogger("Minecraft");
	public static RandomPort plugin;
	public String pluginDirPath;
	public static File configFile;
	public static RandomPortConfig config;
	public static File readFile;
	public static ReadMe readme;
	static PermissionManager permissions;
	/**
	 * Set on every player command and kept afterwards; it holds whoever last ran a command.
	 */
	Player commander;
	
	//Config Vars
	static int xmax; 
	static int xmin;
	static int zmax;
	static int zmin;
	/**
	 * Overwritten twice in onEnable: first by setVariables, then by the PermissionsEx check, which
	 * has the final say.
	 */
	public static boolean isUsingPex = true; //determines if RP will use PEX or OP for permissions
	public static int deathOdds;
	public static boolean deathPort; //Determine if RP Deathports
	public static boolean deathRandom; //determines if deathports are random for all
	public static boolean strike;
	public static boolean netherPort; //determines if RP Netherports
	public static boolean netherRandom; //determines if netherports are random for all
	public static int netherOdds;
	/**
	 * Block type ids a player must not land on; replaced wholesale by setVariables.
	 */
	public static ArrayList<Integer>avoid = new ArrayList<Integer>();
	/**
	 * Spots tried so far by the port under way; each port gives up after 1000.
	 */
	static int tries;
	
	private PluginManager pm;
    public static PluginDescriptionFile pdfFile;
	
	public void onDisable() 
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(pdfFile.getName() + " has been disabled.");
	}

	public void onEnable() 
	{
		// Has to run before RandomPortConfig is built, because its constructor logs through
		// pdfFile.getName().
		pdfFile = this.getDescription();
		logger.info("[" + pdfFile.getFullName() + "] " + " has been enabled.");
		
		pluginDirPath = this.getDataFolder().getAbsolutePath();
		
		//Initiate Configuration File
		configFile = new File(pluginDirPath + File.separator + "config.yml");
		// Loads or creates the YAML into the static RandomPortConfig.config that setVariables
		// reads, so this must come before setVariables.
		config = new RandomPortConfig(configFile);
		
		//Initiate ReadMe file
		readFile = new File(pluginDirPath + File.separator + "ReadMe.yml");
		readme = new ReadMe(readFile);
		
		// Runs after the config is loaded so missing keys can be filled in and written back.
		setVariables();
		logger.info("[" + pdfFile.getName() + "] " + "is avoiding Block Id's " + avoid.toString());
		
		pm = getServer().getPluginManager();
		pm.registerEvents(new DeathListener(this), this);
		
		//Checks to see if we are using PEX or OP as the permissions
		if(Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx"))
		{
			isUsingPex = RandomPortConfig.config.getBoolean("Permissions.Pex");
			if(isUsingPex)
			{
				logger.info("[" + pdfFile.getName() + "] has found PermissionsEx! Using Pex for permissions!");
				// Only assigned in Pex mode; onCommand calls permissions.has only when
				// isUsingPex is true, so the field is never read while null.
				permissions = PermissionsEx.getPermissionManager();
			}
			else
				logger.info("[" + pdfFile.getName() + "] " + "PermissionsEx found, but Using OP based permissions!");
		}
		else
		{
			isUsingPex = false;
			logger.warning("[" + pdfFile.getName() + "] " + "PermissionsEx not found! Defaulting to OP based permissions!");		
		}
	}
	
	//When a command is entered
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
	{
		// Console and command blocks get a message only; the cast below needs a Player.
		if (!(sender instanceof Player)) //if the sender is not a player, dont let it do anything
			sender.sendMessage("You aren't a player!");

		else
		{
			commander = (Player)sender;
			if(isUsingPex) //if we are using permissionsex
			{
				if(cmd.getName().equalsIgnoreCase("rp") || cmd.getName().equalsIgnoreCase("randomport")) 
				{
					// Any other argument count falls through silently.
					if(args.length == 0) //command is /rp
					{
						if(permissions.has(commander, "randomport.portself")) //if sender has permission to portself
						{
							this.portSelf(commander);
						}
						else
							commander.sendMessage(ChatColor.RED + "You do not have permission for this!");
					}
					else if(args.length == 1) //command is /rp playername
					{
						if(permissions.has(commander, "randomport.portother")) //if sender has permission to portother
						{
							// Looks the target up by name among online players; null means no
							// online match.
							Player target = commander.getServer().getPlayer(args[0]);
							if(target!=null)
								portOther(commander,target);
							else
								commander.sendMessage(ChatColor.RED + "That player is not online!");
						}
						else
							commander.sendMessage(ChatColor.RED + "You do not have permission for this!");
					}

				}
			}
			else //if we are usinf ops for permissions
			{
				if(cmd.getName().equalsIgnoreCase("rp") || cmd.getName().equalsIgnoreCase("randomport")) 
				{
					if(args.length == 0)
					{
						if(commander.isOp())
						{
							this.portSelf(commander);
						}
						else
							commander.sendMessage(ChatColor.RED + "You do not have permission for this!");
					}
					else if(args.length == 1)
					{
						if(commander.isOp())
						{
							Player target = commander.getServer().getPlayer(args[0]);
							if(target!=null)
								portOther(commander,target);
							else
								commander.sendMessage(ChatColor.RED + "That player is not online!");
						}
						else
							commander.sendMessage(ChatColor.RED + "You do not have permission for this!");
					}
				}
			}
		}
		// Always true, so Bukkit prints no command usage after a port.
		return true;
	}

	//Method for when the sender ports himself
	public void portSelf(Player player)
	{
		World world = player.getWorld();
		//Finds x and z between x,z max and min
		double randomX = (int) (Math.random() * ((xmax - xmin) + 1)) + xmin;
		double randomZ = (int) (Math.random() * ((zmax - zmin) + 1)) + zmin;
		//Temp location to get y
		Location tempLoc = new Location(world, randomX, 1, randomZ);
		//Find max height
		int highy = world.getHighestBlockYAt(tempLoc);
		//Set where the player will teleport
		Location spot = new Location(world, randomX, highy, randomZ);
		//Block the player would land on
		Location loc = new Location(world, randomX, highy - 1, randomZ);
		
		// Recurses with a fresh random spot until the ground block is allowed, up to 1000 spots, so
		// an area made almost entirely of avoided blocks (say, open ocean) ends with a message.
		for(int b:avoid)
	    {
	    	if((loc.getBlock()).getTypeId()==b)
	    	{
				//Landing block is to be avoided, try another spot
				if(++tries < 1000)
					portSelf(player);
				else
					player.sendMessage(ChatColor.RED + "RandomPort could not find a safe spot!");
				tries = 0;
				return;
	    	}
	    }
		//Teleports player
		player.teleport(spot);
		//tells player he was teleported
		player.sendMessage(ChatColor.BLUE + "You have been RandomPorted to " + randomX +
				", " + highy + ", " + randomZ);
		// Visual only; strikeLightningEffect deals no damage.
		if(strike) //determines if there will be lightning
			world.strikeLightningEffect(spot); //Strikes lightning at the location of the port
		
	}

	//Method for when the sender ports someone else
	public void portOther(Player player, Player target)
	{
		// The random spot is in the sender's world, not the target's, so the target may be moved
		// across worlds.
		World world = player.getWorld();
		//Finds x and z between x,z max and min
		double randomX = (int) (Math.random() * ((xmax - xmin) + 1)) + xmin;
		double randomZ = (int) (Math.random() * ((zmax - zmin) + 1)) + zmin;
		//Temp location to get y
		Location tempLoc = new Location(world, randomX, 1, randomZ);
		//Find max height
		int highy = world.getHighestBlockYAt(tempLoc);
		//Set where the player will teleport
		Location spot = new Location(world, randomX, highy, randomZ);
		//Block the target would land on, one below the landing spot
		Location loc = new Location(world, randomX, highy - 1, randomZ);
		// Same retry-by-recursion as portSelf, with the same limit.
		for(int b:avoid)
	    {
	    	if((loc.getBlock()).getTypeId()==b)
	    	{
				//Landing block is to be avoided, try another spot
				if(++tries < 1000)
					portOther(player, target);
				else
					player.sendMessage(ChatColor.RED + "RandomPort could not find a safe spot!");
				tries = 0;
				return;
	    	}
	    }
		//Teleports target
		target.teleport(spot);
		//tells target he was teleported
		target.sendMessage(ChatColor.BLUE + "You have been RandomPorted to " + randomX +
				", " + highy + ", " + randomZ + " by " + player.getDisplayName());
		if(strike) //determines if there will be lightning
			world.strikeLightningEffect(spot); //Strikes lightning at the location of the port
	}

	/**
	 * Reads each key and writes a default for any missing one, then saves, so the file on disk
	 * always ends up with every key. The version is rewritten on every enable.
	 */
	public void setVariables()
	{	
		//Sets the version number
		RandomPortConfig.config.set("Version.Number", 1.6);
		
		if(RandomPortConfig.config.contains("X.Max")) 
			xmax = RandomPortConfig.config.getInt("X.Max"); //Get the postive x max
		else
		{
			// Writing then reading back keeps the field and the saved file in agreement.
			RandomPortConfig.config.set("X.Max", 2000); //set it to 2000
			xmax = RandomPortConfig.config.getInt("X.Max"); //Get the postive x max
		}
		
		if(RandomPortConfig.config.contains("X.Min")) 
			xmin = RandomPortConfig.config.getInt("X.Min"); //Get the negative x max
		else
		{
			RandomPortConfig.config.set("X.Min", -2000); //Set it to -2000
			xmin = RandomPortConfig.config.getInt("X.Min"); //Get the negative x max
		}
		
		if(RandomPortConfig.config.contains("Z.Max")) 
			zmax = RandomPortConfig.config.getInt("Z.Max"); //Get the postive z max
		else
		{
			RandomPortConfig.config.set("Z.Max", 2000); //Set it to 2000
			zmax = RandomPortConfig.config.getInt("Z.Max");//Get the postive z max
		}
		
		if(RandomPortConfig.config.contains("Z.Min")) 
			zmin = RandomPortConfig.config.getInt("Z.Min"); //Get the negative z max
		else
		{
			RandomPortConfig.config.set("Z.Min", -2000); //Set it to -2000
			zmin = RandomPortConfig.config.getInt("Z.Min"); //Get the negative z max
		}

		//Grabs whether we are using PEX for permissions or OP
		if(RandomPortConfig.config.contains("Permissions.Pex")) 
			isUsingPex = RandomPortConfig.config.getBoolean("Permissions.Pex"); 
		else
		{
			RandomPortConfig.config.set("Permissions.Pex", true);
			isUsingPex = RandomPortConfig.config.getBoolean("Permissions.Pex");
		}

		//Decides if we have deathports active or not
		if(RandomPortConfig.config.contains("PortOnDeath.Activated")) 
			deathPort = RandomPortConfig.config.getBoolean("PortOnDeath.Activated"); 
		else
		{
			RandomPortConfig.config.set("PortOnDeath.Activated", false);
			deathPort = RandomPortConfig.config.getBoolean("PortOnDeath.Activated");
		}

		//Used to determine if deathports will be random for all
		if(RandomPortConfig.config.contains("PortOnDeath.Choose Randomly.Activated")) 
			deathRandom = RandomPortConfig.config.getBoolean("PortOnDeath.Choose Randomly.Activated"); 
		else
		{
			RandomPortConfig.config.set("PortOnDeath.Choose Randomly.Activated", false);
			deathRandom = RandomPortConfig.config.getBoolean("PortOnDeath.Choose Randomly.Activated");
		}

		//The odds that the player will or will not deathport
		if(RandomPortConfig.config.contains("PortOnDeath.Choose Randomly.Odds of ported out of 100")) 
			deathOdds = RandomPortConfig.config.getInt("PortOnDeath.Choose Randomly.Odds of ported out of 100"); 
		else
		{
			RandomPortConfig.config.set("PortOnDeath.Choose Randomly.Odds of ported out of 100", 10);
			deathOdds = RandomPortConfig.config.getInt("PortOnDeath.Choose Randomly.Odds of ported out of 100");
		}
		
		//Determines if RandomPort will put a lightning strike at the end of a port
		if(RandomPortConfig.config.contains("Strike Lightning Effect")) 
			strike = RandomPortConfig.config.getBoolean("Strike Lightning Effect"); 
		else
		{
			RandomPortConfig.config.set("Strike Lightning Effect", true);
			strike = RandomPortConfig.config.getBoolean("Strike Lightning Effect");
		}

		//Determines if we RandomPort when using a nether portal or not
		if(RandomPortConfig.config.contains("Random Nether Portal Teleports.Activated")) 
			netherPort = RandomPortConfig.config.getBoolean("Random Nether Portal Teleports.Activated"); 
		else
		{
			RandomPortConfig.config.set("Random Nether Portal Teleports.Activated", false);
			netherPort = RandomPortConfig.config.getBoolean("Random Nether Portal Teleports.Activated");
		}

		//Used to determine if netherports will be random for all
		if(RandomPortConfig.config.contains("Random Nether Portal Teleports.Choose Randomly.Activated")) 
			netherRandom = RandomPortConfig.config.getBoolean("Random Nether Portal Teleports.Choose Randomly.Activated"); 
		else
		{
			RandomPortConfig.config.set("Random Nether Portal Teleports.Choose Randomly.Activated", false);
			netherRandom = RandomPortConfig.config.getBoolean("Random Nether Portal Teleports.Choose Randomly.Activated");
		}

		//The odds that the player will or will not netherport
		if(RandomPortConfig.config.contains("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100")) 
			netherOdds = RandomPortConfig.config.getInt("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100"); 
		else
		{
			RandomPortConfig.config.set("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100", 10);
			netherOdds = RandomPortConfig.config.getInt("Random Nether Portal Teleports.Choose Randomly.Odds of ported out of 100");
		}
		
		//Grabs the blocks that are stored as block to avoid
		if(RandomPortConfig.config.contains("Block Id's to avoid")) 
			avoid = (ArrayList<Integer>) RandomPortConfig.config.getList("Block Id's to avoid"); 
		else
		{
			// Default block ids, kept in step with the ReadMe text describing them.
			ArrayList<Integer>b = new ArrayList<Integer>();
			b.add(7);
	    	b.add(8);
	    	b.add(9);
	    	b.add(10);
	    	b.add(11);
	    	RandomPortConfig.config.set("Block Id's to avoid", b);
			avoid = (ArrayList<Integer>) RandomPortConfig.config.get("Block Id's to avoid");
		}

		// A failed save only logs; the values already read stay in effect for this session.
		try 
		{
			RandomPortConfig.config.save(configFile);
			logger.info("[" + pdfFile.getName() + "] " + 
					" has successfully loaded setup from the configuration file!");
		} 
		catch (IOException e) 
		{
			logger.severe("[" + pdfFile.getName() + "] " + 
					"has encountered a severe error while trying to save the config file!");
			e.printStackTrace();
		}		
		
	}
	
}
