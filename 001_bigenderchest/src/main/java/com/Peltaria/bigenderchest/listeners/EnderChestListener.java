package com.Peltaria.bigenderchest.listeners;

import com.Peltaria.bigenderchest.manager.EnderChestManager;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class EnderChestListener implements Listener {

    private final EnderChestManager manager;

    public EnderChestListener(EnderChestManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {

        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = e.getClickedBlock();

        if (block == null || block.getType() != Material.ENDER_CHEST) return;

        // Cancelled for both hands so the vanilla chest never opens in place of the big one.
        e.setCancelled(true);

        // The server fires this event once for each hand; only the main hand opens the chest.
        if (e.getHand() != EquipmentSlot.HAND) return;

        Player p = e.getPlayer();

        manager.open(p, p.getUniqueId());
    }
}
