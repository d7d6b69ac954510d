/*
 * Moves a player to a random surface spot when they respawn or use a nether portal, if the
 * RandomPort static settings allow it. Each handler checks that its feature is on, then lets
 * either the all-players flag or the permission check pass the player to a port method. The port
 * method rolls the odds and picks a random X and Z within the configured bounds. It finds the top
 * block there, retries if the block underneath is on the avoid list, and then rewrites the event's
 * destination.
 */
package com.yahoo.bertasiguy2;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class DeathListener implements Listener {

   /**
    * Owning plugin instance, set once by the constructor.
    */
   private RandomPort plugin;
   
   public DeathListener(RandomPort instance) {
      this.plugin = instance;
   }
       
   @EventHandler(priority = EventPriority.NORMAL)
   public void onPlayerRespawn(PlayerRespawnEvent event) {
      
      // When death porting is off, the respawn location is left as the server chose it.
      if (RandomPort.deathPort) {
         
         Player player = event.getPlayer();
            
            if (!(player instanceof Player)) {
               return;
            }
            
            // deathRandom applies to every player; the permission node is checked only when it is
            // off and isUsingPex is on.
            if (RandomPort.deathRandom) {
               deathPort(player, event);
            }
            
            else if (RandomPort.isUsingPex) { 
               if (RandomPort.permissions.has(player, "randomport.deathport")) {
                  deathPort(player, event);
               }
            }
         } 
   }
   
   @EventHandler(priority = EventPriority.NORMAL)
   public void onNetherPortal(PlayerPortalEvent e) {
      // Only nether portal travel is handled; other portal causes keep their normal destination.
      if (e.getCause().equals(PlayerTeleportEvent.TeleportCause.NETHER_PORTAL)) {
         if (RandomPort.netherPort) {
            Player p = e.getPlayer();
            
            // netherRandom applies to every player; the permission node is checked only when it is
            // off and isUsingPex is on.
            if (RandomPort.netherRandom) {
               netherPort(p, e);
            }
            
            else if (RandomPort.isUsingPex) {
               if (RandomPort.permissions.has(p, "randomport.netherport")) {
                  netherPort(p, e);
               }
            }
         }
      }
   }
   
   public void netherPort(Player player, PlayerPortalEvent e) {
      Random rand = new Random();
      int luck = rand.nextInt(100);
      
      // luck is 0..99, so netherOdds works as a percentage. For example, 30 ports about 30 of 100
      // calls; 0 never ports and 100 or more always does.
      if (RandomPort.netherOdds > luck) {
         player.sendMessage(ChatColor.BLUE + "Your luck has run out! You are being RandomPorted!");
         
         // Uses the world the portal would lead to, so the random spot lands in the destination
         // world; the configured bounds are applied there unscaled.
         World world = e.getTo().getWorld();
         
         // The range is inclusive of both bounds and truncated to whole numbers. For example, with
         // xmin -100 and xmax 100 the span is 201, and Math.random()*201 truncates to 0..200.
         // Adding -100 gives -100..100.
         double randomX = (int)(Math.random() * ((RandomPort.xmax - RandomPort.xmin) + 1)) + RandomPort.xmin;
         double randomZ = (int)(Math.random() * ((RandomPort.zmax - RandomPort.zmin) + 1)) + RandomPort.zmin;
         
         Location tempLoc = new Location(world, randomX, 1, randomZ);
         
         // Only the X and Z of tempLoc matter here; the Y of 1 is just a placeholder.
         int highy = world.getHighestBlockYAt(tempLoc);
         
         Location spot = new Location(world, randomX, highy, randomZ);
         // spot is where the player will stand, and loc is the block under their feet that is
         // checked against the avoid list.
         Location loc = new Location(world, randomX, highy - 1, randomZ);
         
         // Standing on a block to avoid: try again from the start
         for (int b : RandomPort.avoid) {
            if (loc.getBlock().getTypeId() == b) {
               // Up to 1000 spots; then the port gives up.
               if (++RandomPort.tries < 1000) {
                  netherPort(player, e);
               }
               else {
                  player.sendMessage(ChatColor.RED + "RandomPort could not find a safe spot!");
               }
               // Runs after the nested attempt returns, so the static counter is back at zero for
               // the next event however that attempt ended. The counter is shared by nether and
               // death ports.
               RandomPort.tries = 0;
               return;
            }
         }
         
         // Replacing the portal destination sends the player to the random spot instead of the
         // linked portal.
         e.setTo(spot);
         
         player.sendMessage(ChatColor.BLUE + "You have been RandomPorted to " + randomX + ", " + highy + ", " + randomZ);
         
         if (RandomPort.strike) {
            world.strikeLightningEffect(spot);
         }
      }
   }
   
   public void deathPort(Player p, PlayerRespawnEvent e) {
      Random rand = new Random();
      int luck = rand.nextInt(100);
      
      // deathOdds is read as a percentage against luck in 0..99, the same way as netherOdds.
      if (RandomPort.deathOdds > luck) {
         p.sendMessage(ChatColor.BLUE + "Your luck has run out! You are being RandomPorted!");
         
         // The random spot is placed in the world the player would have respawned in.
         World world = e.getRespawnLocation().getWorld();
         
         double randomX = (int)(Math.random() * ((RandomPort.xmax - RandomPort.xmin) + 1)) + RandomPort.xmin;
         double randomZ = (int)(Math.random() * ((RandomPort.zmax - RandomPort.zmin) + 1)) + RandomPort.zmin;
         
         Location tempLoc = new Location(world, randomX, 1, randomZ);
         
         int highy = world.getHighestBlockYAt(tempLoc);
         
         Location spot = new Location(world, randomX, highy, randomZ);
         
         Location loc = new Location(world, randomX, highy - 1, randomZ);
         
         // Standing on a block to avoid: try again from the start
         for (int b : RandomPort.avoid) {
            if (loc.getBlock().getTypeId() == b) {
               // Up to 1000 spots; then the port gives up.
               if (++RandomPort.tries < 1000) {
                  deathPort(p, e);
               }
               else {
                  p.sendMessage(ChatColor.RED + "RandomPort could not find a safe spot!");
               }
               RandomPort.tries = 0;
               return;
            }
         }
         
         // The player respawns at the random spot instead of the default location.
         e.setRespawnLocation(spot);
         
         p.sendMessage(ChatColor.BLUE + "You have been RandomPorted to " + randomX + ", " + highy + ", " + randomZ);
         
         if (RandomPort.strike) {
            world.strikeLightningEffect(spot);
         }
      }
   }
}
