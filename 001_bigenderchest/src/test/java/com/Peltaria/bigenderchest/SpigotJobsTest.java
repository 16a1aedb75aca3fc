/*
 * Drives each plugin job end to end. Every test builds a StandInServer over a temporary folder and
 * the compiled classes, then feeds it typed lines such as joins, permissions, gives, commands,
 * clicks, closes and waits. It then checks the chat output, the players' open inventories and the
 * per-owner YAML files. Tests that restart call start again on the same folder, so stored chests
 * carry over between the two runs.
 */
package com.Peltaria.bigenderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each job of the Spigot build, driven by the stand-in server's typed lines. */
class SpigotJobsTest {

    /**
     * JUnit gives each test a new empty folder, and the server's plugin data folder lives under
     * it.
     */
    @TempDir
    File folder;

    private StandInServer s;

    /**
     * Replaces any earlier server. A second call in one test reuses the folder and so acts as a
     * restart that keeps stored files.
     */
    private void start(String... lines) throws Exception {
        s = new StandInServer(folder, new File("target/classes"));
        s.run(lines);
    }

    private Player player(String name) {
        return s.server.known(name);
    }

    /**
     * Answers null when the player has no open view, so tests can assert that a click closed the
     * inventory.
     */
    private Inventory view(String name) {
        return player(name).getOpenInventory() == null ? null : player(name).getOpenInventory().getTopInventory();
    }

    /**
     * An empty slot reads as null rather than as a material.
     */
    private Material at(Inventory inv, int slot) {
        return inv.getItem(slot) == null ? null : inv.getItem(slot).getType();
    }

    /**
     * Reads the file anew on each call, so it shows what was last written to disk, keyed by
     * Server.offlineId of the owner's name.
     */
    private ItemStack stored(String owner, int slot) {
        File file = new File(folder, "plugins/BiggerEnderChest/data/" + Server.offlineId(owner) + ".yml");
        return YamlConfiguration.loadConfiguration(file).getItemStack("items." + slot);
    }

    @Test
    void enableRegistersBothCommands() throws Exception {
        // The last line has no player prefix, so it runs /ec from the console.
        start("join Alice", "Alice: /ec", "Alice: /ecsee", "ec");
        assertFalse(s.server.output.stream().anyMatch(l -> l.contains("Unknown command") || l.contains("SEVERE")));
        assertTrue(s.server.output.contains("[Alice] You do not have permission."));
        assertTrue(s.server.output.contains("[CONSOLE] This command is for players."));
    }

    @Test
    void chestIsSizedByTheViewersPermission() throws Exception {
        // With no slot permission the chest opens at 27 slots, and each added enderchest.slot.N
        // permission makes the next /ec open at N slots.
        start("join Alice", "Alice: /ec");
        assertEquals(27, view("Alice").getSize());
        assertEquals("Ender Chest", player("Alice").getOpenInventory().getTitle());
        for (int size : new int[] {36, 45, 54}) {
            s.run("perm Alice enderchest.slot." + size, "Alice: /ec");
            assertEquals(size, view("Alice").getSize());
        }
    }

    @Test
    void editsAreStoredOnClickAndCloseAndKeptAcrossRestart() throws Exception {
        // Clicking the first slot past the chest picks up the given stack, and the next click
        // places it in the chest.
        start("join Alice", "perm Alice enderchest.slot.54", "give Alice DIAMOND 5", "Alice: /ec",
                "click Alice 54", "click Alice 40", "wait 2");
        // The two-tick wait gives any save scheduled by the click time to run before the file is
        // read.
        assertEquals(5, stored("Alice", 40).getAmount());
        // The close is not followed by a wait, so the close itself must have written slot 1.
        s.run("give Alice STONE", "click Alice 54", "click Alice 1", "close Alice");
        assertEquals(Material.STONE, stored("Alice", 1).getType());

        // The stone must still be in slot 1 after the owner quits and rejoins in the same run.
        s.run("quit Alice", "join Alice", "Alice: /ec");
        assertEquals(Material.STONE, at(view("Alice"), 1));
        s.run("stop");
        // The restart drops permissions, so the 54-slot grant is repeated before the diamond at
        // slot 40 can be seen again.
        start("join Alice", "perm Alice enderchest.slot.54", "Alice: /ec");
        assertEquals(Material.DIAMOND, at(view("Alice"), 40));

        // A 27-slot viewer changes the first slots and leaves the higher ones as stored.
        s.run("perm Alice enderchest.slot.54 false", "Alice: /ec", "click Alice 1", "close Alice");
        // The viewer took the stone out of slot 1, so slot 1 is stored empty. Slot 40 lies beyond
        // the 27 slots shown and keeps its diamond, because StorageManager.save starts from the
        // stored file.
        assertNull(stored("Alice", 1));
        assertEquals(Material.STONE, player("Alice").getInventory().getItem(0).getType());
        assertEquals(Material.DIAMOND, stored("Alice", 40).getType());
    }

