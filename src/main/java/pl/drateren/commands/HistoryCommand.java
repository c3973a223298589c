/*
 * Turns the arguments into a HistoryManager.HistoryType, asks HistoryManager for the matching
 * lines and sends a header followed by them, or a single empty notice.
 */
package pl.drateren.commands;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import pl.drateren.ChatModifier;
import pl.drateren.managers.HistoryManager;

/**
 * /history &lt;player&gt; [all|disallowed|mutes] lists the player's last lines from the daily logs;
 * the player need not be online.
 */
public class HistoryCommand implements CommandExecutor {

    private final ChatModifier plugin;

    public HistoryCommand(ChatModifier plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false, here and on an unknown type, shows the usage text.
        if (args.length == 0 || args.length > 2) return false;
        HistoryManager.HistoryType type;
        try {
            // One argument means ALL. The second is upper-cased with Locale.ROOT, so disallowed
            // becomes DISALLOWED under any default locale, and a word that matches no constant
            // throws IllegalArgumentException.
            type = args.length == 1 ? HistoryManager.HistoryType.ALL
                    : HistoryManager.HistoryType.valueOf(args[1].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return false;
        }

        List<String> lines = plugin.getHistoryManager().getHistory(args[0], type);
        if (lines.isEmpty()) {
            sender.sendMessage(plugin.getLang("history.empty").replace("{player}", args[0]));
            return true;
        }
        sender.sendMessage(plugin.getLang("history.header").replace("{player}", args[0]));
        lines.forEach(sender::sendMessage);
        return true;
    }
}
