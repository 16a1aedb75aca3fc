/*
 * Builds the plugin's objects when it is enabled: a storage layer feeds a chest manager, which the
 * selector screen and the chat search listener share. It then registers three listeners and two
 * commands, all working over that same manager. A static instance lets listeners reach the plugin
 * and its search listener for scheduling and chat prompts.
 */
package com.Peltaria.bigenderchest;

import com.Peltaria.bigenderchest.commands.ECCommand;
import com.Peltaria.bigenderchest.commands.ECSeeCommand;
import com.Peltaria.bigenderchest.gui.SelectorGUI;
import com.Peltaria.bigenderchest.listeners.EnderChestListener;
import com.Peltaria.bigenderchest.listeners.InventoryListener;
import com.Peltaria.bigenderchest.listeners.SearchListener;
import com.Peltaria.bigenderchest.manager.EnderChestManager;
import com.Peltaria.bigenderchest.storage.StorageManager;

import org.bukkit.plugin.java.JavaPlugin;

public class BiggerEnderChest extends JavaPlugin {

    /**
     * Set in onEnable, so get() returns null until the plugin has been enabled.
     */
    private static BiggerEnderChest instance;

    private StorageManager storage;
    private EnderChestManager manager;
    private SelectorGUI selector;
    /**
     * Unlike the other listeners, this one is kept as a field so InventoryListener can reach it
     * through getSearch() to start a chat search.
     */
    private SearchListener search;

    @Override
    public void onEnable() {

        instance = this;

        saveDefaultConfig();

        storage = new StorageManager(this);

        manager = new EnderChestManager(storage);

        selector = new SelectorGUI(manager);

        search = new SearchListener(this, manager);

        getServer().getPluginManager().registerEvents(
                new InventoryListener(manager, selector),
                this
        );

        getServer().getPluginManager().registerEvents(search, this);

        getServer().getPluginManager().registerEvents(
                new EnderChestListener(manager),
                this
        );

        // Both commands must be declared in the plugin description, because getCommand returns
        // null otherwise.
        getCommand("ec").setExecutor(new ECCommand(manager));
        getCommand("ecsee").setExecutor(new ECSeeCommand(selector, manager));

    }

    public static BiggerEnderChest get() {
        return instance;
    }

    public SearchListener getSearch() {
        return search;
    }
}
