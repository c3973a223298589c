/*
 * Parses the duration, looks the player up among those online and asks MuteManager to mute or
 * unmute, then reports the outcome with lang messages; both commands share this executor and
 * branch on the command's name.
 */
package pl.drateren.commands;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.drateren.ChatModifier;
import pl.drateren.managers.MuteManager;

/**
 * /mute &lt;player&gt; &lt;duration|perm&gt; [reason] and /unmute &lt;player&gt;, for online players.
 */
public class MuteCommand implements CommandExecutor {

    /**
     * Allowing one to nine digits keeps the product in range: the largest value, 999999999d, is
     * about 8.6e16 ms, well under Long.MAX_VALUE.
     */
    private static final Pattern DURATION = Pattern.compile("(\\d{1,9})([smhd])");

    private final ChatModifier plugin;

    public MuteCommand(ChatModifier plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean unmute = command.getName().equals("unmute");
        if (args.length < (unmute ? 1 : 2)) return false;
        // 0 marks a duration that could not be parsed, so 0s, which also yields 0, is refused with
        // the usage text as well.
        long durationMs = unmute ? 0 : parseDuration(args[1]);
        if (!unmute && durationMs == 0) return false;

        // Only online players can be muted or unmuted; an offline name gets the player-not-found
        // message.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(plugin.getLang("commands.player-not-found").replace("{player}", args[0]));
            return true;
        }

        if (unmute) {
            boolean removed = plugin.getMuteManager().unmute(target.getUniqueId());
            sender.sendMessage(plugin.getLang(removed ? "mute.unmuted" : "mute.not-muted")
                    .replace("{player}", target.getName()));
            return true;
        }
        // With no reason words the range is empty and the reason is the empty string.
        String reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        plugin.getMuteManager().muteManual(target.getUniqueId(), target.getName(), durationMs, sender.getName(), reason);
        sender.sendMessage(plugin.getLang("mute.muted").replace("{player}", target.getName())
                .replace("{time}", plugin.getMuteManager().formatDuration(durationMs)));
        return true;
    }

    /**
     * "30s", "10m", "2h" or "1d" in ms, "perm" as MuteManager.PERMANENT, and 0 for anything else.
     */
    private long parseDuration(String text) {
        if (text.equalsIgnoreCase("perm")) return MuteManager.PERMANENT;
        Matcher matcher = DURATION.matcher(text.toLowerCase(Locale.ROOT));
        if (!matcher.matches()) return 0;
        long unitMs = switch (matcher.group(2)) {
            case "s" -> 1_000L;
            case "m" -> 60_000L;
            case "h" -> 3_600_000L;
            // The pattern allows only four unit letters, so this default branch only ever sees d.
            default -> 86_400_000L;
        };
        // For example, 2h gives 2 × 3,600,000 = 7,200,000 ms.
        return Long.parseLong(matcher.group(1)) * unitMs;
    }
}
