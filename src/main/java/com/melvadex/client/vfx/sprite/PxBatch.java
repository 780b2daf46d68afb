package com.melvadex.client.vfx.sprite;

import com.melvadex.client.vfx.VfxContext;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;

import org.joml.Vector3f;

/**
 * Collects effect vertices per {@link RenderType} and emits each bin in one
 * pass, transformed by the context pose.
 */
public final class PxBatch {
    /**
     * Nine floats per vertex: x, y, z, then r, g, b, a, then u, v.
     */
    private static final int FLOATS = 9;

    /** Reusable vertex bin for one RenderType. */
    public static final class Quads {
        final RenderType type;
        /**
         * Starts with room for 256 vertices; the array is kept at its grown size across frames.
         */
        float[] data = new float[FLOATS * 256];
        int vertices;
        boolean used;

        Quads(RenderType type) { this.type = type; }

        /** Stores one corner: position, colour, alpha clamped to [0, 1], and UV.
         * The array doubles when full. */
        public void vertex(float x, float y, float z,
                           int rgb, float alpha,
                           float u, float v) {
            int base = vertices * FLOATS;
            // One vertex is added per call, so a single doubling always makes enough room.
            if (base + FLOATS > data.length) {
                float[] grown = new float[data.length * 2];
                System.arraycopy(data, 0, grown, 0, data.length);
                data = grown;
            }
            float[] d = data;
            d[base] = x; d[base + 1] = y; d[base + 2] = z;
            // Takes the low 24 bits as 0xRRGGBB and ignores the top byte; 0xFF8000 gives 1.0,
            // about 0.502 and 0.0.
            d[base + 3] = ((rgb >> 16) & 255) / 255f;
            d[base + 4] = ((rgb >> 8) & 255) / 255f;
            d[base + 5] = (rgb & 255) / 255f;
            d[base + 6] = alpha < 0f ? 0f : Math.min(alpha, 1f);
            d[base + 7] = u; d[base + 8] = v;
            vertices++;
        }
    }

    /**
     * Keyed by instance identity, so two distinct but equal RenderType objects get separate bins.
     * Bins are never removed, so their arrays are reused.
     */
    private static final Map<RenderType, Quads> TYPES = new IdentityHashMap<>();
    /** Bins used this frame, in first-use order. */
    private static final List<Quads> USED = new ArrayList<>();
    /**
     * Shared scratch vector overwritten for every vertex, so flush must not run on two threads at
     * once.
     */
    private static final Vector3f OUT = new Vector3f();

    private PxBatch() {}

    /** Returns the bin for the given RenderType, marking it used this frame. */
    public static Quads of(RenderType type) {
        Quads q = TYPES.get(type);
        if (q == null) { q = new Quads(type); TYPES.put(type, q); }
        // The used flag keeps each bin in USED at most once per frame, so flush emits bins in
        // first-use order.
        if (!q.used) { q.used = true; USED.add(q); }
        return q;
    }

    /** Emits every used bin through the context buffers and resets it. */
    public static void flush(VfxContext ctx) {
        for (Quads q : USED) {
            if (q.vertices > 0) {
                VertexConsumer vc = ctx.buffer(q.type);
                float[] d = q.data;
                for (int i = 0; i < q.vertices; i++) {
                    int b = i * FLOATS;
                    // The pose is applied at flush time, so every queued vertex gets the pose
                    // current at flush, not the one in effect when it was queued.
                    ctx.pose.transformPosition(d[b], d[b + 1], d[b + 2], OUT);
                    vc.m_5483_(OUT.x, OUT.y, OUT.z)
                            .m_85950_(d[b + 3], d[b + 4], d[b + 5], d[b + 6])
                            .m_7421_(d[b + 7], d[b + 8])
                            .m_5752_();
                }
            }
            // Reset even when empty, so a bin fetched through of() but never filled is also
            // released.
            q.vertices = 0;
            q.used = false;
        }
        USED.clear();
    }

    /** Drops queued geometry without drawing it. */
    public static void clear() {
        for (Quads q : USED) {
            q.vertices = 0;
            q.used = false;
        }
        USED.clear();
    }
}
