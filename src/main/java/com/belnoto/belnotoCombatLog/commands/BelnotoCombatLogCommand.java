/*
 * Runs the plugin's command with three subcommands: reload re-reads the config, duration sets the
 * combat length in seconds and inventorydrop sets the inventory-drop flag, each through the config
 * manager and each answered with a prefixed, colour-coded reply. Tab completion proposes the
 * subcommands, then true or false after inventorydrop, filtered by the typed prefix.
 */
package com.belnoto.belnotoCombatLog.commands;

import com.belnoto.belnotoCombatLog.BelnotoCombatLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class BelnotoCombatLogCommand implements CommandExecutor, TabCompleter {
    private final BelnotoCombatLog plugin;

    public BelnotoCombatLogCommand(BelnotoCombatLog plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lowercased second argument, or empty unless there are exactly two; only the two-argument
        // branches use it.
        String value = args.length == 2 ? args[1].toLowerCase() : "";
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.getConfigManager().reloadConfig();
            reply(sender, "&aConfig reloaded!");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("duration")) {
            try {
                // Any int is accepted, zero and negatives included; text or a number past int
                // range such as 3000000000 fails parsing and gets the error reply.
                plugin.getConfigManager().setCombatDuration(Integer.parseInt(value));
                reply(sender, "&aCombat duration set to &d" + value + "s&a!");
            } catch (NumberFormatException e) {
                reply(sender, "&cThe duration must be a whole number!");
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("inventorydrop")) {
            // Checked first because Boolean.parseBoolean turns any other text into false.
            if (value.equals("true") || value.equals("false")) {
                plugin.getConfigManager().setInventoryDrop(Boolean.parseBoolean(value));
                reply(sender, "&aInventory drop set to &d" + value + "&a!");
            } else {
                reply(sender, "&cThe value must be true or false!");
            }
        } else {
            // The server then sends the usage from plugin.yml.
            return false;
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = args.length == 1 ? Arrays.asList("reload", "duration", "inventorydrop")
            : args.length == 2 && args[0].equalsIgnoreCase("inventorydrop") ? Arrays.asList("true", "false")
            : Arrays.asList();
        // With no arguments the list is empty, so args[args.length - 1] is never read; e.g. "d"
        // keeps only duration.
        return options.stream()
            .filter(option -> option.startsWith(args[args.length - 1].toLowerCase()))
            .collect(Collectors.toList());
    }

    private void reply(CommandSender sender, String message) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&dBelnotoCombatLog&8] " + message));
    }
}
