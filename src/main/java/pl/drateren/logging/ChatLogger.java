/*
 * Appends one text line per chat message, private message or mute to a daily file
 * logs/word-YYYY-MM-DD.log under the data folder. HistoryManager later parses these files. Chat
 * and private messages share log(), which applies both the logging.enabled and logging.log-clean
 * switches, while mutes check only logging.enabled. Every write goes through the synchronized
 * append(), so concurrent calls on one logger do not interleave lines.
 */
package pl.drateren.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;

import pl.drateren.ChatModifier;
import pl.drateren.filter.WordFilter;
import pl.drateren.managers.MessageManager;
import pl.drateren.managers.MuteManager;

public class ChatLogger {

    private final ChatModifier plugin;
    private final File logsDir;

    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public ChatLogger(ChatModifier plugin) {
        this.plugin = plugin;
        this.logsDir = new File(plugin.getDataFolder(), "logs");
        logsDir.mkdirs();
    }

    public void logChat(MessageManager.MessageType type, String sender, String message,
                        Collection<String> viewers, WordFilter.FilterResult result) {
        log(type.name(), sender, null, message, viewers, result);
    }

    public void logMute(String playerName, long durationMs, String reason) {
        if (!plugin.getConfig().getBoolean("logging.enabled", true)) return;
        String time = LocalTime.now().format(TIME_FMT);
        // The PERMANENT sentinel is matched exactly. Every other value is formatted.
        String duration = durationMs == MuteManager.PERMANENT ? "permanent" : formatMs(durationMs);
        String line = "[" + time + "] MUTE " + playerName + " - Duration: " + duration + " - Reason: " + reason;
        append(line);
    }

    /**
     * 5430000 ms gives h=1, m=30, s=30 and prints "1h 30m", dropping seconds. 95000 prints "1m
     * 35s". Anything under a second prints "0s".
     */
    private String formatMs(long ms) {
        long h = ms / 3_600_000L;
        long m = (ms % 3_600_000L) / 60_000L;
        long s = (ms % 60_000L) / 1_000L;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }

    public void logPrivate(String sender, String recipient, String message, WordFilter.FilterResult result) {
        // A blocked private message is recorded with no viewers, so its line ends in "Viewers:
        // NONE".
        List<String> viewers = result.blocked() ? List.of() : List.of(sender, recipient);
        log("MSG", sender, recipient, message, viewers, result);
    }

    private void log(String type, String sender, String recipient, String message,
                     Collection<String> viewers, WordFilter.FilterResult result) {
        if (!plugin.getConfig().getBoolean("logging.enabled", true)) return;
        // Blocked messages are always written while logging is on. Only messages that passed the
        // filter can be turned off.
        if (!result.blocked() && !plugin.getConfig().getBoolean("logging.log-clean", true)) return;

        String time = LocalTime.now().format(TIME_FMT);
        StringBuilder line = new StringBuilder();
        // The line reads "[HH:mm:ss] TYPE sender -> recipient: message [BLOCKED:SEVERITY] -
        // Viewers: a, b". HistoryManager's parsing depends on this exact shape.
        line.append("[").append(time).append("] ");
        line.append(type).append(" ");
        line.append(sender);
        if (recipient != null) {
            line.append(" -> ").append(recipient);
        }
        line.append(": ").append(message);
        if (result.blocked()) {
            line.append(" [BLOCKED:").append(result.maxSeverity()).append("]");
        }
        line.append(" - Viewers: ");
        if (viewers != null && !viewers.isEmpty()) {
            line.append(String.join(", ", viewers));
        } else {
            line.append("NONE");
        }

        append(line.toString());
    }

    private synchronized void append(String line) {
        // The date is taken per write, so a line written after midnight goes into the next day's
        // file.
        String date = LocalDate.now().format(DATE_FMT);
        File logFile = new File(logsDir, "word-" + date + ".log");
        try (FileWriter fw = new FileWriter(logFile, true);
             BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(line);
            bw.newLine();
        } catch (IOException e) {
            // A write failure is only reported. The line is lost and the caller carries on.
            plugin.getLogger().warning("Failed to write to log file: " + e.getMessage());
        }
    }
}
