// Stand-in for the Minecraft server: the worlds and the players that it keeps in its folder, a main
// thread of 20 ticks a second with its task queue, a worker pool, events and the one plugin it runs.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server implements PluginManager, BukkitScheduler, RegionScheduler, AsyncScheduler {

    public final File root;
    /** Every line the server has printed. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    public final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server-Worker");
        t.setDaemon(true);
        return t;
    });
    public final CommandSender console = new CommandSender() {
        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public void sendMessage(String message) { print("[CONSOLE] " + ChatColor.stripColor(message)); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Map.Entry<Method, Listener>> handlers = new CopyOnWriteArrayList<>();
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private JavaPlugin plugin;
    private long tick;
    private long lastTick = System.nanoTime();
    private boolean stopped;

    public Server(File root) {
        this.root = root;
        Bukkit.server = this;
        YamlConfiguration data = YamlConfiguration.loadConfiguration(playerFile());
        for (String id : data.getKeys(false)) {
            Player p = new Player(UUID.fromString(id), data.getString(id + ".name"));
            p.setPlayedBefore();
            players.put(p.getUniqueId(), p);
            for (int i = 0; i < 36; i++) p.getInventory().setItem(i, data.getItemStack(id + ".inventory." + i));
            for (int i = 0; i < 27; i++) p.getEnderChest().setItem(i, data.getItemStack(id + ".enderchest." + i));
        }
    }

    /** Loads the plugin from its jar or class folder and enables it. */
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration description;
        try (Reader r = new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(r);
        }
        // Bukkit calls onLoad before onEnable, but this stub skips onLoad and goes straight to
        // onEnable.
        plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        ConfigurationSection commands = description.getConfigurationSection("commands");
        plugin.init(this, description.getString("name"), commands == null ? List.of() : commands.getKeys(false));
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            report("enabling " + plugin.getName(), e);
            disable();
        }
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    private void report(String what, Throwable t) {
        print("[SEVERE] Error occurred while " + what + ": " + t);
        t.printStackTrace();
    }

    public World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The player of that name that the server knows, online or not, or null. */
    public Player known(String name) {
        for (Player p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public Player getPlayer(UUID uuid) {
        Player p = players.get(uuid);
        return p != null && p.isOnline() ? p : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) { return players.getOrDefault(uuid, new Player(uuid, null)); }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = known(name);
        return p != null ? p : new Player(offlineId(name), name);
    }

    public OfflinePlayer[] getOfflinePlayers() { return players.values().toArray(new OfflinePlayer[0]); }

    public List<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }

    public Player join(String name) {
        Player p = known(name);
        if (p == null) {
            p = new Player(offlineId(name), name);
            players.put(p.getUniqueId(), p);
        }
        p.teleport(new Location(world("world"), 0, 64, 0));
        p.setOnline(true);
        print(name + " joined the game");
        call(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        p.closeInventory();
        call(new PlayerQuitEvent(p));
        p.setOnline(false);
        print(p.getName() + " left the game");
        savePlayers();
    }

    private File playerFile() { return new File(root, "players.yml"); }

    private void savePlayers() {
        YamlConfiguration data = new YamlConfiguration();
        for (Player p : players.values()) {
            String id = p.getUniqueId().toString();
            data.set(id + ".name", p.getName());
            store(data, id + ".inventory.", p.getInventory());
            store(data, id + ".enderchest.", p.getEnderChest());
            p.setPlayedBefore();
        }
        try {
            data.save(playerFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void store(YamlConfiguration data, String path, Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) data.set(path + i, inventory.getItem(i));
    }

    public PluginManager getPluginManager() { return this; }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, and EventHandler options such as priority are not read,
        // whereas Bukkit also registers non-public handler methods.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) handlers.add(Map.entry(m, listener));
        }
    }

    public <T extends Event> T call(T event) {
        // Handlers run in registration order, and cancelled events still reach handlers marked
        // ignoreCancelled, whereas Bukkit orders them by priority and skips those.
        for (Map.Entry<Method, Listener> h : handlers) {
            if (!h.getKey().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.getKey().invoke(h.getValue(), event);
            } catch (ReflectiveOperationException e) {
                report("passing " + event.getClass().getSimpleName(), e.getCause() == null ? e : e.getCause());
            }
        }
        return event;
    }

    /** Runs a command line, without its slash, as the sender. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        // Only the lower-cased command name is looked up, whereas Bukkit also resolves aliases and
        // the plugin:command form and checks the command's permission from plugin.yml; none of
        // that happens here.
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            // A false result from the executor is dropped, whereas Bukkit would then send the
            // usage text from plugin.yml.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            report("executing /" + commandLine, e);
        }
    }

    @Override
    public void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    @Override
    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        synchronized (tasks) {
            tasks.add(Map.entry(tick + Math.max(1, delay), task));
        }
    }

    @Override
    public void execute(Plugin plugin, Location location, Runnable task) { runTask(plugin, task); }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask scheduled = () -> plugin;
        async.execute(() -> task.accept(scheduled));
        return scheduled;
    }

    /** Waits for the next tick, 50 ms after the last, and runs the tasks due by then. */
    public void tick() {
        long wait = lastTick + 50_000_000L - System.nanoTime();
        if (wait > 0) LockSupport.parkNanos(wait);
        lastTick = System.nanoTime();
        List<Runnable> due = new ArrayList<>();
        synchronized (tasks) {
            tick++;
            tasks.removeIf(t -> t.getKey() <= tick && due.add(t.getValue()));
        }
        for (Runnable task : due) {
            try {
                task.run();
            } catch (RuntimeException e) {
                report("running a task", e);
            }
        }
    }

    /** Disables the plugin, saves the players and ends the main loop. */
    public void stop() {
        disable();
        savePlayers();
        stopped = true;
    }

    public boolean isStopped() { return stopped; }

    private void disable() {
        if (plugin == null) return;
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            report("disabling " + plugin.getName(), e);
        }
        plugin = null;
        handlers.clear();
    }
}
