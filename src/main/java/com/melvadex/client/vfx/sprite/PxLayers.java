package com.melvadex.client.vfx.sprite;

import com.melvadex.client.vfx.VfxContext;
import com.melvadex.client.vfx.VfxEffect;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.config.ClientConfig;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.fight.fx.Px;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.network.VfxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Sprite-based effect layers: cards, mote swarms, bolts, rings, trails and
 * links.
 *
 * <p>Most effects build on {@link Base}, which can follow a bone of the
 * attached entity and keeps the previous position for partial-tick
 * interpolation. Layers flagged as flashes are dimmed while reduced
 * flashes is on; that setting is read at render time.</p>
 */
public final class PxLayers {

    /**
     * A single shared vector. corner sets, transforms and reads it within one call, so nothing may
     * hold onto it between calls or use it from another thread.
     */
    private static final Vector3f SCRATCH = new Vector3f();

    /** Live-mote count above which new swarms are thinned. */
    private static final int MOTE_BUDGET = 1600;

    /**
     * Added to in the Motes constructor and taken back once when a swarm finishes.
     */
    private static int liveMotes;

    private PxLayers() {}

    /** Motes currently counted as alive across every {@link Motes} effect. */
    public static int liveMotes() {
        return liveMotes;
    }

    /** Resets the live-mote count. */
    public static void forget() {
        liveMotes = 0;
    }

    /** Is reduced flashes on — read per render, so live. */
    static boolean calm() {
        return ClientConfig.reduceFlashes();
    }

    /** Where a bone is this tick, or {@code null} when there is no key or no anchor. */
    static Vec3 bone(ClientLevel level, @Nullable Long key) {
        return key == null ? null : Anchors.get(key, level.m_46467_(), 2L);
    }

    /**
     * The anchor key behind a bone param, or {@code null} when there is no
     * entity or the bone index is out of range.
     */
    @Nullable
    static Long boneKey(int entityId, int bone) {
        // Bone 0 and a negative entity id both mean "no bone". Valid indices run from 1 to
        // Px.ANCHORS.length - 1.
        return entityId >= 0 && bone > 0 && bone < Px.ANCHORS.length
                ? Anchors.keyOf(entityId, Px.ANCHORS[bone]) : null;
    }

    // --- shared drawing helpers --------------------------------------------

    /**
     * A camera-facing quad as four {@link PxBatch} corners. {@code roll}
     * turns the corner offsets in the view plane before they are rotated
     * to face the camera.
     */
    static void billboard(VfxContext ctx, PxBatch.Quads q, Sprites s, int frame, float x, float y, float z,
            float hw, float hh, float roll, int rgb, float alpha) {
        // The sheet is a horizontal strip, so a frame is one equal slice of u. For example, frame
        // 1 of 4 spans 0.25 to 0.5. The -hw corners take u1 and the +hw corners u0, which is the
        // reverse of card.
        float u0 = frame / (float) s.frames;
        float u1 = (frame + 1) / (float) s.frames;
        float cos = Mth.m_14089_(roll);
        float sin = Mth.m_14031_(roll);
        corner(ctx, q, x, y, z, -hw, -hh, cos, sin, rgb, alpha, u1, 1);
        corner(ctx, q, x, y, z, -hw, hh, cos, sin, rgb, alpha, u1, 0);
        corner(ctx, q, x, y, z, hw, hh, cos, sin, rgb, alpha, u0, 0);
        corner(ctx, q, x, y, z, hw, -hh, cos, sin, rgb, alpha, u0, 1);
    }

    private static void corner(VfxContext ctx, PxBatch.Quads q, float x, float y, float z, float cx, float cy,
            float cos, float sin, int rgb, float alpha, float u, float v) {
        // The roll is applied in the view plane first. The camera rotation then turns the offset
        // into world space.
        SCRATCH.set(cx * cos - cy * sin, cx * sin + cy * cos, 0);
        ctx.cameraRotation.transform(SCRATCH);
        q.vertex(x + SCRATCH.x, y + SCRATCH.y, z + SCRATCH.z, rgb, alpha, u, v);
    }

    /**
     * A world-axed card — both half-axes of the quad are given in world
     * space, so it does not face the camera. Corners go into a
     * caller-owned {@link PxBatch.Quads}.
     */
    static void card(PxBatch.Quads q, Sprites s, int frame, float x, float y, float z, float rx, float ry,
            float rz, float ux, float uy, float uz, int rgb, float alpha) {
        float u0 = frame / (float) s.frames;
        float u1 = (frame + 1) / (float) s.frames;
        q.vertex(x - rx - ux, y - ry - uy, z - rz - uz, rgb, alpha, u0, 1);
        q.vertex(x - rx + ux, y - ry + uy, z - rz + uz, rgb, alpha, u0, 0);
        q.vertex(x + rx + ux, y + ry + uy, z + rz + uz, rgb, alpha, u1, 0);
        q.vertex(x + rx - ux, y + ry - uy, z + rz - uz, rgb, alpha, u1, 1);
    }

    /**
     * {@link #card} written straight into {@code vc} through the
     * {@link VfxContext}'s pose, rather than through the {@link PxBatch}.
     */
    static void cardNow(VfxContext ctx, VertexConsumer vc, Sprites s, int frame,
            float x, float y, float z, float rx, float ry, float rz,
            float ux, float uy, float uz, int rgb, float alpha) {
        float u0 = frame / (float) s.frames;
        float u1 = (frame + 1) / (float) s.frames;
        SpriteDraw.vtx(vc, ctx.pose, x - rx - ux, y - ry - uy, z - rz - uz, rgb, alpha, u0, 1);
        SpriteDraw.vtx(vc, ctx.pose, x - rx + ux, y - ry + uy, z - rz + uz, rgb, alpha, u0, 0);
        SpriteDraw.vtx(vc, ctx.pose, x + rx + ux, y + ry + uy, z + rz + uz, rgb, alpha, u1, 0);
        SpriteDraw.vtx(vc, ctx.pose, x + rx - ux, y + ry - uy, z + rz - uz, rgb, alpha, u1, 1);
    }

    /**
     * Distance step for swarm renderers: every particle within 24 blocks,
     * every second within 48, every third within 72, every fourth beyond.
     */
    static int lodStep(VfxContext ctx, double x, double y, double z) {
        double d = ctx.distanceSqr(x, y, z);
        // Squared distance against squared limits. At 30 blocks d is 900, which is at least 576
        // and under 2304, so the step is 2.
        return d < 24 * 24 ? 1 : d < 48 * 48 ? 2 : d < 72 * 72 ? 3 : 4;
    }

    /**
     * Shared bookkeeping: the delay, an optional bone to follow, and the
     * previous position for interpolation.
     */
    abstract static class Base extends VfxEffect {

        protected final int delay;
        protected final int bone;

        /** Anchor key of {@link #bone}, or null when it has none. */
        @Nullable
        private final Long boneKey;

        /** Previous-tick position, for partial-tick interpolation. */
        protected double px, py, pz;

        /** World-space offset from the entity, captured the first time it is needed. */
        private double ox, oy, oz;
        private boolean anchored;

