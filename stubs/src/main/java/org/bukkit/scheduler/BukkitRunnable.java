// Bukkit API stand-in.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /**
     * Unscheduled: NullPointerException, not Bukkit's IllegalStateException.
     */
    public void cancel() { task.cancel(); }
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }
}
