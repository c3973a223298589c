/*
 * Flips one of the two spy toggles in SpyManager for the sending player and reports the new state.
 */
package pl.drateren.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.drateren.ChatModifier;

/**
 * /chatspy and /msgspy turn seeing others' chat or private messages on and off.
 */
public class SpyCommand implements CommandExecutor {

    private final ChatModifier plugin;

    public SpyCommand(ChatModifier plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLang("commands.players-only"));
            return true;
        }
        boolean chat = command.getName().equals("chatspy");
        // Each toggle method returns the state after flipping, so true means spying is now on.
        boolean enabled = chat
                ? plugin.getSpyManager().toggleChatSpy(player.getUniqueId())
                : plugin.getSpyManager().toggleMsgSpy(player.getUniqueId());
        // Builds one of four keys, such as spy.chat-enabled or spy.msg-disabled.
        player.sendMessage(plugin.getLang("spy." + (chat ? "chat" : "msg") + (enabled ? "-enabled" : "-disabled")));
        return true;
    }
}
