/*
 * Loads config.yml from the plugin data folder, copying the bundled file on the first run, then
 * fills in missing keys with defaults and writes the result back. It serves typed settings and
 * colour-translated messages to the rest of the plugin. It also keeps a normalised list of
 * commands allowed during combat, and as an event listener it forwards player deaths to the combat
 * manager.
 */
package com.belnoto.belnotoCombatLog.managers;

import com.belnoto.belnotoCombatLog.BelnotoCombatLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class ConfigManager implements Listener {
    private final BelnotoCombatLog plugin;
    private FileConfiguration config;
    private File configFile;
    private List<String> unblockableCommands;

    public ConfigManager(BelnotoCombatLog plugin) {
        this.plugin = plugin;
        setupConfig();
    }

    private void setupConfig() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdir();
        }
        configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            // With replace set to false, the bundled copy is written only when no file exists.
            plugin.saveResource("config.yml", false);
        }
        config = YamlConfiguration.loadConfiguration(configFile);
        setDefaults();
    }

    private void setDefaults() {
        config.addDefault("combat.duration", 10);
        config.addDefault("combat.inventory-drop", true);
        config.addDefault("combat.unblocked-commands", Arrays.asList("show", "123", "qcl", "help"));
        
        config.addDefault("messages.combat-started", "&4&l⚔ &8» &7You have entered &d&lcombat&7! &8(&7Do not log out&8)");
        config.addDefault("messages.combat-ended", "&2&l✔ &8» &7You are no longer in &dcombat&7!");
        config.addDefault("messages.command-blocked", "&4&l✖ &8» &7Commands are &ddisabled &7during combat!");
        config.addDefault("messages.player-combat-logged", "&4&l☠ &8» &d{player} &7has combat logged!");
        
        config.addDefault("actionbar.format", "&d&lCOMBAT &8» &f{time}s");
        
        // copyDefaults makes the defaults part of the saved document, so saveConfig writes any
        // missing keys to the file.
        config.options().copyDefaults(true);
        saveConfig();
        loadUnblockableCommands();
    }

    private void loadUnblockableCommands() {
        // A leading slash is stripped, so "/help" and "help" match the same command. Entries are
        // lowercased, as the command looked up is.
        unblockableCommands = config.getStringList("combat.unblocked-commands").stream()
            .map(cmd -> (cmd.startsWith("/") ? cmd.substring(1) : cmd).toLowerCase())
            .collect(Collectors.toList());
    }

    public void reloadConfig() {
        // A freshly loaded configuration has no registered defaults, so absent keys fall back to
        // each getter's own default. An absent unblocked list becomes empty.
        config = YamlConfiguration.loadConfiguration(configFile);
        loadUnblockableCommands();
    }

    public void saveConfig() {
        try {
            config.save(configFile);
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&8[&dBelnotoCombatLog&8] &7Config saved successfully"));
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save config.yml!");
            e.printStackTrace();
        }
    }

    public int getCombatDuration() {
        // Seconds, counted down once per second by each player's task.
        return config.getInt("combat.duration", 10);
    }

    public boolean isInventoryDropEnabled() {
        // Every call also logs the value to the console.
        boolean value = config.getBoolean("combat.inventory-drop", true);
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
            "&8[&dBelnotoCombatLog&8] &7Reading inventory-drop value from config: " + value));
        return value;
    }

    public void setCombatDuration(int duration) {
        // The new value applies only to tags set afterwards, and running timers keep their
        // remaining time.
        config.set("combat.duration", duration);
        saveConfig();
    }

    public void setInventoryDrop(boolean enabled) {
        config.set("combat.inventory-drop", enabled);
        saveConfig();
        // The config is re-read from the file just written, but the unblocked-command list is not
        // rebuilt here.
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public String getMessage(String path) {
        // A missing key yields the literal text "Message not found".
        return ChatColor.translateAlternateColorCodes('&', config.getString(path, "Message not found"));
    }

    public String getActionBarFormat() {
        // This fallback applies only when the key is absent from the loaded config.
        return config.getString("actionbar.format", "&c&lCombat: &f{time}s");
    }

    public boolean isCommandBlocked(String command) {
        // Only the first word without a leading slash is compared, so "/Help me" checks "help".
        // Anything not in the list counts as blocked, which means an empty list blocks every
        // command.
        String cmdName = command.startsWith("/") ? command.substring(1).split(" ")[0] : command.split(" ")[0];
        return !unblockableCommands.contains(cmdName.toLowerCase());
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // This runs for every death, whether or not the player was in combat.
        plugin.getCombatManager().handlePlayerDeath(player);
    }
}
