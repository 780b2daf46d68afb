/*
 * Builds client-side sprite effects from VfxPacket parameters: each constructor reads numbered
 * params with defaults, tick advances or ends the effect, and render draws it through SpriteDraw
 * and the VfxContext buffers. Render uses age plus partial tick as a smooth time. Zones add
 * themselves to a shared static list when constructed and leave it when their tick reports done.
 * ZoneClear walks that list in its constructor to start dissolves, so a zone must exist before the
 * clear that targets it. Telegraph and Wave emit ground geometry directly as camera-relative
 * vertices with world-tiled UVs.
 */
package com.melvadex.client.vfx.sprite;

import com.melvadex.client.vfx.VfxContext;
import com.melvadex.client.vfx.VfxEffect;
import com.melvadex.config.ClientConfig;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.network.VfxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sprite-sheet effects: flipbook sprites, ground zones, ground telegraphs and
 * expanding waves.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class PxEffects {
    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private PxEffects() {}

    // ------------------------------------------------------------------
    // Ground zones - live registry targeted by ZoneClear.
    // ------------------------------------------------------------------

    private static final List<Zone> ZONES = new ArrayList<>();

    /**
     * Handles Forge level unloads; the class-level subscriber annotation registers it for the
     * client dist only.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // ZONES is emptied only when m_5776_ holds for the unloading level, so zones left from the
        // old level can no longer be counted or dissolved after a level change.
        if (event.getLevel().m_5776_()) ZONES.clear();
    }

    /** Number of live ground zones. */
    public static int zones() { return ZONES.size(); }

    // ------------------------------------------------------------------
    // Sprite - billboard / flat / upright flipbook.
    // ------------------------------------------------------------------

    /** One-shot sprite flipbook. P0=sprite id, P1=size, P2=mode
     * override (-1 = sheet default; 1 = flat, 2 = upright, else billboard),
     * P3=facing yaw deg (NaN = none), P4=vertical rise blocks/tick,
     * P5=horizontal drift blocks/tick (along the facing yaw). */
    public static final class Sprite extends VfxEffect {
        private final Sprites sheet;
        private final float scale;
        private final float yaw;
        private final float rise;
        private final float drift;
        private final int mode;
        /**
         * Offset from the carrier captured on the first attached tick; meaningful only once
         * anchored is set.
         */
        private double ox, oy, oz;
        private boolean anchored;

        public Sprite(VfxPacket p) {
            super(p);
            // Param 0 is truncated to int before the sheet lookup, so 2.7 becomes 2.
            sheet = Sprites.byId((int) p.param(0, 0));
            scale = p.param(1, 1.0f);
            // Any negative value, not just -1, falls back to the sheet's own mode.
            int m = (int) p.param(2, -1);
            mode = m < 0 ? sheet.mode : m;
            // A NaN yaw means no facing: render then skips drift, and flat mode uses rotation 0.
            yaw = p.param(3, Float.NaN);
            rise = p.param(4, 0.0f);
            drift = p.param(5, 0.0f);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // When there is a carrier, the sprite follows it while keeping its launch offset;
            // without one, x/y/z stay put and only the base tick runs.
            Entity carrier = attached(level);
            if (carrier != null) {
                if (!anchored) {  // keep the launch-time offset from the carrier
                    ox = x - carrier.m_20185_();
                    oy = y - carrier.m_20186_();
                    oz = z - carrier.m_20189_();
                    anchored = true;
                }
                // Example: launched at x=10.5 with the carrier at 10.0 gives ox=0.5; when the
                // carrier moves to 12.0, x becomes 12.5.
                x = carrier.m_20185_() + ox;
                y = carrier.m_20186_() + oy;
                z = carrier.m_20189_() + oz;
            }
            // Position is updated before the base tick, which decides whether the effect ends.
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            // Fractional time between ticks, so frames, fades and motion advance smoothly within a
            // tick.
            float t = age + ctx.partialTick;
            int frame = sheet.frameAt(t);
            float alpha = 1f;
            // Non-looping sheets, marked by a negative loopFrom, keep alpha 1; a looping sprite
            // with duration 20 at t=18 gets (20-18)/4 = 0.5.
            if (sheet.loopFrom >= 0) {
                // Looping sheets fade out over the last 4 ticks.
                alpha = Mth.m_14036_((duration - t) / 4f, 0f, 1f);
            }
            // Drift moves the sprite along the facing yaw over its lifetime.
            double dx = 0, dz = 0;
            // Drift needs a facing, so a NaN yaw ignores it; the offset grows linearly with t, so
            // drift 0.1 at t=10 moves one block.
            if (drift != 0f && !Float.isNaN(yaw)) {
                // 0.017453292 is pi/180, converting degrees to radians.
                float rad = yaw * 0.017453292f;
                dx = -Mth.m_14031_(rad) * drift * t;
                dz = Mth.m_14089_(rad) * drift * t;
            }
            // Rise is linear too: rise 0.05 lifts the sprite 0.5 blocks by t=10.
            Vec3 at = new Vec3(x + dx, y + rise * t, z + dz);
            int c = color;
            switch (mode) {
                // Flat mode takes a half width (sheet width times scale) and a radian angle, while
                // upright receives yaw in degrees as is, NaN included.
                case 1 -> SpriteDraw.flat(ctx, sheet, frame, at,
                        sheet.width() * 0.5f * scale,
                        Float.isNaN(yaw) ? 0f : yaw * 0.017453292f, c, alpha);
                case 2 -> SpriteDraw.upright(ctx, sheet, frame, at, scale,
                        yaw, c, alpha);
                default -> SpriteDraw.billboard(ctx, sheet, frame, at,
                        scale, 0f, c, alpha);
            }
        }
    }

    // ------------------------------------------------------------------
    // Zone - ground mark. ZoneClear dissolves it over 8 ticks.
    // ------------------------------------------------------------------

    /** P0=zone sprite id, P1=radius, P2=zone identity (ZoneClear target). */
    public static final class Zone extends VfxEffect {
        private final Sprites sheet;
        private final float radius;
        private final float turn;
        /**
         * Package-visible so ZoneClear can match it by identity; -1 when P2 is absent.
         */
        final int id;
        /**
         * Ticks since the dissolve began; -1 means not dissolving.
         */
        private int dissolve = -1;

        public Zone(VfxPacket p) {
            super(p);
            sheet = Sprites.byId((int) p.param(0, 0));
            radius = p.param(1, 3.0f);
            id = (int) p.param(2, -1);
            // Stable per-zone rotation derived from the position.
            turn = (float) ((p.x() * 12.9898 + p.z() * 78.233) % (Math.PI * 2));
            // The rotation above mixes the position and takes it modulo 2pi, and Java's % keeps
            // the dividend's sign, so negative coordinates can give a negative angle; registering
            // here makes every constructed zone visible to ZoneClear until its tick ends it.
            ZONES.add(this);
        }

        /**
         * Starting is idempotent: a second ZoneClear hit does not restart the 8-tick countdown.
         */
        void dissolve() { if (dissolve < 0) dissolve = 0; }

        /**
         * Horizontal distance test only; y is ignored and the boundary counts as inside.
         */
        boolean near(double px, double pz, double r) {
            double dx = x - px, dz = z - pz;
            return dx * dx + dz * dz <= r * r;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The base tick runs first, so age keeps advancing while dissolving.
            boolean done = super.tick(level);
            // dissolve goes to 0 when cleared, then 1 to 9 across ticks; the zone ends on the tick
            // it passes 8 or at base expiry, whichever comes first.
            if (dissolve >= 0 && ++dissolve > 8) done = true;
            // Removal here keeps zones() and ZoneClear matching limited to live zones.
            if (done) ZONES.remove(this);
            return done;
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // The base fade is 1 until 14 ticks before the end and 0 at duration; duration 100 at
            // t=93 gives 0.5.
            float alpha = Mth.m_14036_((duration - t) / 14f, 0f, 1f);
            if (dissolve >= 0) {
                // The dissolve fade can only lower alpha: dissolve 4 with partialTick 0 gives 1 -
                // 4/8 = 0.5.
                alpha = Math.min(alpha, 1f - (dissolve + ctx.partialTick) / 8f);
            }
            // Scale the ring art to the zone radius.
            float ring = radius * 32f / 30f;
            // Raised 0.03 so the decal sits over the ground; radius 3 gives a ring size of 3.2.
            SpriteDraw.flat(ctx, sheet, sheet.frameAt(t),
                    new Vec3(x, y + 0.03, z), ring, turn, 0xFFFFFF, alpha);
        }
    }

    /** P0=zone identity (-1 = match by distance), P1=reach around the packet position. */
    public static final class ZoneClear extends VfxEffect {
        /**
         * Does all its work at construction: each matching live zone starts dissolving.
         */
        public ZoneClear(VfxPacket p) {
            super(p);
            int id = (int) p.param(0, -1);
            float r = p.param(1, 0f);
            for (Zone z : ZONES) {
                // A non-negative id matches by identity alone and ignores reach; otherwise zones
                // within r of the packet position match, so the default r of 0 catches only a zone
                // at exactly the same x/z.
                if (id >= 0 ? z.id == id : z.near(p.x(), p.z(), r)) {
                    z.dissolve();
                }
            }
        }

        /**
         * Ends on its first tick and draws nothing.
         */
        @Override public boolean tick(ClientLevel level) { return true; }
        @Override public void render(VfxContext ctx) {}
    }

    // ------------------------------------------------------------------
    // Telegraph - ground decal that fills up over its duration.
    // ------------------------------------------------------------------

    /** P0=shape, P1=range, P2=width (lines) / half angle deg (fans) / inner
     * radius (rings), P3=facing yaw deg, P4=sigil sprite id + 1 (0=none). */
    public static final class Telegraph extends VfxEffect {
        /**
         * Shape codes for P0; any other value renders as CIRCLE.
         */
        public static final int CIRCLE = 0, LINE = 1, FAN = 2, RING = 3;

        private final int shape;
        private final float size;
        private final float extra;
        private final float yaw;
        /**
         * P4 is offset by one so that 0 can mean none; null for any P4 of 0 or less.
         */
        private final Sprites sigil;
        /** Integer tile origin - keeps tile uv small (precision). */
        private final int baseX, baseZ;

        public Telegraph(VfxPacket p) {
            super(p);
            shape = (int) p.param(0, 0);
            size = p.param(1, 3.0f);
            extra = p.param(2, 1.0f);
            yaw = p.param(3, 0.0f);
            int ref = (int) p.param(4, 0);
            sigil = ref > 0 ? Sprites.byId(ref - 1) : null;
            // put subtracts these floored values from world x/z to form the UV.
            baseX = Mth.m_14107_(p.x());
            baseZ = Mth.m_14107_(p.z());
        }

        @Override
        public void render(VfxContext ctx) {
            // fill runs 0 to 1 across the lifetime, appear ramps in over the first 3 ticks, and
            // flash turns on for the last 14% of fill.
            float t = age + ctx.partialTick;
            float fill = Mth.m_14036_(t / duration, 0f, 1f);
            float appear = Mth.m_14036_(t / 3f, 0f, 1f);
            float flash = fill > 0.86f ? 1f : 0f;
            // Reduced flashes: steady level instead of a pulsing one.
            boolean calm = ClientConfig.reduceFlashes();
            // With reduceFlashes the live layer uses a fixed 0.85; otherwise it varies with t
            // around 0.75.
            float pulse = calm ? 0.85f
                    : 0.75f + 0.25f * Mth.m_14031_(t * 0.9f);
            int edge = color, area = color2;
            // Height relative to camera y, just above the effect's y; each later layer adds 0.004
            // so the stacked layers don't z-fight.
            float dy = (float) (y + 0.045 - ctx.cam.f_82480_);

            // Three layers: a full-size fill, a live layer that grows with fill, and edge
            // outlines.
            VertexConsumer fillC = ctx.buffer(SpriteDraw.additive(
                    SpriteDraw.TILE_FILL));
            VertexConsumer liveC = ctx.buffer(SpriteDraw.additive(
                    SpriteDraw.TILE_DENSE));
            VertexConsumer edgeC = ctx.buffer(SpriteDraw.additive(
                    SpriteDraw.TILE_SOLID));
            switch (shape) {
                case LINE -> {
                    float rad = yaw * 0.017453292f;
                    // fx, fz is the facing direction from yaw, as in Sprite drift; the line runs
                    // from the origin out to size along it.
                    float fx = -Mth.m_14031_(rad), fz = Mth.m_14089_(rad);
                    // For LINE, extra is the full width, so each side gets half.
                    float half = extra * 0.5f;
                    quad(ctx, fillC, dy, 0, size, half, fx, fz, area, 0.55f * appear);
                    quad(ctx, liveC, dy + 0.004f, 0, size * fill, half,
                            fx, fz, edge, (0.5f + 0.3f * flash) * pulse);
                    // Edge strips are 0.07 wide along both long sides and the far end; the near
                    // end at the origin has none.
                    float e = 0.07f;
                    quad2(ctx, edgeC, dy + 0.008f, 0, size, half - e, half, fx, fz, edge, 0.9f * appear);
                    quad2(ctx, edgeC, dy + 0.008f, 0, size, -half, -half + e, fx, fz, edge, 0.9f * appear);
                    quad2(ctx, edgeC, dy + 0.008f, size - e, size, -half, half, fx, fz, edge, 0.9f * appear);
                }
                case FAN -> {
                    // For FAN, extra is a half angle: 45 degrees gives a 90-degree fan centred on
                    // the yaw.
                    float alpha = extra * 0.017453292f;
                    float c = yaw * 0.017453292f;
                    sector(ctx, fillC, dy, 0f, size, c, alpha, area, 0.55f * appear);
                    sector(ctx, liveC, dy + 0.004f, 0f, size * fill, c, alpha,
                            edge, (0.5f + 0.3f * flash) * pulse);
                    sector(ctx, edgeC, dy + 0.008f, size - 0.08f, size, c, alpha, edge, 0.9f * appear);
                    float e = 0.07f;
                    // s = -1 and s = 1 draw the two straight side edges at the fan's outer angles.
                    for (int s = -1; s <= 1; s += 2) {
                        float ang = c + s * alpha;
                        quad2(ctx, edgeC, dy + 0.008f, 0, size, -e * 0.5f,
                                e * 0.5f, -Mth.m_14031_(ang), Mth.m_14089_(ang),
                                edge, 0.9f * appear);
                    }
                }
                case RING -> {
                    // A half angle of pi makes a full circle; for RING, extra is the inner radius
                    // and the live band grows outward from it, so extra 2, size 6 and fill 0.5
                    // reach radius 4.
                    sector(ctx, fillC, dy, extra, size, 0, 3.1415927f, area, 0.55f * appear);
                    sector(ctx, liveC, dy + 0.004f, extra, extra + (size - extra) * fill,
                            0, 3.1415927f, edge, (0.5f + 0.3f * flash) * pulse);
                    sector(ctx, edgeC, dy + 0.008f, size - 0.08f, size, 0, 3.1415927f, edge, 0.9f * appear);
                    sector(ctx, edgeC, dy + 0.008f, extra,
                            extra + 0.08f, 0, 3.1415927f, edge, 0.9f * appear);
                }
                default -> {  // CIRCLE
                    sector(ctx, fillC, dy, 0f, size, 0f, 3.1415927f, area, 0.55f * appear);
                    sector(ctx, liveC, dy + 0.004f, 0f, size * fill, 0f, 3.1415927f, edge, (0.5f + 0.3f * flash) * pulse);
                    sector(ctx, edgeC, dy + 0.008f, size - 0.08f, size, 0f, 3.1415927f, edge, 0.9f * appear);
                    // Sigil art appears only for CIRCLE, drawn a little higher than the layers and
                    // tinted with the edge colour.
                    if (sigil != null) {
                        // Sigil art scaled like the zone ring.
                        SpriteDraw.flat(ctx, sigil, sigil.frameAt(t),
                                new Vec3(x, y + 0.06, z), size * 32f / 30f, 0f,
                                edge, 0.85f * appear);
                    }
                }
            }
        }

        // Local offset -> camera-relative vertex with world-tiled uv
        private void put(VfxContext ctx, VertexConsumer vc, float y,
                         float lx, float lz, int c, float a) {
            // lx, lz are offsets from the effect origin; y arrives already camera-relative from
            // the callers.
            double wx = x + lx, wz = z + lz;
            SpriteDraw.vtx(vc, ctx.pose, (float) (wx - ctx.cam.f_82479_), y,
                    (float) (wz - ctx.cam.f_82481_), c, a,
                    (float) (wx - baseX), (float) (wz - baseZ));
        }

        private void quad(VfxContext ctx, VertexConsumer vc, float y, float from, float to,
                float half, float fx, float fz, int c, float a) {
            // A strip symmetric about the direction, from -half to half sideways.
            quad2(ctx, vc, y, from, to, -half, half, fx, fz, c, a);
        }

        private void quad2(VfxContext ctx, VertexConsumer vc, float y, float from, float to,
                float left, float right, float fx, float fz, int c, float a) {
            // Empty or reversed spans and near-invisible alpha emit nothing, as for the live layer
            // at fill 0.
            if (to <= from || a <= 0.01f) return;
            // (-fz, fx) is the sideways axis; corners go from-left, to-left, to-right, from-right
            // as four consecutive vertices.
            float sx = -fz, sz = fx;
            put(ctx, vc, y, fx * from + sx * left, fz * from + sz * left, c, a);
            put(ctx, vc, y, fx * to + sx * left, fz * to + sz * left, c, a);
            put(ctx, vc, y, fx * to + sx * right, fz * to + sz * right, c, a);
            put(ctx, vc, y, fx * from + sx * right, fz * from + sz * right, c, a);
        }

        private void sector(VfxContext ctx, VertexConsumer vc, float y, float inner, float outer,
                float center, float alpha, int c, float a) {
            if (outer <= inner || a <= 0.01f) return;
            // Segment count scales with the span: 40 for a full circle (alpha = pi), 10 for a
            // 45-degree half angle, never below 4.
            int segs = Math.max(4, (int) (alpha / 3.1415927f * 40f));
            for (int i = 0; i < segs; i++) {
                // Angles step evenly from center-alpha to center+alpha, each step emitting an
                // inner, outer, outer, inner quad.
                float a0 = center - alpha + 2f * alpha * i / segs;
                float a1 = center - alpha + 2f * alpha * (i + 1) / segs;
                float x0 = -Mth.m_14031_(a0), z0 = Mth.m_14089_(a0);
                float x1 = -Mth.m_14031_(a1), z1 = Mth.m_14089_(a1);
                put(ctx, vc, y, x0 * inner, z0 * inner, c, a);
                put(ctx, vc, y, x0 * outer, z0 * outer, c, a);
                put(ctx, vc, y, x1 * outer, z1 * outer, c, a);
                put(ctx, vc, y, x1 * inner, z1 * inner, c, a);
            }
        }

        /**
         * Returns a cull distance of 96 blocks, less than Wave's 128.
         */
        @Override public double cullDistance() { return 96.0; }
    }

    // ------------------------------------------------------------------
    // Wave - expanding AoE ring.
    // ------------------------------------------------------------------

    /** P0=start radius, P1=expand speed, P2=upright sprite scale, P3=sprite id. */
    public static final class Wave extends VfxEffect {
        private final float start, speed, tall;
        private final Sprites sheet;
        private final int baseX, baseZ;

        public Wave(VfxPacket p) {
            super(p);
            start = p.param(0, 0.5f);
            speed = p.param(1, 0.5f);
            tall = p.param(2, 1.0f);
            // Missing P3 falls back to the HUSH_EDGE sheet through its ordinal.
            sheet = Sprites.byId((int) p.param(3, Sprites.HUSH_EDGE.ordinal()));
            // Floored origin used as the UV base, as in Telegraph.
            baseX = Mth.m_14107_(p.x());
            baseZ = Mth.m_14107_(p.z());
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // Radius grows linearly: start 0.5 and speed 0.5 give 5.5 at t=10.
            float r = start + speed * t;
            // Alpha multiplies a fade-out over the last 5 ticks by a fade-in over the first 2.
            float a = Mth.m_14036_((duration - t) / 5f, 0f, 1f)
                    * Mth.m_14036_(t / 2f, 0f, 1f);
            // Two ground bands: a softer body behind the front, then a
            // solid rim ending exactly at the front radius.
            float dy = (float) (y + 0.05 - ctx.cam.f_82480_);
            // The body spans from 1.6 behind the front (not below 0) to 0.14 behind it; band skips
            // it while r is 0.14 or less.
            band(ctx, ctx.buffer(SpriteDraw.additive(SpriteDraw.TILE_DENSE)), dy,
                    Math.max(0f, r - 1.6f), r - 0.14f, color2, 0.50f * a);
            band(ctx, ctx.buffer(SpriteDraw.additive(SpriteDraw.TILE_SOLID)), dy + 0.004f,
                    r - 0.14f, r, color, 0.95f * a);
            // Upright sprites around the front; the count grows with the
            // perimeter so neighbouring tiles keep overlapping.
            float wide = sheet.width() * tall;
            // Example: width 1, tall 1 and r=4 give 6.2831855*4/0.92 = 27 tiles; small waves keep
            // at least 8.
            int tiles = Math.max(8,
                    (int) (6.2831855f * r / (wide * 0.92f)));
            VertexConsumer vc = ctx.buffer(SpriteDraw.type(sheet));
            for (int i = 0; i < tiles; i++) {
                // r*0.05 shifts the start angle as the wave grows, so tiles don't sit at fixed
                // bearings.
                float ang = 6.2831855f * i / tiles + r * 0.05f;
                Vec3 at = new Vec3(x - Mth.m_14031_(ang) * r,
                        y + 0.02, z + Mth.m_14089_(ang) * r);
                // Adding i staggers the animation per tile and the modulo keeps the frame inside
                // the sheet; ang times 57.295776 turns radians into the degrees upright takes.
                SpriteDraw.upright(ctx, vc, sheet,
                        (sheet.frameAt(t) + i) % sheet.frames, at, tall,
                        ang * 57.295776f, color, a);
            }
        }

        private void band(VfxContext ctx, VertexConsumer vc, float y, float r0, float r1,
                int c, float a) {
            if (a <= 0.01f || r1 <= r0) {
                return;
            }
            // At least 24 segments, more for large radii: r1=10 gives 50.
            int segs = Math.max(24, (int) (r1 * 5f));
            for (int i = 0; i < segs; i++) {
                float a0 = 6.2831855f * i / segs, a1 = 6.2831855f * (i + 1) / segs;
                float x0 = -Mth.m_14031_(a0), z0 = Mth.m_14089_(a0);
                float x1 = -Mth.m_14031_(a1), z1 = Mth.m_14089_(a1);
                corner(ctx, vc, y, x0 * r0, z0 * r0, c, a);
                corner(ctx, vc, y, x0 * r1, z0 * r1, c, a);
                corner(ctx, vc, y, x1 * r1, z1 * r1, c, a);
                corner(ctx, vc, y, x1 * r0, z1 * r0, c, a);
            }
        }

        private void corner(VfxContext ctx, VertexConsumer vc, float y, float lx, float lz,
                int c, float a) {
            // Same mapping as Telegraph.put: camera-relative position, UV measured from the
            // floored origin.
            double wx = x + lx, wz = z + lz;
            SpriteDraw.vtx(vc, ctx.pose, (float) (wx - ctx.cam.f_82479_), y,
                    (float) (wz - ctx.cam.f_82481_), c, a,
                    (float) (wx - baseX), (float) (wz - baseZ));
        }

        /**
         * Cull distance of 128 blocks, wider than Telegraph's.
         */
        @Override public double cullDistance() { return 128.0; }
    }
}
