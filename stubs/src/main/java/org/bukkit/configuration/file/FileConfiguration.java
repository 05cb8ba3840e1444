// Bukkit API stand-in.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public void addDefault(String path, Object value) { defaults.put(path, value); }
    public FileConfigurationOptions options() { return options; }

    public Object get(String path, Object def) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return def;
            value = ((Map<?, ?>) value).get(key);
        }
        return value == null ? def : value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        // A null value is stored, whereas Bukkit removes the key.
        section.put(keys[keys.length - 1], value);
    }

    public int getInt(String path, int def) { return get(path, def) instanceof Number number ? number.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean value ? value : def; }
    public String getString(String path, String def) { return Objects.toString(get(path, def), null); }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path, defaults.get(path)) instanceof List<?> values) values.forEach(value -> list.add(String.valueOf(value)));
        return list;
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults) defaults.forEach((path, value) -> {
            if (get(path, null) == null) set(path, value);
        });
        // Fails if the parent folder is missing; Bukkit creates it first.
        Files.writeString(file.toPath(), saveToString());
    }

    public abstract String saveToString();
}