        Base(VfxPacket p, int delay, int bone) {
            super(p);
            // Negative delays become 0, so shown() is never pushed forward.
            this.delay = Math.max(0, delay);
            this.bone = bone;
            // Uses entityId set by super(p), so it must come after the super call.
            this.boneKey = PxLayers.boneKey(entityId, bone);
            // Starting the previous position at the spawn point keeps the first frame from
            // interpolating in from the origin.
            px = x;
            py = y;
            pz = z;
        }

        /** Ticks since the delay ended, at {@code partialTick}; negative before. */
        float shown(float partialTick) {
            return age - delay + partialTick;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The previous position is taken before the bone or entity moves the effect, so
            // ix/iy/iz blend across this tick's move.
            px = x;
            py = y;
            pz = z;
            Entity e = attached(level);
            if (e != null) {
                Vec3 at = PxLayers.bone(level, boneKey);
                if (at != null) {
                    x = at.f_82479_;
                    y = at.f_82480_;
                    z = at.f_82481_;
                } else {
                    // The offset is captured once, from wherever the effect stands when the bone
                    // is first unavailable, and then held fixed relative to the entity.
                    if (!anchored) {
                        ox = x - e.m_20185_();
                        oy = y - e.m_20186_();
                        oz = z - e.m_20189_();
                        anchored = true;
                    }
                    x = e.m_20185_() + ox;
                    y = e.m_20186_() + oy;
                    z = e.m_20189_() + oz;
                }
                // On the first tick the previous position is snapped to the new one, so the effect
                // does not streak from the packet position to the bone.
                if (age == 0) {
                    px = x;
                    py = y;
                    pz = z;
                }
            }
            // Ends once age reaches delay + duration. A negative delay was clamped to 0 above.
            return ++age >= delay + duration;
        }

        /** Interpolated x, from the tick's previous position to its current one. */
        double ix(float pt) {
            return px + (x - px) * pt;
        }

        double iy(float pt) {
            return py + (y - py) * pt;
        }

        double iz(float pt) {
            return pz + (z - pz) * pt;
        }
    }

    // --- CARD --------------------------------------------------------------

    /**
     * One textured card at {@code x,y,z}. {@code mode} picks how it is
     * oriented; the default faces the camera.
     */
    public static final class Card extends Base {

        private final Sprites sheet;
        private final float scale, yaw, pitch, roll, grow, rise, drift, fade;
        private final int mode, flags;

        /** A small height offset derived from the packet's x/z cell, used by mode 1. */
        private final float lift;

        public Card(VfxPacket p) {
            super(p, (int) p.param(7, 0), (int) p.param(11, 0));
            sheet = Sprites.byId((int) p.param(0, 0));
            scale = p.param(1, 1);
            mode = (int) p.param(2, 0);
            yaw = p.param(3, 0);
            pitch = p.param(4, 0);
            roll = p.param(5, 0);
            grow = p.param(6, 1);
            rise = p.param(8, 0);
            drift = p.param(9, 0);
            fade = p.param(10, 0);
            flags = p.variant();
            // Picks 0..5 from the quarter-block cell of x and z and maps it to a lift of 0.012 to
            // 0.027. The +6 and second %6 keep the remainder non-negative for negative
            // coordinates. For example, x 1.3 and z 0.6 give cells 5 and 2, so 35 + 26 = 61, 61 %
            // 6 = 1, and the lift is 0.015. Ground cards in neighbouring cells therefore sit at
            // slightly different heights instead of on one plane.
            lift = 0.012f + (float) ((Math.floor(p.x() * 4) * 7 + Math.floor(p.z() * 4) * 13) % 6 + 6) % 6 * 0.003f;
        }

        @Override
        public void render(VfxContext ctx) {
            float age = shown(ctx.partialTick);
            if (age < 0) {
                return;
            }
            // t is the life fraction from 0 to 1 that drives the whole-life frame spread and the
            // grow ease. With grow 2 at t 0.5 the ease gives 0.875, so the card is 1.875 times
            // scale.
            float t = Mth.m_14036_(age / (float) duration, 0, 1);

            // Flag 0x10 spreads the strip over the whole life instead of
            // the sheet's own timing.
            int frame = (flags & 0x10) != 0
                    ? Math.min(sheet.frames - 1, (int) (t * sheet.frames)) : sheet.frameAt(age);

            // fade is the length in ticks of the closing fade-out. For example, duration 20 and
            // fade 5 at age 17 give 0.6.
            float alpha = fade > 0 ? Mth.m_14036_((duration - age) / fade, 0, 1) : 1;
            // Looping sheets without a fade still fade out over the last
            // four ticks.
            if (sheet.loopFrom >= 0 && fade <= 0) {
                alpha = Math.min(alpha, Mth.m_14036_((duration - age) / 4f, 0, 1));
            }
            // Flag 1 marks a flash: dimmed and held past its first frame
            // while flashes are reduced.
            if ((flags & 1) != 0 && PxLayers.calm()) {
                alpha *= 0.55f;
                frame = Math.max(frame, Math.min(1, sheet.frames - 1));
            }
            if (alpha <= 0.01f) {
                return;
            }

            // Scale grows on an ease-out to `grow`.
            float s = scale * (1 + (grow - 1) * (1 - (1 - t) * (1 - t) * (1 - t)));
            float a = yaw * 0.017453292F;
            // A NaN yaw leaves forward at zero, so drift does nothing. Mode 2 treats NaN as "no
            // yaw given".
            float fx = Float.isNaN(a) ? 0 : -Mth.m_14031_(a), fz = Float.isNaN(a) ? 0 : Mth.m_14089_(a); // horizontal forward
            // Positions are made camera-relative here, and every mode below works from them.
            float x = (float) (ix(ctx.partialTick) - ctx.cam.f_82479_ + fx * drift * age);
            float y = (float) (iy(ctx.partialTick) - ctx.cam.f_82480_ + rise * age);
            float z = (float) (iz(ctx.partialTick) - ctx.cam.f_82481_ + fz * drift * age);

            float hw = sheet.width() * 0.5f * s;
            float hh = sheet.height() * 0.5f * s;
            int rgb = color;

            switch (mode) {
                case 1 -> { // AXIS — flat on the ground, turned by yaw and spinning by roll
                    float turn = a + roll * 0.017453292F * age;
                    float c = Mth.m_14089_(turn), sn = Mth.m_14031_(turn);
                    // Unlike the other modes, this one writes straight into the context's buffer
                    // through its pose instead of into a batch.
                    cardNow(ctx, ctx.buffer(SpriteDraw.type(sheet)), sheet, frame,
                            x, y + lift, z, c * hw, 0, sn * hw, -sn * hh, 0, c * hh, rgb, alpha);
                }
                case 2 -> { // STAND — upright, its bottom edge on the position
                    float rx, rz;
                    if (Float.isNaN(yaw)) {
                        // No yaw given: turn the card broadside to the camera.
                        float len = Mth.m_14116_(x * x + z * z);
                        // When the card is straight above or below the camera there is no
                        // horizontal view direction, so world x is used as the width axis.
                        rx = len < 1e-4f ? 1 : -z / len;
                        rz = len < 1e-4f ? 0 : x / len;
                    } else {
                        rx = Mth.m_14089_(a);
                        rz = Mth.m_14031_(a);
                    }
                    // Raising the centre by the half height puts the bottom edge on the position.
                    card(PxBatch.of(SpriteDraw.type(sheet)), sheet, frame,
                            x, y + hh, z, rx * hw, 0, rz * hw, 0, hh, 0, rgb, alpha);
                }
                case 3 -> { // AXES — yaw, then the up axis tilted by pitch
                    float pr = pitch * 0.017453292F;
                    float rx = Mth.m_14089_(a), rz = Mth.m_14031_(a); // right (flat)
                    // With pitch 0 the height axis points straight up, and with pitch 90 it lies
                    // along the horizontal forward.
                    float ux = fx * Mth.m_14031_(pr), uy = Mth.m_14089_(pr), uz = fz * Mth.m_14031_(pr);
                    card(PxBatch.of(SpriteDraw.type(sheet)), sheet, frame,
                            x, y, z, rx * hw, 0, rz * hw, ux * hh, uy * hh, uz * hh, rgb, alpha);
                }
                case 4 -> { // AXES_ROLL — width along the pitched forward, height rolled around it
                    float pr = pitch * 0.017453292F, rr = roll * 0.017453292F;
                    float cp = Mth.m_14089_(pr), sp = Mth.m_14031_(pr);
                    float ax = fx * cp, ay = -sp, az = fz * cp; // pitched forward
                    float rx = -Mth.m_14089_(a), rz = -Mth.m_14031_(a); // flat side axis
                    float ux = -rz * ay, uy = rz * ax - rx * az, uz = rx * ay; // side × forward
                    float cr = Mth.m_14089_(rr), sr = Mth.m_14031_(rr);
                    // The side axis has no y, so only the up axis contributes to by.
                    float bx = rx * cr + ux * sr, by = uy * sr, bz = rz * cr + uz * sr;
                    card(PxBatch.of(SpriteDraw.type(sheet)), sheet, frame,
                            x, y, z, ax * hw, ay * hw, az * hw, bx * hh, by * hh, bz * hh, rgb, alpha);
                }
                case 5 -> { // PLANE — width along the pitched forward, height across the view ray
                    float pr = pitch * 0.017453292F;
                    float cp = Mth.m_14089_(pr), sp = Mth.m_14031_(pr);
                    float hx = fx * cp, hy = -sp, hz = fz * cp;        // forward
                    // x,y,z are camera-relative here, so they are the view ray. Crossing forward
                    // with it gives a height axis across the line of sight. When forward points
                    // along the view ray the cross product vanishes and the card is skipped.
                    float wx = hy * z - hz * y, wy = hz * x - hx * z, wz = hx * y - hy * x; // forward × view
                    float wl = Mth.m_14116_(wx * wx + wy * wy + wz * wz);
                    // A forward parallel to the view ray gives no usable height axis, so nothing
                    // is drawn.
                    if (wl > 1e-4f) {
                        card(PxBatch.of(SpriteDraw.type(sheet)), sheet, frame,
                                x, y, z, hx * hw, hy * hw, hz * hw, wx / wl * hh, wy / wl * hh, wz / wl * hh, rgb, alpha);
                    }
                }
                default -> { // CAMERA — faces the viewer, rolling by `roll` over time
                    billboard(ctx, PxBatch.of(SpriteDraw.type(sheet)), sheet, frame,
                            x, y, z, hw, hh, roll * 0.017453292F * age, rgb, alpha);
                }
            }
        }

