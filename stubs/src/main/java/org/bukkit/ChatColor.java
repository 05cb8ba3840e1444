// Bukkit API stand-in.
package org.bukkit;

public enum ChatColor {
    /**
     * No colours, unlike Bukkit.
     */
    ;

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) { return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate); }
}
