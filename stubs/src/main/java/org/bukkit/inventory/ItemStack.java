// Stand-in for the Minecraft server's API: an item stack of a type, an amount and its meta; its
// bytes are the YAML of its serialized map.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.yaml.snakeyaml.Yaml;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null; }

    /**
     * Unlike Bukkit, which gives null for air, this always gives a meta; it is a SkullMeta only
     * for a player head.
     */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    /**
     * Always true here, while Bukkit returns false when the meta does not fit the item's type.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /**
     * Only type, display name and head owner (the serialized keys) are compared, while Bukkit
     * compares all the meta.
     */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        Map<String, Object> a = serialize(), b = other.serialize();
        a.remove("amount");
        b.remove("amount");
        return a.equals(b);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        out.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) {
            out.put("name", LegacyComponentSerializer.legacySection().serialize(meta.displayName()));
        }
        if (meta instanceof SkullMeta skull && skull.getOwningPlayer() != null) {
            out.put("skull-owner", skull.getOwningPlayer().getUniqueId().toString());
        }
        return out;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"));
        if (map.containsKey("name") || map.containsKey("skull-owner")) {
            ItemMeta meta = item.getItemMeta();
            if (map.get("name") instanceof String name) {
                meta.displayName(LegacyComponentSerializer.legacySection().deserialize(name));
            }
            if (map.get("skull-owner") instanceof String owner) ((SkullMeta) meta).setOwner(UUID.fromString(owner));
            item.setItemMeta(meta);
        }
        return item;
    }

    public byte[] serializeAsBytes() { return new Yaml().dump(serialize()).getBytes(StandardCharsets.UTF_8); }

    public static ItemStack deserializeBytes(byte[] bytes) {
        return deserialize(new Yaml().load(new String(bytes, StandardCharsets.UTF_8)));
    }
}
