package com.melvadex.vfx;

import com.melvadex.network.CWNetwork;
import com.melvadex.network.VfxPacket;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Typed, server-side API for spawning visual effects at a location. Each method builds a
 * {@link VfxPacket} and broadcasts it to nearby players.
 *
 * <p>Color arguments are packed ARGB ints (see the {@code COLOR_*} constants below).
 */
public final class Vfx {

    /** Optional observer invoked for every packet before it is broadcast. {@code null} when unused. */
    public static volatile java.util.function.Consumer<VfxPacket> tap = null;

    private Vfx() {}

    // ---------- Builder ----------

    public static Builder of(VfxKind kind, Level level, double x, double y, double z) {
        // A null level is accepted here; send() then does nothing.
        return new Builder(kind, level, x, y, z);
    }

    public static Builder of(VfxKind kind, Level level, Vec3 pos) {
        // Copies the vector's three components into the builder, so later changes to pos have no
        // effect.
        return new Builder(kind, level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public static final class Builder {
        private final VfxKind kind;
        private final Level level;
        private final double x, y, z;
        /**
         * Sixteen slots, so p() with an index outside 0..15 throws ArrayIndexOutOfBoundsException.
         * paramCount is the highest index set plus one, and any skipped lower slots are sent as 0.
         * For example, calling only p(3, x) sends four floats.
         */
        private final float[] params = new float[16];
        private int paramCount;
        /**
         * The primary color defaults to opaque white. The secondary defaults to 0, which is fully
         * transparent.
         */
        private int color = 0xFFFFFFFF, color2 = 0x00000000;
        private int duration = 20;
        /**
         * -1 means the effect is not attached to any entity.
         */
        private int entityId = -1;
        private int variant = 0;
        /**
         * Default broadcast radius in blocks around the effect's position. Factories that call
         * range() replace it.
         */
        private double range = 112.0;

        private Builder(VfxKind kind, Level level, double x, double y, double z) {
            this.kind = kind; this.level = level; this.x = x; this.y = y; this.z = z;
        }

        /** Set float parameter {@code index} (order/meaning defined per kind). */
        public Builder p(int index, float value) { params[index] = value; paramCount = Math.max(paramCount, index + 1); return this; }

        public Builder color(int argb) { this.color = argb; return this; }
        public Builder color2(int argb) { this.color2 = argb; return this; }
        /**
         * Zero and negative tick counts become 1.
         */
        public Builder duration(int ticks) { this.duration = Math.max(1, ticks); return this; }
        /** Kind-specific variant. */
        public Builder variant(int v) { this.variant = v; return this; }
        /** Attach the effect to an entity. */
        public Builder attach(Entity e) { this.entityId = e.m_19879_(); return this; }
        /** Theme presets: sets the variant and default colors for a style id. */
        public Builder style(int styleId) {
            // The variant takes the style id even when the id matches no case. An unknown id
            // leaves both colors as they were.
            this.variant = styleId;
            switch (styleId) {
                case FROST -> { color = COLOR_FROST; color2 = COLOR_FROST_DEEP; }
                case FLAME -> { color = COLOR_FLAME; color2 = COLOR_CRIMSON; }
                case ECLIPSE -> { color = COLOR_ECLIPSE; color2 = COLOR_CRIMSON; }
                case LUMEN -> { color = COLOR_GOLD; color2 = COLOR_EMBER; }
                case PETAL -> { color = COLOR_CRIMSON; color2 = 0xFFFF8FA8; }
                case VOID -> { color = COLOR_ECLIPSE; color2 = COLOR_VOID; }
                case BLOOD -> { color = 0xFFB0102A; color2 = 0xFF400010; }
                case STAR -> { color = COLOR_STAR; color2 = 0xFF7F9BFF; }
                case UMBRAL -> { color = COLOR_SABER; color2 = COLOR_RIFT; }
                default -> {}
            }
            return this;
        }
        /** Override the broadcast radius (blocks). */
        public Builder range(double r) { this.range = r; return this; }

        /** Build and broadcast. No-op on the client side; safe to call unconditionally. */
        public void send() {
            // A null level or a client-side level returns before anything is built, so the tap
            // never sees client calls.
            if (level == null || level.f_46443_) return;
            // Only the slots up to paramCount go into the packet. A builder with no p() calls
            // sends an empty array.
            float[] trimmed = new float[paramCount];
            // Copies from slot 0, so the order of p() calls does not matter.
            System.arraycopy(params, 0, trimmed, 0, paramCount);
            VfxPacket pkt = new VfxPacket(kind, x, y, z, trimmed, color, color2, duration, entityId, variant);
            // Read the volatile field once, so the null check and the call see the same observer
            // even if another thread clears it in between.
            Consumer<VfxPacket> t = tap;
            // The observer runs before the broadcast and gets the same packet instance; an
            // exception thrown here stops the packet from being sent.
            if (t != null) t.accept(pkt);
            // Players are chosen by distance from the stored x, y, z, even for effects attached to
            // an entity.
            CWNetwork.sendNear(level, new Vec3(x, y, z), range, pkt);
        }
    }

    // ---------- Shared color palette (ARGB) ----------

    public static final int COLOR_FROST = 0xFFA6E8FF;
    public static final int COLOR_FROST_DEEP = 0xFF3C8DFF;
    public static final int COLOR_FLAME = 0xFFFF7A2E;
    public static final int COLOR_CRIMSON = 0xFFE3243B;
    public static final int COLOR_EMBER = 0xFFFFC66B;
    public static final int COLOR_GOLD = 0xFFFFD98A;
    public static final int COLOR_ECLIPSE = 0xFFB65CFF;
    public static final int COLOR_VOID = 0xFF2A1240;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_STAR = 0xFFC9D8FF;
    public static final int COLOR_SABER = 0xFFFF3038;
    public static final int COLOR_SABER_DEEP = 0xFF8A0A18;
    public static final int COLOR_RIFT = 0xFF8A3CFF;

    // ---------- Style ids (see Builder#style) ----------
    public static final int FROST = 0;
    public static final int FLAME = 1;
    /** Eclipse violet → crimson. */
    public static final int ECLIPSE = 2;
    /** Lumen gold → ember. */
    public static final int LUMEN = 3;
    public static final int PETAL = 4;
    public static final int VOID = 5;
    public static final int BLOOD = 6;
    public static final int STAR = 7;
    public static final int UMBRAL = 8;

    // ---------- Particle ids ----------
    public static final int P_GLOW = 0;
    public static final int P_SPARK = 1;
    public static final int P_EMBER = 2;
    public static final int P_SNOWFLAKE = 3;
    public static final int P_ICE_SHARD = 4;
    public static final int P_PETAL = 5;
    public static final int P_RUNE = 6;
    public static final int P_STAR = 7;
    public static final int P_SMOKE = 8;
    public static final int P_FLAME = 9;
    public static final int P_FROST_MIST = 10;
    public static final int P_ASH = 11;
    public static final int P_MOTE = 12;
    public static final int P_DROPLET = 13;
    public static final int P_FOAM = 14;
    public static final int P_CINDER = 15;
    public static final int P_SOUL = 16;
    public static final int P_BONE = 17;
    public static final int P_RIME_GLINT = 18;
    public static final int P_AURORA_MOTE = 19;
    public static final int P_SKULL_WISP = 20;
    public static final int P_PIXEL_SNOW = 21;

    // ---------- BURST patterns ----------
    public static final int SPHERE = 0;
    public static final int RING_OUT = 1;
    public static final int FOUNTAIN = 2;
    public static final int RAIN = 3;
    public static final int IMPLODE = 4;
    public static final int SWIRL = 5;

    // ---------- MISSILE kinds ----------
    public static final int MISSILE_EMBER = 0;
    public static final int MISSILE_MUD = 1;
    public static final int MISSILE_THREAD = 2;

    // ---------- PATCH kind ----------
    public static final int PATCH_MIRE = 0;
    public static final int PATCH_WEB = 1;

    /**
     * Used by the rime effects (lance, spikes, icicle, blizzard, absolute) through color() and
     * color2().
     */
    public static final int COLOR_RIME = 0xFF8FE9F2;
    public static final int COLOR_RIME_PALE = 0xFFDFF6FF;
    public static final int COLOR_RIME_DEEP = 0xFF1B3A5C;
    public static final int COLOR_AURORA = 0xFF5CFFB0;
    public static final int COLOR_AURORA_VIOLET = 0xFFB07CFF;

    // ---------- Primitives ----------

    /** Expanding ring. params: [0] startRadius, [1] endRadius, [2] thickness, [3] 0.06. */
    public static Builder ring(Level lvl, Vec3 pos, float startRadius, float endRadius, float thickness) {
        // Slot 3 is always 0.06, so every ring carries four floats.
        return of(VfxKind.RING, lvl, pos).p(0, startRadius).p(1, endRadius).p(2, thickness).p(3, 0.06f);
    }

    /** Expanding shockwave. params: [0] startRadius, [1] endRadius, [2] wallHeight. */
    public static Builder shockwave(Level lvl, Vec3 pos, float startRadius, float endRadius, float wallHeight) {
        return of(VfxKind.SHOCKWAVE, lvl, pos).p(0, startRadius).p(1, endRadius).p(2, wallHeight);
    }

    /** Ground decal. params: [0] radius, [1] spin, [2] 6. */
    public static Builder decal(Level lvl, Vec3 pos, float radius, float rotationDegPerSec) {
        return of(VfxKind.DECAL, lvl, pos).p(0, radius).p(1, rotationDegPerSec).p(2, 6f);
    }

    /** Hostile ground telegraph disc. params: [0] radius. */
    public static Builder telegraphCircle(Level lvl, Vec3 pos, float radius) {
        return of(VfxKind.TELEGRAPH_CIRCLE, lvl, pos).p(0, radius);
    }
    /** Hostile ground telegraph strip. params: [0] yawDeg, [1] length, [2] width. */
    public static Builder telegraphLine(Level lvl, Vec3 pos, float yawDegrees, float length, float width) {
        return of(VfxKind.TELEGRAPH_LINE, lvl, pos).p(0, yawDegrees).p(1, length).p(2, width);
    }
    /** Hostile frontal telegraph wedge. params: [0] yawDeg, [1] coneHalfAngleDeg, [2] length. */
    public static Builder telegraphCone(Level lvl, Vec3 pos, float yawDegrees, float halfAngleDeg, float length) {
        return of(VfxKind.TELEGRAPH_CONE, lvl, pos).p(0, yawDegrees).p(1, halfAngleDeg).p(2, length);
    }

    /** Vertical pillar. params: [0] radius, [1] height, [2] 4. */
    public static Builder pillar(Level lvl, Vec3 pos, float radius, float height) {
        return of(VfxKind.PILLAR, lvl, pos).p(0, radius).p(1, height).p(2, 4f);
    }

    /** Beam from one point to another. params: [0]-[2] toXYZ, [3] width. */
    public static Builder beam(Level lvl, Vec3 from, Vec3 to, float width) {
        // The target is narrowed to float. Above 2^24 floats step by 2, so a coordinate of
        // 20,000,001 arrives as 20,000,000.
        return of(VfxKind.BEAM, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_).p(3, width);
    }

    /** Beam attached to an entity. params: [0] length, [1] width, [2] 0.72. */
    public static Builder attachedBeam(Level lvl, Entity caster, float length, float width) {
        // Starts at the caster's position when the builder is made and also records the caster's
        // entity id.
        return of(VfxKind.ATTACHED_BEAM, lvl, caster.m_20182_()).attach(caster).p(0, length).p(1, width).p(2, 0.72f);
    }

    /** Brief impact flash. params: [0] size. */
    public static Builder flash(Level lvl, Vec3 pos, float size) {
        return of(VfxKind.FLASH, lvl, pos).p(0, size);
    }

    /** Melee arc. params: [0] yaw, [1] pitch, [2] roll, [3] radius, [4] arcDegrees, [5] width. */
    public static Builder slash(Level lvl, Vec3 pos, float yaw, float pitch, float roll, float radius,
                                float arcDegrees, float width) {
        return of(VfxKind.SLASH, lvl, pos).p(0, yaw).p(1, pitch).p(2, roll)
                .p(3, radius).p(4, arcDegrees).p(5, width);
    }

    /** Expanding dome. params: [0] startRadius, [1] endRadius. */
    public static Builder dome(Level lvl, Vec3 pos, float startRadius, float endRadius) {
        return of(VfxKind.DOME, lvl, pos).p(0, startRadius).p(1, endRadius);
    }

    /** Lightning strike. params: [0]-[2] toXYZ, [3] width. */
    public static Builder lightning(Level lvl, Vec3 from, Vec3 to, float width) {
        return of(VfxKind.LIGHTNING, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_).p(3, width);
    }

    /** One-shot particle burst. params: [0] count, [1] speed, [2] spread, [3] particleId,
     *  [4] pattern (one of the burst pattern constants). */
    public static Builder burst(Level lvl, Vec3 pos, int count, float speed, float spread,
                                int particleId, int pattern) {
        // The count and the particle id are sent as floats. duration(1) makes this a single-tick
        // effect.
        return of(VfxKind.BURST, lvl, pos).p(0, count).p(1, speed).p(2, spread)
                .p(3, particleId).p(4, pattern).duration(1);
    }

    /** Trail following an entity. params: [0] width, [1] lengthTicks. */
    public static Builder trail(Level lvl, Entity entity, float width, int lengthTicks) {
        return of(VfxKind.TRAIL, lvl, entity.m_20182_()).attach(entity).p(0, width).p(1, lengthTicks);
    }

    /** Spiral. params: [0] radius, [1] height, [2] 3, [3] 2, [4] particleId. */
    public static Builder spiral(Level lvl, Vec3 pos, float radius, float height, int particleId) {
        // Slots 2 and 3 are fixed at 3 and 2, so the particle id sits at [4].
        return of(VfxKind.SPIRAL, lvl, pos).p(0, radius).p(1, height).p(2, 3f).p(3, 2f).p(4, particleId);
    }

    /** Aura around an entity. params: [0] radius, [1] 2. */
    public static Builder aura(Level lvl, Entity entity, float radius) {
        return of(VfxKind.AURA, lvl, entity.m_20182_()).attach(entity).p(0, radius).p(1, 2f);
    }

    // ---------- Spell primitives ----------

    /** Rift in umbral style. params: [0] radius, [1] pitch, [2] yaw, [3] 30, [4] 12, [5] 0. */
    public static Builder rift(Level lvl, Vec3 pos, float radius, float pitch, float yaw) {
        // style() sets both colors, so it overwrites any earlier color() calls. A caller's color()
        // after this factory still wins.
        return of(VfxKind.RIFT, lvl, pos).p(0, radius).p(1, pitch).p(2, yaw).p(3, 30f).p(4, 12f).p(5, 0f).style(UMBRAL);
    }

    /** Orb in umbral style. params: [0] startRadius, [1] endRadius, [2] 20. */
    public static Builder orb(Level lvl, Vec3 pos, float startRadius, float endRadius) {
        return of(VfxKind.ORB, lvl, pos).p(0, startRadius).p(1, endRadius).p(2, 20f).style(UMBRAL);
    }

    /** Cracks in umbral style. params: [0] radius, [1] 9. */
    public static Builder cracks(Level lvl, Vec3 pos, float radius) {
        return of(VfxKind.CRACKS, lvl, pos).p(0, radius).p(1, 9f).style(UMBRAL);
    }

    /** Bolt in umbral style. params: [0]-[2] toXYZ, [3] width, [4] 3. */
    public static Builder bolt(Level lvl, Vec3 from, Vec3 to, float width) {
        // A fixed 12-tick duration comes after style(), which does not change the duration.
        return of(VfxKind.BOLT, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
                .p(3, width).p(4, 3f).style(UMBRAL).duration(12);
    }

    /** Sweep around a hub. params: [0] length, [1] startAngleDeg, [2] degPerTick, [3] 3, [4] 0.7, [5] 30. */
    public static Builder sweep(Level lvl, Vec3 pos, float radius, float startAngleDeg, float degPerTick) {
        return of(VfxKind.SWEEP, lvl, pos).p(0, radius).p(1, startAngleDeg).p(2, degPerTick)
                .p(3, 3f).p(4, 0.70f).p(5, 30f);
    }

    /** Star in star style. params: [0]-[2] toXYZ, [3] size. */
    public static Builder star(Level lvl, Vec3 from, Vec3 to, float size) {
        return of(VfxKind.STAR, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
                .p(3, size).style(STAR);
    }

    /** Crescent in umbral style. params: [0] yaw, [1] speed, [2] width, [3] 0. */
    public static Builder crescent(Level lvl, Vec3 pos, float directionDeg, float speed, float length) {
        return of(VfxKind.CRESCENT, lvl, pos).p(0, directionDeg).p(1, speed).p(2, length).p(3, 0f).style(UMBRAL);
    }

    /** Marching water wave. params: [0] yaw, [1] speed, [2] width, [3] height. */
    public static Builder wave(Level lvl, Vec3 pos, float directionDeg, float speed, float halfWidth, float amp) {
        return of(VfxKind.WAVE, lvl, pos).p(0, directionDeg).p(1, speed).p(2, halfWidth).p(3, amp)
                .duration(40);
    }

    /** Whirlpool. params: [0] radius. */
    public static Builder whirlpool(Level lvl, Vec3 pos, float endRadius) {
        return of(VfxKind.WHIRLPOOL, lvl, pos).p(0, endRadius).duration(60);
    }

    /** Geyser. params: [0] radius, [1] height, [2] warn; duration = warn + 26. */
    public static Builder geyser(Level lvl, Vec3 pos, float radius, float height, int warn) {
        // Duration is warn + 26, so a 20-tick warning gives 46 ticks. A warn of -26 or lower is
        // clamped to 1 by duration().
        return of(VfxKind.GEYSER, lvl, pos).p(0, radius).p(1, height).p(2, warn).duration(warn + 26);
    }

    /** One-shot splash. params: [0] radius. */
    public static Builder splash(Level lvl, Vec3 pos, float radius) {
        // A smaller radius of 48 than the default 112.
        return of(VfxKind.SPLASH, lvl, pos).p(0, radius).duration(18).range(48);
    }

    /** Flood. params: [0] radius, [1] depth, [2] 0. */
    public static Builder flood(Level lvl, Vec3 center, float radius, float spreadDist) {
        return of(VfxKind.FLOOD, lvl, center).p(0, radius).p(1, spreadDist).p(2, 0f).duration(60).range(80);
    }

    /** Water lash. params: [0]-[2] toXYZ, [3] width. */
    public static Builder lash(Level lvl, Vec3 from, Vec3 to, float width) {
        return of(VfxKind.LASH, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
                .p(3, width).duration(30);
    }

    /** Cinder arc. params: [0]-[2] direction, [3] speed, [4] width. */
    public static Builder cinderArc(Level lvl, Vec3 from, Vec3 direction, float speed, float size) {
        return of(VfxKind.CINDER_ARC, lvl, from).p(0, (float) direction.f_82479_).p(1, (float) direction.f_82480_)
                .p(2, (float) direction.f_82481_).p(3, speed).p(4, size).duration(26);
    }

    /** Pyre. params: [0] radius, [1] height, [2] warnTicks. */
    public static Builder pyre(Level lvl, Vec3 pos, float radius, float height, int warnTicks) {
        // Duration is warnTicks + 22, so a 10-tick warning gives 32 ticks.
        return of(VfxKind.PYRE, lvl, pos).p(0, radius).p(1, height).p(2, warnTicks).duration(warnTicks + 22);
    }

    /** Sigil. params: [0] radius, [1] shadowYaw, [2] shadowHalf, [3] shadowFrom, [4] hang;
     *  duration = hang + 16. */
    public static Builder sigil(Level lvl, Vec3 center, float radius, float shadowYaw, float shadowHalf,
                                float shadowFrom, int hang) {
        // Duration is hang + 16, and the radius is widened to 80.
        return of(VfxKind.SIGIL, lvl, center).p(0, radius).p(1, shadowYaw)
                .p(2, shadowHalf).p(3, shadowFrom).p(4, hang).duration(hang + 16).range(80);
    }

    /** Wisp flying between two points. params: [0]-[2] toXYZ, [3] size; duration = ticks. */
    public static Builder wisp(Level lvl, Vec3 from, Vec3 to, int ticks, float size) {
        return of(VfxKind.WISP, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
                .p(3, size).duration(ticks);
    }

    /** Grasp. params: [0] radius. */
    public static Builder grasp(Level lvl, Vec3 pos, float radius) {
        return of(VfxKind.GRASP, lvl, pos).p(0, radius).duration(28);
    }

    /** Chain links between two points. params: [0]-[2] toXYZ, [3] solid 1/0. */
    public static Builder chain(Level lvl, Vec3 from, Vec3 to, int ticks, boolean solid) {
        // The flag is sent as 1 or 0 because every parameter is a float.
        return of(VfxKind.CHAIN, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
                .p(3, solid ? 1f : 0f).duration(ticks);
    }

    /** Flail swung around an entity. params: [0] radius, [1] startYaw, [2] sweep, [3] 0.7, [4] lantern 1/0. */
    public static Builder flail(Level lvl, Entity spinner, float radius, float startAngleDeg,
                                float degPerTick, int ticks, boolean lantern) {
        return of(VfxKind.FLAIL, lvl, spinner.m_20182_()).attach(spinner)
                .p(0, radius).p(1, startAngleDeg).p(2, degPerTick).p(3, 0.7f).p(4, lantern ? 1f : 0f)
                .duration(ticks);
    }

    /** Night. params: [0] radius, [1] hang; duration = hang + 24. */
    public static Builder night(Level lvl, Vec3 trackedEntityPos, float tether, int gazeDurationTicks) {
        // Duration is the gaze time plus 24, broadcast within 96 blocks.
        return of(VfxKind.NIGHT, lvl, trackedEntityPos).p(0, tether).p(1, gazeDurationTicks)
                .duration(gazeDurationTicks + 24).range(96);
    }

    /** Arrow flying between two points. params: [0]-[2] toXYZ, [3] kind. */
    public static Builder arrow(Level lvl, Vec3 fromFeet, Vec3 toEye, int bodyId) {
        // Body id 3 lasts 6 ticks and every other id 5.
        return of(VfxKind.ARROW, lvl, fromFeet).p(0, (float) toEye.f_82479_).p(1, (float) toEye.f_82480_)
                .p(2, (float) toEye.f_82481_).p(3, bodyId).duration(bodyId == 3 ? 6 : 5).range(96);
    }

    /** Thread from caster to a quarry. params: [0] quarryEntityId. */
    public static Builder thread(Level lvl, Entity caster, Entity quarry, int durationTicks) {
        // The quarry's entity id is carried as a float. Ids above 2^24 are not exact; 16,777,217
        // arrives as 16,777,216.
        return of(VfxKind.THREAD, lvl, caster.m_20182_()).attach(caster).p(0, quarry.m_19879_())
                .duration(durationTicks).range(96);
    }

    /** Mark on a quarry. duration = ticks. */
    public static Builder mark(Level lvl, Entity quarry, int durationTicks) {
        return of(VfxKind.MARK, lvl, quarry.m_20182_()).attach(quarry).duration(durationTicks).range(96);
    }

    /** End the quarry's mark. */
    public static void clearMark(Level lvl, Entity quarry) {
        // Sends at once instead of returning a builder. Its radius of 128 is wider than the 96
        // used by mark().
        of(VfxKind.MARK_CLEAR, lvl, quarry.m_20182_()).attach(quarry).duration(1).range(128).send();
    }

    /** Snare. params: [0] radius, [1] arming 1/0. */
    public static Builder snare(Level lvl, Vec3 pos, float radius, boolean armed) {
        return of(VfxKind.SNARE, lvl, pos).p(0, radius).p(1, armed ? 1f : 0f).duration(24);
    }

    /** Moonfall. params: [0] radius, [1] height, [2] strength. */
    public static Builder moonfall(Level lvl, Vec3 center, float radius, float height, float strength) {
        return of(VfxKind.MOONFALL, lvl, center).p(0, radius).p(1, height).p(2, strength)
                .duration(80).range(128);
    }

    /** Hunt ride along a lane. params: [0]-[2] to, [3] halfWidth, [4] warn
     *  (duration = warn + travel + 8). */
    public static Builder huntRide(Level lvl, Vec3 from, Vec3 to, float halfWidth, int chargeTicks) {
        // Duration is charge time, plus the lane length divided by 1.7 and rounded up, plus 8. For
        // a 20-tick charge over 17 blocks that is 20 + 10 + 8 = 38 ticks.
        return of(VfxKind.HUNT_RIDE, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
                .p(3, halfWidth).p(4, chargeTicks).duration(chargeTicks + (int) Math.ceil(from.m_82554_(to) / 1.7) + 8).range(128);
    }

    /** Enemy projectile travel. params: [0]-[2] toXYZ, [3] size, [4] arc, [5] missileKind, [6] ticks. */
    public static Builder missile(Level lvl, Vec3 from, Vec3 to, int ticks, float size, float arc, int missileKind) {
        // The flight time travels in [6] as well as in the duration. Thread missiles stay 10 ticks
        // past arrival and others 2, so 20 ticks of flight gives 30 or 22.
        return of(VfxKind.MISSILE, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
                .p(3, size).p(4, arc).p(5, missileKind).p(6, ticks)
                .duration(ticks + (missileKind == MISSILE_THREAD ? 10 : 2)).range(48);
    }

    /** Ground patch. params: [0] radius, [1] patchKind (0 mire, 1 web). */
    public static Builder patch(Level lvl, Vec3 pos, float radius, int patchKind, int lingerTicks) {
        // lingerTicks becomes the duration, broadcast within 40 blocks.
        return of(VfxKind.PATCH, lvl, pos).p(0, radius).p(1, patchKind).duration(lingerTicks).range(40);
    }

    /** Ice lance between two points. params: [0]-[2] to, [3] kind. Rime colors. */
    public static Builder lance(Level lvl, Vec3 from, Vec3 to, int explodeFlag) {
        // Flag 1 lasts 9 ticks and any other value lasts 6. Rime colors are set last, so they
        // replace the builder's defaults.
        return of(VfxKind.ICE_LANCE, lvl, from).p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
                .p(3, explodeFlag).duration(explodeFlag == 1 ? 9 : 6).range(96)
                .color(COLOR_RIME_PALE).color2(COLOR_RIME);
    }

    /** Ice spikes. params: [0] radius, [1] height, [2] count, [3] 3. Rime colors. */
    public static Builder iceSpikes(Level lvl, Vec3 base, float topRadius, float height, int count,
                                      int durationTicks) {
        return of(VfxKind.ICE_SPIKES, lvl, base).p(0, topRadius).p(1, height).p(2, count)
                .p(3, 3f).duration(durationTicks).range(80).color(COLOR_RIME_PALE).color2(COLOR_RIME);
    }

    /** Icicle. params: [0] height, [1] warn, [2] size. Rime colors. */
    public static Builder icicle(Level lvl, Vec3 point, float height, int warnTicks, float size) {
        // Duration is warn + 12, so a 20-tick warning gives 32 ticks.
        return of(VfxKind.ICICLE, lvl, point).p(0, height).p(1, warnTicks).p(2, size)
                .duration(warnTicks + 12).range(96).color(COLOR_RIME_PALE).color2(COLOR_RIME);
    }

    /** Aurora beam attached to the caster. params: [0] length, [1] height, [2] mirror. Aurora colors. */
    public static Builder auroraBeam(Level lvl, Entity caster, float length, float height, float mirror, int totalTicks) {
        return of(VfxKind.AURORA_BEAM, lvl, caster.m_20182_()).attach(caster)
                .p(0, length).p(1, height).p(2, mirror)
                .duration(totalTicks).range(128).color(COLOR_AURORA).color2(COLOR_AURORA_VIOLET);
    }

    /** Aurora fall. params: [0] pattern, [1] turn, [2] warn, [3] radius. Aurora colors. */
    public static Builder auroraFall(Level lvl, Vec3 center, int pattern, float turnDeg, int warnTicks, float size) {
        // Duration is warn + 18, so a 30-tick warning gives 48 ticks.
        return of(VfxKind.AURORA_FALL, lvl, center).p(0, pattern).p(1, turnDeg).p(2, warnTicks).p(3, size)
                .duration(warnTicks + 18).range(128).color(COLOR_AURORA).color2(COLOR_AURORA_VIOLET);
    }

    /** Blizzard. params: [0] radius, [1] height. Rime colors. */
    public static Builder blizzard(Level lvl, Vec3 center, float radius, float height, int durationTicks) {
        return of(VfxKind.BLIZZARD, lvl, center).p(0, radius).p(1, height).duration(durationTicks).range(96)
                .color(COLOR_RIME_PALE).color2(COLOR_RIME);
    }

    /** Absolute. params: [0] radius, [1] hang, [2+2i..3+2i] x/z offset of up to three stones from the
     *  center (0 when missing). Rime colors. */
    public static Builder absolute(Level lvl, Vec3 pedestal, float pillarRadius, int hangTicks, List<Vec3> icicles) {
        // Slots 2 to 7 are always written, so this packet always carries eight floats.
        Builder b = of(VfxKind.ABSOLUTE, lvl, pedestal).p(0, pillarRadius).p(1, hangTicks)
                .duration(hangTicks + 24).range(128).color(COLOR_RIME_PALE).color2(COLOR_RIME);
        for (int i = 0; i < 3; i++) {
            // Entries past the third are ignored. A missing entry and a null entry both send a
            // zero offset.
            Vec3 ic = i < icicles.size() ? icicles.get(i) : null;
            // Offsets are x and z relative to the pedestal; the stone's y is dropped. A stone at
            // pedestal + (3, 5, -2) sends 3 and -2.
            b.p(2 + 2 * i, ic == null ? 0f : (float) (ic.f_82479_ - pedestal.f_82479_))
                    .p(3 + 2 * i, ic == null ? 0f : (float) (ic.f_82481_ - pedestal.f_82481_));
        }
        return b;
    }
}
