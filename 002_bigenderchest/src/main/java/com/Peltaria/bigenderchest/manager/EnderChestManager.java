package com.Peltaria.bigenderchest.manager;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.gui.BiggerEnderHolder;
import com.Peltaria.bigenderchest.storage.ChestStore;
import com.Peltaria.bigenderchest.util.Sched;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Maintains one live inventory per chest owner, shared by every viewer, and keeps its first 27
 * slots mirrored to the owner's vanilla ender chest whenever the owner is online.
 */
public class EnderChestManager {

    /**
     * Slot count of the vanilla ender chest; slots below this index are mirrored to it, and slots
     * at or above it exist only in the store.
     */
    public static final int VANILLA_SIZE = 27;

    private final BiggerEnderChest plugin;
    private final ChestStore store;

    // viewer -> chest owner
    private final Map<UUID, UUID> viewing = new HashMap<>();
    // owner -> live open inventory
    private final Map<UUID, Inventory> openInventories = new HashMap<>();

    public EnderChestManager(BiggerEnderChest plugin, ChestStore store) {
        this.plugin = plugin;
        this.store = store;
    }

    public ChestStore getStore() { return store; }

    public void open(Player viewer, UUID owner) {
        // When the store reads asynchronously, the owner's contents are fetched off-thread and the
        // menu is only built once they are cached. Otherwise this collapses to an immediate open.
        if (store.isAsync() && !openInventories.containsKey(owner)) {
            // The callback may run on the store's io thread, so the open is hopped back onto the
            // viewer's scheduler before any inventory work, and dropped if the viewer left while
            // the load ran.
            store.loadAsync(owner, existed -> Sched.entity(plugin, viewer, () -> {
                if (viewer.isOnline()) doOpen(viewer, owner);
            }));
            return;
        }
        doOpen(viewer, owner);
    }

    private void doOpen(Player viewer, UUID owner) {
        // Reusing the cached inventory is what lets several viewers edit the same chest; building
        // a second copy would let one close overwrite the other's changes.
        Inventory inv = openInventories.get(owner);
        if (inv == null) {
            Player ownerPlayer = Bukkit.getPlayer(owner);
            int size = getSize(owner, ownerPlayer);
            BiggerEnderHolder holder = new BiggerEnderHolder(owner);
            inv = Bukkit.createInventory(holder, size, title());
            // The holder carries the owner UUID and must point back at the inventory before anyone
            // opens it.
            holder.setInventory(inv);
            fill(owner, ownerPlayer, inv);
            openInventories.put(owner, inv);
        }

        // Recorded before opening so that save and close can resolve the owner when this viewer
        // acts on it.
        viewing.put(viewer.getUniqueId(), owner);
        viewer.openInventory(inv);
        playOpenSound(viewer);
    }

    /** Populates the GUI slots for an owner — vanilla 1:1 while online, stored contents when offline. */
    private void fill(UUID owner, Player ownerPlayer, Inventory inv) {
        ChestStore.Stored data = store.read(owner);
        int size = inv.getSize();

        if (ownerPlayer != null) {
            // While the owner is online, the live vanilla chest wins for slots 0 to 26, because
            // the player may have changed it since the last store write.
            ItemStack[] live = ownerPlayer.getEnderChest().getContents();
            for (int s = 0; s < size; s++) {
                if (s < VANILLA_SIZE) {
                    inv.setItem(s, s < live.length ? live[s] : null);
                } else {
                    // Slots past the stored array, for example after a permission upgrade from 27
                    // to 54, are left empty.
                    inv.setItem(s, (data != null && s < data.items.length) ? data.items[s] : null);
                }
            }
        } else {
            for (int s = 0; s < size; s++) {
                inv.setItem(s, (data != null && s < data.items.length) ? data.items[s] : null);
            }
        }
    }

