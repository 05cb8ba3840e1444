// Bukkit API stand-in.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.logging.Logger;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private File dataFolder;

    public final void init(File dataFolder) { this.dataFolder = dataFolder; }

    public void onEnable() { }
    public void onDisable() { }
    public final Server getServer() { return Bukkit.getServer(); }
    public final File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }
    public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }

    /** Copies a resource of the plugin into the data folder. */
    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(dataFolder, resourcePath);
        // Skips silently; Bukkit logs a warning.
        if (file.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            // Makes no parent folders, unlike Bukkit.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().severe("Could not save " + resourcePath);
        }
    }
}
