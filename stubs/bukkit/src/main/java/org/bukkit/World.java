// Stand-in for the Bukkit API: a flat world made of layers of block type ids from y = 0 up, and
// the blocks placed at the console.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public class World {
    private static final int HEIGHT = 256;
    private final Server server;
    private final String name;
    private final int[] layers;
    private final Map<String, Integer> placed = new HashMap<>();

    public World(Server server, String name, int... layers) {
        this.server = server;
        this.name = name;
        this.layers = layers;
    }

    public String getName() {
        return name;
    }

    public int getTypeIdAt(int x, int y, int z) {
        Integer id = placed.get(x + "," + y + "," + z);
        if (id != null) {
            return id;
        }
        return y >= 0 && y < layers.length ? layers[y] : 0;
    }

    public void setTypeIdAt(int x, int y, int z, int id) {
        placed.put(x + "," + y + "," + z, id);
    }

    /** The y just above the column's top block that is not air (id 0). */
    public int getHighestBlockYAt(Location location) {
        for (int y = HEIGHT - 1; y >= 0; y--) {
            if (getTypeIdAt(location.getBlockX(), y, location.getBlockZ()) != 0) {
                return y + 1;
            }
        }
        return 0;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, getHighestBlockYAt(new Location(this, 0, 0, 0)), 0);
    }

    public void strikeLightningEffect(Location location) {
        // This only prints to the console, while Bukkit shows the lightning to players in the
        // world.
        server.print("Lightning struck " + location);
    }
}
