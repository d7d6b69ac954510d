// Stand-in for a Minecraft server: no registry serves one. Started as
// `java -jar bukkit-stand-in.jar <plug-in jar>...`, it loads each plug-in from its plugin.yml,
// enables it, and then takes players' actions typed at its console, one a line, until `stop` or
// the end of input. Its two worlds are flat; what happens is printed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A concrete class here, while Bukkit's Server is an interface implemented by the running server.
 * This one also carries a console loop that plays out players' actions.
 */
public class Server {
    /** The plug-ins log through this logger; its lines go to the console. */
    private static final Logger LOG = Logger.getLogger("Minecraft");

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World(this, "world", 7, 3, 3, 3, 2);
    private final World nether = new World(this, "world_nether", 7, 87, 87, 87);
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = message -> print(message);
    private URLClassLoader loader;

    /** A server whose plug-ins keep their folders under plugins/ in the given folder. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
        LOG.setUseParentHandlers(false);
        for (Handler handler : LOG.getHandlers()) {
            LOG.removeHandler(handler);
        }
        LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File(System.getProperty("user.dir")), System.out);
        List<File> jars = new ArrayList<>();
        for (String arg : args) {
            jars.add(new File(arg));
        }
        server.load(jars);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.console(line);
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
    }

    /**
     * Loads each plug-in (a jar, or a folder of classes) from its plugin.yml, then enables them; one
     * whose start throws is left out.
     */
    public void load(List<File> files) throws IOException {
        URL[] urls = new URL[files.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = files.get(i).toURI().toURL();
        }
        // Every plug-in shares this one class loader, whereas Bukkit gives each plug-in its own
        // loader.
        loader = new URLClassLoader(urls, Server.class.getClassLoader());
        for (File file : files) {
            PluginDescriptionFile description;
            if (file.isDirectory()) {
                try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) {
                    description = new PluginDescriptionFile(in);
                }
            } else {
                try (JarFile jar = new JarFile(file); InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                    description = new PluginDescriptionFile(in);
                }
            }
            JavaPlugin plugin;
            try {
                plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException("Cannot create " + description.getMain(), e);
            }
            plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()));
            pluginManager.addPlugin(plugin);
        }
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                print("Error while enabling " + plugin.getDescription().getName() + ": " + e);
                pluginManager.removePlugin(plugin);
            }
        }
    }

    /** Disables every plug-in. */
    public void stop() throws IOException {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
            pluginManager.removePlugin(plugin);
        }
        loader.close();
    }

    /** Carries out one console line. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) {
            command(console, words, 0);
        } else if (words.length > 1 && words[1].startsWith("/")) {
            Player player = getPlayer(words[0]);
            if (player == null) {
                print(words[0] + " is not online");
            } else {
                command(player, words, 1);
            }
        } else if (words[0].equals("join") && words.length == 2) {
            join(player(words[1]));
        } else if (words[0].equals("op") && words.length == 2) {
            player(words[1]).setOp(true);
            print(words[1] + " is now an op");
        } else if (words[0].equals("perm") && words.length == 3) {
            player(words[1]).addPermission(words[2]);
            print(words[1] + " was granted " + words[2]);
        } else if (words[0].equals("die") && words.length == 2) {
            die(words[1]);
        } else if (words[0].equals("portal") && (words.length == 2 || words.length == 3)) {
            portal(words[1], words.length == 3 ? TeleportCause.valueOf(words[2].toUpperCase()) : TeleportCause.NETHER_PORTAL);
        } else if (words[0].equals("setblock") && words.length == 6) {
            World target = getWorld(words[1]);
            target.setTypeIdAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]),
                    Integer.parseInt(words[5]));
            print("Placed block " + words[5] + " in " + target.getName());
        } else if (!line.isBlank()) {
            print("Unknown console line: " + line);
        }
    }

    private void command(CommandSender sender, String[] words, int at) {
        String name = words[at].substring(1);
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            for (String declared : plugin.getDescription().getCommands()) {
                if (declared.equalsIgnoreCase(name)) {
                    String[] args = Arrays.copyOfRange(words, at + 1, words.length);
                    plugin.onCommand(sender, new Command(declared), name, args);
                    return;
                }
            }
        }
        print("Unknown command: /" + name);
    }

    private void join(Player player) {
        if (player.isOnline()) {
            print(player.getName() + " is online already");
            return;
        }
        PlayerLoginEvent event = new PlayerLoginEvent(player);
        pluginManager.callEvent(event);
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print(player.getName() + " was refused: " + event.getKickMessage());
            return;
        }
        player.setOnline(true);
        player.setLocation(world.getSpawnLocation());
        print(player.getName() + " joined at " + player.getLocation());
    }

    private void die(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            print(name + " is not online");
            return;
        }
        pluginManager.callEvent(new PlayerDeathEvent(player));
        print(name + " died");
        if (player.isOnline()) {
            // The respawn follows the death at once and only for a player still online. A real
            // server fires PlayerRespawnEvent only when the player chooses to respawn.
            PlayerRespawnEvent event = new PlayerRespawnEvent(player, world.getSpawnLocation());
            pluginManager.callEvent(event);
            player.setLocation(event.getRespawnLocation());
            print(name + " respawned at " + player.getLocation());
        }
    }

    /** The player goes to the same x and z in the other world. */
    private void portal(String name, TeleportCause cause) {
        Player player = getPlayer(name);
        if (player == null) {
            print(name + " is not online");
            return;
        }
        Location from = player.getLocation();
        // x and z are kept unchanged between the worlds, where a real server scales them by 8
        // between the overworld and the nether.
        World other = from.getWorld() == world ? nether : world;
        Location probe = new Location(other, from.getX(), 0, from.getZ());
        Location to = new Location(other, from.getX(), other.getHighestBlockYAt(probe), from.getZ());
        PlayerPortalEvent event = new PlayerPortalEvent(player, from, to, cause);
        pluginManager.callEvent(event);
        player.setLocation(event.getTo());
        print(name + " arrived at " + player.getLocation());
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(this, n));
    }

    /** Prints a line at the console, without colour codes. */
    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The online player of that name, or null. */
    public Player getPlayer(String name) {
        // Only an exact, case-sensitive name matches, unlike Bukkit's getPlayer, which also
        // accepts a name prefix and ignores case.
        Player player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    public World getWorld(String name) {
        return name.equals(nether.getName()) ? nether : name.equals(world.getName()) ? world : null;
    }
}
