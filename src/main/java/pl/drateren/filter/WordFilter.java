/*
 * Loads banned words from per-language JSON files in the plugin data folder and from a config
 * list, checks chat messages against them, and masks the words it finds. reload() rebuilds the
 * shared bannedWords list. check() lowercases a message, strips everything that is not a letter or
 * digit, and substring-matches each stored word. censor() takes the FilterResult from check() and
 * rewrites only those words in the raw message. The constructor calls reload() at once, so the
 * plugin config and data folder must be usable when the filter is created.
 */
package pl.drateren.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import pl.drateren.ChatModifier;

public class WordFilter {

    /**
     * Declaration order sets the natural ordering LOW < MEDIUM < HIGH, and maxSeverity() relies on
     * that ordering.
     */
    public enum Severity { LOW, MEDIUM, HIGH }

    public record BannedWord(String word, Severity severity) {}

    public record FilterResult(boolean blocked, List<BannedWord> found) {
        /**
         * Picks the highest severity among the found words. An empty list yields LOW, so a result
         * that is not blocked still reports LOW.
         */
        public Severity maxSeverity() {
            return found.stream()
                    .map(BannedWord::severity)
                    .max(Comparator.naturalOrder())
                    .orElse(Severity.LOW);
        }
    }

    private final ChatModifier plugin;
    /**
     * Rebuilt in place by reload(). Every word is stored lowercased with Locale.ROOT so it can be
     * compared with simplified text. Duplicates are kept, so one word can appear twice in a
     * result.
     */
    private final List<BannedWord> bannedWords = new ArrayList<>();

    public WordFilter(ChatModifier plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Cleared first so that repeated reloads replace the list instead of adding to it.
        bannedWords.clear();
        List<String> languages = plugin.getConfig().getStringList("word-filter.languages");
        for (String lang : languages) {
            loadLanguageFile(lang);
        }
        // Config extras always get MEDIUM severity and are added after all language files.
        for (String word : plugin.getConfig().getStringList("word-filter.extra")) {
            bannedWords.add(new BannedWord(word.toLowerCase(Locale.ROOT), Severity.MEDIUM));
        }
        plugin.getLogger().info("Word filter: " + bannedWords.size() + " banned words loaded.");
    }

    public FilterResult check(String message) {
        String simplified = simplify(message);
        List<BannedWord> found = new ArrayList<>();
        for (BannedWord bw : bannedWords) {
            // This is a plain substring test on text with separators removed. "Hello, World!"
            // becomes "helloworld", so a banned "lowo" is found across the two words.
            if (simplified.contains(bw.word())) {
                found.add(bw);
            }
        }
        return new FilterResult(!found.isEmpty(), Collections.unmodifiableList(found));
    }

    private void loadLanguageFile(String lang) {
        String resourcePath = "bannedWords/" + lang + ".json";
        File file = new File(plugin.getDataFolder(), resourcePath);

        // A missing file is first copied from the jar. The false flag keeps an existing edited
        // copy from being overwritten. saveResource throws IllegalArgumentException when the jar
        // has no such resource.
        if (!file.exists()) {
            try {
                plugin.saveResource(resourcePath, false);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Language file not found in jar: " + resourcePath);
                return;
            }
        }

        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);

            // Two layouts are accepted: a top-level array of entries, or an object whose "words"
            // member holds that array.
            JsonArray wordsArray;
            if (root.isJsonArray()) {
                wordsArray = root.getAsJsonArray();
            } else {
                wordsArray = root.getAsJsonObject().getAsJsonArray("words");
            }

            int count = 0;
            for (JsonElement elem : wordsArray) {
                JsonObject obj = elem.getAsJsonObject();
                String word = obj.get("word").getAsString().toLowerCase(Locale.ROOT);
                JsonElement severityElem = obj.get("severity");

                Severity severity;
                // Numeric severities run inverted: 3 gives LOW, 2 gives MEDIUM, and any other
                // number, such as 1 or 0, gives HIGH. Text goes through valueOf, so "high" becomes
                // HIGH, and an unknown name throws.
                if (severityElem.isJsonPrimitive() && severityElem.getAsJsonPrimitive().isNumber()) {
                    int level = severityElem.getAsInt();
                    severity = switch (level) {
                        case 3 -> Severity.LOW;
                        case 2 -> Severity.MEDIUM;
                        default -> Severity.HIGH;
                    };
                } else {
                    severity = Severity.valueOf(severityElem.getAsString().toUpperCase(Locale.ROOT));
                }

                bannedWords.add(new BannedWord(word, severity));
                count++;
            }
            plugin.getLogger().info("Loaded " + count + " words from bannedWords/" + lang + ".json");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load bannedWords/" + lang + ".json: " + e.getMessage());
        }
    }

    /**
     * Each found word is replaced in the original text, keeping its surrounding case and
     * punctuation apart from the matched span.
     */
    public String censor(String message, FilterResult result) {
        String censored = message;
        for (BannedWord bw : result.found()) {
            String replacement = censorWord(bw.word());
            // Case-insensitive, each letter quoted so it is matched literally, with the characters
            // that simplify() drops allowed between letters, as check() found the word.
            String letters = bw.word().codePoints().mapToObj(c -> Pattern.quote(Character.toString(c)))
                    .collect(Collectors.joining("[^\\p{L}\\p{N}]*"));
            censored = censored.replaceAll("(?iu)" + letters, replacement);
        }
        return censored;
    }

    /**
     * Keeps the first and last char around three asterisks, so "badword" gives "b***d". Length 0
     * or 1 gives "*".
     */
    private String censorWord(String word) {
        if (word.length() <= 1) return "*";
        return word.charAt(0) + "***" + word.charAt(word.length() - 1);
    }

    private String simplify(String message) {
        // "B.a-D!" becomes "bad". Spaces are dropped too, so words run together.
        return message.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
