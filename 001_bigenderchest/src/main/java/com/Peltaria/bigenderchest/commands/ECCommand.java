/*
 * Opens the sender's own big ender chest through EnderChestManager, with the sender as both viewer
 * and owner.
 */
package com.Peltaria.bigenderchest.commands;

import com.Peltaria.bigenderchest.manager.EnderChestManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ECCommand implements CommandExecutor {

    private final EnderChestManager manager;

    public ECCommand(EnderChestManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Only players can view an inventory. Returning true after the message stops Bukkit from
        // also printing the command's usage text.
        if (!(sender instanceof Player p)) {
            sender.sendMessage(ChatColor.RED + "This command is for players.");
            return true;
        }

        manager.open(p, p.getUniqueId());
        return true;
    }
}
