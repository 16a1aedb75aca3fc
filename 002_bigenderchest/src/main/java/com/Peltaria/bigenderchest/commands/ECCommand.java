/*
 * Handles /ec with two admin subcommands, reload and import, and otherwise opens the sender's own
 * stash after world and cooldown checks. Import copies each UUID the local YAML store lists into
 * the active store on an async task, so the command returns at once and the report arrives later.
 * The player path runs its checks in a fixed order: disabled world, then cooldown, then open. Each
 * bypass permission skips only its own check, and a player stopped by the world check never starts
 * a cooldown.
 */
package com.Peltaria.bigenderchest.commands;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.manager.EnderChestManager;
import com.Peltaria.bigenderchest.storage.ChestStore;
import com.Peltaria.bigenderchest.storage.YamlChestStore;
import com.Peltaria.bigenderchest.util.Sched;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ECCommand implements CommandExecutor {

    private final EnderChestManager manager;

    public ECCommand(EnderChestManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a single argument matches, case-insensitively, so "/ec reload x" falls through to
        // the player path.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("enderchest.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission.");
                return true;
            }
            // Re-reads config.yml; later checks here call getConfig on each use and see the new
            // values, but the storage backend chosen at enable is not rebuilt.
            BiggerEnderChest.get().reloadConfig();
            sender.sendMessage(ChatColor.GREEN + "BiggerEnderChest config reloaded.");
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("import")) {
            if (!sender.hasPermission("enderchest.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission.");
                return true;
            }
            BiggerEnderChest plugin = BiggerEnderChest.get();
            ChestStore target = manager.getStore();
            // The target must report itself authoritative; otherwise the admin is told to switch
            // to MySQL and nothing is migrated.
            if (!target.isAuthoritative()) {
                sender.sendMessage(ChatColor.RED
                        + "Import requires storage.type: mysql. Enable MySQL, restart, then run /ec import.");
                return true;
            }
            sender.sendMessage(ChatColor.YELLOW + "Migrating local YAML ender chests into MySQL...");
            Sched.async(plugin, () -> {
                // A separate YAML store is built just to read the local files, independent of the
                // manager's store.
                YamlChestStore yaml = new YamlChestStore(plugin);
                List<UUID> ids = yaml.listStoredUUIDs();
                int migrated = 0, skipped = 0, failed = 0;
                for (UUID id : ids) {
                    try {
                        ChestStore.Stored data = yaml.read(id);
                        // A false result from importWrite counts as skipped, reported to the admin
                        // as an online player or one already in MySQL.
                        if (target.importWrite(id, data.size, data.items)) migrated++;
                        else skipped++;
                    } catch (Exception ex) {
                        // A failure for one UUID is counted and logged, and the loop goes on to
                        // the next.
                        failed++;
                        plugin.getLogger().warning("Import failed for " + id + ": " + ex.getMessage());
                    }
                }
                // A player who logged out during the import gets no report; a non-player sender
                // always does.
                if (sender instanceof Player p && !p.isOnline()) return;
                sender.sendMessage(ChatColor.GREEN + "Import complete: " + migrated + " migrated to MySQL"
                        + (skipped > 0 ? ", " + skipped + " skipped (online or already in MySQL)" : "")
                        + (failed > 0 ? ChatColor.RED + ", " + failed + " failed" : "") + ChatColor.GREEN
                        + ". Existing local YAML files were left untouched.");
            });
            return true;
        }

        // Console and other non-player senders get no output for the plain command.
        if (!(sender instanceof Player p)) {
            return true;
        }

        if (!p.hasPermission("enderchest.world.bypass")) {
            List<String> disabledWorlds = BiggerEnderChest.get().getConfig().getStringList("disabled-worlds");
            World world = p.getWorld();
            // World names must match an entry in disabled-worlds exactly, case included.
            if (disabledWorlds.contains(world.getName())) {
                String message = BiggerEnderChest.get().getConfig().getString("messages.world-disabled", "&cYou cannot use Ender Chests in this world.");
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
                return true;
            }
        }

        if (!p.hasPermission("enderchest.cooldown.bypass")) {
            boolean enabled = BiggerEnderChest.get().getConfig().getBoolean("cooldown.enabled", true);
            int seconds = BiggerEnderChest.get().getConfig().getInt("cooldown.seconds", 5);

            if (enabled) {
                Map<UUID, Long> cooldowns = BiggerEnderChest.get().getCooldowns();
                long now = System.currentTimeMillis();

                if (cooldowns.containsKey(p.getUniqueId())) {
                    long expires = cooldowns.get(p.getUniqueId());
                    if (now < expires) {
                        long remainingMillis = expires - now;
                        // Rounds up to whole seconds: 1200 ms left gives (1200 + 999) / 1000 = 2,
                        // and 1 ms gives 1, so a player who still has to wait never sees 0.
                        long remaining = (remainingMillis + 999) / 1000;
                        String message = BiggerEnderChest.get().getConfig().getString("messages.cooldown", "&cPlease wait %seconds%s before opening your Ender Chest again.");
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', message.replace("%seconds%", String.valueOf(remaining))));
                        return true;
                    }
                }

                // A new expiry is stored only when no active cooldown blocked the call, just
                // before opening. seconds * 1000L is computed in long so large configured values
                // cannot overflow int. With the default 5 seconds, a call at time t blocks until t
                // + 5000.
                cooldowns.put(p.getUniqueId(), now + (seconds * 1000L));
            }
        }

        manager.open(p, p.getUniqueId());
        return true;
    }
}