    @Test
    void selectorOpensChestsAndGivesNothingAway() throws Exception {
        // A player without admin stores a diamond in slot 3 of their own chest and is refused
        // /ecsee. The admin then opens the selector while holding a stone.
        start("join Bob", "give Bob DIAMOND", "Bob: /ec", "click Bob 27", "click Bob 3", "close Bob",
                "Bob: /ecsee", "join Alice", "perm Alice enderchest.admin", "give Alice STONE", "Alice: /ecsee");
        assertTrue(s.server.output.contains("[Bob] You do not have permission."));
        assertEquals("Select Player", player("Alice").getOpenInventory().getTitle());
        // Slot 53 is the last of the 54 slots and holds the search sign.
        assertEquals(Material.OAK_SIGN, at(view("Alice"), 53));

        // Placing the stone into the selector must leave the slot and the cursor empty and return
        // the stone to the admin's inventory.
        s.run("click Alice 54", "click Alice 5");
        assertNull(player("Alice").getItemOnCursor());
        assertNull(view("Alice").getItem(5));
        assertEquals(Material.STONE, player("Alice").getInventory().getItem(0).getType());

        // Slot 0 holds the head of the first player who joined, so the click opens that player's
        // chest with the diamond in slot 3.
        s.run("click Alice 0");
        assertEquals(Material.DIAMOND, at(view("Alice"), 3));
        // Naming the owner after /ecsee opens the same chest directly, without the selector.
        s.run("close Alice", "Alice: /ecsee Bob");
        assertEquals(Material.DIAMOND, at(view("Alice"), 3));
        // A click and a close in the same tick leave the viewer's own chest alone.
        s.handle("click Alice 27");
        s.handle("close Alice");
        s.run("wait 2");
        assertNull(stored("Alice", 3));
    }

    @Test
    void chatSearchOpensTheNamedChestOrCancels() throws Exception {
        // The sign click closes the selector and asks for a name in chat.
        start("join Bob", "give Bob DIAMOND", "Bob: /ec", "click Bob 27", "click Bob 3", "close Bob",
                "join Alice", "perm Alice enderchest.admin", "Alice: /ecsee", "click Alice 53");
        assertNull(view("Alice"));
        assertTrue(s.server.output.contains("[Alice] Type a player name or cancel"));
        // The name is typed in lowercase and still finds the owner. The wait lets the open run,
        // and the typed name never appears as public chat.
        s.run("Alice: bob", "wait 2");
        assertEquals(Material.DIAMOND, at(view("Alice"), 3));
        assertFalse(s.server.output.contains("<Alice> bob"));

        // CANCEL in capitals ends the search without being broadcast. The chat line after it is an
        // ordinary message again.
        s.run("Alice: /ecsee", "click Alice 53", "Alice: CANCEL", "Alice: hello");
        assertTrue(s.server.output.contains("[Alice] Search cancelled."));
        assertFalse(s.server.output.contains("<Alice> CANCEL"));
        assertTrue(s.server.output.contains("<Alice> hello"));
    }

    @Test
    void rightClickOnEnderChestOpensTheBigChest() throws Exception {
        // The right click opens a 45-slot inventory that is a different object from the vanilla
        // ender chest.
        start("setblock world 1 64 1 ENDER_CHEST", "join Alice", "perm Alice enderchest.slot.45", "use Alice 1 64 1");
        assertEquals(45, view("Alice").getSize());
        assertNotSame(player("Alice").getEnderChest(), view("Alice"));
    }
}
