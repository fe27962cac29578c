// Stand-in for Minecraft's NbtIo: only what calrobex calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** The binary NBT format: a named root compound, gzip-compressed for files. */
public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(input))), accounter);
    }

    public static CompoundTag read(DataInput input) throws IOException { return read(input, NbtAccounter.unlimitedHeap()); }

    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        input.readUTF();
        return (CompoundTag) readTag(type, input, accounter, 0);
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    private static Tag readTag(byte type, DataInput in, NbtAccounter accounter, int depth) throws IOException {
        if (depth > 512) throw new NbtAccounter.NbtException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: accounter.accountBytes(9); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(10); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: accounter.accountBytes(12); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(16); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(12); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(16); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: {
                String value = in.readUTF();
                accounter.accountBytes(36 + 2L * value.length());
                return StringTag.valueOf(value);
            }
            case Tag.TAG_BYTE_ARRAY: {
                int length = in.readInt();
                accounter.accountBytes(24 + length);
                byte[] data = new byte[length];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int length = in.readInt();
                accounter.accountBytes(24 + 4L * length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                int length = in.readInt();
                accounter.accountBytes(24 + 8L * length);
                long[] data = new long[length];
                for (int i = 0; i < length; i++) data[i] = in.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int length = in.readInt();
                // An end element type with a nonzero length fails later, when ListTag refuses the
                // end tag with UnsupportedOperationException; Minecraft rejects it here as a
                // missing list type. An empty list read here also gets the end type, where
                // Minecraft keeps the type read.
                accounter.accountBytes(37 + 4L * length);
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) list.add(readTag(elementType, in, accounter, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                accounter.accountBytes(48);
                CompoundTag compound = new CompoundTag();
                byte child;
                while ((child = in.readByte()) != Tag.TAG_END) {
                    String name = in.readUTF();
                    accounter.accountBytes(28 + 2L * name.length());
                    compound.put(name, readTag(child, in, accounter, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
