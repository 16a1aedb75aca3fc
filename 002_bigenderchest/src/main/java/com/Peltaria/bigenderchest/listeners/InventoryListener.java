/*
 * Enforces the stash and selector rules on inventory events. Clicks are routed by the holder of
 * the top inventory: a SelectorHolder view is fully locked and its buttons page, open a player's
 * stash or start a chat search, while a BiggerEnderHolder view gets item blacklist checks and a
 * delayed save. Drags are checked against the same blacklist. Closing a stash saves it, releases
 * it in the manager and the animator, and plays the close sound. Config values are read on each
 * event, so a reload takes effect at once.
 */
package com.Peltaria.bigenderchest.listeners;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.gui.BiggerEnderHolder;
import com.Peltaria.bigenderchest.gui.SelectorGUI;
import com.Peltaria.bigenderchest.gui.SelectorHolder;
import com.Peltaria.bigenderchest.manager.EnderChestManager;
import com.Peltaria.bigenderchest.manager.LidAnimator;
import com.Peltaria.bigenderchest.util.Sched;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryListener implements Listener {

    private final BiggerEnderChest plugin;
    private final EnderChestManager manager;
    private final SelectorGUI selector;
    private final LidAnimator animator;

    public InventoryListener(BiggerEnderChest plugin, EnderChestManager manager, SelectorGUI selector, LidAnimator animator) {
        this.plugin = plugin;
        this.manager = manager;
        this.selector = selector;
        this.animator = animator;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) {
            return;
        }
        // getInventory is the view's top inventory, so clicks in the player's own inventory below
        // a stash or selector also arrive here.
        InventoryHolder h = e.getInventory().getHolder();
        if (h instanceof SelectorHolder sel) {
            handleSelectorClick(e, p, sel);
            return;
        }
        if (!(h instanceof BiggerEnderHolder)) {
            return;
        }
        handleEnderChestClick(e, p);
    }

    private void handleSelectorClick(InventoryClickEvent e, Player p, SelectorHolder sel) {
        // Every click in the selector is cancelled, so no button can be taken or moved whatever
        // was clicked.
        e.setCancelled(true);
        ItemStack item = e.getCurrentItem();
        if (item == null || item.getType().isAir()) {
            return;
        }

        Material type = item.getType();

        // Arrows are told apart only by their plain display name, case ignored; an arrow with any
        // other name does nothing.
        if (type == Material.ARROW && isNamed(item, "Previous Page")) {
            // Page 0 is the first page, so Previous does nothing there.
            if (sel.getPage() > 0) {
                selector.open(p, sel.getPage() - 1);
            }
            return;
        }
        if (type == Material.ARROW && isNamed(item, "Next Page")) {
            if (selector.hasNextPage(sel.getPage())) {
                selector.open(p, sel.getPage() + 1);
            }
            return;
        }

        if (type == Material.PLAYER_HEAD) {
            UUID target = selector.readTarget(item);
            if (target == null) {
                return;
            }
            // The inventory is closed now, and the stash opens one tick later on the player's own
            // scheduler, outside this click event.
            p.closeInventory();
            Sched.entityLater(plugin, p, () -> manager.open(p, target), 1L);
        } else if (type == Material.OAK_SIGN) {
            // Closing frees the player to type; their next chat line is taken by the search
            // listener.
            p.closeInventory();
            p.sendMessage(ChatColor.GREEN + "Type a player name or " + ChatColor.RED + "cancel");
            plugin.getSearch().startSearch(p);
        }
    }

    private void handleEnderChestClick(InventoryClickEvent e, Player p) {
        // Players with enderchest.bypass skip every blacklist check. Entries are compared with
        // Material names such as DIAMOND_SWORD, exactly and case-sensitively.
        if (!p.hasPermission("enderchest.bypass")) {
            Inventory top = e.getView().getTopInventory();
            List<String> blacklist = plugin.getConfig().getStringList("blacklisted-items");

            // Covers placing the cursor item into a stash slot.
            if (e.getClickedInventory() == top) {
                ItemStack cursor = e.getCursor();
                if (cursor != null && cursor.getType() != Material.AIR && blacklist.contains(cursor.getType().name())) {
                    denyBlacklisted(e, p);
                    return;
                }
            }

            // Covers shift-clicking a blacklisted item from the player's inventory, which would
            // move it into the stash.
            if (e.isShiftClick() && e.getClickedInventory() != null && e.getClickedInventory() != top) {
                ItemStack item = e.getCurrentItem();
                if (item != null && blacklist.contains(item.getType().name())) {
                    denyBlacklisted(e, p);
                    return;
                }
            }

            // Covers swapping a blacklisted hotbar item into a chest slot with a number key, or the
            // off-hand item with the swap key.
            if ((e.getClick() == ClickType.NUMBER_KEY || e.getClick() == ClickType.SWAP_OFFHAND) && e.getClickedInventory() == top) {
                ItemStack swappedItem = e.getClick() == ClickType.SWAP_OFFHAND
                        ? p.getInventory().getItemInOffHand() : p.getInventory().getItem(e.getHotbarButton());
                if (swappedItem != null && blacklist.contains(swappedItem.getType().name())) {
                    denyBlacklisted(e, p);
                    return;
                }
            }
        }

        // Click events fire before the inventory changes, so the save waits one tick to see the
        // result; denied clicks return above and trigger no save.
        if (plugin.getConfig().getBoolean("storage.save-on-click", true)) {
            Sched.entityLater(plugin, p, () -> manager.save(p), 1L);
        }
    }

    private void denyBlacklisted(InventoryClickEvent e, Player p) {
        e.setCancelled(true);
        p.sendMessage(ChatColor.RED + "That item cannot be stored in an Ender Chest.");
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) {
            return;
        }
        if (!(e.getInventory().getHolder() instanceof BiggerEnderHolder)) {
            return;
        }
        if (p.hasPermission("enderchest.bypass")) {
            return;
        }
        ItemStack item = e.getOldCursor();
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        List<String> blacklist = plugin.getConfig().getStringList("blacklisted-items");
        if (!blacklist.contains(item.getType().name())) {
            return;
        }
        // Raw slots number the top inventory first. With a 27-slot stash, raw slots 0–26 are the
        // stash and 27 upward the player's inventory, so any dragged slot below topSize touches
        // the stash and cancels the whole drag.
        int topSize = e.getView().getTopInventory().getSize();
        for (int slot : e.getRawSlots()) {
            if (slot < topSize) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "That item cannot be stored in an Ender Chest.");
                return;
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p)) {
            return;
        }
        if (!(e.getInventory().getHolder() instanceof BiggerEnderHolder)) {
            return;
        }
        // Saving comes before manager.close and the animator; with save-on-close off, only the
        // click path saves.
        if (plugin.getConfig().getBoolean("storage.save-on-close", true)) {
            manager.save(p);
        }
        manager.close(p);
        animator.close(p);
        if (plugin.getConfig().getBoolean("sounds.enabled", true)) {
            p.playSound(p.getLocation(), Sound.BLOCK_ENDER_CHEST_CLOSE, 1f, 1f);
        }
    }

    private boolean isNamed(ItemStack item, String plainName) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) {
            return false;
        }
        // Comparing plain text ignores any colours and formatting in the display name.
        String actual = PlainTextComponentSerializer.plainText()
                .serialize(meta.displayName());
        return actual.equalsIgnoreCase(plainName);
    }
}
