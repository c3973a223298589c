/*
 * Searches the daily chat logs for lines concerning one player and returns at most the most recent
 * 20. Files are read in name order, which is date order, and each matching line is prefixed with
 * the date from its file name. The matching helpers parse the text shape ChatLogger writes, so a
 * change to that shape silently stops matches here.
 */
package pl.drateren.managers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import pl.drateren.ChatModifier;

public class HistoryManager {

    /**
     * Caps the returned lines. The newest matches are the ones kept.
     */
    private static final int MAX_RESULTS = 20;
    private final ChatModifier plugin;

    public enum HistoryType {
        ALL,
        DISALLOWED,
        MUTES
    }

    public HistoryManager(ChatModifier plugin) {
        this.plugin = plugin;
    }

    public List<String> getHistory(String playerName, HistoryType type) {
        File logsDir = new File(plugin.getDataFolder(), "logs");
        if (!logsDir.exists()) return List.of();

        File[] files = logsDir.listFiles((dir, name) -> name.startsWith("word-") && name.endsWith(".log"));
        if (files == null || files.length == 0) return List.of();

        // Zero-padded yyyy-MM-dd names sort lexically in date order, so results build up oldest
        // first.
        Arrays.sort(files, Comparator.comparing(File::getName));

        List<String> results = new ArrayList<>();

        for (File file : files) {
            String date = extractDate(file.getName());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (matchesFilter(line, playerName, type)) {
                        results.add(date + " " + line);
                    }
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to read log file " + file.getName() + ": " + e.getMessage());
            }
        }

        // With 35 matches, from is 15, so entries 15 to 34 are returned as a view over results.
        int from = Math.max(0, results.size() - MAX_RESULTS);
        return results.subList(from, results.size());
    }

    private boolean matchesFilter(String line, String playerName, HistoryType type) {
        return switch (type) {
            // Covers lines where the player is the sender, plus mutes of the player. Private
            // messages where the player is only the recipient are not included.
            case ALL -> involvesSender(line, playerName) || isMuteLine(line, playerName);
            case DISALLOWED -> isBlockedLine(line, playerName);
            case MUTES -> isMuteLine(line, playerName);
        };
    }

    // Matches "] MUTE <playerName> ..." - mute line format
    private boolean isMuteLine(String line, String playerName) {
        if (!line.contains("] MUTE ")) return false;
        int typeEnd = line.indexOf("] MUTE ") + "] MUTE ".length();
        String rest = line.substring(typeEnd);
        // Both sides are lowercased and a space must follow the name, so searching "ab" does not
        // match a mute of "abc".
        return rest.toLowerCase().startsWith(playerName.toLowerCase() + " ");
    }

    // Matches messages from the player that were blocked by the word filter
    private boolean isBlockedLine(String line, String playerName) {
        return line.contains("[BLOCKED:") && involvesSender(line, playerName);
    }

    // Parse sender name in format: [HH:mm:ss] TYPE <sender>[ -> recipient]: message ...
    private boolean involvesSender(String line, String playerName) {
        // skip "[HH:mm:ss] "
        int bracket = line.indexOf(']');
        // At least two chars must follow the first ']' so that skipping "] " stays in bounds.
        if (bracket < 0 || bracket + 2 >= line.length()) return false;
        String rest = line.substring(bracket + 2);
        // skip TYPE token
        int space = rest.indexOf(' ');
        if (space < 0) return false;
        String afterType = rest.substring(space + 1);
        // sender is everything before the first ':', ' ->' or ' -'
        int colonIdx = afterType.indexOf(':');
        int arrowIdx = afterType.indexOf(" ->");
        int dashIdx = afterType.indexOf(" -");
        // The sender ends at the earliest of the three markers. For "a -> b: hi", the colon sits
        // at 6 and the arrow at 1, so end is 1 and the sender is "a". Mute lines stop at " -
        // Duration", so the muted name counts as a sender too.
        int end = afterType.length();
        if (colonIdx >= 0) end = Math.min(end, colonIdx);
        if (arrowIdx >= 0) end = Math.min(end, arrowIdx);
        if (dashIdx >= 0) end = Math.min(end, dashIdx);
        String sender = afterType.substring(0, end);
        return sender.equalsIgnoreCase(playerName);
    }

    private String extractDate(String filename) {
        // word-YYYY-MM-DD.log
        if (filename.startsWith("word-") && filename.endsWith(".log")) {
            // "word-2024-01-05.log" yields "2024-01-05". Names not in that shape give "?".
            return filename.substring("word-".length(), filename.length() - ".log".length());
        }
        return "?";
    }
}
