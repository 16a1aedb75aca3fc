package com.Peltaria.bigenderchest.listeners;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.manager.EnderChestManager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class SearchListener implements Listener {

    private final BiggerEnderChest plugin;
    private final EnderChestManager manager;
    /**
     * Holds the players whose next chat line is taken as a player name rather than sent to chat.
     * Concurrent, because it is written on the main thread and read on the async chat thread.
     */
    private final Set<UUID> searching = ConcurrentHashMap.newKeySet();

    public SearchListener(BiggerEnderChest plugin, EnderChestManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void startSearch(Player player) {
        searching.add(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {

        Player p = e.getPlayer();

        if (!searching.contains(p.getUniqueId())) return;

        // The typed name is not broadcast to other players.
        e.setCancelled(true);

        String msg = e.getMessage();

        // Matching is case-insensitive, so "Cancel" also ends the search.
        if (msg.equalsIgnoreCase("cancel")) {

            searching.remove(p.getUniqueId());

            p.sendMessage(ChatColor.RED + "Search cancelled.");

            return;
        }

        searching.remove(p.getUniqueId());

        // The chat event fires off the main thread, so opening the inventory is moved back onto it
        // with runTask.
        Bukkit.getScheduler().runTask(plugin, () ->
                manager.open(p, Bukkit.getOfflinePlayer(msg).getUniqueId())
        );
    }
}