    /**
     * Online owners are sized by their highest slot permission, checked from largest to smallest.
     * Offline owners use the size recorded at their last save, because permissions can't be
     * checked for them.
     */
    private int getSize(UUID owner, Player ownerPlayer) {
        if (ownerPlayer != null) {
            if (ownerPlayer.hasPermission("enderchest.slot.54")) return 54;
            if (ownerPlayer.hasPermission("enderchest.slot.45")) return 45;
            if (ownerPlayer.hasPermission("enderchest.slot.36")) return 36;
            return VANILLA_SIZE;
        }
        return store.getSavedSize(owner);
    }

    public void save(Player viewer) {
        // With no entry for this viewer, the viewer's own UUID is used as the owner.
        UUID owner = viewing.getOrDefault(viewer.getUniqueId(), viewer.getUniqueId());
        Inventory inv = openInventories.get(owner);
        if (inv == null) return;
        writeInventory(owner, inv);
    }

    private void writeInventory(UUID owner, Inventory inv) {
        Player p = Bukkit.getPlayer(owner);
        ChestStore.Stored stored = store.read(owner);
        // A chest built smaller than the stored one, after a slot permission was taken away,
        // keeps the stored items past its own slots.
        int size = stored == null ? inv.getSize() : Math.max(inv.getSize(), stored.items.length);
        // The full slot array is written to the store, which keeps the extra slots that vanilla
        // can't hold.
        ItemStack[] contents = new ItemStack[size];
        for (int s = 0; s < size; s++) contents[s] = s < inv.getSize() ? inv.getItem(s) : stored.items[s];

        if (p != null) {
            // Vanilla mirror — owner online so refresh live ender chest 1:1
            ItemStack[] mirror = new ItemStack[VANILLA_SIZE];
            // A 36 to 54 slot inventory contributes only its first 27 slots here; the rest exist
            // only in the store.
            for (int s = 0; s < VANILLA_SIZE && s < size; s++) mirror[s] = inv.getItem(s);
            p.getEnderChest().setContents(mirror);
            store.write(owner, size, false, contents);
        } else {
            // Owner offline — store the full inventory, pending delivery to vanilla
            store.write(owner, size, true, contents);
        }
    }

    public void close(Player viewer) {
        // The viewer's entry is removed first, so the containsValue check below only counts the
        // viewers who are still open.
        UUID owner = viewing.remove(viewer.getUniqueId());
        if (owner == null) return;
        // Only snapshot + close when the last viewer leaves
        if (!viewing.containsValue(owner)) {
            Inventory inv = openInventories.remove(owner);
            if (inv != null) writeInventory(owner, inv);
            // An offline chest we just read into memory should not stay resident.
            if (Bukkit.getPlayer(owner) == null) store.unload(owner);
        }
    }

    /** Persist every currently-open GUI. */
    public void flushAll() {
        // Writes are made without closing anything, so viewers keep their inventories open and the
        // maps are left as they are.
        for (Map.Entry<UUID, Inventory> e : openInventories.entrySet()) {
            writeInventory(e.getKey(), e.getValue());
        }
    }

    /**
     * Loads a joining player's stored chest and, once loaded, reconciles it with their
     * vanilla ender chest on the player's scheduler.
     */
    public void reconcileJoin(Player player) {
        // The store may call back off-thread, so the reconcile is moved onto the player's
        // scheduler and skipped if the player has already gone.
        store.loadAsync(player.getUniqueId(), existed ->
                Sched.entity(plugin, player, () -> { if (player.isOnline()) applyJoin(player, existed); }));
    }

    private void applyJoin(Player player, boolean existed) {
        UUID uuid = player.getUniqueId();
        if (!existed) {
            // First seen → snapshot the current vanilla chest into the authoritative store.
            if (store.isAuthoritative()) snapshotToStore(player);
            return;
        }
        ChestStore.Stored data = store.read(uuid);
        if (data == null) return;
        // The authoritative (shared) store overrides vanilla whatever the pending flag says,
        // because another server may have written the newer contents.
        if (store.isAuthoritative()) {
            // Authoritative store: vanilla is always derived from what it returns.
            setVanilla(player, data);
        } else if (data.pending) {
            // Local store, offline changes not yet delivered. Set vanilla FIRST and store
            // second: a crash between the two re-delivers on next join instead of
            // dropping the items.
            setVanilla(player, data);
            // The same items are written back with pending cleared, which marks the delivery as
            // done.
            store.write(uuid, data.size, false, data.items);
        } else {
            // Local store, nothing pending: refresh the stored copy from vanilla.
            refreshMirror(player, data);
        }
    }

