// Stand-in for the server's API: the server's online players and managers.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public final class Bukkit {

    private static final Map<UUID, Player> players = new LinkedHashMap<>();
    private static PluginManager pluginManager = new PluginManager();
    private static ServicesManager servicesManager = new ServicesManager();

    private Bukkit() {}

    public static Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public static Player getPlayer(UUID id) {
        return players.get(id);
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
        pluginManager = new PluginManager();
        servicesManager = new ServicesManager();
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
