/*
 * Forwards player joins to the manager's reconcileJoin and quits to its snapshotQuit. It keeps no
 * state of its own and does no filtering.
 */
package com.Peltaria.bigenderchest.listeners;

import com.Peltaria.bigenderchest.manager.EnderChestManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class DataListener implements Listener {

    private final EnderChestManager manager;

    public DataListener(EnderChestManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        manager.reconcileJoin(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        manager.snapshotQuit(e.getPlayer());
    }
}
