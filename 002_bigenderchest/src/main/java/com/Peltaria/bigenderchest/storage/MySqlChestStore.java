package com.Peltaria.bigenderchest.storage;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.manager.EnderChestManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Optional shared MySQL store. All JDBC work is serialised onto a single daemon thread so the
 * Bukkit main thread never blocks; reads are served from an in-memory cache (populated by the
 * off-thread fetch in {@link #loadAsync}) so {@link #read} stays O(1).
 *
 * The driver is instantiated directly and connected through the JDBC Driver API, without
 * {@code DriverManager} registration.
 */
public class MySqlChestStore implements ChestStore {

    /** MySQL Connector/J driver class. */
    private static final String DRIVER_CLASS = "com.mysql.cj.jdbc.Driver";

    private final BiggerEnderChest plugin;

    private final String host;
    private final int port;
    private final String database;
    private final String username;
    private final String password;
    private final boolean useSsl;
    private final String table;

    /** Full JDBC URL built from the host/port/db + SSL flag. */
    private final String url;
    /** Driver instance; connects without touching DriverManager. */
    private Driver driver;
    /** credentials, passed per-connect. */
    private final Properties props = new Properties();

    /** Single background thread that owns the connection and runs all queries. */
    private ExecutorService io;
    private volatile boolean running;

    private Connection connection;

    /** uuid -> cached snapshot; present means the player had a saved chest. */
    private final Map<UUID, Stored> cache = new ConcurrentHashMap<>();

    public MySqlChestStore(BiggerEnderChest plugin) {
        this.plugin = plugin;
        ConfigurationSection cfg = plugin.getConfig().getConfigurationSection("mysql");
        if (cfg == null) cfg = plugin.getConfig().createSection("mysql");

        this.host      = cfg.getString("host", "127.0.0.1");
        this.port      = cfg.getInt("port", 3306);
        this.database  = cfg.getString("database", "minecraft");
        this.username  = cfg.getString("username", "root");
        this.password  = cfg.getString("password", "");
        this.useSsl    = cfg.getBoolean("useSSL", false);
        // Identifiers are embedded in SQL, so reduce the table name to a safe charset.
        this.table     = cfg.getString("table", "bigenderchest_chests").replaceAll("[^a-zA-Z0-9_]", "");

        // Public key retrieval is allowed only when SSL is off. A 5000 ms connect timeout limits
        // how long prepare() can block on enable.
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database
                + "?useSSL=" + useSsl
                + "&allowPublicKeyRetrieval=" + !useSsl
                + "&characterEncoding=utf8"
                + "&serverTimezone=UTC"
                + "&autoReconnect=true"
                + "&connectTimeout=5000";

        props.setProperty("user", username);
        props.setProperty("password", password);
    }

    @Override
    public void prepare() {
        // Instantiate the driver directly; Driver.connect() never registers it.
        try {
            Class<?> clazz = Class.forName(DRIVER_CLASS);
            this.driver = (Driver) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(
                "Bundled MySQL driver could not be loaded: " + e.getMessage(), e);
        }

        // Verify connectivity + create the table synchronously on enable.
        try (Connection c = driver.connect(url, props);
             Statement st = c.createStatement()) {
            // Runs on the calling thread, so the plugin fails to enable if the database can't be
            // reached.
            st.executeUpdate(createTableSql());
        } catch (SQLException e) {
            throw new IllegalStateException(
                "Could not connect to MySQL at " + host + ":" + port + "/" + database
                    + " (" + e.getMessage() + ")", e);
        }

        running = true;
        // With a single thread, upserts for one UUID run in the order they were submitted, so a
        // later save never lands before an earlier one.
        io = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "BiggerEnderChest-MySQL");
            t.setDaemon(true);
            return t;
        });
        plugin.getLogger().info("MySQL storage ready at " + host + ":" + port + "/" + database
            + " (table " + table + ").");
    }

    private String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS `" + table + "` ("
            + "uuid CHAR(36) NOT NULL PRIMARY KEY,"
            + " size INT NOT NULL,"
            + " pending TINYINT(1) NOT NULL DEFAULT 0,"
            + " items MEDIUMTEXT"
            + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;";
    }

    // ---- connection management (always called on the io thread) ----

    private Connection conn() throws SQLException {
        // isValid waits up to 2 seconds for the check before the connection is replaced.
        if (connection == null || connection.isClosed() || !connection.isValid(2)) {
            if (connection != null) {
                try { connection.close(); } catch (SQLException ignored) {}
            }
            connection = driver.connect(url, props);
        }
        return connection;
    }

    @Override
    public void close() {
        running = false;
        if (io != null) {
            io.shutdown();
            try {
                // Queued upserts get 3 seconds to finish; any still waiting after that are
                // abandoned.
                if (!io.awaitTermination(3, TimeUnit.SECONDS)) io.shutdownNow();
            } catch (InterruptedException e) {
                io.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        if (connection != null) {
            try { connection.close(); } catch (SQLException ignored) {}
        }
    }

    // ---- synchronous reads/writes backed by the cache ----

    @Override public boolean isAsync() { return true; }

    @Override public boolean isAuthoritative() { return true; }

    @Override
    public boolean exists(UUID uuid) {
        // Answered from the cache filled by loadAsync.
        return cache.containsKey(uuid);
    }

    @Override
    public Stored read(UUID uuid) {
        Stored hit = cache.get(uuid);
        if (hit == null) return null;
        // A deep copy is returned, so callers changing the items can't alter the cache.
        return new Stored(hit.size, hit.pending, cloneItems(hit.items));
    }

    @Override
    public int getSavedSize(UUID uuid) {
        Stored hit = cache.get(uuid);
        // A cache miss answers the vanilla size.
        return hit == null ? EnderChestManager.VANILLA_SIZE : hit.size;
    }

    @Override
    public void loadAsync(UUID uuid, Consumer<Boolean> done) {
        // loadAsync must not be called before prepare(), because io is created there.
        io.submit(() -> done.accept(fetchIntoCache(uuid)));
    }

    /** io-thread: pull the row into the cache. True when it existed; false means a plain miss OR
     *  a failure. */
    private boolean fetchIntoCache(UUID uuid) {
        String sql = "SELECT size, pending, items FROM `" + table + "` WHERE uuid = ?";
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // A missing row leaves the cache untouched, so exists() stays false.
                if (!rs.next()) return false;
                // Smaller stored sizes are raised to the vanilla size, so decodeItems always returns
                // at least the vanilla slots.
                int size = Math.max(EnderChestManager.VANILLA_SIZE, rs.getInt("size"));
                boolean pending = rs.getInt("pending") != 0;
                ItemStack[] items = decodeItems(rs.getString("items"), size);
                cache.put(uuid, new Stored(size, pending, items));
                return true;
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("MySQL load failed for " + uuid + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public void write(UUID uuid, int size, boolean pending, ItemStack[] items) {
        // Keep the cache immediately consistent so reads see the latest state without
        // racing the async upsert.
        cache.put(uuid, new Stored(size, pending, cloneItems(items)));
        // Encoding runs on the calling thread, before the hand-off, while the items can't change
        // under it.
        String payload = encodeItems(size, items);
        io.submit(() -> upsert(uuid, size, pending, payload));
    }

    private void upsert(UUID uuid, int size, boolean pending, String items) {
        String sql = "INSERT INTO `" + table + "` (uuid, size, pending, items) VALUES (?, ?, ?, ?) "
            + "ON DUPLICATE KEY UPDATE size = VALUES(size), pending = VALUES(pending), items = VALUES(items)";
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, size);
            ps.setInt(3, pending ? 1 : 0);
            ps.setString(4, items);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("MySQL save failed for " + uuid + ": " + e.getMessage());
        }
    }

    @Override
    public void unload(UUID uuid) {
        // cache is a write-through mirror of every save, so discarding it loses nothing.
        cache.remove(uuid);
    }

    @Override
    public boolean importWrite(UUID uuid, int size, ItemStack[] items) {
        // Skip the import when a record for this player is already cached or stored; the import
        // runs off the main thread, so it waits for the insert to report which.
        if (cache.containsKey(uuid)) return false;
        String payload = encodeItems(size, items);
        try {
            return io.submit(() -> insertNew(uuid, size, payload)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** io-thread: inserts the row unless one exists; true when it was inserted. */
    private boolean insertNew(UUID uuid, int size, String items) throws SQLException {
        String sql = "INSERT IGNORE INTO `" + table + "` (uuid, size, pending, items) VALUES (?, ?, 0, ?)";
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, size);
            ps.setString(3, items);
            return ps.executeUpdate() == 1;
        }
    }

    // ---- wire codec: one Base64 row per slot, '\n' separated ----

    private String encodeItems(int size, ItemStack[] items) {
        StringBuilder sb = new StringBuilder();
        // Each slot gets exactly one line, empty for a null slot, so the line index is the slot
        // index. For example [A, null, B] encodes as "a\n\nb".
        for (int i = 0; i < size; i++) {
            if (i > 0) sb.append('\n');
            ItemStack item = (items != null && i < items.length) ? items[i] : null;
            if (item != null) {
                sb.append(Base64.getEncoder().encodeToString(item.serializeAsBytes()));
            }
        }
        return sb.toString();
    }

    private ItemStack[] decodeItems(String data, int size) {
        ItemStack[] items = new ItemStack[size];
        if (data == null || data.isEmpty()) return items;
        // limit -1 keeps trailing empty slots instead of dropping them. Empty tokens are empty
        // slots; rows past `size` are ignored.
        String[] rows = data.split("\n", -1);
        for (int i = 0; i < size && i < rows.length; i++) {
            String row = rows[i];
            if (row == null || row.isEmpty()) continue;
            try {
                items[i] = ItemStack.deserializeBytes(Base64.getDecoder().decode(row));
            } catch (Exception e) {
                items[i] = null; // skip a corrupt slot rather than fail the load
            }
        }
        return items;
    }

    private ItemStack[] cloneItems(ItemStack[] items) {
        if (items == null) return new ItemStack[0];
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            copy[i] = items[i] == null ? null : items[i].clone();
        }
        return copy;
    }
}
