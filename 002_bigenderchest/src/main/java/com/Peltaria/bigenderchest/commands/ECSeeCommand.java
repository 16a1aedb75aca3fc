package com.Peltaria.bigenderchest.commands;

import com.Peltaria.bigenderchest.gui.SelectorGUI;
import com.Peltaria.bigenderchest.manager.EnderChestManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /ecsee: with no argument opens the player selector, with a name opens that player's chest.
 */
public class ECSeeCommand implements CommandExecutor {

    private final SelectorGUI selector;
    private final EnderChestManager manager;

    public ECSeeCommand(SelectorGUI selector, EnderChestManager manager) {
        this.selector = selector;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("enderchest.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission.");
            return true;
        }
        // Both actions open an inventory, so console senders stop here silently, as in /ec.
        if (!(sender instanceof Player p)) {
            return true;
        }
        if (args.length == 0) {
            selector.open(p, 0);
            return true;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // Names that never joined are refused, as in the chat search.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            p.sendMessage(ChatColor.RED + "That player has never joined.");
            return true;
        }
        manager.open(p, target.getUniqueId());
        return true;
    }
}
