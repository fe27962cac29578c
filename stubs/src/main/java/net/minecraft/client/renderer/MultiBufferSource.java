// Stand-in for Minecraft's MultiBufferSource: buffers that keep what is drawn into them, by render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate() {
        return new BufferSource();
    }

    /** Keeps every vertex per render type, and a log of the GUI draws (fills, text, items) made with it. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private final List<GuiGraphics.Drawn> log = new ArrayList<>();
        private int batches;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, ignored -> new BufferBuilder());
        }

        /** Nothing is sent anywhere; the count of batch ends is kept so flushing can be seen. */
        public void endBatch() {
            batches++;
        }

        /** Host side: the vertices drawn so far, by render type. */
        public Map<RenderType, BufferBuilder> buffers() {
            return Collections.unmodifiableMap(buffers);
        }

        /** Host side: adds one GUI draw to the log. */
        public void record(GuiGraphics.Drawn drawn) {
            log.add(drawn);
        }

        /** Host side: the GUI draws in order. */
        public List<GuiGraphics.Drawn> log() {
            return Collections.unmodifiableList(log);
        }
    }
}
