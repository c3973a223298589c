/*
 * Counts the blocks each player breaks per material and locks the "chat" and "shout" features
 * until a configured number of a configured block has been broken. Counts are read from
 * data/block-progress.yml in the constructor and written back by save(). recordBreak adds one
 * break and reports which features that break just unlocked. The requirements.<feature>.enabled,
 * .block and .amount keys are read on every call, with defaults of disabled, DIRT and 10.
 */
package pl.drateren.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import pl.drateren.ChatModifier;

public class RequirementsManager {

    private final ChatModifier plugin;
    private final File dataFile;

    // uuid -> material -> count
    private final Map<UUID, EnumMap<Material, Integer>> progress = new HashMap<>();

    /**
     * The features recordBreak checks for unlocks.
     */
    public static final List<String> FEATURES = List.of("chat", "shout");

    public RequirementsManager(ChatModifier plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data/block-progress.yml");
        load();
    }

    /**
     * A disabled feature or an invalid block name yields true, so the feature stays usable.
     */
    public boolean meetsRequirement(UUID playerId, String feature) {
        if (!plugin.getConfig().getBoolean("requirements." + feature + ".enabled", false)) return true;
        Material mat = getRequiredMaterial(feature);
        if (mat == null) return true;
        int required = plugin.getConfig().getInt("requirements." + feature + ".amount", 10);
        return getCount(playerId, mat) >= required;
    }

    /** Returns string like "3/10 Dirt" for placeholders. */
    public String progressInfo(UUID playerId, String feature) {
        Material mat = getRequiredMaterial(feature);
        int required = plugin.getConfig().getInt("requirements." + feature + ".amount", 10);
        // With an invalid block the count shows 0 and the name "?"; e.g. 3 of 10 DIRT gives "3/10
        // Dirt".
        int current = mat != null ? getCount(playerId, mat) : 0;
        String blockName = mat != null ? formatName(mat) : "?";
        return current + "/" + required + " " + blockName;
    }

    public int getRequiredAmount(String feature) {
        return plugin.getConfig().getInt("requirements." + feature + ".amount", 10);
    }

    public String getRequiredBlockName(String feature) {
        Material mat = getRequiredMaterial(feature);
        return mat != null ? formatName(mat) : "?";
    }

    public int getCount(UUID playerId, Material material) {
        // A player or material with no record counts as 0.
        return progress.getOrDefault(playerId, new EnumMap<>(Material.class))
                .getOrDefault(material, 0);
    }

    /**
     * Increments block count. Returns list of features that just unlocked.
     */
    public List<String> recordBreak(UUID playerId, Material material) {
        // The count always goes up, even when no feature uses this material or the feature is
        // disabled.
        EnumMap<Material, Integer> map = progress.computeIfAbsent(playerId, k -> new EnumMap<>(Material.class));
        int prev = map.getOrDefault(material, 0);
        int next = prev + 1;
        map.put(material, next);

        List<String> unlocked = new ArrayList<>();
        for (String feature : FEATURES) {
            if (!plugin.getConfig().getBoolean("requirements." + feature + ".enabled", false)) continue;
            Material req = getRequiredMaterial(feature);
            if (req != material) continue;
            int required = plugin.getConfig().getInt("requirements." + feature + ".amount", 10);
            // A feature is reported only on the break that crosses the threshold: with amount 10
            // the tenth break returns it, and the eleventh and later return nothing.
            if (prev < required && next >= required) {
                unlocked.add(feature);
            }
        }
        return unlocked;
    }

    public void save() {
        // Keys are written as "<uuid>.<MATERIAL>"; a failed write is only logged and the in-memory
        // counts remain.
        dataFile.getParentFile().mkdirs();
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, EnumMap<Material, Integer>> entry : progress.entrySet()) {
            String uuid = entry.getKey().toString();
            for (Map.Entry<Material, Integer> matEntry : entry.getValue().entrySet()) {
                if (matEntry.getValue() > 0) {
                    yaml.set(uuid + "." + matEntry.getKey().name(), matEntry.getValue());
                }
            }
        }
        try {
            yaml.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save block-progress.yml: " + e.getMessage());
        }
    }

    /**
     * Keys that are not UUIDs and material names unknown to this server are skipped, and players
     * left with no entries are not added.
     */
    private void load() {
        if (!dataFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        for (String uuidStr : yaml.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                ConfigurationSection section =
                        yaml.getConfigurationSection(uuidStr);
                if (section == null) continue;
                EnumMap<Material, Integer> map = new EnumMap<>(Material.class);
                for (String matName : section.getKeys(false)) {
                    try {
                        map.put(Material.valueOf(matName), section.getInt(matName));
                    } catch (IllegalArgumentException ignored) {}
                }
                if (!map.isEmpty()) progress.put(uuid, map);
            } catch (IllegalArgumentException ignored) {}
        }
        plugin.getLogger().info("Loaded block-progress for " + progress.size() + " players.");
    }

    private Material getRequiredMaterial(String feature) {
        // The name is upper-cased before lookup, so "dirt" works; an unknown name logs a warning
        // on every call and returns null.
        String name = plugin.getConfig().getString("requirements." + feature + ".block", "DIRT");
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material in requirements." + feature + ".block: " + name);
            return null;
        }
    }

    /**
     * Turns an enum name into words with capitals: OAK_LOG becomes "Oak Log".
     */
    private String formatName(Material mat) {
        String[] parts = mat.name().split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0)));
            sb.append(part.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }
}
