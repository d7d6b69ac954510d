/*
 * Moves players to a random surface spot when they respawn or pass through a nether portal,
 * reading every setting from RandomPort's static fields. Each handler first checks its on switch.
 * It then picks players either by a roll against the configured odds or, in the other mode, by a
 * PermissionsEx node; with PermissionsEx off, that mode ports no one. The chosen spot replaces the
 * event's destination, so the server's own move carries the player there. RandomPort.tries, shared
 * with the command code, caps the rerolls.
 */
package com.yahoo.bertasiguy2;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class RPListener implements Listener {

	@SuppressWarnings("unused")
	private RandomPort plugin;

	public RPListener(RandomPort instance) {
		plugin = instance;
	}
	
	@EventHandler
	public void onPlayerRespawn(PlayerRespawnEvent event){
		if(RandomPort.deathPort){
			final Player player = event.getPlayer(); 
			if(RandomPort.deathRandom){
				Random rand = new Random();
				int luck = rand.nextInt(100);
				// nextInt(100) yields 0 to 99, so odds of 10 pass on rolls 0 to 9, ten in a
				// hundred; odds of 0 never port, and 100 or more always do.
				if(RandomPort.deathOdds > luck){
					deathPort(player,event);
				}
			}else{
				// RandomPort.permissions is only set when PermissionsEx is in use, so the node is
				// looked up only behind this check.
				if(RandomPort.isUsingPex){
					if(RandomPort.permissions.has(player, "randomport.deathport")){
						deathPort(player,event);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onNetherPortal(PlayerPortalEvent e){
		// Only moves caused by a nether portal are handled; other portal causes keep their own
		// destination.
		if(e.getCause().equals(PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) && RandomPort.netherPort){
				final Player p = e.getPlayer();
				if(RandomPort.netherRandom){
					final Random rand = new Random();
					int luck = rand.nextInt(100);
					if(RandomPort.netherOdds > luck){
						netherPort(p,e);
					}
				}else{
					if(RandomPort.isUsingPex){
						if(RandomPort.permissions.has(p, "randomport.netherport")){
							netherPort(p,e);
						}
					}
				}
		}
	}
	
	public void netherPort(Player player, PlayerPortalEvent e){
		player.sendMessage(ChatColor.BLUE + "Your luck has run out! You are being RandomPorted!");
		final Location spot = getNetherSpot(player,e);
		// The block one below the chosen spot is the ground the player would land on, and that
		// block is checked against the avoid list.
		final Location loc = new Location(spot.getWorld(), spot.getX(), spot.getY()-1, spot.getZ());
		for(int b : RandomPort.avoid){
			if(loc.getBlock().getTypeId() == b){
				// Rerolls by recursion until the ground is not on the avoid list, so each rejected
				// spot sends the "luck has run out" message again. After 1000 spots it gives up and
				// the portal's own destination stays.
				if(++RandomPort.tries < 1000){
					netherPort(player,e);
				}else{
					player.sendMessage(ChatColor.RED + "RandomPort could not find a safe spot!");
				}
				RandomPort.tries = 0;
				return;
			}
		}
		player.sendMessage(ChatColor.BLUE + "You have been RandomPorted to " + spot.getBlockX() + ", " + spot.getBlockY() + ", " + spot.getBlockZ());
		// Changing the event's destination, rather than teleporting, lets the portal itself move
		// the player to the new spot.
		e.setTo(spot);
		if(RandomPort.strike){
			e.getPlayer().getWorld().strikeLightningEffect(spot);
		}	
	}
	
	public void deathPort(Player p, PlayerRespawnEvent e){
		p.sendMessage(ChatColor.BLUE + "Your luck has run out! You are being RandomPorted!");
		final Location spot = getRespawnSpot(p,e);
		final Location loc = new Location(spot.getWorld(), spot.getX(), spot.getY()-1, spot.getZ());
		for(int b : RandomPort.avoid){
			if(loc.getBlock().getTypeId() == b){
				if(++RandomPort.tries < 1000){
					deathPort(p,e);
				}else{
					p.sendMessage(ChatColor.RED + "RandomPort could not find a safe spot!");
				}
				RandomPort.tries = 0;
				return;
			}
		}
		// The respawn location is replaced inside the event, so the player appears at the spot
		// directly instead of being moved after respawning.
		e.setRespawnLocation(spot);
		p.sendMessage(ChatColor.BLUE + "You have been RandomPorted to " + spot.getBlockX() + ", " + spot.getBlockY() + ", " + spot.getBlockZ());
				if(RandomPort.strike){
					e.getPlayer().getWorld().strikeLightningEffect(spot);
				}
	}
	
	public Location getRespawnSpot(Player p, PlayerRespawnEvent e){
		World world = e.getRespawnLocation().getWorld();
		// Gives a whole x from xmin to xmax inclusive. With -2000 and 2000 the factor is 4001, the
		// truncated product runs 0 to 4000, and adding -2000 gives -2000 to 2000.
		double randomX = (int)(Math.random() * ((RandomPort.xmax - RandomPort.xmin) + 1)) + RandomPort.xmin;
		double randomZ = (int)(Math.random() * ((RandomPort.zmax - RandomPort.zmin) + 1)) + RandomPort.zmin;
		
		final Location tempLoc = new Location(world, randomX, 1, randomZ);
		// The height lookup uses only the column at x and z, so the surface height there becomes
		// the spot's y.
		int highy = world.getHighestBlockYAt(tempLoc);
		
		final Location spot = new Location(world, randomX, highy, randomZ);
		return spot;
	}
	
	public Location getNetherSpot(Player p, PlayerPortalEvent e){
		// The spot goes in the portal's destination world but uses the same x and z range as every
		// other port.
		World world = e.getTo().getWorld();
		double randomX = (int)(Math.random() * ((RandomPort.xmax - RandomPort.xmin) + 1)) + RandomPort.xmin;
		double randomZ = (int)(Math.random() * ((RandomPort.zmax - RandomPort.zmin) + 1)) + RandomPort.zmin;
		
		final Location tempLoc = new Location(world, randomX, 1, randomZ);
		int highy = world.getHighestBlockYAt(tempLoc);
		
		final Location spot = new Location(world, randomX, highy, randomZ);
		return spot;
	}
}