    /**
     * On quit, stores the player's chest: the stored contents with the vanilla slots
     * overwritten by the live ender chest. Players with no record and an empty chest are skipped.
     */
    public void snapshotQuit(Player player) {
        UUID uuid = player.getUniqueId();
        ItemStack[] vanilla = player.getEnderChest().getContents();
        boolean exists = store.exists(uuid);
        // Skipping this case keeps the store from filling with rows for players who never used the
        // chest.
        if (!exists && isEmpty(vanilla)) {
            store.unload(uuid); // nothing stored and nothing in vanilla: write nothing
            return;
        }
        ChestStore.Stored stored = exists ? store.read(uuid) : null;
        // A player seen for the first time starts as a plain 27-slot record.
        if (stored == null) stored = new ChestStore.Stored(VANILLA_SIZE, false, new ItemStack[VANILLA_SIZE]);
        int size = stored.size;
        ItemStack[] out = new ItemStack[size];
        for (int i = 0; i < size; i++) out[i] = i < stored.items.length ? stored.items[i] : null;
        // Vanilla overwrites slots 0 to 26 because it is the live source while the player is
        // online; slots 27 and up keep their stored values.
        for (int i = 0; i < VANILLA_SIZE && i < size; i++) out[i] = i < vanilla.length ? vanilla[i] : null;
        store.write(uuid, size, false, out);
        store.unload(uuid);
    }

    /** First-ever join on an authoritative store: the live vanilla layout becomes the initial stash. */
    private void snapshotToStore(Player player) {
        UUID uuid = player.getUniqueId();
        // The size comes from permissions, so a player first seen with enderchest.slot.54 gets 54
        // slots with slots 27 to 53 empty.
        int size = getSize(uuid, player);
        ItemStack[] vanilla = player.getEnderChest().getContents();
        ItemStack[] out = new ItemStack[size];
        for (int i = 0; i < VANILLA_SIZE && i < size; i++) out[i] = i < vanilla.length ? vanilla[i] : null;
        store.write(uuid, size, false, out);
    }

    /** Copy the first vanilla-sized slots of the stored chest into the live ender chest. */
    private void setVanilla(Player player, ChestStore.Stored data) {
        ItemStack[] out = new ItemStack[VANILLA_SIZE];
        for (int i = 0; i < VANILLA_SIZE && i < data.items.length; i++) out[i] = data.items[i];
        player.getEnderChest().setContents(out);
    }

    /** Overwrite the stored chest's vanilla slots with the live ender chest and save it. */
    private void refreshMirror(Player player, ChestStore.Stored data) {
        ItemStack[] vanilla = player.getEnderChest().getContents();
        // The stored array is cloned so the caller's Stored is not changed by the overwrite.
        ItemStack[] items = data.items.clone();
        for (int i = 0; i < VANILLA_SIZE && i < items.length; i++) items[i] = i < vanilla.length ? vanilla[i] : null;
        store.write(player.getUniqueId(), data.size, false, items);
    }

    private boolean isEmpty(ItemStack[] stack) {
        for (ItemStack s : stack) {
            // Both null and air items count as empty slots.
            if (s != null && !s.getType().isAir()) return false;
        }
        return true;
    }

    private Component title() {
        String raw = plugin.getConfig().getString("gui.enderchest-title", "&5Ender Chest");
        // The title is read from config on every open, so a config change shows up on the next
        // inventory that gets built.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(raw);
    }

    private void playOpenSound(Player viewer) {
        if (!plugin.getConfig().getBoolean("sounds.enabled", true)) return;
        viewer.playSound(viewer.getLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 1f, 1f);
    }
}
