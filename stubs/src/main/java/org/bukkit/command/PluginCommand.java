// Stand-in for the server's API: a command that plugin.yml declares, with its usage and permission.
package org.bukkit.command;

import org.bukkit.ChatColor;

public final class PluginCommand extends Command {

    private final String usage;
    private final String permission;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, String permission) {
        super(name);
        this.usage = usage;
        this.permission = permission;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Refuses a sender without the permission, and sends the usage when the executor returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
        } else if (executor != null && !executor.onCommand(sender, this, label, args) && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return true;
    }
}
