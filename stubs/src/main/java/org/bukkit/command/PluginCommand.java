// Bukkit API stand-in.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage) { this.usage = usage; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Sends the usage from plugin.yml when the executor returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Skips Bukkit's enabled, permission and exception checks.
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success) sender.sendMessage(usage.replace("<command>", label));
        return success;
    }

    /**
     * A null completer throws; Bukkit falls back.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return completer.onTabComplete(sender, this, alias, args); }
}