        @Override
        public double cullDistance() {
            return mode == 1 ? 96 : 128;
        }
    }

    // --- MOTES -------------------------------------------------------------

    /**
     * A swarm of camera-facing sprites — the embers, the sparkle, the dust.
     *
     * <p>All mote state is held in one {@code float[]}, nine floats per
     * mote, with positions stored as offsets from the emitter.</p>
     */
    public static final class Motes extends Base {

        /**
         * Per-mote slots: offset from the emitter, velocity per tick, spawn tick, lifetime in
         * ticks, and a random frame or loop phase.
         */
        private static final int F = 9; // X Y Z VX VY VZ BORN LIFE FRAME

        private final Sprites sheet;

        private final int count;
        private final int how;
        private final int flags;
        private final float spread, speed, gravity, scale, heading, half, drag;
        private final int life;
        private final float[] m;
        private final RandomSource random;

        private int spawned;

        /** Lowest y a mote may reach when flag 4 is set. */
        private double floorY;
        private boolean counted;

        public Motes(VfxPacket p) {
            super(p, (int) p.param(12, 0), (int) p.param(11, 0));
            sheet = Sprites.byId((int) p.param(0, 0));
            int want = Math.max(1, (int) p.param(1, 12));
            // Thin new swarms while too many motes are alive.
            float density = VfxParticles.density();
            // The budget is checked only when a swarm is built, so a busy moment thins new swarms
            // and never shrinks existing ones.
            if (liveMotes > MOTE_BUDGET) {
                density *= 0.4f;
            }
            // Between 1 and 64 motes. For example, 12 wanted with more than 1600 alive gives
            // round(4.8) = 5.
            count = Math.max(1, Math.min(64, Math.round(want * density)));
            how = (int) p.param(2, 0);
            spread = p.param(3, 0.5f);
            speed = p.param(4, 0.2f);
            gravity = p.param(5, 0.02f);
            int l = (int) p.param(6, 0);
            // A life of 0 or less falls back to the sheet's own run length.
            life = l > 0 ? l : sheet.ticks();
            scale = p.param(7, 1);
            heading = p.param(8, 0);
            half = p.param(9, 30);
            drag = p.param(10, 0.04f);
            flags = p.variant();
            m = new float[count * F];
            // Seeded from the position and duration, so identical packets produce identical
            // swarms.
            random = RandomSource.m_216335_(
                    Double.doubleToLongBits(p.x() * 31 + p.y() * 7 + p.z() * 17) ^ p.duration() * 7919L);
            floorY = p.y();
            // The whole count is reserved up front, even though motes spawn over time.
            liveMotes += count;
            counted = true;
        }

