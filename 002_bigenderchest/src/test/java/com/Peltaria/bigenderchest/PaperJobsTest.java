/*
 * Exercises the Paper build through StandInServer. Each test edits config.yml with config, runs
 * typed lines, and then reads the players' views, the vanilla ender chest, the chat output and the
 * owner's YAML file. The tests cover config writing, /ec sizing and refusals, reload and import,
 * saving on click, close, quit and stop, the blacklist, shared viewers, pending offline edits, the
 * paged selector with chat search, and the ender chest block with its lid.
 */
package com.Peltaria.bigenderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Peltaria.bigenderchest.gui.BiggerEnderHolder;
import com.Peltaria.bigenderchest.gui.SelectorHolder;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Each job of the Paper/Folia build on the YAML store, driven by the stand-in server's typed lines. */
class PaperJobsTest extends StandInTest {

    @Test
    void enableWritesConfigPicksYamlAndFlushesOpenChestsOnStop() throws Exception {
        // A first start and stop writes the default config.yml, which the next lines edit before
        // the second start.
        start("stop");
        assertTrue(new File(folder, "plugins/BiggerEnderChest/config.yml").exists());
        config("type: yaml", "type: sqlite");
        config("save-on-click: true", "save-on-click: false");
        start("join Alice", "give Alice DIAMOND", "Alice: /ec", "click Alice 27", "click Alice 0", "wait 2");
        // With save-on-click off, the click writes nothing even after two ticks, and only the stop
        // flushes the open chest to the file.
        assertNull(stored("Alice").getItemStack("items.0"));
        s.run("stop");
        assertEquals(Material.DIAMOND, stored("Alice").getItemStack("items.0").getType());
    }

    @Test
    void ecIsSizedByPermissionAndRefusedByWorldCooldownAndConsole() throws Exception {
        config("disabled-worlds: []", "disabled-worlds: [nether]");
        start("join Alice", "Alice: /ec");
        assertEquals(27, view("Alice").getSize());
        s.run("close Alice", "Alice: /ec");
        // A second /ec right after closing is refused by the five-second cooldown and opens
        // nothing.
        assertTrue(s.server.output.contains("[Alice] Please wait 5s before opening your Ender Chest again."));
        assertNull(view("Alice"));
        // With the cooldown bypassed, each pass can reopen at once, and each added slot permission
        // sets the next size.
        s.run("perm Alice enderchest.cooldown.bypass");
        for (int size : new int[] {36, 45, 54}) {
            s.run("close Alice", "perm Alice enderchest.slot." + size, "Alice: /ec");
            assertEquals(size, view("Alice").getSize());
        }
        // In the disabled world /ec is refused until enderchest.world.bypass is granted.
        s.run("close Alice", "world Alice nether", "Alice: /ec");
        assertTrue(s.server.output.contains("[Alice] You cannot use Ender Chests in this world."));
        assertNull(view("Alice"));
        s.run("perm Alice enderchest.world.bypass", "Alice: /ec");
        assertEquals(54, view("Alice").getSize());
        // /ec from the console prints nothing, so the number of output lines stays the same.
        int lines = s.server.output.size();
        s.run("ec");
        assertEquals(lines, s.server.output.size());
    }

    @Test
    void adminCommandsReloadAndRefuseImportOnYaml() throws Exception {
        // Both admin subcommands refuse a player without permission, which gives two identical
        // messages.
        start("join Alice", "Alice: /ec reload", "Alice: /ec import");
        assertEquals(2, count("[Alice] You do not have permission."));
        // The title and sound settings change on disk. After reload, the next /ec shows the new
        // title and plays no open sound.
        config("'&5Ender Chest'", "'&2Big Chest'");
        config("sounds:\n  enabled: true", "sounds:\n  enabled: false");
        s.run("ec reload", "ec import", "Alice: /ec");
        assertTrue(s.server.output.contains("[CONSOLE] BiggerEnderChest config reloaded."));
        // On the YAML store, import is refused with a message.
        assertTrue(s.server.output.contains("[CONSOLE] Import requires storage.type: mysql. Enable MySQL, restart, then run /ec import."));
        assertEquals("Big Chest", player("Alice").getOpenInventory().getTitle());
        assertEquals(0, count("[Alice] sound BLOCK_ENDER_CHEST_OPEN"));
    }

