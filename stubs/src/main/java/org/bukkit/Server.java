// Bukkit API stand-in.
package org.bukkit;

import java.util.UUID;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Only a few of Bukkit's Server methods.
 */
public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ConsoleCommandSender getConsoleSender();
    PluginCommand getPluginCommand(String name);
    Player getPlayer(UUID id);
    int broadcastMessage(String message);
}
