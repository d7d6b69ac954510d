// Stand-in for the PermissionsEx plug-in's manager: a player has a node when it was granted to
// that player.
package ru.tehkode.permissions;

import org.bukkit.entity.Player;

public class PermissionManager {
    public boolean has(Player player, String permission) {
        return player.hasPermission(permission);
    }
}
