// Stand-in for the server's API.
package org.bukkit.command;

public interface CommandExecutor {
    /** Returning false sends the sender the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
