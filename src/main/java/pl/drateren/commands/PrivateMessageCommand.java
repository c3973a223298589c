/*
 * Finds the recipient, either the named online player or, for /r, the last partner stored by
 * MessageManager. It then joins the message words and passes them, together with the recipient's
 * vanished state, to MessageManager.sendPrivateMessage.
 */
package pl.drateren.commands;

import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

import pl.drateren.ChatModifier;
import pl.drateren.managers.MessageManager;

/**
 * /msg &lt;player&gt; &lt;message&gt; and /r &lt;message&gt;, which answers the last partner.
 */
public class PrivateMessageCommand implements CommandExecutor {

    private final ChatModifier plugin;

    public PrivateMessageCommand(ChatModifier plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLang("commands.players-only"));
            return true;
        }
        boolean reply = command.getName().equals("r");
        // For /msg the message starts after the name, and for /r at the first argument; the check
        // below demands at least one message word.
        int messageStart = reply ? 0 : 1;
        if (args.length <= messageStart) return false;

        Player target;
        if (reply) {
            UUID partner = plugin.getMessageManager().getLastMessaged(player.getUniqueId());
            // A missing stored partner and a partner who has gone offline both end in the same
            // no-reply notice.
            target = partner == null ? null : Bukkit.getPlayer(partner);
            if (target == null) {
                sender.sendMessage(plugin.getLang("msg.no-reply"));
                return true;
            }
        } else {
            target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                sender.sendMessage(plugin.getLang("commands.player-not-found").replace("{player}", args[0]));
                return true;
            }
        }

        // True when any metadata value stored under vanished reads as true; with no such value the
        // list is empty and the result is false.
        boolean hidden = target.getMetadata("vanished").stream().anyMatch(MetadataValue::asBoolean);
        String message = String.join(" ", Arrays.copyOfRange(args, messageStart, args.length));
        plugin.getMessageManager().sendPrivateMessage(sender, target, message, "", MessageManager.MessageType.MSG, hidden);
        return true;
    }
}
