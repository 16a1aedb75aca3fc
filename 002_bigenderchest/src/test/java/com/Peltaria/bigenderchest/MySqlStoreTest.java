/*
 * Checks the MySQL backend end to end. Each test points config.yml at a test database and table,
 * runs typed lines on StandInServer and reads the table directly through JDBC. The tests cover a
 * chest shared by two server folders with its pending flag, the fallback to YAML when the database
 * cannot be reached, and /ec import. The table is dropped after every test.
 */
package com.Peltaria.bigenderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The MySQL store against the local MariaDB on 127.0.0.1:3306, database test. */
class MySqlStoreTest extends StandInTest {

    /**
     * This table name differs from the config default, so the drop after each test touches only
     * test rows.
     */
    static final String TABLE = "bigenderchest_test";

    Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
    }

    /** The stored row of the owner as "size pending", or null when there is none. */
    String row(String owner) throws SQLException {
        // Pending comes back as an int, so a row reads, for example, "36 0" or "36 1".
        try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery(
                "SELECT size, pending FROM " + TABLE + " WHERE uuid = '" + Server.offlineId(owner) + "'")) {
            return rs.next() ? rs.getInt(1) + " " + rs.getInt(2) : null;
        }
    }

    /**
     * Swaps the default storage settings in the current folder's config.yml. It is called again
     * after the folder changes, because each folder has its own config.
     */
    void useMySql(String port) throws Exception {
        config("type: yaml", "type: mysql");
        config("database: minecraft", "database: test");
        config("port: 3306", "port: " + port);
        config("table: bigenderchest_chests", "table: " + TABLE);
    }

    /**
     * Each test starts with no table, so row answers null for owners not yet written.
     */
    @AfterEach
    void dropTable() throws SQLException {
        try (Connection c = db()) {
            c.createStatement().executeUpdate("DROP TABLE IF EXISTS " + TABLE);
        }
    }

    @Test
    void chestsAreSharedBetweenServerFoldersWithTheirPendingFlag() throws Exception {
        File first = folder;
        useMySql("3306");
        // The owner, holding 36 slots, moves a diamond to slot 30 and closes. The waits give
        // database work time to finish before rows are read.
        start("join Alice", "join Bob", "perm Alice enderchest.slot.36", "perm Bob enderchest.admin", "give Alice DIAMOND",
                "give Bob STONE", "wait 10", "Alice: /ec", "wait 10", "click Alice 36", "click Alice 30", "close Alice", "wait 10");
        assertTrue(s.server.output.contains("[INFO] [BiggerEnderChest] Using MySQL storage backend (cross-server sync enabled)."));
        // "36 0" means the size the owner saw, not pending, because the owner wrote it while
        // online.
        assertEquals("36 0", row("Alice"));
        // With the owner gone, the admin puts a stone in slot 5 through /ecsee. The row turns
        // pending: an offline edit awaiting the owner's next join.
        s.run("quit Alice", "Bob: /ecsee Alice", "wait 10", "click Bob 36", "click Bob 5", "close Bob", "wait 10", "stop");
        assertEquals("36 1", row("Alice"));

        // A folder nested inside the first acts as a second server with its own config and no
        // local chest files, so everything it shows comes from the table.
        folder = new File(first, "second");
        useMySql("3306");
        start("join Alice", "wait 10");
        // On join the pending stone reaches the owner's vanilla ender chest before any /ec.
        assertEquals(Material.STONE, at(player("Alice").getEnderChest(), 5));
        s.run("perm Alice enderchest.slot.36", "Alice: /ec", "wait 10");
        assertEquals(Material.DIAMOND, at(view("Alice"), 30));
        s.run("stop");
    }

    @Test
    void unreachableDatabaseFallsBackToYaml() throws Exception {
        // The connection to port 1 fails, so the plugin logs SEVERE and keeps chests in YAML.
        useMySql("1");
        start("join Alice", "give Alice DIAMOND", "Alice: /ec", "click Alice 27", "click Alice 0", "close Alice");
        assertTrue(s.server.output.stream().anyMatch(l -> l.startsWith("[SEVERE] [BiggerEnderChest] MySQL backend failed to start (")
                && l.endsWith("); falling back to local YAML storage.")));
        assertEquals(Material.DIAMOND, stored("Alice").getItemStack("items.0").getType());
    }

    @Test
    void importCopiesYamlChestsSkippingLoadedOwners() throws Exception {
        // The first run uses YAML. The owner stores a diamond and the second player opens and
        // closes an empty chest, so both owners have YAML files.
        start("join Alice", "join Bob", "give Alice DIAMOND", "Alice: /ec", "click Alice 27", "click Alice 0", "close Alice",
                "Bob: /ec", "close Bob", "stop");
        useMySql("3306");
        // The second player is online during the import and is skipped, so only the owner's file
        // is copied, as row "27 0".
        start("join Bob", "wait 10", "ec import", "wait 10");
        assertTrue(s.server.output.contains("[CONSOLE] Import complete: 1 migrated to MySQL, 1 skipped (online or already in MySQL). "
                + "Existing local YAML files were left untouched."));
        assertEquals("27 0", row("Alice"));
        // A second import skips both players, one because it is online and one because it already
        // has a row, and the YAML file keeps its diamond.
        s.run("ec import", "wait 10");
        assertTrue(s.server.output.contains("[CONSOLE] Import complete: 0 migrated to MySQL, 2 skipped (online or already in MySQL). "
                + "Existing local YAML files were left untouched."));
        assertEquals(Material.DIAMOND, stored("Alice").getItemStack("items.0").getType());
        s.run("stop");
    }
}
