/*
 * Takes over public chat by cancelling the server's own broadcast and passing the text to
 * MessageManager with a recipient list built here. Recipients are nearby visible players. Each
 * player faces a cooldown tracked in a map keyed by UUID, which chat events share and may touch
 * off the main thread, hence the concurrent map. A quit event clears the player from the spy
 * manager.
 */
package pl.drateren.listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.MetadataValue;

import pl.drateren.ChatModifier;
import pl.drateren.managers.MessageManager;

public class ChatListener implements Listener {

    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    private final ChatModifier plugin;

    public ChatListener(ChatModifier plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // A distance of 0 or less turns off the range check below.
        int distance = plugin.getConfig().getInt("chat.distance", 50);

        // Drop cooldown entries older than the configured cooldown
        long currentTime = System.currentTimeMillis();
        long cooldown = plugin.getConfig().getLong("chat.cooldown", 3000);
        // Prunes expired entries so the map does not grow with every player who has ever chatted.
        cooldowns.entrySet().removeIf(entry -> currentTime - entry.getValue() > cooldown);

        Player sender = event.getPlayer();
        // Cancelled before any check, so the message never goes through the normal broadcast even
        // when the cooldown rejects it.
        event.setCancelled(true);

        // Recipients: visible, non-spectator players in the sender's world within range
        Collection<Player> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.getWorld().getName().equals(sender.getWorld().getName())) continue;
            if (player.getGameMode() == GameMode.SPECTATOR) continue;
            boolean isVanished = player.getMetadata("vanished").stream().anyMatch(MetadataValue::asBoolean);
            if (isVanished) continue;
            // The sender passes every filter unless spectating or vanished, so they normally
            // receive their own message.
            if (distance > 0 && player.getLocation().distance(sender.getLocation()) > distance) continue;
            players.add(player);
        }

        // Only checked after recipients are gathered. A rejection sends only the cooldown notice.
        if (!trySendMessage(sender)) return;

        plugin.getMessageManager().sendMessage(sender, players, event.getMessage(), "", MessageManager.MessageType.CHAT);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getSpyManager().removePlayer(event.getPlayer().getUniqueId());
    }

    /**
     * With a 3000 ms cooldown and a last send at 10000, a try at 11500 leaves 1500 and is refused
     * without updating the time. A try at 13000 leaves 0, is allowed, and stores 13000.
     */
    private boolean trySendMessage(Player player) {
        long cooldownTime = getCooldownTime(player);
        if (cooldownTime == 0) return true;

        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();

        Long lastSent = cooldowns.get(playerId);
        if (lastSent != null) {
            long timeLeft = (lastSent + cooldownTime) - currentTime;
            if (timeLeft > 0) {
                player.sendMessage(plugin.getLang("chat.cooldown"));
                return false;
            }
        }

        cooldowns.put(playerId, currentTime);
        return true;
    }

    private long getCooldownTime(Player player) {
        // Writes the default 3000 into the config and saves it when the key is absent, so later
        // reads find it.
        if (!plugin.getConfig().contains("chat.cooldown")) {
            plugin.getConfig().set("chat.cooldown", 3000);
            plugin.saveConfig();
        }
        // Bypassing players get 0, which skips the map entirely, so no timestamp is stored for
        // them.
        if (player.hasPermission("chatmodifier.cooldown.bypass")) return 0;
        return plugin.getConfig().getLong("chat.cooldown", 3000);
    }
}
