package com.Peltaria.bigenderchest.storage;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;

/**
 * Contract for BiggerEnderChest's persistence. The synchronous operations run on open/close, so an
 * external store must service them from an in-memory snapshot rather than over the network.
 * Stores that answer immediately keep the default, synchronous behaviour.
 */
public interface ChestStore {

    /**
     * items may be shorter or longer than size, so callers bound their loops by both.
     */
    final class Stored {
        public final int size;
        public final boolean pending;
        public final ItemStack[] items;
        public Stored(int size, boolean pending, ItemStack[] items) {
            this.size = size;
            this.pending = pending;
            this.items = items;
        }
    }

    void prepare();

    boolean exists(UUID uuid);

    /**
     * Returns null when there is no record for this UUID.
     */
    Stored read(UUID uuid);

    /** {@code pending} marks contents not yet delivered to a live player. */
    void write(UUID uuid, int size, boolean pending, ItemStack[] items);

    /**
     * Read only for offline owners; the fallback value is left to each store.
     */
    int getSavedSize(UUID uuid);

    /** True when the store fetches the owner's contents off-thread and installs them in cache. */
    default boolean isAsync() { return false; }

    /** True when the store is the reconciliation authority on join. */
    default boolean isAuthoritative() { return false; }

    /** Loads the owner's contents and reports whether a record existed. The default answers
     *  immediately from {@link #exists}. */
    default void loadAsync(UUID uuid, Consumer<Boolean> done) { done.accept(exists(uuid)); }

    /** Evicts the owner's in-memory contents (no save). */
    default void unload(UUID uuid) {}

    /**
     * Variant of {@link #write} for an offline legacy import that reports whether it wrote.
     * Defaults to an unconditional write.
     */
    default boolean importWrite(UUID uuid, int size, ItemStack[] items) {
        write(uuid, size, false, items);
        return true;
    }

    /** Finish staged writes and release any connections. */
    default void close() {}
}
