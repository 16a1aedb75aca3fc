// Stand-in for the Minecraft server's API: settings kept as YAML; items are saved as maps marked "==".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML throws here, whereas Bukkit logs it and returns an empty configuration.
        Object root = new Yaml().load(reader);
        if (root instanceof Map) config.map.putAll((Map<String, Object>) convert(root, false));
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(convert(map, true)));
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, boolean saving) {
        if (saving && value instanceof ItemStack item) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", "ItemStack");
            out.putAll(item.serialize());
            return out;
        }
        if (!(value instanceof Map<?, ?> m)) return value;
        // Any map with a == key becomes an ItemStack, whatever class it names, whereas Bukkit
        // deserializes the class named there.
        if (!saving && m.containsKey("==")) return ItemStack.deserialize((Map<String, Object>) m);
        Map<String, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(String.valueOf(k), convert(v, saving)));
        return out;
    }
}