        private void spawn(int k) {
            RandomSource r = random;
            int o = k * F;
            double sx = x, sy = y, sz = z;
            float vx, vy, vz, a = r.m_188501_() * 6.2831855F;

            switch (how) {
                case 1 -> { // RISE — up from a disc, leaning outward
                    // The square root spreads points evenly over the disc's area instead of
                    // bunching them at the centre.
                    float rr = spread * Mth.m_14116_(r.m_188501_());
                    sx += Mth.m_14089_(a) * rr;
                    sz += Mth.m_14031_(a) * rr;
                    float out = 0.25f + r.m_188501_() * 0.5f, sp = speed * (0.6f + r.m_188501_() * 0.4f);
                    vx = Mth.m_14089_(a) * out * sp;
                    vy = sp;
                    vz = Mth.m_14031_(a) * out * sp;
                }
                case 2 -> { // SPRAY — low and outward from a small ring
                    float rr = spread * 0.3f;
                    sx += Mth.m_14089_(a) * rr;
                    sz += Mth.m_14031_(a) * rr;
                    float sp = speed * (0.7f + r.m_188501_() * 0.3f);
                    vx = Mth.m_14089_(a) * sp;
                    vy = 0.02f + r.m_188501_() * 0.04f;
                    vz = Mth.m_14031_(a) * sp;
                    sy += 0.1;
                }
                case 3 -> { // IMPLODE — spawned on a shell, drawn to the centre
                    float u = r.m_188501_() * 2 - 1;
                    // u uniform in -1..1 with a ring radius of sqrt(1 - u²) gives points evenly
                    // spread over a sphere. The vertical is then squashed to 0.6.
                    float ring = Mth.m_14116_(1 - u * u);
                    float rr = spread * (0.8f + r.m_188501_() * 0.2f);
                    float dx = Mth.m_14089_(a) * ring * rr, dy = u * rr * 0.6f, dz = Mth.m_14031_(a) * ring * rr;
                    sx += dx;
                    sy += dy;
                    sz += dz;
                    // Reach the centre in about one lifetime.
                    float k2 = 1f / Math.max(1, life);
                    // The max above keeps a zero life from dividing by zero. Drag slows these
                    // motes, so they fall short of the centre.
                    vx = -dx * k2;
                    vy = -dy * k2;
                    vz = -dz * k2;
                }
                case 4 -> { // RAIN — above, dropping
                    float rr = spread * Mth.m_14116_(r.m_188501_());
                    sx += Mth.m_14089_(a) * rr;
                    sz += Mth.m_14031_(a) * rr;
                    sy += half * (0.7f + r.m_188501_() * 0.3f);
                    vx = 0;
                    vy = -speed * (0.8f + r.m_188501_() * 0.4f);
                    vz = 0;
                }
                case 5, 7 -> { // MOTES / COLUMN — hanging in the air around the anchor
                    float rr = spread * Mth.m_14116_(r.m_188501_());
                    sx += Mth.m_14089_(a) * rr;
                    sz += Mth.m_14031_(a) * rr;
                    sy += how == 5 ? r.m_188501_() * spread * 0.6f : (r.m_188501_() - 0.5f) * spread;
                    vx = (r.m_188501_() - 0.5f) * speed;
                    vy = speed * (0.4f + r.m_188501_() * 0.6f);
                    vz = (r.m_188501_() - 0.5f) * speed;
                }
                case 6 -> { // DIRECTIONAL — streaks within `half` degrees of `heading`
                    float h = heading * 0.017453292F + (r.m_188501_() * 2 - 1) * half * 0.017453292F;
                    // The 0.15 radian bias tips streaks slightly upward, and the vertical spread
                    // is half the horizontal.
                    float up = (r.m_188501_() * 2 - 1) * half * 0.5f * 0.017453292F + 0.15f;
                    float sp = speed * (0.5f + r.m_188501_() * 0.5f);
                    vx = -Mth.m_14031_(h) * Mth.m_14089_(up) * sp;
                    vy = Mth.m_14031_(up) * sp;
                    vz = Mth.m_14089_(h) * Mth.m_14089_(up) * sp;
                    float rr = spread * r.m_188501_();
                    // The start is pushed out along the streak's own direction. The max guards a
                    // zero speed.
                    sx += vx / Math.max(1e-3f, sp) * rr;
                    sz += vz / Math.max(1e-3f, sp) * rr;
                }
                default -> { // BURST — a sphere of shell, sphere of velocity
                    float u = r.m_188501_() * 2 - 1;
                    float ring = Mth.m_14116_(1 - u * u);
                    float sp = speed * (0.4f + r.m_188501_() * 0.6f);
                    vx = Mth.m_14089_(a) * ring * sp;
                    vy = u * sp;
                    vz = Mth.m_14031_(a) * ring * sp;
                    float rr = spread * 0.3f * r.m_188501_();
                    sx += Mth.m_14089_(a) * ring * rr;
                    sy += u * rr;
                    sz += Mth.m_14031_(a) * ring * rr;
                }
            }
            m[o] = (float) (sx - x);
            m[o + 1] = (float) (sy - y);
            m[o + 2] = (float) (sz - z);
            m[o + 3] = vx;
            m[o + 4] = vy;
            m[o + 5] = vz;
            // The spawn tick is stored as a float so render can subtract it from age plus partial
            // tick.
            m[o + 6] = age;
            // Each mote lives between 0.75 and 1.25 times life.
            m[o + 7] = life * (0.75f + r.m_188501_() * 0.5f);
            // Lies in 0 to frames, and is truncated when used as a frame index.
            m[o + 8] = r.m_188501_() * sheet.frames; // random frame or loop phase
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Saved before super.tick moves x,y,z, so the move can be measured.
            double bx = x, by = y, bz = z;
            super.tick(level);

            // Motes keep their world position when the emitter moves,
            // except in mode 7, where they travel with it.
            if (how != 7) {
                // The offsets are relative to the emitter, so the emitter's move this tick is
                // subtracted from every spawned mote. This leaves them where they were in the
                // world. Motes spawned later this tick already use the new position.
                double dx = x - bx, dy = y - by, dz = z - bz;
                for (int k = 0; k < spawned; k++) {
                    m[k * F] -= (float) dx;
                    m[k * F + 1] -= (float) dy;
                    m[k * F + 2] -= (float) dz;
                }
            }

            // Spawn on a schedule spread across the layer's duration.
            int since = age - delay;
            // Motes are released in proportion to elapsed time and rounded up, so the first is due
            // on the first tick after the delay. For example, count 12 and duration 20 at since 5
            // give ceil(3.0) = 3. A duration of 0 or 1 releases all of them at once.
            int due = since < 0 ? 0
                    : duration <= 1 ? count : Math.min(count, (int) Math.ceil(count * since / (float) duration));
            while (spawned < due) {
                spawn(spawned++);
            }

            boolean alive = false;
            for (int k = 0; k < spawned; k++) {
                int o = k * F;
                float lived = age - m[o + 6];
                if (lived > m[o + 7]) {
                    continue;
                }
                alive = true;
                // Gravity is applied before drag, so drag also damps this tick's fall.
                m[o + 4] -= gravity;
                float keep = 1 - drag;
                m[o + 3] *= keep;
                m[o + 4] *= keep;
                m[o + 5] *= keep;
                if (how == 5) { // a listless wander, so the cloud churns instead of floating rigid
                    m[o + 3] += Mth.m_14031_((lived + k * 7) * 0.21f) * speed * 0.05f;
                    m[o + 5] += Mth.m_14089_((lived + k * 5) * 0.17f) * speed * 0.05f;
                }
                m[o] += m[o + 3];
                m[o + 1] += m[o + 4];
                m[o + 2] += m[o + 5];

                // floorY is the packet's y and never follows the emitter. A mote that drops below
                // it is held 0.05 above it, and its sideways speed is halved.
                if ((flags & 4) != 0 && y + m[o + 1] < floorY + 0.05) {
                    m[o + 1] = (float) (floorY + 0.05 - y);
                    m[o + 3] *= 0.5f;
                    m[o + 4] = 0;
                    m[o + 5] *= 0.5f;
                }
            }

            // The count is returned only once, when every mote has spawned and expired.
            boolean over = spawned >= count && !alive;
            if (over && counted) {
                liveMotes = Math.max(0, liveMotes - count);
                counted = false;
            }
            // Also ends after a fixed ceiling past delay, duration and twice the life, even if
            // motes remain.
            return over || age > delay + duration + life * 2 + 40;
        }

