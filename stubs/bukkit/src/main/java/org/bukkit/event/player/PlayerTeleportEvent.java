// Stand-in for the Bukkit API: a player is moved for a cause; a listener may change the
// destination.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent {
    public enum TeleportCause {
        NETHER_PORTAL, END_PORTAL
    }

    private final Player player;
    private Location to;
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location to, TeleportCause cause) {
        this.player = player;
        this.to = to;
        this.cause = cause;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getTo() {
        return to;
    }

    public void setTo(Location to) {
        this.to = to;
    }

    public TeleportCause getCause() {
        return cause;
    }
}
