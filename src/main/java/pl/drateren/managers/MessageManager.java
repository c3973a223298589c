/*
 * Routes public chat and private messages through a fixed chain of gates (mute, the chat block
 * requirement for CHAT only, repeat detection, allowed characters, link and email patterns, then
 * the word filter) and stops at the first gate that fails, telling the sender why. A word filter
 * hit either blocks and logs the message or censors it and lets it continue. In both cases it
 * passes a violation to the mute manager, which may auto-mute the player. Messages that pass are
 * formatted with the LuckPerms prefix, delivered to recipients and to chat or msg spies, and
 * logged. Private messages also record each pair of players so either side can look up the other
 * later.
 */
package pl.drateren.managers;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.drateren.ChatModifier;
import pl.drateren.filter.WordFilter;
import pl.drateren.utils.LuckPermsHelper;

public class MessageManager {

    private static final Pattern LINK_PATTERN = Pattern.compile(
            "(?i)(?:https?://|www\\.)[^\\s]+" +
            "|(?:[a-z0-9](?:[a-z0-9\\-]{0,61}[a-z0-9])?\\.)" +
            "(?:com|net|org|pl|de|ru|xyz|gg|io|me|info|co|uk|eu|tv|cc|app|dev|live|mc|games?)" +
            "(?:/[^\\s]*)?"
    );

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9._%+\\-]+@[a-zA-Z0-9.\\-]+\\.[a-zA-Z]{2,}"
    );

    /**
     * Only CHAT is checked against the chat requirement; GLOBAL skips chat spies and plays a sound
     * to each recipient; SHOUT and GLOBAL are logged with the single viewer name ALL.
     */
    public enum MessageType {
        CHAT,
        GLOBAL,
        SHOUT,
        MSG
    }

    private final ChatModifier plugin;
    /**
     * Written in both directions on every delivered private message, so the latest partner
     * overwrites earlier ones: after A→B and then C→A, A maps to C while B still maps to A.
     */
    private final Map<UUID, UUID> lastMessaged = new HashMap<>();
    /**
     * Per-player queue of recent messages in lower case, trimmed in isRepeat to the configured
     * history length.
     */
    private final Map<UUID, Deque<String>> messageHistory = new ConcurrentHashMap<>();

    public MessageManager(ChatModifier plugin) {
        this.plugin = plugin;
    }

    /**
     * Non-player senders skip the mute, requirement and repeat gates and only meet the character,
     * link, email and filter checks. The caller supplies the recipients; this method does no range
     * filtering itself.
     */
    public void sendMessage(CommandSender sender, Collection<? extends Player> recipients, String message, String prefix, MessageType messageType) {
        // Checked first so a muted player only learns the remaining time; formatDuration turns
        // PERMANENT into the permanent label instead of a time.
        if (sender instanceof Player player && plugin.getMuteManager().isMuted(player.getUniqueId())) {
            long remaining = plugin.getMuteManager().getMuteRemainingMs(player.getUniqueId());
            player.sendMessage(plugin.getLang("mute.blocked").replace("{time}", formatDuration(remaining)));
            return;
        }

        if (messageType == MessageType.CHAT && sender instanceof Player player &&
                !plugin.getRequirementsManager().meetsRequirement(player.getUniqueId(), "chat")) {
            player.sendMessage(requirementLocked(player.getUniqueId(), "chat"));
            return;
        }

        // isRepeat stores the message in the history before the later gates run, so a message
        // rejected below for characters, links or the filter still counts as "said" for the next
        // attempt.
        if (sender instanceof Player player && isRepeat(player, message)) {
            player.sendMessage(plugin.getLang("chat.repeat"));
            return;
        }

        // An empty result means every character is allowed; otherwise it lists the rejected
        // characters joined by ", ".
        String blockedChars = checkChars(message);
        if (!blockedChars.isEmpty()) {
            sender.sendMessage(plugin.getLang("chat.message-not-sent"));
            sender.sendMessage(plugin.getLang("chat.blocked-chars") + blockedChars);
            return;
        }

        // Both pattern checks default to on when the config key is missing.
        if (plugin.getConfig().getBoolean("chat.block-links", true) && LINK_PATTERN.matcher(message).find()) {
            sender.sendMessage(plugin.getLang("chat.link-blocked"));
            return;
        }
        if (plugin.getConfig().getBoolean("chat.block-emails", true) && EMAIL_PATTERN.matcher(message).find()) {
            sender.sendMessage(plugin.getLang("chat.email-blocked"));
            return;
        }

        // With hard-block (the default), the message is echoed back to the sender, logged with an
        // empty viewer list and never delivered. Without hard-block it is censored and carries on.
        // Both paths record a violation at the result's highest severity.
        WordFilter.FilterResult filterResult = plugin.getWordFilter().check(message);
        if (filterResult.blocked()) {
            boolean hardBlock = plugin.getConfig().getBoolean("word-filter.hard-block", true);
            if (hardBlock) {
                sender.sendMessage(plugin.getLang("chat.inappropriate"));
                sender.sendMessage(plugin.getLang("chat.inappropriate-msg").replace("{message}", message));
                plugin.getChatLogger().logChat(messageType, sender.getName(), message, List.of(), filterResult);
                applyViolation(sender, filterResult.maxSeverity());
                return;
            } else {
                message = plugin.getWordFilter().censor(message, filterResult);
                sender.sendMessage(plugin.getLang("chat.censored"));
                applyViolation(sender, filterResult.maxSeverity());
            }
        }

        // Built after censoring, so recipients and spies only see the censored text.
        String formattedMessage = formatMessage(sender, message, prefix);

        int distance = plugin.getConfig().getInt("chat.distance", 50);
        // Copied into a set for the spy exclusion lookup and the size check; delivery below still
        // iterates the original collection.
        Set<Player> allRecipients = new HashSet<>(recipients);
        Set<Player> spies = new HashSet<>();

        // Spies who are offline (getPlayer returns null) or who already receive the message are
        // skipped, so nobody gets it twice.
        if (!messageType.equals(MessageType.GLOBAL)) {
            // global: no spies
            for (UUID spyId : plugin.getSpyManager().getChatSpies()) {
                Player spy = Bukkit.getPlayer(spyId);
                if (spy != null && !allRecipients.contains(spy)) {
                    spies.add(spy);
                }
            }
        }

        // Zero or one recipient is treated as nobody in range. The sender alone sees the formatted
        // line plus a notice with the configured distance, and the spies gathered above are not
        // sent anything in this case. The distance value is read only to fill {distance} here.
        if (allRecipients.size() <= 1) {
            sender.sendMessage(formattedMessage);
            sender.sendMessage(plugin.getLang("chat.no-recipients").replace("{distance}", String.valueOf(distance)));
            plugin.getChatLogger().logChat(messageType, sender.getName(), message, List.of(sender.getName()), filterResult);
            return;
        }

        for (Player recipient : recipients) {
            recipient.sendMessage(formattedMessage);
            if (messageType.equals(MessageType.GLOBAL)) {
                recipient.playSound(recipient.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.0f);
            }
        }
        for (Player spy : spies) {
            spy.sendMessage("" + ChatColor.GRAY + "[SPY] " + formattedMessage);
        }
        // Broadcast types are logged as a single "ALL" viewer instead of listing every online
        // player; CHAT and MSG list each recipient's name.
        boolean isBroadcast = messageType == MessageType.SHOUT || messageType == MessageType.GLOBAL;
        List<String> viewerNames = isBroadcast
                ? List.of("ALL")
                : recipients.stream().map(Player::getName).collect(Collectors.toList());
        plugin.getChatLogger().logChat(messageType, sender.getName(), message, viewerNames, filterResult);
    }

    /**
     * Shorthand for a normal, visible delivery with sound.
     */
    public void sendPrivateMessage(CommandSender sender, Player recipient, String message, String prefix, MessageType messageType) {
        sendPrivateMessage(sender, recipient, message, prefix, messageType, false);
    }

    /**
     * Runs the same mute, character, link, email and filter gates as sendMessage, but without the
     * requirement or repeat checks. From the formatting step on, the sender is cast to Player, so
     * this path expects a player sender.
     */
    public void sendPrivateMessage(CommandSender sender, Player recipient, String message, String prefix, MessageType messageType, boolean isRecipientHidden) {
        // Sprawdzenie czy gracz jest zmutowany
        if (sender instanceof Player player && plugin.getMuteManager().isMuted(player.getUniqueId())) {
            long remaining = plugin.getMuteManager().getMuteRemainingMs(player.getUniqueId());
            player.sendMessage(plugin.getLang("mute.blocked").replace("{time}", formatDuration(remaining)));
            return;
        }

        String blockedChars = checkChars(message);
        if (!blockedChars.isEmpty()) {
            sender.sendMessage(plugin.getLang("chat.message-not-sent"));
            sender.sendMessage(plugin.getLang("chat.blocked-chars") + blockedChars);
            return;
        }

        if (plugin.getConfig().getBoolean("chat.block-links", true) && LINK_PATTERN.matcher(message).find()) {
            sender.sendMessage(plugin.getLang("chat.link-blocked"));
            return;
        }
        if (plugin.getConfig().getBoolean("chat.block-emails", true) && EMAIL_PATTERN.matcher(message).find()) {
            sender.sendMessage(plugin.getLang("chat.email-blocked"));
            return;
        }

        // On a hard block the attempt is still logged as a private message to the named recipient
        // even though it was not delivered.
        WordFilter.FilterResult filterResult = plugin.getWordFilter().check(message);
        if (filterResult.blocked()) {
            boolean hardBlock = plugin.getConfig().getBoolean("word-filter.hard-block", true);
            if (hardBlock) {
                sender.sendMessage(plugin.getLang("chat.inappropriate"));
                sender.sendMessage(plugin.getLang("chat.inappropriate-msg").replace("{message}", message));
                plugin.getChatLogger().logPrivate(sender.getName(), recipient.getName(), message, filterResult);
                applyViolation(sender, filterResult.maxSeverity());
                return;
            } else {
                message = plugin.getWordFilter().censor(message, filterResult);
                sender.sendMessage(plugin.getLang("chat.censored"));
                applyViolation(sender, filterResult.maxSeverity());
            }
        }

        // Three renderings of one message: the recipient's view ("sender → you"), the sender's
        // view ("you → recipient") and the spy view showing both names.
        String recipientMessage = formatPrivateMessage((Player) sender, recipient, message, false);
        String senderConfirmation = formatPrivateMessage((Player) sender, recipient, message, true);
        String spyMessage = formatPrivateMessageSpy((Player) sender, recipient, message);

        // A hidden recipient gets the line in gray italic with no sound, and the sender gets an
        // extra notice that the recipient is hidden.
        if (isRecipientHidden) {
            recipient.sendMessage("" + ChatColor.GRAY + ChatColor.ITALIC + recipientMessage);
            sender.sendMessage(senderConfirmation);
            sender.sendMessage(plugin.getLang("msg.recipient-hidden"));
        } else {
            recipient.sendMessage(recipientMessage);
            recipient.playSound(recipient.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
            sender.sendMessage(senderConfirmation);
        }

        // Msg spies who are one of the two parties are skipped, since they already see their own
        // copy.
        for (UUID spyId : plugin.getSpyManager().getMsgSpies()) {
            Player spy = Bukkit.getPlayer(spyId);
            // Nie wysyłaj spy do obu graczy prywatnej rozmowy
            if (spy != null && !spy.equals(sender) && !spy.equals(recipient)) {
                spy.sendMessage("" + ChatColor.GRAY + "[SPY] " + spyMessage);
            }
        }

        // Both directions are stored so either player can answer the other.
        lastMessaged.put(((Player) sender).getUniqueId(), recipient.getUniqueId());
        lastMessaged.put(recipient.getUniqueId(), ((Player) sender).getUniqueId());

        plugin.getChatLogger().logPrivate(sender.getName(), recipient.getName(), message, filterResult);
    }

    /**
     * The lang line "requirements.<feature>-locked" with the required amount, block and the
     * player's progress filled in.
     */
    public String requirementLocked(UUID playerId, String feature) {
        return plugin.getLang("requirements." + feature + "-locked")
                .replace("{amount}", String.valueOf(plugin.getRequirementsManager().getRequiredAmount(feature)))
                .replace("{block}", plugin.getRequirementsManager().getRequiredBlockName(feature))
                .replace("{progress}", plugin.getRequirementsManager().progressInfo(playerId, feature));
    }

    /**
     * Returns null when the player has not exchanged a private message since this manager was
     * created.
     */
    public UUID getLastMessaged(UUID playerId) {
        return lastMessaged.get(playerId);
    }

    /**
     * Sends to every online player; with only the sender online the call ends in the no-recipients
     * branch of sendMessage.
     */
    public void broadcastMessage(CommandSender sender, String message, String prefix, MessageType messageType) {
        sendMessage(sender, Bukkit.getOnlinePlayers(), message, prefix, messageType);
    }

    /**
     * Compares whole messages case-insensitively against the last N, where N comes from config
     * clamped to 1..5. Example with history 3: stored [hi, yo, hey], new "HI" becomes "hi", is
     * found, so the result is true; after adding and trimming the queue is [yo, hey, hi].
     */
    private boolean isRepeat(Player player, String message) {
        if (!plugin.getConfig().getBoolean("chat.anti-repeat.enabled", true)) return false;
        int historySize = Math.max(1, Math.min(5, plugin.getConfig().getInt("chat.anti-repeat.history", 3)));

        Deque<String> history = messageHistory.computeIfAbsent(player.getUniqueId(), k -> new ArrayDeque<>());
        String normalized = message.toLowerCase(Locale.ROOT);

        boolean repeated = history.contains(normalized);

        history.addLast(normalized);
        while (history.size() > historySize) {
            history.removeFirst();
        }

        return repeated;
    }

    /**
     * Produces "[channel prefix] [rank prefix] name: message", with the name in gray and the text
     * in white; empty prefixes are left out together with their trailing space.
     */
    private String formatMessage(CommandSender sender, String message, String prefix) {
        String playerPrefix = sender instanceof Player player ? LuckPermsHelper.getPlayerPrefix(player) : "";
        StringBuilder formatted = new StringBuilder();
        if (!prefix.isEmpty()) formatted.append(prefix).append(" ");
        if (!playerPrefix.isEmpty()) formatted.append(playerPrefix).append(" ");
        formatted.append(ChatColor.GRAY).append(sender.getName()).append(": ").append(ChatColor.WHITE).append(message);
        return formatted.toString();
    }

    /**
     * Gray italic is set again after each inserted prefix, name or lang text, so a colour code
     * inside one of them does not carry into the arrow and the colon.
     */
    private String formatPrivateMessage(Player sender, Player recipient, String message, boolean isSenderView) {
        String senderPrefix = LuckPermsHelper.getPlayerPrefix(sender);
        String recipientPrefix = LuckPermsHelper.getPlayerPrefix(recipient);
        String you = plugin.getLang("chat.you");

        StringBuilder formatted = new StringBuilder();
        formatted.append(ChatColor.GRAY).append(ChatColor.ITALIC);

        if (isSenderView) {
            formatted.append(you).append(ChatColor.GRAY).append(ChatColor.ITALIC).append(" → ");
            if (!recipientPrefix.isEmpty()) formatted.append(recipientPrefix).append(" ");
            formatted.append(recipient.getName());
        } else {
            if (!senderPrefix.isEmpty()) formatted.append(senderPrefix).append(" ");
            formatted.append(sender.getName()).append(ChatColor.GRAY).append(ChatColor.ITALIC).append(" → ");
            formatted.append(you);
        }

        formatted.append(ChatColor.GRAY).append(ChatColor.ITALIC).append(": ");
        formatted.append(ChatColor.WHITE).append(message);

        return formatted.toString();
    }

    /**
     * Same layout as the private views, but names both sender and recipient with their prefixes,
     * because a spy is neither party.
     */
    private String formatPrivateMessageSpy(Player sender, Player recipient, String message) {
        String senderPrefix = LuckPermsHelper.getPlayerPrefix(sender);
        String recipientPrefix = LuckPermsHelper.getPlayerPrefix(recipient);

        StringBuilder formatted = new StringBuilder();
        formatted.append(ChatColor.GRAY).append(ChatColor.ITALIC);

        if (!senderPrefix.isEmpty()) formatted.append(senderPrefix).append(" ");
        formatted.append(sender.getName()).append(ChatColor.GRAY).append(ChatColor.ITALIC).append(" → ");
        if (!recipientPrefix.isEmpty()) formatted.append(recipientPrefix).append(" ");
        formatted.append(recipient.getName());

        formatted.append(ChatColor.GRAY).append(ChatColor.ITALIC).append(": ");
        formatted.append(ChatColor.WHITE).append(message);

        return formatted.toString();
    }

    /**
     * Only players collect violations. recordViolation returns true only when this violation
     * triggered the mute, and only then is the player told the new mute length.
     */
    private void applyViolation(CommandSender sender, WordFilter.Severity severity) {
        if (sender instanceof Player player) {
            boolean wasMuted = plugin.getMuteManager().recordViolation(
                    player.getUniqueId(), player.getName(), severity);
            if (wasMuted) {
                long remaining = plugin.getMuteManager().getMuteRemainingMs(player.getUniqueId());
                player.sendMessage(plugin.getLang("mute.auto-muted")
                        .replace("{time}", formatDuration(remaining)));
            }
        }
    }

    private String formatDuration(long ms) {
        return plugin.getMuteManager().formatDuration(ms);
    }

    /**
     * sprawdza czy wszystkie znaki są dozwolone
     * @param text tekst do sprawdzenia
     * @return String - Niedozwolone znaki
     */
    public String checkChars(String text) {
        // A missing chat.allowed-chars key means no character restriction.
        String allowedPattern = plugin.getConfig().getString("chat.allowed-chars");
        if (allowedPattern == null) return "";

        // String.matches must cover the whole text, so the pattern is expected to accept any run
        // of allowed characters, e.g. "[a-zA-Z ]*".
        if (text.matches(allowedPattern)) {
            return ""; // empty means correct
        }

        StringJoiner invalidChars = new StringJoiner(", ");

        // Each single character is then tested against the same pattern: with "[a-zA-Z ]*", the
        // text "hi!?" fails as a whole and yields "!, ?".
        for (String c : text.split("")) {
            if (!c.matches(allowedPattern))
                invalidChars.add(c);
        }

        return invalidChars.toString();
    }
}
