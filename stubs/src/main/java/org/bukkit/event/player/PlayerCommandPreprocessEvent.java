// Bukkit API stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Not Cancellable, and no setMessage, unlike Bukkit.
 */
public class PlayerCommandPreprocessEvent extends Event {
    private final Player player;
    private final String message;
    private boolean cancel;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public String getMessage() { return message; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
