// Stand-in for the server's API: the base class of a plug-in, with its data folder, config.yml and
// bundled resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;

    /**
     * Stand-in only: makes the plug-in whose plugin.yml is on the class path, as its "main" names
     * it, with plugins/&lt;name&gt; under the server's folder as its data folder, and registers the
     * commands that plugin.yml declares.
     */
    public static JavaPlugin load(File serverFolder) throws IOException, ReflectiveOperationException {
        YamlConfiguration description;
        try (InputStream in = JavaPlugin.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml is not on the class path");
            description = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getConstructor().newInstance();
        plugin.dataFolder = new File(serverFolder, "plugins/" + description.getString("name"));
        plugin.logger = Logger.getLogger(description.getString("name"));
        ConfigurationSection commands = description.getConfigurationSection("commands");
        for (String name : commands == null ? Set.<String>of() : commands.getKeys(false)) {
            Bukkit.register(new PluginCommand(name, description.getString("commands." + name + ".usage"),
                    description.getString("commands." + name + ".permission")));
        }
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            ((YamlConfiguration) getConfig()).save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** A command that plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) {
        return Bukkit.getPluginCommand(name);
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** Copies a bundled resource into the data folder; a file already there is kept unless replace. */
    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            if (target.exists() && !replace) return;
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + resourcePath + ": " + e.getMessage());
        }
    }
}
