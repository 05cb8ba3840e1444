/*
 * Tracks combat tags between pairs of players and runs one repeating task per player. Each task
 * counts every tag down once per second, shows the shortest remaining time on the action bar, and
 * ends combat when no tags remain. tagPlayer sets both sides' timers to the configured duration
 * and restarts both tasks. handlePlayerDeath clears the dead player and removes them from each
 * online opponent's map. handleCombatLog applies the configured penalty and broadcasts it, and
 * cleanup cancels every task on shutdown. All state lives in maps keyed by player UUID.
 */
package com.belnoto.belnotoCombatLog.managers;

import com.belnoto.belnotoCombatLog.BelnotoCombatLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class CombatManager {
    private final BelnotoCombatLog plugin;
    /**
     * The outer key is a player and the inner map holds each opponent mapped to remaining seconds.
     * tagPlayer writes both directions, but each side counts down in its own task.
     */
    private final Map<UUID, Map<UUID, Integer>> combatTimers;
    private final Map<UUID, BukkitTask> tasks;
    /**
     * Epoch millis of the last combat-started message sent to each player. Entries are only ever
     * cleared by cleanup.
     */
    private final Map<UUID, Long> lastCombatMessage;
    private static final long MESSAGE_COOLDOWN = 5000;

    public CombatManager(BelnotoCombatLog plugin) {
        this.plugin = plugin;
        this.combatTimers = new HashMap<>();
        this.tasks = new HashMap<>();
        this.lastCombatMessage = new HashMap<>();
    }

    public void tagPlayer(Player player, Player opponent) {
        if (player == null || opponent == null || player.equals(opponent)) return;

        UUID playerId = player.getUniqueId();
        UUID opponentId = opponent.getUniqueId();

        // Read before the maps change so sendCombatMessage can tell a fresh entry into combat from
        // a re-tag.
        boolean wasInCombat = isInCombat(player);
        boolean opponentWasInCombat = isInCombat(opponent);

        combatTimers.putIfAbsent(playerId, new HashMap<>());
        combatTimers.putIfAbsent(opponentId, new HashMap<>());

        int duration = plugin.getConfigManager().getCombatDuration();
        // A new hit resets only this pair's timer, and other opponents keep their own remaining
        // time.
        combatTimers.get(playerId).put(opponentId, duration);
        combatTimers.get(opponentId).put(playerId, duration);

        startTimer(player);
        startTimer(opponent);

        sendCombatMessage(player, wasInCombat);
        sendCombatMessage(opponent, opponentWasInCombat);
    }

    private void sendCombatMessage(Player player, boolean wasInCombat) {
        if (player == null) return;
        long currentTime = System.currentTimeMillis();
        Long lastMessage = lastCombatMessage.getOrDefault(player.getUniqueId(), 0L);

        // A fresh entry always sends the message, but a re-tag sends it only after 5000 ms. For
        // example, a re-tag 3000 ms after the last message sends nothing, while one at 6000 ms
        // sends again. A player never messaged reads 0, so the gap is always large enough.
        if (!wasInCombat || (currentTime - lastMessage >= MESSAGE_COOLDOWN)) {
            player.sendMessage(plugin.getConfigManager().getMessage("messages.combat-started"));
            lastCombatMessage.put(player.getUniqueId(), currentTime);
        }
    }

    private void startTimer(Player player) {
        if (player == null) return;
        UUID playerId = player.getUniqueId();

        // The old task is cancelled first so one player never has two tasks decrementing the same
        // map twice per second.
        if (tasks.containsKey(playerId)) {
            tasks.get(playerId).cancel();
        }

        // The task runs at once and then every 20 ticks. With a duration of 10, the first run sets
        // the tag to 9 and the tenth run removes it, so the action bar shows 9 down to 1 before
        // combat ends.
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // This stops only this task and leaves combatTimers and the tasks entry as they
                // are.
                if (!player.isOnline()) {
                    cancel();
                    return;
                }

                Map<UUID, Integer> playerCombats = combatTimers.get(playerId);
                if (playerCombats == null || playerCombats.isEmpty()) {
                    removeFromCombat(player);
                    cancel();
                    return;
                }

                boolean hasActiveCombat = false;
                // The loop iterates over a copy so entries can be removed from or updated in the
                // live map during the loop.
                for (Map.Entry<UUID, Integer> entry : new HashMap<>(playerCombats).entrySet()) {
                    int timeLeft = entry.getValue() - 1;
                    if (timeLeft <= 0) {
                        playerCombats.remove(entry.getKey());
                    } else {
                        playerCombats.put(entry.getKey(), timeLeft);
                        hasActiveCombat = true;
                    }
                }

                if (!hasActiveCombat) {
                    removeFromCombat(player);
                    cancel();
                    return;
                }

                // With tags at 7 and 3 seconds, the action bar shows 3.
                int lowestTime = playerCombats.values().stream()
                    .mapToInt(Integer::intValue)
                    .min()
                    .orElse(0);

                updateActionBar(player, lowestTime);
            }
        }.runTaskTimer(plugin, 0L, 20L);

        tasks.put(playerId, task);
    }

    public boolean isInCombat(Player player) {
        if (player == null) return false;
        Map<UUID, Integer> playerCombats = combatTimers.get(player.getUniqueId());
        return playerCombats != null && !playerCombats.isEmpty();
    }

    public void removeFromCombat(Player player) {
        if (player == null) return;
        UUID playerId = player.getUniqueId();
        
        // When this is called from the running task, it cancels that same task, which then calls
        // cancel itself as well.
        if (tasks.containsKey(playerId)) {
            tasks.get(playerId).cancel();
            tasks.remove(playerId);
        }
        
        combatTimers.remove(playerId);
        
        // The combat-ended message is sent every time this runs for an online player, including
        // after a death.
        if (player.isOnline()) {
            player.sendMessage(plugin.getConfigManager().getMessage("messages.combat-ended"));
        }
    }

    private void updateActionBar(Player player, int timeLeft) {
        if (player == null || !player.isOnline()) return;
        
        // {time} is substituted before colour codes are translated.
        String format = plugin.getConfigManager().getActionBarFormat()
            .replace("{time}", String.valueOf(timeLeft));
        
        player.spigot().sendMessage(
            ChatMessageType.ACTION_BAR,
            new TextComponent(
                ChatColor.translateAlternateColorCodes('&', format)));
    }

    public void handleCombatLog(Player player) {
        if (player == null) return;

        // Reading this setting also logs its value to the console.
        boolean shouldDropInventory = plugin.getConfigManager().isInventoryDropEnabled();
        
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
            "&8[&dBelnotoCombatLog&8] &7Combat log triggered for: " + player.getName()));
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
            "&8[&dBelnotoCombatLog&8] &7Inventory Drop Setting: " + shouldDropInventory));
        
        if (shouldDropInventory) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&8[&dBelnotoCombatLog&8] &7Dropping inventory and killing player: " + player.getName()));
            
            // The contents are read before clear() and dropped at the player's location
            // afterwards, skipping null slots and air. The player is killed only after the items
            // are dropped.
            ItemStack[] contents = player.getInventory().getContents();
            player.getInventory().clear();
            
            for (ItemStack item : contents) {
                if (item != null && !item.getType().isAir()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), item);
                }
            }
            
            player.setHealth(0);
        } else {
            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', 
                "&8[&dBelnotoCombatLog&8] &7Combat log protection enabled - player kept alive and inventory saved: " + player.getName()));
        }

        // The broadcast goes out whether or not the inventory was dropped.
        plugin.getServer().broadcastMessage(
            plugin.getConfigManager().getMessage("messages.player-combat-logged")
            .replace("{player}", player.getName()));
    }

    public void handlePlayerDeath(Player player) {
        if (player == null) return;
        
        UUID playerId = player.getUniqueId();
        // Opponents are collected first because removeFromCombat deletes the dead player's map.
        Set<UUID> opponents = new HashSet<>();
        
        if (combatTimers.containsKey(playerId)) {
            opponents.addAll(combatTimers.get(playerId).keySet());
        }
        
        removeFromCombat(player);
        
        for (UUID opponentId : opponents) {
            Player opponent = plugin.getServer().getPlayer(opponentId);
            // Offline opponents are skipped, so their maps keep the dead player's tag.
            if (opponent != null) {
                Map<UUID, Integer> opponentCombats = combatTimers.get(opponentId);
                if (opponentCombats != null) {
                    opponentCombats.remove(playerId);
                    // An opponent still tagged with others stays in combat, and only an empty map
                    // ends their combat.
                    if (opponentCombats.isEmpty()) {
                        removeFromCombat(opponent);
                    }
                }
            }
        }
    }

    public void cleanup() {
        // Tasks are cancelled before the maps are cleared, so no timer keeps running against
        // emptied state.
        tasks.values().forEach(BukkitTask::cancel);
        tasks.clear();
        combatTimers.clear();
        lastCombatMessage.clear();
    }
}
