// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
}
