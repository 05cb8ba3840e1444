/*
 * Wires the plugin together on enable: it builds the config and combat managers, registers the
 * combat listener and the config manager as event listeners, and binds the "qcl" command's
 * executor and tab completer. On disable it cancels all combat timers through the combat manager.
 * Other classes reach the two managers through the getters, usually via the static instance.
 */
package com.belnoto.belnotoCombatLog;

import com.belnoto.belnotoCombatLog.commands.BelnotoCombatLogCommand;
import com.belnoto.belnotoCombatLog.listeners.CombatListener;
import com.belnoto.belnotoCombatLog.managers.CombatManager;
import com.belnoto.belnotoCombatLog.managers.ConfigManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BelnotoCombatLog extends JavaPlugin {
    private static BelnotoCombatLog instance;
    private ConfigManager configManager;
    private CombatManager combatManager;


    @Override
    public void onEnable() {
        instance = this;
        // The config manager is built first because its constructor loads or creates config.yml,
        // and combat timing later reads from it through the plugin.
        configManager = new ConfigManager(this);
        combatManager = new CombatManager(this);

        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(configManager, this);
        getCommand("qcl").setExecutor(new BelnotoCombatLogCommand(this));
        getCommand("qcl").setTabCompleter(new BelnotoCombatLogCommand(this));

        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
            "&8[&dBelnotoCombatLog&8] &aPlugin has been enabled!"));
    }

    @Override
    public void onDisable() {
        // combatManager can still be null here if onEnable stopped before assigning it.
        if (combatManager != null) {
            combatManager.cleanup();
        }
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
            "&8[&dBelnotoCombatLog&8] &cPlugin has been disabled!"));
    }

    /**
     * Null until onEnable has run.
     */
    public static BelnotoCombatLog getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public CombatManager getCombatManager() {
        return combatManager;
    }
}
