// Stand-in for the Bukkit API: a player goes through a portal.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    public PlayerPortalEvent(Player player, Location from, Location to, TeleportCause cause) {
        // The from location is dropped here, unlike Bukkit, which keeps it for getFrom.
        super(player, to, cause);
    }
}
