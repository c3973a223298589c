// Stand-in for the server's API: the server's online players, commands and managers.
package org.bukkit;

import java.util.Collection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public final class Bukkit {

    private static final Map<UUID, Player> players = new LinkedHashMap<>();
    private static final Map<String, PluginCommand> commands = new HashMap<>();
    private static PluginManager pluginManager = new PluginManager();
    private static ServicesManager servicesManager = new ServicesManager();

    private Bukkit() {}

    public static Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public static Player getPlayer(UUID id) {
        return players.get(id);
    }

    /** The online player of that name, in any case, or null. */
    public static Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line without its "/"; an unknown command is told to the sender. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static ServicesManager getServicesManager() {
        return servicesManager;
    }

    /** Stand-in only: an empty server, with no players, listeners or services. */
    public static void reset() {
        players.clear();
        commands.clear();
        pluginManager = new PluginManager();
        servicesManager = new ServicesManager();
    }

    /** Stand-in only: a plug-in's command becomes known to the server. */
    public static void register(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    /** Stand-in only: the player comes online. */
    public static void join(Player player) {
        players.put(player.getUniqueId(), player);
    }

    /** Stand-in only: the player goes offline. */
    public static void quit(Player player) {
        players.remove(player.getUniqueId());
    }
}