    @Test
    void editsAreStoredMirroredAndKeptAcrossQuitAndRestart() throws Exception {
        // Slot 54 holds the diamonds and slot 55 the stone, the first two slots past the 54-slot
        // chest.
        start("join Alice", "perm Alice enderchest.slot.54", "perm Alice enderchest.cooldown.bypass",
                "give Alice DIAMOND 5", "give Alice STONE", "Alice: /ec", "click Alice 54", "click Alice 3");
        // The file is still empty right after the click. One tick later the save has run and the
        // vanilla ender chest mirrors slot 3.
        assertNull(stored("Alice").getItemStack("items.3"));
        s.run("wait 1");
        assertEquals(5, stored("Alice").getItemStack("items.3").getAmount());
        assertEquals(Material.DIAMOND, at(player("Alice").getEnderChest(), 3));
        s.run("click Alice 55", "click Alice 40", "close Alice");
        // The close writes slot 40 at once, with no wait.
        assertEquals(Material.STONE, stored("Alice").getItemStack("items.40").getType());
        assertTrue(s.server.output.contains("[Alice] sound BLOCK_ENDER_CHEST_OPEN"));
        assertTrue(s.server.output.contains("[Alice] sound BLOCK_ENDER_CHEST_CLOSE"));

        // Quit, rejoin and restart must keep both slots, and the rejoin refills the vanilla chest
        // after a tick.
        s.run("quit Alice", "join Alice", "wait 1", "stop");
        start("join Alice", "perm Alice enderchest.slot.54", "wait 1", "Alice: /ec");
        assertEquals(Material.DIAMOND, at(view("Alice"), 3));
        assertEquals(Material.STONE, at(view("Alice"), 40));
        assertEquals(Material.DIAMOND, at(player("Alice").getEnderChest(), 3));
        // The restart dropped the cooldown bypass, so it is granted again. A 27-slot open and
        // close must not remove slot 40 from the file.
        s.run("close Alice", "perm Alice enderchest.slot.54 false", "perm Alice enderchest.cooldown.bypass", "Alice: /ec", "close Alice");
        assertEquals(Material.STONE, stored("Alice").getItemStack("items.40").getType());
    }

    @Test
    void blacklistedItemsAreRefusedUnlessBypassed() throws Exception {
        // TNT is blacklisted. The lines try a plain place, a shift click, a hotbar key, offhand
        // swaps and a drag, and five refusal messages appear in all.
        config("blacklisted-items: []", "blacklisted-items: [TNT]");
        start("join Alice", "give Alice TNT 4", "Alice: /ec", "click Alice 27", "click Alice 0",
                "click Alice 27", "click Alice 27 shift", "click Alice 0 key 0", "click Alice 27 offhand", "click Alice 0 offhand",
                "click Alice 27 offhand", "click Alice 27", "drag Alice 0 1");
        assertEquals(5, count("[Alice] That item cannot be stored in an Ender Chest."));
        // No refused move left TNT anywhere in the chest.
        assertTrue(Arrays.stream(view("Alice").getContents()).allMatch(Objects::isNull));
        // With enderchest.bypass the same drag is let through, and slot 1 ends with two TNT.
        s.run("perm Alice enderchest.bypass", "drag Alice 0 1");
        assertEquals(2, view("Alice").getItem(1).getAmount());
    }

    @Test
    void twoViewersShareOneChestAndTheLastOneOutWritesIt() throws Exception {
        // With both saves off, only the last viewer's close writes the chest.
        config("save-on-click: true", "save-on-click: false");
        config("save-on-close: true", "save-on-close: false");
        start("join Alice", "join Bob", "perm Bob enderchest.admin", "give Bob DIAMOND", "Alice: /ec", "Bob: /ecsee Alice");
        // The owner's /ec and the admin's /ecsee share one inventory object.
        assertSame(view("Alice"), view("Bob"));
        s.run("click Bob 27", "click Bob 5", "close Bob");
        assertEquals(Material.DIAMOND, at(view("Alice"), 5));
        // The admin's close writes nothing while the owner still views the chest. The owner's
        // close then writes the file and the vanilla chest.
        assertNull(stored("Alice").getItemStack("items.5"));
        s.run("close Alice");
        assertEquals(Material.DIAMOND, stored("Alice").getItemStack("items.5").getType());
        assertEquals(Material.DIAMOND, at(player("Alice").getEnderChest(), 5));
    }