        @Override
        public void render(VfxContext ctx) {
            if (spawned == 0) {
                return;
            }
            float pt = ctx.partialTick;
            // The step is measured from the emitter, so the same indices are skipped on every
            // frame.
            int step = PxLayers.lodStep(ctx, x, y, z);
            PxBatch.Quads q = PxBatch.of(SpriteDraw.type(sheet));
            float hw = sheet.width() * 0.5f * scale;
            float hh = sheet.height() * 0.5f * scale;
            boolean fade = (flags & 2) != 0;
            float soft = (flags & 1) != 0 && PxLayers.calm() ? 0.55f : 1;

            float cx = (float) (x - ctx.cam.f_82479_);
            float cy = (float) (y - ctx.cam.f_82480_);
            float cz = (float) (z - ctx.cam.f_82481_);

            for (int k = 0; k < spawned; k += step) {
                int o = k * F;
                // Offsets stay relative to the current x,y,z and are extrapolated forward by
                // velocity, not interpolated.
                float lived = age - m[o + 6] + pt;
                float life = m[o + 7];
                if (lived < 0 || lived > life) {
                    continue;
                }
                float u = lived / life;

                int frame;
                if ((flags & 0x20) != 0) {
                    // Flag 0x20 holds each mote on its random frame.
                    frame = Math.min(sheet.frames - 1, (int) m[o + 8]);
                } else if (sheet.loopFrom >= 0) { // a strip with a tail loops itself
                    // The phase in frames becomes ticks at the sheet's fps. For example, phase 2
                    // at 10 fps starts 4 ticks into the loop.
                    frame = sheet.frameAt(lived + m[o + 8] * 20f / sheet.fps);
                } else {
                    frame = Math.min(sheet.frames - 1, (int) (u * sheet.frames));
                }

                // With flag 2, alpha falls linearly over the last 30% of life. For example, u 0.85
                // gives 0.5.
                float alpha = soft * (fade ? (u < 0.7f ? 1 : (1 - u) / 0.3f) : 1);
                PxLayers.billboard(ctx, q, sheet, frame,
                        cx + m[o] + m[o + 3] * pt, cy + m[o + 1] + m[o + 4] * pt, cz + m[o + 2] + m[o + 5] * pt,
                        hw, hh, 0, color, alpha);
            }
        }

        @Override
        public double cullDistance() {
            return 96;
        }
    }

    // --- BOLT --------------------------------------------------------------

    /**
     * A jagged bolt from the packet position to an end point, with forks,
     * re-rolled every few ticks and drawn as an additive glow under an
     * additive core. An optional impact sprite plays at the end point.
     */
    public static final class Bolt extends Base {

        private static final int MAX = 48;

        private final float ex, ey, ez, width, wander;
        private final int forks, every, impact;
        private final float[] pts = new float[(MAX + 1) * 3];
        private final float[] fork = new float[4 * 9 * 3];
        private final int[] forkLen = new int[4];
        private int n;

        private final RandomSource random;

        public Bolt(VfxPacket p) {
            super(p, (int) p.param(8, 0), 0);
            ex = p.param(0, (float) p.x());
            ey = p.param(1, (float) p.y());
            ez = p.param(2, (float) p.z());
            width = Math.max(1, p.param(3, 2));
            forks = Math.min(4, (int) p.param(4, 2));
            wander = p.param(5, 1);
            every = Math.max(1, (int) p.param(6, 3));
            impact = (int) p.param(7, 0) - 1;
            random = RandomSource
                    .m_216335_(Double.doubleToLongBits(p.x() * 13 + p.z() * 29 + p.y()) ^ 0x5DEECE66DL);
            shape();
        }

        /** Snap a coordinate to the 1/16 block grid. */
        private static float snap(float v) {
            return Math.round(v * 16f) / 16f;
        }

