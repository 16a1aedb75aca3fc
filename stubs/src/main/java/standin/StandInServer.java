// Stand-in for the Minecraft server: runs one plugin in the current folder, driven by typed lines
// (see the README), one line a tick; end of input works as stop.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class StandInServer {

    public final Server server;

    public StandInServer(File root, File plugin) throws Exception {
        server = new Server(root);
        server.load(plugin);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(new File("."), new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (!s.server.isStopped()) {
            s.server.tick();
            String line = lines.poll();
            if (line != null) s.handle(line);
        }
    }

    /** Handles each line on its own tick. */
    public void run(String... lines) {
        for (String line : lines) {
            server.tick();
            handle(line);
        }
    }

    public void handle(String line) {
        String[] a = line.trim().split(" +");
        try {
            if (a[0].endsWith(":")) {
                Player p = player(a[0].substring(0, a[0].length() - 1));
                String text = line.substring(line.indexOf(':') + 1).trim();
                if (text.startsWith("/")) server.dispatch(p, text.substring(1));
                else chat(p, text);
                return;
            }
            switch (a[0]) {
                case "" -> { }
                case "join" -> server.join(a[1]);
                case "quit" -> server.quit(player(a[1]));
                case "perm" -> player(a[1]).setPermission(a[2], a.length < 4 || !a[3].equals("false"));
                case "world" -> player(a[1]).teleport(new Location(server.world(a[2]), 0, 64, 0));
                case "give" -> {
                    Inventory inv = player(a[1]).getInventory();
                    inv.setItem(inv.firstEmpty(), new ItemStack(Material.valueOf(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
                }
                case "setblock" -> server.world(a[1]).getBlockAt(num(a[2]), num(a[3]), num(a[4])).setType(Material.valueOf(a[5]));
                case "use" -> use(player(a[1]), player(a[1]).getWorld().getBlockAt(num(a[2]), num(a[3]), num(a[4])));
                case "click" -> click(player(a[1]), num(a[2]), a.length < 4 ? ClickType.LEFT
                        : a[3].equals("shift") ? ClickType.SHIFT_LEFT : a[3].equals("offhand") ? ClickType.SWAP_OFFHAND : ClickType.NUMBER_KEY, a.length > 4 ? num(a[4]) : -1);
                case "drag" -> {
                    Set<Integer> slots = new LinkedHashSet<>();
                    for (int i = 2; i < a.length; i++) slots.add(num(a[i]));
                    drag(player(a[1]), slots);
                }
                case "close" -> player(a[1]).closeInventory();
                case "show" -> show(player(a[1]));
                case "wait" -> {
                    for (int i = num(a[1]); i > 0; i--) server.tick();
                }
                case "stop" -> server.stop();
                default -> server.dispatch(server.console, line);
            }
        } catch (RuntimeException e) {
            server.print("Error in line '" + line + "': " + e);
        }
    }

    private static int num(String s) { return Integer.parseInt(s); }

    private Player player(String name) {
        Player p = server.known(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private void chat(Player p, String text) {
        try {
            server.async.submit(() -> {
                AsyncPlayerChatEvent legacy = server.call(new AsyncPlayerChatEvent(p, text));
                AsyncChatEvent event = new AsyncChatEvent(p, Component.text(text));
                event.setCancelled(legacy.isCancelled());
                if (!server.call(event).isCancelled()) server.print("<" + p.getName() + "> " + text);
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void use(Player p, Block block) {
        PlayerInteractEvent event = server.call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND));
        if (!event.isCancelled() && block.getType() == Material.ENDER_CHEST) p.openInventory(p.getEnderChest());
    }

    private void click(Player p, int raw, ClickType type, int key) {
        InventoryView view = p.getOpenInventory();
        if (view == null || server.call(new InventoryClickEvent(view, raw, type, key)).isCancelled()) return;
        Inventory inv = view.getInventory(raw);
        int slot = view.convertSlot(raw);
        ItemStack current = inv.getItem(slot);
        ItemStack cursor = p.getItemOnCursor();
        if (type == ClickType.LEFT && cursor != null && cursor.isSimilar(current)) {
            // Stacks up to 64 whatever the item, while Minecraft stops at the item's own maximum,
            // such as 16 for ender pearls.
            int moved = Math.min(64 - current.getAmount(), cursor.getAmount());
            current.setAmount(current.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
        } else if (type == ClickType.LEFT) {
            inv.setItem(slot, cursor);
            p.setItemOnCursor(current);
        } else if (type == ClickType.SHIFT_LEFT) {
            // Moves the whole stack into the first empty slot of the other inventory or not at
            // all, while Minecraft first tops up like stacks there and can move part of a stack.
            Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            if (current == null || other.firstEmpty() < 0) return;
            other.setItem(other.firstEmpty(), current);
            inv.setItem(slot, null);
        } else if (type == ClickType.SWAP_OFFHAND) {
            ItemStack offHand = p.getInventory().getItemInOffHand();
            p.getInventory().setItemInOffHand(current);
            inv.setItem(slot, offHand);
        } else {
            ItemStack hotbar = p.getInventory().getItem(key);
            p.getInventory().setItem(key, current);
            inv.setItem(slot, hotbar);
        }
    }

    /** Shares the cursor stack out evenly over the empty or like slots, the rest staying on the cursor. */
    private void drag(Player p, Set<Integer> slots) {
        InventoryView view = p.getOpenInventory();
        ItemStack cursor = p.getItemOnCursor();
        if (view == null || cursor == null || server.call(new InventoryDragEvent(view, cursor.clone(), slots)).isCancelled()) return;
        // Each slot gets the same share with no cap, while Minecraft stops a slot at the item's
        // maximum stack size. For example, 10 items over 3 slots give 3 each and leave 1 on the
        // cursor.
        int each = cursor.getAmount() / slots.size();
        for (int raw : slots) {
            Inventory inv = view.getInventory(raw);
            ItemStack current = inv.getItem(view.convertSlot(raw));
            if (current != null && !current.isSimilar(cursor)) continue;
            ItemStack put = cursor.clone();
            put.setAmount(each + (current == null ? 0 : current.getAmount()));
            inv.setItem(view.convertSlot(raw), put);
            cursor.setAmount(cursor.getAmount() - each);
        }
        p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
    }

    private void show(Player p) {
        InventoryView view = p.getOpenInventory();
        String name = p.getName();
        server.print(name + " view: " + (view == null ? "none"
                : view.getTitle() + " (" + view.getTopInventory().getSize() + ") " + describe(view.getTopInventory())));
        server.print(name + " cursor: " + describe(p.getItemOnCursor()));
        server.print(name + " inventory: " + describe(p.getInventory()));
        server.print(name + " enderchest: " + describe(p.getEnderChest()));
    }

    private static String describe(Inventory inv) {
        List<String> filled = new ArrayList<>();
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) filled.add(i + "=" + describe(inv.getItem(i)));
        return filled.toString();
    }

    private static String describe(ItemStack item) {
        if (item == null) return "empty";
        String out = item.getType() + " x" + item.getAmount();
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            out += " \"" + PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName()) + "\"";
        }
        if (item.getItemMeta() instanceof SkullMeta skull && skull.getOwningPlayer() != null) {
            OfflinePlayer owner = skull.getOwningPlayer();
            out += " owner " + (owner.getName() != null ? owner.getName() : owner.getUniqueId());
        }
        return out;
    }
}
