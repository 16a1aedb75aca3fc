package com.Peltaria.bigenderchest.storage;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.manager.EnderChestManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Local store: one YAML file per owner UUID under the data folder, holding the size, the pending
 * flag and the slots as ItemStack values. Every operation answers from the files directly.
 */
public class YamlChestStore implements ChestStore {

    private final BiggerEnderChest plugin;
    private final File folder;

    public YamlChestStore(BiggerEnderChest plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "data");
    }

    @Override
    public void prepare() {
        folder.mkdirs();
    }

    @Override
    public boolean exists(UUID uuid) {
        return file(uuid).exists();
    }

    @Override
    public Stored read(UUID uuid) {
        if (!exists(uuid)) {
            return null;
        }
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file(uuid));
        int size = data.getInt("size", EnderChestManager.VANILLA_SIZE);
        ItemStack[] items = new ItemStack[size];
        for (int s = 0; s < size; s++) {
            items[s] = data.getItemStack("items." + s);
        }
        return new Stored(size, data.getBoolean("pending", false), items);
    }

    @Override
    public void write(UUID uuid, int size, boolean pending, ItemStack[] items) {
        YamlConfiguration data = new YamlConfiguration();
        data.set("size", size);
        data.set("pending", pending);
        for (int s = 0; s < size && s < items.length; s++) {
            data.set("items." + s, items[s]);
        }
        try {
            data.save(file(uuid));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save the ender chest of " + uuid + ": " + e.getMessage());
        }
    }

    @Override
    public int getSavedSize(UUID uuid) {
        // A missing file loads as an empty configuration, which answers the vanilla size.
        return YamlConfiguration.loadConfiguration(file(uuid)).getInt("size", EnderChestManager.VANILLA_SIZE);
    }

    /** Owners with a stored file, for /ec import. */
    public List<UUID> listStoredUUIDs() {
        List<UUID> ids = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                ids.add(UUID.fromString(file.getName().replace(".yml", "")));
            }
        }
        return ids;
    }

    private File file(UUID uuid) {
        return new File(folder, uuid + ".yml");
    }
}
