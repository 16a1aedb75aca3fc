/*
 * Boots the plugin: it picks a storage backend from config, builds one manager over it, and hands
 * that manager to the selector GUI, the search listener, the event listeners and both commands. On
 * shutdown it flushes the manager before closing the store. The static instance and the shared
 * cooldown map are how the commands reach plugin state, so both are usable only after onEnable has
 * run.
 */
package com.Peltaria.bigenderchest;

import com.Peltaria.bigenderchest.commands.ECCommand;
import com.Peltaria.bigenderchest.commands.ECSeeCommand;
import com.Peltaria.bigenderchest.gui.SelectorGUI;
import com.Peltaria.bigenderchest.listeners.DataListener;
import com.Peltaria.bigenderchest.listeners.EnderChestListener;
import com.Peltaria.bigenderchest.listeners.InventoryListener;
import com.Peltaria.bigenderchest.listeners.SearchListener;
import com.Peltaria.bigenderchest.manager.EnderChestManager;
import com.Peltaria.bigenderchest.manager.LidAnimator;
import com.Peltaria.bigenderchest.storage.ChestStore;
import com.Peltaria.bigenderchest.storage.MySqlChestStore;
import com.Peltaria.bigenderchest.storage.YamlChestStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BiggerEnderChest extends JavaPlugin {

    /**
     * Set in onEnable and returned by get(), so it is null until the plugin has been enabled.
     */
    private static BiggerEnderChest instance;
    private ChestStore store;
    private EnderChestManager manager;
    private SelectorGUI selector;
    private SearchListener search;
    private LidAnimator animator;
    /**
     * Maps a player UUID to the epoch-millisecond time their /ec cooldown ends; ECCommand reads
     * and writes it.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        this.store = createStore();
        this.manager = new EnderChestManager(this, store);
        this.selector = new SelectorGUI(this, manager);
        this.search = new SearchListener(this, manager);
        this.animator = new LidAnimator(this);

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new InventoryListener(this, manager, selector, animator), this);
        pm.registerEvents(search, this);
        pm.registerEvents(new EnderChestListener(this, manager, animator), this);
        pm.registerEvents(new DataListener(manager), this);

        getCommand("ec").setExecutor(new ECCommand(manager));
        getCommand("ecsee").setExecutor(new ECSeeCommand(selector, manager));
    }

    @Override
    public void onDisable() {
        // Either field can still be null if onEnable stopped early, for example when the YAML
        // store throws in prepare.
        if (manager != null) {
            // flushAll runs before store.close, so anything the manager writes while flushing goes
            // to a store that is still open.
            manager.flushAll();
        }
        if (store != null) {
            store.close();
        }
    }

    private ChestStore createStore() {
        // Lowercased so "MySQL" or "MYSQL" also select the MySQL path; any other value, or a
        // missing key, gives YAML.
        String type = getConfig().getString("storage.type", "yaml").toLowerCase();
        if (type.equals("mysql")) {
            try {
                MySqlChestStore my = new MySqlChestStore(this);
                my.prepare();
                getLogger().info("Using MySQL storage backend (cross-server sync enabled).");
                return my;
            } catch (Throwable t) {
                getLogger().severe("MySQL backend failed to start (" + t.getMessage() + "); falling back to local YAML storage.");
            }
        }
        YamlChestStore yaml = new YamlChestStore(this);
        yaml.prepare();
        return yaml;
    }

    public static BiggerEnderChest get() {
        return instance;
    }

    public SearchListener getSearch() {
        return search;
    }

    public Map<UUID, Long> getCooldowns() {
        return cooldowns;
    }
}
