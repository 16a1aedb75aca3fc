/*
 * Lets holders of enderchest.admin open any owner's chest. With no argument it shows the
 * SelectorGUI of online players. With a name it looks the name up through Bukkit's offline-player
 * lookup and passes that UUID to EnderChestManager, with the sender as the viewer.
 */
package com.Peltaria.bigenderchest.commands;

import com.Peltaria.bigenderchest.gui.SelectorGUI;
import com.Peltaria.bigenderchest.manager.EnderChestManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ECSeeCommand implements CommandExecutor {

    private final SelectorGUI selector;
    private final EnderChestManager manager;

    public ECSeeCommand(SelectorGUI selector, EnderChestManager manager) {
        this.selector = selector;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Permission is checked before sender type, so a non-player sender without the permission
        // gets the permission message, not the player-only one.
        if (!sender.hasPermission("enderchest.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission.");
            return true;
        }

        if (!(sender instanceof Player p)) {
            sender.sendMessage(ChatColor.RED + "This command is for players.");
            return true;
        }

        // With no name the selector opens; a name opens that player's chest directly.
        if (args.length == 0) {
            selector.open(p);
            return true;
        }

        // Any name yields an OfflinePlayer here, whether or not that player has joined before.
        manager.open(p, Bukkit.getOfflinePlayer(args[0]).getUniqueId());
        return true;
    }
}
