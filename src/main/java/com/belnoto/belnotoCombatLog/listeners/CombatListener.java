/*
 * Turns three server events into calls on the plugin's managers, fetched from the plugin on each
 * event: a player hitting a player tags the victim against the attacker, a blocked command from a
 * player in combat is cancelled with a message, and a quit while in combat goes to the combat-log
 * handling.
 */
package com.belnoto.belnotoCombatLog.listeners;

import com.belnoto.belnotoCombatLog.BelnotoCombatLog;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands hits between players, commands and quits to the managers. ConfigManager handles deaths.
 */
public class CombatListener implements Listener {
    private final BelnotoCombatLog plugin;

    public CombatListener(BelnotoCombatLog plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only direct hits count: a projectile or mob as damager is not a Player and is skipped.
        if (event.getEntity() instanceof Player victim && event.getDamager() instanceof Player attacker) {
            plugin.getCombatManager().tagPlayer(victim, attacker);
        }
    }

    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // The whole message, slash included, is what gets checked.
        if (plugin.getCombatManager().isInCombat(player)
            && plugin.getConfigManager().isCommandBlocked(event.getMessage())) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("messages.command-blocked"));
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (plugin.getCombatManager().isInCombat(player)) {
            plugin.getCombatManager().handleCombatLog(player);
        }
    }
}
