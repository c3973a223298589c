/*
 * Sends one line to every online player through MessageManager.broadcastMessage, with the
 * command's name choosing the requirement check, the lang prefix and the message type.
 */
package pl.drateren.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.drateren.ChatModifier;
import pl.drateren.managers.MessageManager;

/**
 * /shout &lt;message&gt;, once the shout requirement is met, and /global &lt;message&gt;: both reach
 * every online player.
 */
public class BroadcastCommand implements CommandExecutor {

    private final ChatModifier plugin;

    public BroadcastCommand(ChatModifier plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLang("commands.players-only"));
            return true;
        }
        // Returning false makes the server print the command's usage text.
        if (args.length == 0) return false;

        // Uses the registered name, not the typed label, so an alias takes the same branch; only
        // /shout is gated by a requirement in this method.
        boolean shout = command.getName().equals("shout");
        if (shout && !plugin.getRequirementsManager().meetsRequirement(player.getUniqueId(), "shout")) {
            player.sendMessage(plugin.getMessageManager().requirementLocked(player.getUniqueId(), "shout"));
            return true;
        }

        plugin.getMessageManager().broadcastMessage(sender, String.join(" ", args),
                plugin.getLang(shout ? "shout.prefix" : "global.prefix"),
                shout ? MessageManager.MessageType.SHOUT : MessageManager.MessageType.GLOBAL);
        return true;
    }
}