        /** (Re)roll the jag. Called on spawn and every {@code every} ticks. */
        private void shape() {
            float sx = (float) x, sy = (float) y, sz = (float) z;
            float dx = ex - sx, dy = ey - sy, dz = ez - sz;
            float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
            // About one segment per 0.6 blocks, clamped to 4..48. For example, a 6 block bolt gets
            // 10 segments.
            n = Mth.m_14045_((int) (len / 0.6f), 4, MAX);

            // Two axes perpendicular to the bolt for the jag to wander along.
            float ax = -dz, ay = 0, az = dx; // bolt x up
            // A vertical bolt has no horizontal cross with up, so x is used as the first side
            // axis.
            float al = Mth.m_14116_(ax * ax + az * az);
            if (al < 1e-3f) {
                ax = 1;
                az = 0;
                al = 1;
            }
            ax /= al;
            az /= al;
            // The second side axis is the bolt crossed with the first, so the two side axes are
            // perpendicular to the bolt and to each other.
            float bx = dy * az - dz * ay, by = dz * ax - dx * az, bz = dx * ay - dy * ax;
            float bl = Math.max(1e-3f, Mth.m_14116_(bx * bx + by * by + bz * bz));
            bx /= bl;
            by /= bl;
            bz /= bl;

            // Wander is a damped random walk: each point drifts from the
            // last rather than jumping independently.
            float u = 0, v = 0;
            for (int i = 0; i <= n; i++) {
                float t = i / (float) n;
                float envelope = Mth.m_14031_(3.1415927F * t); // pin both ends
                // Each offset keeps 55% of the last one, so the jag bends smoothly instead of
                // zigzagging at every point.
                u = u * 0.55f + (random.m_188501_() * 2 - 1) * wander * 0.6f;
                v = v * 0.55f + (random.m_188501_() * 2 - 1) * wander * 0.6f;
                // The end points are never offset, so the bolt always meets both positions.
                float ua = i == 0 || i == n ? 0 : u * envelope;
                float va = i == 0 || i == n ? 0 : v * envelope;
                pts[i * 3] = snap(sx + dx * t + ax * ua + bx * va);
                pts[i * 3 + 1] = snap(sy + dy * t + ay * ua + by * va);
                pts[i * 3 + 2] = snap(sz + dz * t + az * ua + bz * va);
            }

            for (int f = 0; f < forks; f++) {
                // A fork starts on an interior point, at index 1 or later, so it never grows from
                // the bolt's origin. The max keeps the bound positive for short bolts.
                int from = 1 + random.m_188503_(Math.max(1, n - 2));
                int steps = 3 + random.m_188503_(6);
                float fx = pts[from * 3], fy = pts[from * 3 + 1], fz = pts[from * 3 + 2];
                fork[f * 9 * 3] = fx;
                fork[f * 9 * 3 + 1] = fy;
                fork[f * 9 * 3 + 2] = fz;
                float hx = random.m_188501_() * 2 - 1, hy = (random.m_188501_() * 2 - 1) * 0.6f - 0.3f, hz = random.m_188501_() * 2 - 1;
                float hl = Math.max(1e-3f, Mth.m_14116_(hx * hx + hy * hy + hz * hz));
                // The s + 1 < 9 test caps a fork at nine points, matching its nine-point slot in
                // fork. steps runs from 3 up, so a fork has at least four points.
                for (int s = 0; s < steps && s + 1 < 9; s++) {
                    fx += hx / hl * 0.45f + (random.m_188501_() - 0.5f) * 0.3f;
                    fy += hy / hl * 0.45f + (random.m_188501_() - 0.5f) * 0.3f;
                    fz += hz / hl * 0.45f + (random.m_188501_() - 0.5f) * 0.3f;
                    fork[(f * 9 + s + 1) * 3] = snap(fx);
                    fork[(f * 9 + s + 1) * 3 + 1] = snap(fy);
                    fork[(f * 9 + s + 1) * 3 + 2] = snap(fz);
                }
                // Must match the loop cap above, or render would read into the next fork's slot.
                forkLen[f] = Math.min(steps + 1, 9);
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            boolean done = super.tick(level);
            // With reduced flashes the jag re-rolls three times slower.
            int period = PxLayers.calm() ? every * 3 : every;
            // Counted from the end of the delay. The shape built in the constructor covers the
            // first period.
            if (age > delay && (age - delay) % period == 0) {
                shape();
            }
            return done;
        }

        @Override
        public void render(VfxContext ctx) {
            float age = shown(ctx.partialTick);
            if (age < 0) {
                return;
            }
            // Bright for the first tick of each re-jag, flickering between.
            int period = PxLayers.calm() ? every * 3 : every;
            // Full brightness on the first tick of each period, then alternating 0.55 and 0.85
            // every third of a tick. Reduced flashes holds it at a steady 0.85.
            float since = age % period;
            float flick = PxLayers.calm() ? 0.85f
                    : since < 1 ? 1 : 0.55f + 0.3f * ((int) (age * 3) % 2);
            // Fades out over the last three ticks.
            float alpha = flick * Mth.m_14036_((duration - age) / 3f, 0, 1);
            if (alpha <= 0.01f) {
                return;
            }

            PxBatch.Quads glow = PxBatch.of(SpriteDraw.additive(PxLayers.BOLT_GLOW));
            PxBatch.Quads core = PxBatch.of(SpriteDraw.additive(PxLayers.BOLT_CORE));
            // width is in sixteenths of a block and was clamped to at least 1.
            float w = width / 16f;

            for (int i = 0; i < n; i++) {
                // The glow is three times the core width and uses color2.
                strip(ctx, glow, pts, i * 3, (i + 1) * 3, w * 3, color2, alpha * 0.8f);
                strip(ctx, core, pts, i * 3, (i + 1) * 3, w, color, alpha);
            }
            for (int f = 0; f < forks; f++) {
                int base = f * 9 * 3;
                for (int s = 0; s + 1 < forkLen[f]; s++) {
                    strip(ctx, glow, fork, base + s * 3, base + (s + 1) * 3, w * 2, color2,
                            alpha * 0.6f * (1 - s / 9f));
                    // Fork cores are never thinner than one sixteenth, and forks dim toward their
                    // far end.
                    strip(ctx, core, fork, base + s * 3, base + (s + 1) * 3, Math.max(1 / 16f, w * 0.5f), color,
                            alpha * (1 - s / 9f));
                }
            }
            // The impact plays once at the end point for its sheet's length, and does not follow
            // the bolt.
            if (impact >= 0 && age < Sprites.byId(impact).ticks()) {
                Sprites s = Sprites.byId(impact);
                PxLayers.billboard(ctx, PxBatch.of(SpriteDraw.type(s)), s, s.frameAt(age),
                        (float) (ex - ctx.cam.f_82479_), (float) (ey - ctx.cam.f_82480_), (float) (ez - ctx.cam.f_82481_),
                        s.width() * 0.5f, s.height() * 0.5f, 0, color, PxLayers.calm() ? 0.6f : 1);
            }
        }

        /** A camera-facing quad between two polyline points, UV'd along the run. */
        private static void strip(VfxContext ctx, PxBatch.Quads q, float[] p, int a, int b,
                float w, int rgb, float alpha) {
            float x0 = (float) (p[a] - ctx.cam.f_82479_), y0 = (float) (p[a + 1] - ctx.cam.f_82480_), z0 = (float) (p[a + 2] - ctx.cam.f_82481_);
            float x1 = (float) (p[b] - ctx.cam.f_82479_), y1 = (float) (p[b + 1] - ctx.cam.f_82480_), z1 = (float) (p[b + 2] - ctx.cam.f_82481_);
            float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
            // Side vector: the segment crossed with the view ray to its
            // midpoint, so the strip faces the camera.
            float mx = (x0 + x1) * 0.5f, my = (y0 + y1) * 0.5f, mz = (z0 + z1) * 0.5f;
            // The segment crossed with the view ray to its midpoint. It vanishes when the segment
            // points at the camera, and then the strip is skipped.
            float sx = dy * mz - dz * my, sy = dz * mx - dx * mz, sz = dx * my - dy * mx;
            float sl = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
            if (sl < 1e-5f) {
                return;
            }
            float k = w * 0.5f / sl;
            sx *= k;
            sy *= k;
            sz *= k;
            // v runs in sixteenths of a block, so a 0.5 block segment spans 0 to 8, and the
            // texture repeats along the bolt.
            float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz) * 16f; // length in 1/16 block units
            q.vertex(x0 - sx, y0 - sy, z0 - sz, rgb, alpha, 0, 0);
            q.vertex(x0 + sx, y0 + sy, z0 + sz, rgb, alpha, 1, 0);
            q.vertex(x1 + sx, y1 + sy, z1 + sz, rgb, alpha, 1, len);
            q.vertex(x1 - sx, y1 - sy, z1 - sz, rgb, alpha, 0, len);
        }

        @Override
        public double cullDistance() {
            return 160;
        }
    }

    /**
     * Only read at render time, so declaring these after Bolt makes no difference.
     */
    static final ResourceLocation BOLT_CORE = SpriteDraw.px("bolt_core");
    static final ResourceLocation BOLT_GLOW = SpriteDraw.px("bolt_glow");

    // --- RING --------------------------------------------------------------

    /**
     * A ring of instanced cards on a radius sweep — the orbit, the wave,
     * the break of a shield.
     */
    public static final class Ring extends Base {

        private final Sprites sheet;
        private final float from, to, spin, yaw, pitch, scale, fade;
        private final int count, stand, flags;

        public Ring(VfxPacket p) {
            super(p, (int) p.param(8, 0), (int) p.param(11, 0));
            sheet = Sprites.byId((int) p.param(0, 0));
            from = p.param(1, 1);
            to = p.param(2, 1);
            // Between 1 and 48 cards.
            count = Mth.m_14045_((int) p.param(3, 8), 1, 48);
            spin = p.param(4, 0);
            yaw = p.param(5, 0);
            pitch = p.param(6, 0);
            scale = p.param(7, 1);
            stand = (int) p.param(9, 0);
            fade = p.param(10, 4);
            flags = p.variant();
        }

