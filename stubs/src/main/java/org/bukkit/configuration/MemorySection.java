// Stand-in for the server's API: values under dotted paths ("chat.anti-repeat.history"), with
// each nested map a section.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map;

    protected MemorySection(Map<String, Object> map) {
        this.map = map;
    }

    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) return null;
            value = section.get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<>());
            section = (Map<String, Object>) section.get(keys[i]);
        }
        if (value == null) section.remove(keys[keys.length - 1]);
        else section.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (String key : map.keySet()) {
            keys.add(key);
            ConfigurationSection section = getConfigurationSection(key);
            if (deep && section != null) {
                for (String child : section.getKeys(true)) keys.add(key + "." + child);
            }
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new MemorySection((Map<String, Object>) section) : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    /**
     * Falls back to 0; Bukkit first looks in a configuration's defaults, which this class does not
     * have.
     */
    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    /**
     * Gives an unmodifiable list and turns every item, maps and nulls too, into text; Bukkit
     * returns a modifiable list of only strings and wrapped primitives.
     */
    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
