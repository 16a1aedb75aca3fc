/*
 * A player enters the concurrent searching set through startSearch and leaves it on their next
 * chat line, which is cancelled either way. AsyncChatEvent can fire off the main thread, so the
 * set is concurrent and the name lookup and stash open are handed to the player's scheduler.
 */
package com.Peltaria.bigenderchest.listeners;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.manager.EnderChestManager;
import com.Peltaria.bigenderchest.util.Sched;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Captures the next chat message from a player awaiting a search and opens the named player's
 * stash on the searching player's scheduler.
 */
public class SearchListener implements Listener {

    private final BiggerEnderChest plugin;
    private final EnderChestManager manager;
    private final Set<UUID> searching = ConcurrentHashMap.newKeySet();

    public SearchListener(BiggerEnderChest plugin, EnderChestManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void startSearch(Player player) {
        searching.add(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncChatEvent e) {
        Player p = e.getPlayer();
        if (!searching.contains(p.getUniqueId())) {
            return;
        }
        // Cancelled so the typed name or "cancel" is never broadcast to chat.
        e.setCancelled(true);
        String msg = PlainTextComponentSerializer.plainText().serialize(e.message()).trim();
        if (msg.equalsIgnoreCase("cancel")) {
            searching.remove(p.getUniqueId());
            p.sendMessage(ChatColor.RED + "Search cancelled.");
            return;
        }
        // Removed before scheduling, so each search takes exactly one message and a mistyped name
        // needs a new search.
        searching.remove(p.getUniqueId());
        Sched.entity(plugin, p, () -> {
            // A name that has never joined and is not online gets an error and opens nothing.
            OfflinePlayer target = Bukkit.getOfflinePlayer(msg);
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                p.sendMessage(ChatColor.RED + "That player has never joined.");
                return;
            }
            manager.open(p, target.getUniqueId());
        });
    }
}