        @Override
        public void render(VfxContext ctx) {
            float age = shown(ctx.partialTick);
            if (age < 0) {
                return;
            }
            float t = Mth.m_14036_(age / (float) duration, 0, 1);
            // The radius eases out from `from` to `to`.
            float e = 1 - (1 - t) * (1 - t);
            // The ease-out for the radius: t 0.5 gives e 0.75, three quarters of the way from
            // `from` to `to`.
            float r = from + (to - from) * e;
            float alpha = fade > 0 ? Mth.m_14036_((duration - age) / fade, 0, 1) : 1;
            // Fades in over the first two ticks.
            alpha *= Mth.m_14036_(age / 2f, 0, 1);
            if ((flags & 1) != 0 && PxLayers.calm()) {
                alpha *= 0.55f;
            }
            if (alpha <= 0.01f) {
                return;
            }

            // The ring's own plane, from yaw + pitch: e1 is along the yaw,
            // e2 is the forward rotated up by pitch.
            float a = yaw * 0.017453292F;
            float pr = pitch * 0.017453292F;
            // At pitch 0 both e1 and e2 are horizontal and the ring lies flat. At pitch 90, e2
            // points up and the ring stands upright.
            float e1x = Mth.m_14089_(a), e1z = Mth.m_14031_(a);
            float fx = -Mth.m_14031_(a), fz = Mth.m_14089_(a);
            float e2x = fx * Mth.m_14089_(pr), e2y = Mth.m_14031_(pr), e2z = fz * Mth.m_14089_(pr);
            // The ring's axis, e1 × e2.
            float nx = -e1z * e2y, ny = e1z * e2x - e1x * e2z, nz = e1x * e2y;

            float cx = (float) (ix(ctx.partialTick) - ctx.cam.f_82479_);
            float cy = (float) (iy(ctx.partialTick) - ctx.cam.f_82480_);
            float cz = (float) (iz(ctx.partialTick) - ctx.cam.f_82481_);
            float turn = spin * 0.017453292F * age;

            PxBatch.Quads q = PxBatch.of(SpriteDraw.type(sheet));
            float hw = sheet.width() * 0.5f * scale;
            float hh = sheet.height() * 0.5f * scale;
            int base = sheet.frameAt(age);

            for (int i = 0; i < count; i++) {
                // The cards are evenly spaced and all rotate by spin degrees per tick.
                float ang = 6.2831855F * i / count + turn;
                float c = Mth.m_14089_(ang), s = Mth.m_14031_(ang);
                float ox = (e1x * c + e2x * s) * r;
                float oy = (e2y * s) * r;
                float oz = (e1z * c + e2z * s) * r;
                // Flag 0x20 gives each card its own frame in turn, and otherwise all share the
                // sheet's frame.
                int frame = (flags & 0x20) != 0 ? i % sheet.frames : base;

                switch (stand) {
                    case 1 -> { // TANGENT — width along the ring, height along its axis
                        // The derivative of the ring offset with respect to the angle, which is
                        // the ring's direction at this card.
                        float tx = -e1x * s + e2x * c, ty = e2y * c, tz = -e1z * s + e2z * c;
                        card(q, sheet, frame,
                                cx + ox, cy + oy, cz + oz, tx * hw, ty * hw, tz * hw,
                                nx * hh, ny * hh, nz * hh, color, alpha);
                    }
                    case 2 -> { // RADIAL — height pointing out from the centre
                        float tx = -e1x * s + e2x * c, ty = e2y * c, tz = -e1z * s + e2z * c;
                        float ux = e1x * c + e2x * s, uy = e2y * s, uz = e1z * c + e2z * s;
                        card(q, sheet, frame,
                                cx + ox, cy + oy, cz + oz, tx * hw, ty * hw, tz * hw,
                                ux * hh, uy * hh, uz * hh, color, alpha);
                    }
                    default -> { // FACE — every card faces the camera
                        billboard(ctx, q, sheet, frame,
                                cx + ox, cy + oy, cz + oz, hw, hh, 0, color, alpha);
                    }
                }
            }
        }

        @Override
        public double cullDistance() {
            return 128;
        }
    }

    // --- TRAIL -------------------------------------------------------------

    /**
     * A ribbon laid between two bones over their recent travel.
     *
     * <p>When {@code flag} is set, the trail only records while the caster
     * has that flag, so it stops with the action.</p>
     */
    public static final class Smear extends VfxEffect {

        private static final int MAX = 24;

        private final int keep, flag;
        /** Anchor keys of the two bones; null when a bone has no key. */
        @Nullable
        private final Long tip, hilt;
        private final Sprites strip;
        private final float cover;

        /** Newest first, as triples. */
        private final double[] tips = new double[MAX * 3];
        private final double[] hilts = new double[MAX * 3];
        private int count;
        private int until;

        public Smear(VfxPacket p) {
            super(p);
            tip = PxLayers.boneKey(entityId, (int) p.param(0, 5));
            hilt = PxLayers.boneKey(entityId, (int) p.param(1, 16));
            // Keeps between 2 and 24 history entries.
            keep = Mth.m_14045_((int) p.param(2, 6), 2, MAX);
            strip = Sprites.byId((int) p.param(3, 0));
            // Fraction of the tip-to-hilt span the ribbon covers.
            cover = Mth.m_14036_(p.param(4, 1), 0.1f, 1);
            flag = (int) p.param(5, 0);
            // Recording can end earlier than this when the flag test fails.
            until = duration;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Smear does not extend Base, so age is advanced here and there is no delay.
            age++;

            // Recording stops once the caster is gone or no longer has the
            // flag.
            if (age <= until && flag != 0
                    && (!(level.m_6815_(entityId) instanceof CombatMob m) || !m.hasFlag(flag))) {
                // Set to the previous tick, so this tick is already outside the recording window.
                until = age - 1;
            }

            if (age <= until) {
                Vec3 a = PxLayers.bone(level, tip), b = PxLayers.bone(level, hilt);
                if (a != null && b != null) {
                    // Shifting at most keep - 1 entries leaves room for the new one at index 0, so
                    // the history never exceeds keep.
                    int n = Math.min(count, keep - 1);
                    // System.arraycopy handles the overlapping ranges as if through a temporary
                    // copy.
                    System.arraycopy(tips, 0, tips, 3, n * 3);
                    System.arraycopy(hilts, 0, hilts, 3, n * 3);
                    tips[0] = a.f_82479_;
                    tips[1] = a.f_82480_;
                    tips[2] = a.f_82481_;
                    hilts[0] = a.f_82479_ + (b.f_82479_ - a.f_82479_) * cover;
                    hilts[1] = a.f_82480_ + (b.f_82480_ - a.f_82480_) * cover;
                    hilts[2] = a.f_82481_ + (b.f_82481_ - a.f_82481_) * cover;
                    count = Math.min(keep, count + 1);
                    // Keep the effect's position at the tip, so culling
                    // follows the swing.
                    x = a.f_82479_;
                    y = a.f_82480_;
                    z = a.f_82481_;
                }
                return false;
            }
            // Drain the tail out after the cast, so the arc does not vanish
            // in one tick.
            count--;
            // Drops one history entry per tick and ends when no segment is left.
            return count <= 1;
        }

