// Stand-in for Minecraft's FriendlyByteBuf: only what calrobex calls.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** A growable byte buffer with separate read and write positions (no Netty here). */
public class FriendlyByteBuf {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() { this(new byte[64], 0); }

    /**
     * Unlike the game, where a wrapping buffer works on the same underlying buffer, this copies
     * the array and both positions, so later reads and writes on either object do not move the
     * other's positions, and once ensure() grows the array the two stop sharing bytes.
     */
    protected FriendlyByteBuf(FriendlyByteBuf source) {
        this.data = source.data;
        this.readerIndex = source.readerIndex;
        this.writerIndex = source.writerIndex;
    }

    private FriendlyByteBuf(byte[] data, int writerIndex) {
        this.data = data;
        this.writerIndex = writerIndex;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public int readerIndex() { return readerIndex; }

    public int writerIndex() { return writerIndex; }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
    }

    private void need(int count) {
        if (readableBytes() < count)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count + ") exceeds writerIndex(" + writerIndex + ")");
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public byte[] readBytes(int length) {
        need(length);
        byte[] bytes = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return bytes;
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeShort(int value) { return writeByte(value >> 8).writeByte(value); }

    public short readShort() { return (short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF); }

    public FriendlyByteBuf writeInt(int value) { return writeShort(value >> 16).writeShort(value); }

    public int readInt() { return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF; }

    public FriendlyByteBuf writeLong(long value) { return writeInt((int) (value >> 32)).writeInt((int) value); }

    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }

    public FriendlyByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, Short.MAX_VALUE); }

    /**
     * Only the character count is checked here; the game also rejects text whose UTF-8 form is
     * longer than three bytes per allowed character.
     */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(Short.MAX_VALUE)); }

    /** A null tag is written as a single end byte, as in the game. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) return writeByte(Tag.TAG_END);
        // The game writes any tag type here, while this stub accepts only compounds and null.
        if (!(tag instanceof CompoundTag compound)) throw new IllegalArgumentException("Only compound tags are written here: " + tag);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.write(compound, new DataOutputStream(out));
            return writeBytes(out.toByteArray());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public CompoundTag readNbt() {
        if (data[readerIndex] == Tag.TAG_END) {
            readerIndex++;
            return null;
        }
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data, readerIndex, readableBytes());
            int before = in.available();
            CompoundTag tag = NbtIo.read(new DataInputStream(in), NbtAccounter.create(2097152L));
            readerIndex += before - in.available();
            return tag;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
