/*
 * Gives each test its own plugin server and reads back what the plugin did. JUnit puts a new
 * temporary folder in folder, and start builds a StandInServer over it with the compiled classes
 * in target/classes, then runs the given lines. The other methods read players, their open
 * inventories, saved data files and printed lines. start must run before any of these readers
 * because s stays null until then, while config works on the folder alone and can run first.
 */
package com.Peltaria.bigenderchest;

import com.Peltaria.bigenderchest.gui.BiggerEnderHolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the plugin in the stand-in server in a folder of its own, and reads what it did. */
abstract class StandInTest {

    @TempDir
    File folder;

    StandInServer s;

    void start(String... lines) throws Exception {
        s = new StandInServer(folder, new File("target/classes"));
        s.run(lines);
    }

    /** Edits the plugin's config.yml, first copied from the jar's when there is none yet. */
    void config(String from, String to) throws Exception {
        Path file = folder.toPath().resolve("plugins/BiggerEnderChest/config.yml");
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.copy(Path.of("src/main/resources/config.yml"), file);
        }
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    Player player(String name) {
        return s.server.known(name);
    }

    Inventory view(String name) {
        return player(name).getOpenInventory() == null ? null : player(name).getOpenInventory().getTopInventory();
    }

    static Material at(Inventory inv, int slot) {
        return inv.getItem(slot) == null ? null : inv.getItem(slot).getType();
    }

    Object target(String name) {
        return ((BiggerEnderHolder) view(name).getHolder()).getTarget();
    }

    YamlConfiguration stored(String owner) {
        // Data files are named by the UUID that Server.offlineId derives from the owner's name, so
        // this only finds owners stored under that id.
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/BiggerEnderChest/data/" + Server.offlineId(owner) + ".yml"));
    }

    long count(String line) {
        // Counts whole-line, exact matches, so prefixes such as [CONSOLE] and any colour codes
        // must be part of line.
        return s.server.output.stream().filter(line::equals).count();
    }
}
