// Bukkit API stand-in.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity {
    String getName();
    boolean isOnline();
    void setHealth(double health);
    PlayerInventory getInventory();
    Spigot spigot();

    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) { throw new UnsupportedOperationException(); }
    }
}
