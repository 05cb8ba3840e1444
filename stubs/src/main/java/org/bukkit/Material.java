// Bukkit API stand-in.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND;

    public boolean isAir() { return this == AIR; }
}
