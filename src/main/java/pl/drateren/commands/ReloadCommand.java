/*
 * Refreshes settings in place without rebuilding any manager, then confirms in the newly loaded
 * language.
 */
package pl.drateren.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import pl.drateren.ChatModifier;

/**
 * /chatmodifier reload reads config.yml, lang.yml and the banned-word lists again.
 */
public class ReloadCommand implements CommandExecutor {

    private final ChatModifier plugin;

    public ReloadCommand(ChatModifier plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) return false;
        plugin.reloadConfig();
        // Lang is reloaded before the confirmation is looked up, so a changed reloaded text shows
        // at once.
        plugin.loadLang();
        plugin.getWordFilter().reload();
        sender.sendMessage(plugin.getLang("reloaded"));
        return true;
    }
}
