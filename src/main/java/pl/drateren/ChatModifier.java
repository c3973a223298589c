/*
 * Starts the plug-in. onEnable makes sure config.yml and lang.yml are present and loaded, then
 * builds one logger, one word filter and one of each manager, handing each this plug-in so it can
 * reach the others through the getters below. It then registers two listeners and binds ten
 * command names to six executors; paired commands share an executor that branches on the command's
 * name. onDisable saves requirement progress and clears the spy toggles.
 */
package pl.drateren;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import pl.drateren.commands.BroadcastCommand;
import pl.drateren.commands.HistoryCommand;
import pl.drateren.commands.MuteCommand;
import pl.drateren.commands.PrivateMessageCommand;
import pl.drateren.commands.ReloadCommand;
import pl.drateren.commands.SpyCommand;
import pl.drateren.filter.WordFilter;
import pl.drateren.listeners.ChatListener;
import pl.drateren.listeners.RequirementListener;
import pl.drateren.logging.ChatLogger;
import pl.drateren.managers.HistoryManager;
import pl.drateren.managers.MessageManager;
import pl.drateren.managers.MuteManager;
import pl.drateren.managers.RequirementsManager;
import pl.drateren.managers.SpyManager;

public class ChatModifier extends JavaPlugin {

    /**
     * Null until loadLang runs; each call replaces the whole object, so getLang always reads the
     * most recently loaded file.
     */
    private YamlConfiguration lang;
    /**
     * Each of these is made once in onEnable and never replaced, so a reload keeps the same
     * objects and whatever they hold in memory.
     */
    private ChatLogger chatLogger;
    private WordFilter wordFilter;
    private MuteManager muteManager;
    private SpyManager spyManager;
    private RequirementsManager requirementsManager;
    private HistoryManager historyManager;
    private MessageManager messageManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when the data folder has none, so an edited file is
        // kept.
        saveDefaultConfig();
        loadLang();

        chatLogger = new ChatLogger(this);
        wordFilter = new WordFilter(this);
        muteManager = new MuteManager(this);
        spyManager = new SpyManager();
        requirementsManager = new RequirementsManager(this);
        historyManager = new HistoryManager(this);
        messageManager = new MessageManager(this);

        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);
        Bukkit.getPluginManager().registerEvents(new RequirementListener(this), this);

        PrivateMessageCommand privateMessages = new PrivateMessageCommand(this);
        // getCommand returns null for a name not declared in plugin.yml, so a missing entry throws
        // here and the commands after it stay unbound.
        getCommand("msg").setExecutor(privateMessages);
        getCommand("r").setExecutor(privateMessages);
        BroadcastCommand broadcasts = new BroadcastCommand(this);
        getCommand("shout").setExecutor(broadcasts);
        getCommand("global").setExecutor(broadcasts);
        MuteCommand mutes = new MuteCommand(this);
        getCommand("mute").setExecutor(mutes);
        getCommand("unmute").setExecutor(mutes);
        SpyCommand spies = new SpyCommand(this);
        getCommand("chatspy").setExecutor(spies);
        getCommand("msgspy").setExecutor(spies);
        getCommand("history").setExecutor(new HistoryCommand(this));
        getCommand("chatmodifier").setExecutor(new ReloadCommand(this));
    }

    @Override
    public void onDisable() {
        requirementsManager.save();
        spyManager.clearAll();
    }

    /**
     * Copies lang.yml into the data folder when it is not there yet, then reads it.
     */
    public void loadLang() {
        File file = new File(getDataFolder(), "lang.yml");
        if (!file.exists()) saveResource("lang.yml", false);
        lang = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * The message for a key with &amp; colour codes translated; a key missing from lang.yml is
     * returned as it is.
     */
    public String getLang(String key) {
        // For example, once lang.yml holds only the key reloaded, getLang("chat.inappropriate")
        // returns the text chat.inappropriate; the fallback goes through colour translation like
        // any found value.
        return ChatColor.translateAlternateColorCodes('&', lang.getString(key, key));
    }

    public ChatLogger getChatLogger() {
        return chatLogger;
    }

    public WordFilter getWordFilter() {
        return wordFilter;
    }

    public MuteManager getMuteManager() {
        return muteManager;
    }

    public SpyManager getSpyManager() {
        return spyManager;
    }

    public RequirementsManager getRequirementsManager() {
        return requirementsManager;
    }

    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }
}
