package com.Peltaria.bigenderchest.storage;

import com.Peltaria.bigenderchest.BiggerEnderChest;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;

/**
 * Keeps each owner's chest in its own YAML file under the data folder, one ItemStack per slot.
 */
public class StorageManager {

    private final BiggerEnderChest plugin;

    public StorageManager(BiggerEnderChest plugin) {
        this.plugin = plugin;
    }

    public void load(UUID owner, Inventory inv) {

        YamlConfiguration data = YamlConfiguration.loadConfiguration(file(owner));

        // Only the slots this inventory has are read; higher stored slots stay in the file.
        for (int slot = 0; slot < inv.getSize(); slot++) {
            inv.setItem(slot, data.getItemStack("items." + slot));
        }
    }

    public void save(UUID owner, Inventory inv) {

        File file = file(owner);

        // The stored file is read first, so the slots past this inventory's size, stored by a
        // larger viewer, are kept.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);

        for (int slot = 0; slot < inv.getSize(); slot++) {
            data.set("items." + slot, inv.getItem(slot));
        }

        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save the ender chest of " + owner + ": " + e.getMessage());
        }
    }

    private File file(UUID owner) {
        return new File(plugin.getDataFolder(), "data/" + owner + ".yml");
    }
}
