package com.Peltaria.bigenderchest.manager;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.util.Sched;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lidded;
import org.bukkit.entity.Player;

/**
 * Drives the open/close lid animation on real ender chest blocks.
 *
 * Tracks open counts per block location so stacked viewers stay in sync —
 * the lid only animates closed once the last viewer leaves.
 */
public class LidAnimator {

    private final BiggerEnderChest plugin;
    // viewer -> block location they opened
    private final Map<UUID, Location> openBlocks = new HashMap<>();
    // location -> number of viewers holding it open
    private final Map<Location, Integer> counts = new HashMap<>();

    public LidAnimator(BiggerEnderChest plugin) {
        this.plugin = plugin;
    }

    /**
     * Calling open twice for the same viewer without a close counts that viewer twice, and the lid
     * then never closes.
     */
    public void open(Player viewer, Block block) {
        Location loc = block.getLocation();
        openBlocks.put(viewer.getUniqueId(), loc);
        int now = counts.merge(loc, 1, Integer::sum);
        // Only the first viewer animates the lid; later viewers just raise the count.
        if (now == 1) setLid(loc, true);
    }

    public void close(Player viewer) {
        Location loc = openBlocks.remove(viewer.getUniqueId());
        if (loc == null) return;
        Integer current = counts.get(loc);
        // A location with no count left is ignored, which guards against a close with no matching
        // open.
        if (current == null) return;
        if (current <= 1) {
            counts.remove(loc);
            setLid(loc, false);
        } else {
            counts.put(loc, current - 1);
        }
    }

    private void setLid(Location loc, boolean open) {
        // Block changes must run on the region thread that owns the location.
        Sched.region(plugin, loc, () -> {
            Block block = loc.getBlock();
            // The block may have been broken or replaced by the time the task runs.
            if (block.getType() != Material.ENDER_CHEST) return;
            BlockState state = block.getState();
            if (!(state instanceof Lidded lidded)) return;
            if (open) lidded.open();
            else      lidded.close();
        });
    }

}
