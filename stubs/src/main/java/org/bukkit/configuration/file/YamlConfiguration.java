// Bukkit API stand-in.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.*;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(root);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Map<String, Object> values = new Yaml().load(Files.readString(file.toPath()));
            if (values != null) config.root = values;
        } catch (IOException e) {
            // Also for a missing file, which Bukkit ignores; Bukkit logs, not prints.
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
