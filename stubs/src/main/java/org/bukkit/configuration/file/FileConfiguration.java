// Stand-in for the server's API.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.MemorySection;

/**
 * Unlike Bukkit's, declares no save or load methods.
 */
public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration(Map<String, Object> map) {
        super(map);
    }
}
