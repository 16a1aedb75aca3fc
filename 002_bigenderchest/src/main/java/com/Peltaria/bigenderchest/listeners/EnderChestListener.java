package com.Peltaria.bigenderchest.listeners;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.manager.EnderChestManager;
import com.Peltaria.bigenderchest.manager.LidAnimator;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Opens the big chest in place of the vanilla one when a player right-clicks an ender chest block.
 */
public class EnderChestListener implements Listener {

    private final BiggerEnderChest plugin;
    private final EnderChestManager manager;
    private final LidAnimator animator;

    public EnderChestListener(BiggerEnderChest plugin, EnderChestManager manager, LidAnimator animator) {
        this.plugin = plugin;
        this.manager = manager;
        this.animator = animator;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Block block = e.getClickedBlock();
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK || block == null || block.getType() != Material.ENDER_CHEST) {
            return;
        }
        Player p = e.getPlayer();
        // In a disabled world the vanilla chest is left to open as usual.
        if (!p.hasPermission("enderchest.world.bypass")
                && plugin.getConfig().getStringList("disabled-worlds").contains(p.getWorld().getName())) {
            return;
        }
        // Cancelled for both hands so the vanilla chest never opens, but only the main hand opens
        // the big chest: a second open without a close would keep the lid up.
        e.setCancelled(true);
        if (e.getHand() != EquipmentSlot.HAND) {
            return;
        }
        manager.open(p, p.getUniqueId());
        animator.open(p, block);
    }
}
