/*
 * Holds mute state in memory: an expiry time per muted player, where PERMANENT marks a mute that
 * never ends, and per player and per severity the times of recent word-filter violations.
 * recordViolation drops times older than the severity's window, adds the new one and, once the
 * count reaches the threshold, sets a timed mute and clears that list. Window, count and duration
 * come from auto-mute.<severity>.* keys with built-in defaults. isMuted removes expired entries as
 * it finds them.
 */
package pl.drateren.managers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import pl.drateren.ChatModifier;
import pl.drateren.filter.WordFilter;

public class MuteManager {

    /**
     * Used both as a stored expiry value and as the duration or remaining time that means "never
     * ends".
     */
    public static final long PERMANENT = -1L;

    private final ChatModifier plugin;
    // UUID -> severity -> violation timestamps (ms)
    private final Map<UUID, EnumMap<WordFilter.Severity, List<Long>>> violations = new ConcurrentHashMap<>();
    // UUID -> expiry timestamp; PERMANENT = permanent mute
    private final Map<UUID, Long> muteExpiry = new ConcurrentHashMap<>();

    public MuteManager(ChatModifier plugin) {
        this.plugin = plugin;
    }

    /**
     * Deletes an expired entry as a side effect, so a later getMuteRemainingMs for the same player
     * returns 0.
     */
    public boolean isMuted(UUID playerId) {
        Long expiry = muteExpiry.get(playerId);
        if (expiry == null) return false;
        if (expiry == PERMANENT) return true;
        if (System.currentTimeMillis() >= expiry) {
            muteExpiry.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * @return pozostaly czas w ms (-1 = permanent, 0 = brak muta)
     */
    public long getMuteRemainingMs(UUID playerId) {
        Long expiry = muteExpiry.get(playerId);
        if (expiry == null) return 0;
        if (expiry == PERMANENT) return PERMANENT;
        // Clamped at 0 so an expired entry that isMuted has not yet removed still reports no time
        // left.
        return Math.max(0, expiry - System.currentTimeMillis());
    }

    /**
     * A duration of PERMANENT stores the marker; any other value is added to the current time. The
     * raw duration is logged either way.
     */
    public void muteManual(UUID playerId, String playerName, long durationMs, String admin, String reason) {
        if (durationMs == PERMANENT) {
            muteExpiry.put(playerId, PERMANENT);
        } else {
            muteExpiry.put(playerId, System.currentTimeMillis() + durationMs);
        }
        plugin.getChatLogger().logMute(playerName, durationMs, "MANUAL (" + admin + "): " + reason);
    }

    /**
     * Also drops the violation history, so counting toward the next auto-mute starts from zero;
     * returns true if an entry existed, even an expired one.
     */
    public boolean unmute(UUID playerId) {
        violations.remove(playerId);
        return muteExpiry.remove(playerId) != null;
    }

    private void mute(UUID playerId, String playerName, long durationMs, WordFilter.Severity severity) {
        muteExpiry.put(playerId, System.currentTimeMillis() + durationMs);
        plugin.getChatLogger().logMute(playerName, durationMs, "AUTO (" + severity.name() + ")");
    }

    /**
     * Each severity is counted on its own. With the defaults, three LOW hits within 25 minutes
     * give a 30-minute mute, and a single HIGH hit mutes for 60 minutes at once. Returns false
     * without recording anything when auto-mute is disabled.
     */
    public boolean recordViolation(UUID playerId, String playerName, WordFilter.Severity severity) {
        if (!plugin.getConfig().getBoolean("auto-mute.enabled", true)) return false;

        String key = severity.name().toLowerCase();
        long windowMs = plugin.getConfig().getLong("auto-mute." + key + ".window",
                defaultWindow(severity));
        int countThreshold = plugin.getConfig().getInt("auto-mute." + key + ".count",
                defaultCount(severity));
        long muteDurationMs = plugin.getConfig().getLong("auto-mute." + key + ".duration",
                defaultDuration(severity));

        List<Long> timestamps = violations
                .computeIfAbsent(playerId, k -> new EnumMap<>(WordFilter.Severity.class))
                .computeIfAbsent(severity, k -> new ArrayList<>());

        long now = System.currentTimeMillis();
        // Old times are pruned before the new one is added; a time exactly windowMs old is kept.
        timestamps.removeIf(ts -> now - ts > windowMs);
        timestamps.add(now);

        if (timestamps.size() >= countThreshold) {
            mute(playerId, playerName, muteDurationMs, severity);
            // Cleared so the next auto-mute needs a full new run of violations.
            timestamps.clear();
            return true;
        }
        return false;
    }

    /**
     * Seconds are dropped once hours appear: 5,430,000 ms gives "1h 30m", 90,000 ms gives "1m 30s"
     * and 0 gives "0s".
     */
    public String formatDuration(long ms) {
        if (ms == PERMANENT) return plugin.getLang("mute.permanent-label");
        long hours = ms / 3_600_000;
        long minutes = (ms % 3_600_000) / 60_000;
        long seconds = (ms % 60_000) / 1_000;
        if (hours > 0) return hours + "h " + minutes + "m";
        if (minutes > 0) return minutes + "m " + seconds + "s";
        return seconds + "s";
    }

    /**
     * Used only when the config key for the severity is missing; the same applies to the count and
     * duration defaults below.
     */
    private long defaultWindow(WordFilter.Severity severity) {
        return switch (severity) {
            case LOW -> 25 * 60_000L;   // 25 min
            case MEDIUM -> 45 * 60_000L;   // 45 min
            case HIGH -> 5 * 60_000L;    // 5 min
        };
    }

    private int defaultCount(WordFilter.Severity severity) {
        return switch (severity) {
            case LOW, MEDIUM -> 3;
            case HIGH -> 1;
        };
    }

    private long defaultDuration(WordFilter.Severity severity) {
        return switch (severity) {
            case LOW -> 30 * 60_000L;    // 30 min
            case MEDIUM, HIGH -> 60 * 60_000L;    // 60 min
        };
    }
}
