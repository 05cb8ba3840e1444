// Bukkit API stand-in.
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack[] getContents();
    void clear();
}
