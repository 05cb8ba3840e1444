// Stand-in server, not a real one: runs the plugin of plugin.yml and plays players (README.md).
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender, World {
    private final File dir;
    private final PrintStream out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<UUID, StandInPlayer> players = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private JavaPlugin plugin;

    public StandInServer(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, command) ->
            commands.put(name, new PluginCommand(String.valueOf(command.get("usage")))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        new File(dir, "plugins").mkdirs();
        plugin.init(new File(dir, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    public void stop() {
        // Only onDisable runs; Bukkit also cancels the plugin's tasks and unregisters its
        // listeners.
        plugin.onDisable();
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.split(" ", -1);
        switch (words[0]) {
            case "join" -> player(words[1]).online = true;
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player(words[1])));
                player(words[1]).online = false;
            }
            case "kill" -> player(words[1]).setHealth(0);
            case "give" -> player(words[1]).items.add(new ItemStack(Material.valueOf(words[2].toUpperCase()),
                words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "hit" -> callEvent(new EntityDamageByEntityEvent(player(words[2]), player(words[1])));
            case "cmd" -> {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player(words[1]), line.split(" ", 3)[2]);
                callEvent(event);
                if (!event.isCancelled()) dispatch(event.getPlayer(), words[1], event.getMessage().substring(1));
            }
            case "tab" -> commands.get(words[1]).tabComplete(this, words[1], Arrays.copyOfRange(words, 2, words.length))
                .forEach(option -> print("tab", option));
            case "wait" -> {
                for (long end = tick + 20 * Long.parseLong(words[1]); tick < end; ) tick();
            }
            default -> dispatch(this, "console", line);
        }
    }

    private void dispatch(CommandSender sender, String who, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) print(who, "issued /" + commandLine);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= tick) {
                task.next += task.period;
                task.runnable.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private void callEvent(Event event) {
        // Registration order only; Bukkit orders handlers by priority.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                // A failing handler ends the event here; Bukkit logs it and calls the rest.
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    private StandInPlayer player(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(id, key -> new StandInPlayer(name, id));
    }

    private void print(String to, String message) {
        out.println("[" + to + "] " + ChatColor.stripColor(message));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(Map.entry(listener, method));
        }
    }

    /** The first run comes on the next tick at the earliest. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public PluginManager getPluginManager() { return this; }
    public BukkitScheduler getScheduler() { return this; }
    public ConsoleCommandSender getConsoleSender() { return this; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public void sendMessage(String message) { print("console", message); }

    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.online ? player : null;
    }

    public int broadcastMessage(String message) {
        // Printed once, not sent to each online player and the console as Bukkit does.
        print("broadcast", message);
        return (int) players.values().stream().filter(player -> player.online).count();
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        print("world", "dropped " + item.getAmount() + " " + item.getType());
        // Bukkit returns the spawned item instead of null.
        return null;
    }

    private static class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        public void cancel() { cancelled = true; }
    }

    private class StandInPlayer implements Player {
        final String name;
        final UUID id;
        final List<ItemStack> items = new ArrayList<>();
        boolean online;

        StandInPlayer(String name, UUID id) {
            this.name = name;
            this.id = id;
        }

        public String getName() { return name; }
        public UUID getUniqueId() { return id; }
        public boolean isOnline() { return online; }
        public Location getLocation() { return new Location(); }
        public World getWorld() { return StandInServer.this; }
        public void sendMessage(String message) { print(name, message); }

        /** Health 0 kills, firing PlayerDeathEvent. */
        public void setHealth(double health) {
            // Positive health is ignored here, where Bukkit applies it.
            if (health > 0) return;
            print(name, "died");
            callEvent(new PlayerDeathEvent(this));
        }

        public PlayerInventory getInventory() {
            return new PlayerInventory() {
                public ItemStack[] getContents() { return items.toArray(new ItemStack[0]); }
                public void clear() { items.clear(); }
            };
        }

        public Spigot spigot() {
            return new Spigot() {
                public void sendMessage(ChatMessageType position, BaseComponent component) {
                    print(name + " action bar", component.toPlainText());
                }
            };
        }
    }
}
