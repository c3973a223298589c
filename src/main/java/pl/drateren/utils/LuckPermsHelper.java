package pl.drateren.utils;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Reads rank prefixes from LuckPerms, which the server offers as a service when the plug-in is
 * installed.
 */
public final class LuckPermsHelper {

    private LuckPermsHelper() {
    }

    /**
     * The player's prefix with &amp; colour codes translated, or "" when LuckPerms is not on the
     * server or the player has none.
     */
    public static String getPlayerPrefix(Player player) {
        try {
            RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
            if (provider == null) return "";
            User user = provider.getProvider().getUserManager().getUser(player.getUniqueId());
            String prefix = user == null ? null : user.getCachedData().getMetaData().getPrefix();
            return prefix == null ? "" : ChatColor.translateAlternateColorCodes('&', prefix);
        } catch (NoClassDefFoundError e) {
            // The LuckPerms API classes are missing when the plug-in is not installed.
            return "";
        }
    }
}
