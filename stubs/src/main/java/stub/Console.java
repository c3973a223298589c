// Stand-in for the server and its console: loads the plug-in that plugin.yml names, then does what
// each typed line says and prints every message that reaches a player after that player's name.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import net.luckperms.api.LuckPerms;

public class Console {

    static final String HELP = """
            join <player> <world> <x> <z>   perm <player> <permission>   vanish <player>
            spectator <player>   prefix <player> <prefix>   say <player> <line or /command>
            break <player> <material>   quit <player>   stop""";

    public final JavaPlugin plugin;
    public final StubLuckPerms luckPerms = new StubLuckPerms();
    private final Map<String, World> worlds = new HashMap<>();
    private final PrintStream out;

    /** Starts a new server in the folder with the plug-in enabled; out may be null. */
    public Console(File serverFolder, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.reset();
        Bukkit.getServicesManager().register(LuckPerms.class, luckPerms.api);
        plugin = JavaPlugin.load(serverFolder);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Console console = new Console(new File(args.length > 0 ? args[0] : "server"), System.out);
        System.out.println("Server started. Lines:\n" + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                console.line(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        console.stop();
    }

    public StubPlayer player(String name) {
        if (!(Bukkit.getPlayerExact(name) instanceof StubPlayer player)) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    public void line(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                String[] args = line.split(" ");
                World world = worlds.computeIfAbsent(args[2], name -> () -> name);
                StubPlayer player = new StubPlayer(args[1],
                        new Location(world, Double.parseDouble(args[3]), 64, Double.parseDouble(args[4])), out);
                // Fires no join event, unlike a Bukkit server, which calls PlayerJoinEvent for a
                // player who joins.
                Bukkit.join(player);
            }
            case "perm" -> player(words[1]).permissions.add(words[2]);
            case "vanish" -> player(words[1]).metadata.put("vanished", () -> true);
            case "spectator" -> player(words[1]).gameMode = GameMode.SPECTATOR;
            case "prefix" -> luckPerms.setPrefix(player(words[1]).getUniqueId(), words[2]);
            // The chat line reaches no one even when the event is not cancelled, unlike a Bukkit
            // server, which sends it to the event's recipients.
            case "say" -> {
                if (words[2].startsWith("/")) Bukkit.dispatchCommand(player(words[1]), words[2].substring(1));
                else Bukkit.getPluginManager().callEvent(new AsyncPlayerChatEvent(player(words[1]), words[2]));
            }
            // Only fires the event: no block is removed and nothing drops whether or not it is
            // cancelled, unlike on a server.
            case "break" -> Bukkit.getPluginManager().callEvent(new BlockBreakEvent(
                    () -> Material.valueOf(words[2].toUpperCase(Locale.ROOT)), player(words[1])));
            case "quit" -> {
                Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player(words[1])));
                Bukkit.quit(player(words[1]));
            }
            default -> {
                if (out != null) out.println("Unknown line. Lines:\n" + HELP);
            }
        }
    }

    public void stop() {
        plugin.onDisable();
    }
}
