/*
 * Counts each block break through the requirements manager and tells the player about every
 * feature that break unlocked, using a language key built from the feature name.
 */
package pl.drateren.listeners;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

import pl.drateren.ChatModifier;

public class RequirementListener implements Listener {

    private final ChatModifier plugin;

    public RequirementListener(ChatModifier plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled means only breaks that survived every other listener are
     * counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        List<String> unlocked = plugin.getRequirementsManager()
                .recordBreak(event.getPlayer().getUniqueId(), event.getBlock().getType());
        for (String feature : unlocked) {
            event.getPlayer().sendMessage(plugin.getLang("requirements.unlocked-" + feature));
        }
    }
}
