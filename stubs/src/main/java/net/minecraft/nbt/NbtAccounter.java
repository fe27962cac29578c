// Stand-in for Minecraft's NbtAccounter: only what calrobex calls.
package net.minecraft.nbt;

/** Counts bytes read and fails once a quota is passed. */
public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota)
            throw new NbtException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }

    public static class NbtException extends RuntimeException {
        public NbtException(String message) { super(message); }
    }
}