    @Test
    void offlineEditsArePendingUntilTheOwnerJoins() throws Exception {
        start("join Alice", "join Bob", "perm Bob enderchest.admin", "give Bob DIAMOND");
        // Filling the owner's vanilla ender chest directly and then quitting stores that item with
        // pending false.
        player("Alice").getEnderChest().setItem(4, new ItemStack(Material.TNT));
        s.run("quit Alice");
        assertEquals(Material.TNT, stored("Alice").getItemStack("items.4").getType());
        assertFalse(stored("Alice").getBoolean("pending", true));

        // An admin edit while the owner is offline sets pending. On join, a tick later, the new
        // diamond and the old TNT both reach the vanilla chest and pending clears.
        s.run("Bob: /ecsee Alice", "click Bob 27", "click Bob 6", "close Bob");
        assertTrue(stored("Alice").getBoolean("pending", false));
        s.run("join Alice", "wait 1");
        assertEquals(Material.DIAMOND, at(player("Alice").getEnderChest(), 6));
        assertEquals(Material.TNT, at(player("Alice").getEnderChest(), 4));
        assertFalse(stored("Alice").getBoolean("pending", true));
    }

    @Test
    void selectorPagesHeadsAndSign() throws Exception {
        start("join Alice", "perm Alice enderchest.admin");
        // With 45 more joins the server knows 46 players, one more than a 45-head page, so page 1
        // shows a single head.
        for (int i = 0; i < 45; i++) s.run("join P" + i);
        // Slot 53, which is 45 plus 8, holds the next-page arrow.
        s.run("P0: /ecsee", "Alice: /ecsee", "click Alice 53");
        assertTrue(s.server.output.contains("[P0] You do not have permission."));
        assertEquals(1, ((SelectorHolder) view("Alice").getHolder()).getPage());
        assertEquals(Material.PLAYER_HEAD, at(view("Alice"), 0));
        assertNull(view("Alice").getItem(1));
        // Next on the last page stays on page 1. Then the previous arrow at slot 45, clicked
        // twice, reaches page 0 and goes no lower.
        s.run("click Alice 53", "click Alice 45", "click Alice 45");
        assertEquals(0, ((SelectorHolder) view("Alice").getHolder()).getPage());
        // Slot 1 holds the head of the second player to join, so the admin ends up viewing that
        // player's chest.
        s.run("click Alice 1", "wait 1");
        assertEquals(Server.offlineId("P0"), target("Alice"));
        // A lowercase name still resolves to the player who joined as P7.
        s.run("Alice: /ecsee p7");
        assertEquals(Server.offlineId("P7"), target("Alice"));
        // An unknown name is refused. Slot 49, which is 45 plus 4, is the sign, and clicking it
        // closes the selector and starts the chat search.
        s.run("Alice: /ecsee Nobody", "Alice: /ecsee", "click Alice 49");
        assertTrue(s.server.output.contains("[Alice] That player has never joined."));
        assertNull(view("Alice"));
        assertTrue(s.server.output.contains("[Alice] Type a player name or cancel"));
    }

    @Test
    void chatSearchOpensTheNamedChestCancelsAndRefusesStrangers() throws Exception {
        // The owner has quit but has joined before, so the search by lowercase name still finds
        // that owner.
        start("join Bob", "quit Bob", "join Alice", "perm Alice enderchest.admin", "Alice: /ecsee", "click Alice 49",
                "Alice: bob", "wait 1");
        assertEquals(Server.offlineId("Bob"), target("Alice"));
        // Cancel in mixed case ends a search and an unknown name is refused. Only hello goes out
        // as public chat.
        s.run("Alice: /ecsee", "click Alice 49", "Alice: Cancel", "Alice: /ecsee", "click Alice 49", "Alice: Nobody",
                "wait 1", "Alice: hello");
        assertTrue(s.server.output.contains("[Alice] Search cancelled."));
        assertTrue(s.server.output.contains("[Alice] That player has never joined."));
        assertEquals(1, s.server.output.stream().filter(l -> l.startsWith("<Alice>")).count());
    }

    @Test
    void enderChestBlockOpensTheBigChestAndMovesTheLid() throws Exception {
        config("disabled-worlds: []", "disabled-worlds: [nether]");
        // Two players use the same block. The lid opens once and closes only after the second
        // viewer closes and a tick passes.
        start("setblock world 1 64 1 ENDER_CHEST", "setblock nether 2 64 2 ENDER_CHEST", "join Alice", "join Bob",
                "use Alice 1 64 1", "use Bob 1 64 1", "close Alice");
        assertEquals(1, count("lid open at 1 64 1"));
        assertTrue(view("Bob").getHolder() instanceof BiggerEnderHolder);
        assertEquals(0, count("lid closed at 1 64 1"));
        s.run("close Bob", "wait 1");
        assertEquals(1, count("lid closed at 1 64 1"));
        // In the disabled world the block opens the vanilla ender chest.
        s.run("world Alice nether", "use Alice 2 64 2");
        assertSame(player("Alice").getEnderChest(), view("Alice"));
    }
}
