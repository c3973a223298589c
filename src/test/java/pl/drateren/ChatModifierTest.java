/*
 * Drives the whole plug-in through text lines given to a Console. These lines join players at
 * positions, grant permissions, make players chat or break blocks, and run slash commands typed
 * after say. Each test starts a fresh server in a new temporary folder and checks what every
 * player received, with colour codes removed, and what was written to the log and data files.
 */
package pl.drateren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.drateren.filter.WordFilter;
import pl.drateren.managers.HistoryManager.HistoryType;
import stub.Console;

/**
 * Runs the plug-in on the console stand-in of the server, as typed lines would.
 */
class ChatModifierTest {

    /**
     * JUnit gives each test a new empty folder, so config, logs and saved progress never carry
     * over between tests.
     */
    @TempDir
    File serverFolder;
    Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console(serverFolder, null);
    }

    @AfterEach
    void stop() {
        console.stop();
    }

    ChatModifier plugin() {
        return (ChatModifier) console.plugin;
    }

    /** Joins each player with the cooldown bypass, so that the lines of a test follow at once. */
    void join(String... lines) {
        for (String line : lines) {
            console.line("join " + line);
            // The first word of a join line is the player's name. The bypass keeps the chat
            // cooldown from refusing a test's quick successive lines, as
            // cooldownRefusesQuickLinesWithoutTheBypass shows.
            console.line("perm " + line.split(" ")[0] + " chatmodifier.cooldown.bypass");
        }
    }

    /** What reached the player, without colour codes. */
    List<String> seen(String player) {
        // Drops each section sign and the character after it, so a line sent as §c[Admin] Alice:
        // hello compares as [Admin] Alice: hello.
        return console.player(player).messages.stream().map(m -> m.replaceAll("\u00A7.", "")).toList();
    }

    @Test
    void localChatReachesPlayersInRangeAndWorldAndChatSpies() {
        // Positions are chosen around the 50-block range. The player at (30, 40) is exactly 50
        // away and hears the line, while the one at (31, 40) is about 50.6 away and does not. The
        // others are in another world, in spectator mode or vanished, and the spy, far out of
        // range, sees the line only through chat spy.
        join("Alice world 0 0", "Bob world 30 40", "Carl world 31 40", "Dave nether 0 0", "Eve world 1 1",
                "Finn world 2 2", "Spy world 500 0");
        console.line("spectator Eve");
        console.line("vanish Finn");
        console.line("prefix Alice &c[Admin]");
        plugin().getSpyManager().toggleChatSpy(console.player("Spy").getUniqueId());

        console.line("say Alice hello");

        assertEquals(List.of("[Admin] Alice: hello"), seen("Alice"));
        assertEquals(List.of("[Admin] Alice: hello"), seen("Bob"));
        assertEquals(List.of("[SPY] [Admin] Alice: hello"), seen("Spy"));
        for (String out : List.of("Carl", "Dave", "Eve", "Finn")) assertEquals(List.of(), seen(out));

        console.line("say Dave anyone?");
        // A sender nobody can hear still sees their own line, followed by the notice.
        assertEquals(List.of("Dave: anyone?", "Nobody is within 50 blocks to hear you."), seen("Dave"));
    }

    @Test
    void contentChecksRefuseTheMessageAndLogIt() throws Exception {
        join("Alice world 0 0", "Bob world 1 0");
        for (String line : List.of("smile ☺", "see www.example.com", "mail a@b.se", "you bastard")) {
            console.line("say Alice " + line);
        }
        // Four refused lines give the sender six messages, since some refusals take two lines, and
        // the neighbour gets none.
        assertEquals(List.of("Your message was not sent.", "Characters that are not allowed: ☺",
                "Links are not allowed in chat.", "E-mail addresses are not allowed in chat.",
                "Your message contains inappropriate words.", "Your message: you bastard"), seen("Alice"));
        assertEquals(List.of(), seen("Bob"));

        // The setting is changed in memory without saving or reloading, so the chat check reads it
        // on every message.
        plugin().getConfig().set("word-filter.hard-block", false);
        console.line("say Alice you bastard!");
        // Censoring keeps the first and last letters with three asterisks between them whatever
        // the word's length, and it leaves the punctuation around the word.
        assertEquals("Alice: you b***d!", seen("Bob").get(0));
        assertTrue(seen("Alice").contains("Your message contained inappropriate words and was censored."));
        console.line("say Alice you B.a.s.t.a.r.d and GÓWNO");
        // Dots between letters and upper case do not hide a word, and the censored output is lower
        // case.
        assertEquals("Alice: you b***d and g***o", seen("Bob").get(1));

        List<String> log = Files.readAllLines(Files.list(serverFolder.toPath().resolve("plugins/ChatModifier/logs"))
                .findFirst().orElseThrow());
        // Both lines are tagged BLOCKED:MEDIUM, but only the hard-blocked one has no viewers; the
        // censored one logs its censored text and who received it.
        assertTrue(log.get(0).matches("\\[\\d\\d:\\d\\d:\\d\\d] CHAT Alice: you bastard \\[BLOCKED:MEDIUM] - Viewers: NONE"),
                log.get(0));
        assertTrue(log.get(1).endsWith("] CHAT Alice: you b***d! [BLOCKED:MEDIUM] - Viewers: Alice, Bob"), log.get(1));
    }

    @Test
    void severityComesFromNumbersOrNames() {
        WordFilter filter = plugin().getWordFilter();
        // Severity is still found with dots between the letters; with two banned words,
        // maxSeverity reports the higher one, HIGH.
        assertEquals(WordFilter.Severity.LOW, filter.check("d.a.m.n").maxSeverity());
        assertEquals(WordFilter.Severity.MEDIUM, filter.check("ty dupku? nie, dupek").maxSeverity());
        assertEquals(WordFilter.Severity.HIGH, filter.check("damn, fuck").maxSeverity());
    }

    @Test
    void autoMuteAfterConfiguredViolationsBlocksChat() {
        join("Alice world 0 0", "Bob world 1 0", "Carl world 2 0");
        console.line("say Alice damn");
        console.line("say Alice so damn");
        assertEquals(false, plugin().getMuteManager().isMuted(console.player("Alice").getUniqueId()));
        console.line("say Alice very damn");
        // With the default settings, two LOW words leave the sender unmuted and the third mutes
        // them for 30 minutes; the regex allows a second to pass before the notice is formatted.
        assertTrue(seen("Alice").get(6).matches("You have been muted for (29m 59s|30m 0s) for inappropriate language."));

        console.line("say Carl fuck");
        console.line("say Carl sorry");
        // A single HIGH word mutes at once for an hour, and the next clean line is refused with
        // the time left.
        assertTrue(seen("Carl").get(3).matches("You are muted. Time left: (59m 59s|1h 0m)"), seen("Carl").get(3));
        assertEquals(List.of(), seen("Bob"));

        // The lower-case name still finds the player's mute, so the history lookup ignores case.
        List<String> mutes = plugin().getHistoryManager().getHistory("carl", HistoryType.MUTES);
        assertEquals(1, mutes.size());
        assertTrue(mutes.get(0).endsWith("] MUTE Carl - Duration: 1h 0m - Reason: AUTO (HIGH)"), mutes.get(0));
    }

    @Test
    void repeatsWithinTheHistoryAreRefused() {
        join("Alice world 0 0", "Bob world 1 0");
        for (String line : List.of("a", "b", "c", "d", "a", "A")) console.line("say Alice " + line);
        // The second a, four lines after the first, is accepted, while A right after a is refused.
        // So the repeat check ignores case and looks back only a few lines.
        assertEquals(List.of("Alice: a", "Alice: b", "Alice: c", "Alice: d", "Alice: a"), seen("Bob"));
        assertEquals("Do not repeat your messages.", seen("Alice").get(5));
    }

    @Test
    void cooldownRefusesQuickLinesWithoutTheBypass() {
        join("Bob world 1 0");
        console.line("join Alice world 0 0");
        console.line("say Alice one");
        console.line("say Alice two");
        assertEquals(List.of("Alice: one", "Wait a moment before your next message."), seen("Alice"));
    }

    @Test
    void breakingTheRequiredBlockUnlocksChatAndIsKeptAfterRestart() throws Exception {
        // Saved so the setting is still in config.yml when the second Console starts on the same
        // folder.
        plugin().getConfig().set("requirements.chat.enabled", true);
        plugin().getConfig().set("requirements.chat.amount", 2);
        plugin().saveConfig();
        join("Alice world 0 0", "Bob world 1 0");
        console.line("say Alice hi");
        // Stone does not count toward the dirt requirement. The second dirt unlocks chat, and the
        // third is still counted, as DIRT: 3 in the saved file shows.
        console.line("break Alice stone");
        console.line("break Alice dirt");
        console.line("break Alice dirt");
        console.line("break Alice dirt");
        assertEquals(List.of("Break 2 blocks of Dirt to unlock chat. Progress: 0/2 Dirt", "Chat unlocked!"),
                seen("Alice"));

        // Stopping runs onDisable, which writes the progress file checked just below.
        console.stop();
        assertTrue(Files.readString(serverFolder.toPath().resolve("plugins/ChatModifier/data/block-progress.yml"))
                .contains("DIRT: 3"));
        // The new server reads the saved progress back, so chat is open without breaking any
        // block.
        console = new Console(serverFolder, null);
        join("Alice world 0 0", "Bob world 1 0");
        console.line("say Alice hello");
        assertEquals(List.of("Alice: hello"), seen("Bob"));
    }

    @Test
    void historyReadsTheSendersLinesOnly() {
        join("Bob world 0 0", "Bobby world 1 0");
        console.line("say Bob hi");
        console.line("say Bobby hello Bob");
        console.line("say Bob shit");
        // The second player's line mentions Bob but is not his, so history matches the sender's
        // exact name; the sender also counts among the viewers.
        List<String> all = plugin().getHistoryManager().getHistory("Bob", HistoryType.ALL);
        assertEquals(2, all.size());
        assertTrue(all.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\[.+] CHAT Bob: hi - Viewers: Bob, Bobby"), all.get(0));
        List<String> blocked = plugin().getHistoryManager().getHistory("Bob", HistoryType.DISALLOWED);
        assertEquals(1, blocked.size());
        assertTrue(blocked.get(0).contains("CHAT Bob: shit [BLOCKED:MEDIUM]"), blocked.get(0));
    }

    @Test
    void privateMessagesAndRepliesReachPartnerAndMessageSpies() {
        join("Alice world 0 0", "Bob nether 0 0", "Carl world 1 0", "Spy world 900 0");
        console.line("perm Spy chatmodifier.spy");
        console.line("say Spy /msgspy");
        console.line("say Carl /r anyone?");
        console.line("say Alice /msg Zed hi");
        console.line("say Alice /msg bob hi Bob");
        // Vanishing the first sender before the reply makes the replier get the hidden-recipient
        // notice, while the message still arrives.
        console.line("vanish Alice");
        console.line("say Bob /r hi Alice");

        assertEquals(List.of("Nobody online to reply to."), seen("Carl"));
        assertEquals(List.of("Zed is not online.", "You → Bob: hi Bob", "Bob → You: hi Alice"), seen("Alice"));
        assertEquals(List.of("Alice → You: hi Bob", "You → Alice: hi Alice", "The recipient is hidden; they got your message."),
                seen("Bob"));
        // The spy is 900 blocks away and in another world than the nether player, so it sees these
        // messages only through message spy.
        assertEquals(List.of("Message spy on.", "[SPY] Alice → Bob: hi Bob", "[SPY] Bob → Alice: hi Alice"), seen("Spy"));

        // Leaving the server removes the player from the message spies.
        console.line("quit Spy");
        assertTrue(plugin().getSpyManager().getMsgSpies().isEmpty());
    }

    @Test
    void shoutWaitsForItsRequirementAndGlobalForItsPermission() {
        plugin().getConfig().set("requirements.shout.enabled", true);
        plugin().getConfig().set("requirements.shout.amount", 1);
        join("Alice world 0 0", "Bob nether 0 0");
        console.line("say Alice /shout hi");
        // /global without chatmodifier.global gets the server's permission refusal.
        console.line("say Alice /global hi");
        console.line("break Alice dirt");
        console.line("say Alice /shout hi all");
        assertEquals(List.of("Break 1 blocks of Dirt to unlock /shout. Progress: 0/1 Dirt",
                "I'm sorry, but you do not have permission to perform this command.", "Shout unlocked!",
                "[Shout] Alice: hi all"), seen("Alice"));

        console.line("perm Alice chatmodifier.global");
        console.line("say Alice /global restart soon");
        // The player in the nether receives both lines, so shout and global cross worlds.
        assertEquals(List.of("[Shout] Alice: hi all", "[Global] Alice: restart soon"), seen("Bob"));
    }

    @Test
    void manualMuteBlocksChatUntilUnmute() {
        join("Admin world 0 0", "Alice world 1 0");
        console.line("perm Admin chatmodifier.mute");
        // A player without chatmodifier.mute is refused; 10x then fails the duration pattern and
        // prints the usage text.
        console.line("say Alice /mute Admin 1d");
        console.line("say Admin /mute Alice 10x");
        console.line("say Admin /mute Alice perm spam");
        console.line("say Alice hi");
        console.line("say Alice /msg Admin hi");
        console.line("say Admin /unmute Alice");
        console.line("say Admin /unmute Alice");
        console.line("say Alice hello");
        assertEquals(List.of("/mute <player> <30s|10m|2h|1d|perm> [reason]", "Alice is muted: permanent.",
                "Alice is no longer muted.", "Alice is not muted.", "Alice: hello"), seen("Admin"));
        assertEquals(List.of("I'm sorry, but you do not have permission to perform this command.",
                "You are muted. Time left: permanent", "You are muted. Time left: permanent", "Alice: hello"), seen("Alice"));

        console.line("say Admin /mute Alice 2h");
        // Two hours is 7,200,000 ms; the bound leaves ten seconds for the test to run.
        assertTrue(plugin().getMuteManager().getMuteRemainingMs(console.player("Alice").getUniqueId()) > 7_190_000L);
    }

    @Test
    void chatSpyAndHistoryCommands() {
        // The admin stands 900 blocks away, so the first line reaches them only through chat spy;
        // after the toggle is off, the blocked line shows only in the history.
        join("Admin world 900 0", "Alice world 0 0", "Bob world 1 0");
        console.line("perm Admin chatmodifier.spy");
        console.line("perm Admin chatmodifier.history");
        console.line("say Admin /chatspy");
        console.line("say Alice hi");
        console.line("say Admin /chatspy");
        console.line("say Alice shit");
        console.line("say Admin /history Alice disallowed");
        console.line("say Admin /history Bob");
        List<String> seen = seen("Admin");
        assertEquals(List.of("Chat spy on.", "[SPY] Alice: hi", "Chat spy off.", "History of Alice:"), seen.subList(0, 4));
        assertTrue(seen.get(4).endsWith("] CHAT Alice: shit [BLOCKED:MEDIUM] - Viewers: NONE"), seen.get(4));
        assertEquals(List.of("No history found for Bob."), seen.subList(5, seen.size()));
    }

    @Test
    void reloadReadsChangedConfigLangAndBannedWords() throws Exception {
        // The second player is 100 blocks away, outside the default 50 but inside the 200 written
        // below, so hearing hello proves the new config took effect.
        join("Admin world 0 0", "Alice world 100 0");
        console.line("perm Admin chatmodifier.reload");
        Path data = serverFolder.toPath().resolve("plugins/ChatModifier");
        Files.writeString(data.resolve("config.yml"), Files.readString(data.resolve("config.yml"))
                .replace("distance: 50", "distance: 200"));
        // lang.yml now holds only reloaded, so other keys print as their raw names, such as
        // chat.inappropriate.
        Files.writeString(data.resolve("lang.yml"), "reloaded: 'Done'\n");
        // The English list now holds only creeper, which blocks the third line.
        Files.writeString(data.resolve("bannedWords/en.json"), "[{\"word\": \"creeper\", \"severity\": \"HIGH\"}]");
        console.line("say Admin /chatmodifier reload");
        console.line("say Admin hello");
        console.line("say Admin damn creeper");
        assertEquals(List.of("Done", "Admin: hello", "chat.inappropriate"), seen("Admin").subList(0, 3));
        assertEquals(List.of("Admin: hello"), seen("Alice"));
    }
}