        @Override
        public void render(VfxContext ctx) {
            if (count < 2) {
                return;
            }
            PxBatch.Quads q = PxBatch.of(SpriteDraw.type(strip));
            float frameW = 1f / strip.frames;
            // Frame 0 while recording; afterwards the strip plays out and
            // holds its last frame.
            int frame = Math.min(strip.frames - 1, (int) (Math.max(0, age - until) * strip.fps / 20f));
            float al = PxLayers.calm() ? 0.7f : 1;

            // While recording, a live segment leads from the bones' current
            // position. It is a fill, not a history point: it has no age and
            // must not be counted as one.
            Vec3 a = age <= until ? PxLayers.bone(ctx.level, tip) : null;
            Vec3 b = a == null ? null : PxLayers.bone(ctx.level, hilt);
            boolean live = b != null;

            // At most count - 1 history segments, plus one live fill while the bones are readable.
            // count below 2 returned early above.
            int segments = count - 1 + (live ? 1 : 0);
            for (int s = 0; s < segments; s++) {
                double tx0, ty0, tz0, hx0, hy0, hz0;
                if (live && s == 0) {
                    tx0 = a.f_82479_;
                    ty0 = a.f_82480_;
                    tz0 = a.f_82481_;
                    hx0 = a.f_82479_ + (b.f_82479_ - a.f_82479_) * cover;
                    hy0 = a.f_82480_ + (b.f_82480_ - a.f_82480_) * cover;
                    hz0 = a.f_82481_ + (b.f_82481_ - a.f_82481_) * cover;
                } else {
                    // With a live fill segment, history segment s starts at entry s - 1 and ends
                    // at entry s. Without it, segment s starts at s and ends at s + 1. The last
                    // index read is therefore always count - 1.
                    int i0 = (live ? s - 1 : s) * 3;
                    tx0 = tips[i0];
                    ty0 = tips[i0 + 1];
                    tz0 = tips[i0 + 2];
                    hx0 = hilts[i0];
                    hy0 = hilts[i0 + 1];
                    hz0 = hilts[i0 + 2];
                }
                int i1 = (live ? s : s + 1) * 3;
                // u spans one frame's slice of the strip across all segments. After recording, the
                // frame advances at fps per 20 ticks. For example, 10 fps and 6 ticks later gives
                // frame 3.
                float u0 = (frame + s / (float) segments) * frameW;
                float u1 = (frame + (s + 1) / (float) segments) * frameW;
                q.vertex((float) (hx0 - ctx.cam.f_82479_), (float) (hy0 - ctx.cam.f_82480_), (float) (hz0 - ctx.cam.f_82481_), color, al, u0, 1);
                q.vertex((float) (tx0 - ctx.cam.f_82479_), (float) (ty0 - ctx.cam.f_82480_), (float) (tz0 - ctx.cam.f_82481_), color, al, u0, 0);
                q.vertex((float) (tips[i1] - ctx.cam.f_82479_), (float) (tips[i1 + 1] - ctx.cam.f_82480_), (float) (tips[i1 + 2] - ctx.cam.f_82481_), color, al, u1, 0);
                q.vertex((float) (hilts[i1] - ctx.cam.f_82479_), (float) (hilts[i1 + 1] - ctx.cam.f_82480_), (float) (hilts[i1 + 2] - ctx.cam.f_82481_), color, al, u1, 1);
            }
        }

        @Override
        public double cullDistance() {
            return 96;
        }
    }

    // --- LINKS -------------------------------------------------------------

    /**
     * Rows of small camera-facing cards running from the packet position
     * toward a target point, extending over {@code runOut} ticks and
     * rolled to follow the line on screen.
     */
    public static final class Links extends VfxEffect {

        /**
         * Shared scratch objects, reset on each use in render.
         */
        private static final Vector3f DIR = new Vector3f();
        private static final Quaternionf INV = new Quaternionf();

        private final Sprites sheet;
        private final double tx, ty, tz;
        private final float link, spacing, first, runOut;
        private final int rows;

        public Links(VfxPacket p) {
            super(p);
            tx = p.param(0, (float) x);
            ty = p.param(1, (float) y);
            tz = p.param(2, (float) z);
            sheet = Sprites.byId((int) p.param(3, 0));
            // Card spacing along the line, never below 0.2 blocks.
            link = Math.max(0.2f, p.param(4, 0.55f));
            // Between 1 and 3 rows, each raised by spacing above `first`.
            rows = Mth.m_14045_((int) p.param(5, 1), 1, 3);
            // Ticks the chain takes to reach its target.
            runOut = Math.max(1, p.param(6, 3));
            spacing = p.param(7, 0.7f);
            first = p.param(8, 0);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            return age >= duration;
        }

        @Override
        public void render(VfxContext ctx) {
            float age = this.age + ctx.partialTick;
            // Base opacity 0.55, fading in over 2 ticks and out over the last 8.
            float alpha = 0.55f * Mth.m_14036_(age / 2f, 0, 1)
                    * Mth.m_14036_((duration - age) / 8f, 0, 1)
                    * (PxLayers.calm() ? 0.8f : 1);
            if (alpha <= 0.01f) {
                return;
            }

            // How far down the line the chain has reached.
            float out = Mth.m_14036_(age / runOut, 0, 1);
            double dx = (tx - x) * out, dy = (ty - y) * out, dz = (tz - z) * out;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Enough cards to cover the reached length at `link` spacing, clamped to 1..64. For
            // example, 3 blocks at 0.55 gives 6 cards.
            int n = Mth.m_14045_((int) Math.ceil(len / link), 1, 64);

            // Roll each card to the line's direction as seen from the camera.
            INV.set(ctx.cameraRotation).conjugate();
            INV.transform(DIR.set((float) dx, (float) dy, (float) dz));
            // INV takes the world-space direction into view space. The angle of its on-screen x/y
            // then becomes the billboard roll, so each card lines up with the chain as drawn.
            float roll = (float) Math.atan2(DIR.y, DIR.x);
            float hw = sheet.width() * 0.3f;
            float hh = sheet.height() * 0.3f;

            // Cards alternate between the two halves of the strip by (i + r) parity. Within a
            // half, each card steps one frame every three ticks, offset by its index. For example,
            // with 4 frames, card 1 of row 0 at age 6 shows 2 + (2 + 1) % 2 = 3.
            int half = Math.max(1, sheet.frames / 2); // alternate cards use the second half of the strip
            PxBatch.Quads q = PxBatch.of(SpriteDraw.type(sheet));
            for (int r = 0; r < rows; r++) {
                float lift = first + r * spacing;
                for (int i = 0; i < n; i++) {
                    // Cards sit at the centres of equal slices, so none lands exactly on either
                    // end.
                    float t = (i + 0.5f) / n;
                    float x = (float) (this.x + dx * t - ctx.cam.f_82479_);
                    float y = (float) (this.y + lift + dy * t - ctx.cam.f_82480_);
                    float z = (float) (this.z + dz * t - ctx.cam.f_82481_);
                    // Step through the frames every three ticks.
                    int frame = (i + r) % 2 * half + ((int) (age / 3f) + i) % half;
                    // Opacity ripples along the chain.
                    float shimmer = 0.6f + 0.4f * Mth.m_14031_(age * 0.5f - i * 0.9f - r * 1.7f);
                    PxLayers.billboard(ctx, q, sheet, frame, x, y, z, hw, hh, roll, color, alpha * shimmer);
                }
            }
        }

        @Override
        public double cullDistance() {
            return 96;
        }
    }
}
