package com.melvadex.client.vfx;

import com.melvadex.network.VfxPacket;
import com.melvadex.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Parametrised world effects. Each reads its geometry/behaviour from the packet's float params,
 * so a single animation serves many uses.
 */
public final class CommonEffects {

    // shared palette
    private static final int EMBER = 0xFF8A2A;
    private static final int EMBER_CORE = 0xFFE9A8;
    private static final int MUD = 0x4A3B26;
    private static final int MUD_WET = 0x6E5A38;
    private static final int RIME = 0xBFEAFF;
    private static final int RIME_DEEP = 0x5AAEEA;

    private CommonEffects() {}

    /** Spawn chance scaled by the particle density setting. */
    private static boolean roll(RandomSource r, float chance) {
        // The base chance is multiplied by the density setting, so at density 0.5 a chance of 0.8
        // becomes 0.4.
        return r.m_188501_() < chance * VfxParticles.density();
    }

    // ================================================================
    // MISSILE — a projectile flying from the spawn point to a target, optionally arcing, with a
    // particle trail while in flight.
    //
    //   p[0..2] = to xyz   p[3] size   p[4] arc   p[5] kind   p[6] flightTicks
    //   kind: 0 ember · 1 smoke · 2 frost
    //   duration: the full LIFE; (duration − flight) is the dissipation tail after arrival.
    // ================================================================
    public static final class Missile extends VfxEffect {
        private final Vec3 from;
        private final Vec3 to;
        private final float size;
        private final float arc;
        private final int kind;
        private final int flight;

        public Missile(VfxPacket p) {
            super(p);
            from = pos();
            // Each target coordinate defaults to the spawn position, so a packet without targets
            // gives a missile that never moves.
            to = new Vec3(p.param(0, (float) x), p.param(1, (float) y), p.param(2, (float) z));
            size = p.param(3, 0.3f);
            arc = p.param(4, 0f);
            kind = (int) p.param(5, 0f);
            // at least one tick, so at() never divides by zero
            flight = Math.max(1, (int) p.param(6, duration));
        }

        /** Position for this frame index — arcing parabola if arc &gt; 0. */
        private Vec3 at(float t) {
            // t / flight is limited to 0..1, so times before launch stay at the origin and times
            // after arrival stay at the target.
            float u = Mth.m_14036_(t / flight, 0f, 1f);
            // The lift 4·arc·u·(1−u) is zero at both ends and equals arc at the midpoint: arc 2
            // raises the path by 2 at u = 0.5. A negative arc bends it downward.
            return from.m_165921_(to, u).m_82520_(0, 4f * arc * u * (1 - u), 0);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The effect's own position follows the projectile head each tick and stays at the
            // target once flight is over.
            Vec3 c = at(age);
            x = c.f_82479_;
            y = c.f_82480_;
            z = c.f_82481_;
            if (age < flight) {
                // trail particles only while the projectile is still in flight
                RandomSource r = level.f_46441_;
                // Only kinds 0 to 2 leave a trail; any other value sheds nothing.
                if (kind == 0 && roll(r, 0.8f)) {
                    level.m_7106_(ModParticles.opts(ModParticles.EMBER, 0xFF000000 | EMBER, 0.8f),
                            c.f_82479_, c.f_82480_, c.f_82481_, 0, 0.01, 0);
                } else if (kind == 1 && roll(r, 0.6f)) {
                    level.m_7106_(ModParticles.opts(ModParticles.DROPLET, 0xFF000000 | MUD_WET, 0.9f),
                            c.f_82479_, c.f_82480_, c.f_82481_, 0, -0.02, 0);
                } else if (kind == 2 && roll(r, 0.35f)) {
                    level.m_7106_(ModParticles.opts(ModParticles.SNOWFLAKE, 0xFF000000 | RIME, 0.6f),
                            c.f_82479_, c.f_82480_, c.f_82481_, 0, -0.01, 0);
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            Vec3 c = at(t);
            boolean flying = t < flight;

            // ── FROST: a straight beam from the origin to the head, fading after arrival ──
            if (kind == 2) {
                // After arrival the beams fade linearly over the remaining life, and the max(1, …)
                // guards the case duration ≤ flight. With flight 20 and duration 30, t 25 gives
                // 0.5.
                float fade = flying ? 1f
                        : Mth.m_14036_(1f - (t - flight) / Math.max(1, duration - flight), 0f, 1f);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), from, c,
                        0.07f, RIME, 0.85f * fade, 0f, 0.5f);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), from, c,
                        0.22f, RIME_DEEP, 0.30f * fade, 0f, 0.5f);
                if (flying) VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), c,
                        size * 1.6f, t * 0.5f, RIME, 0.9f);
                return;
            }

            if (!flying) return; // dissipation tail: particles only, the projectile has gone

            // This points from the head to where it was 1.6 ticks earlier. Near launch that
            // earlier time is held at the origin, so the vector is short, and at t = 0 it is zero.
            Vec3 back = at(t - 1.6f).m_82546_(c); // offset back along the path

            // ── SMOKE: a dense puff rolling along its flight ───────────────
            if (kind == 1) {
                VfxDraw.billboard(ctx, CWRenderTypes.translucent(VfxTextures.SMOKE), c, size * 1.5f,
                        t * 0.3f, MUD, 0.95f);
                VfxDraw.billboard(ctx, CWRenderTypes.translucent(VfxTextures.SMOKE),
                        c.m_82549_(back.m_82490_(0.5)), size * 1.1f, -t * 0.2f, MUD_WET, 0.7f);
                return;
            }

            // ── EMBER: a glowing FIREBALL with a ribbon tail ───────────────
            float flick = 0.85f + 0.15f * Mth.m_14031_(t * 2.1f);
            // Any kind other than 1 or 2 is drawn as the fireball, though only kind 0 sheds ember
            // particles.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c,
                    size * 2.4f * flick, 0f, EMBER, 0.7f);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), c,
                    size * 1.2f * flick, t * 0.4f, EMBER_CORE, 0.95f);
            // tail back along the path, skipped while the head hasn't moved
            if (back.m_82556_() > 1.0e-4) {
                // The tail narrows and fades out toward its far end: width goes from 0.9·size to
                // 0.04 and alpha from 0.8 to 0.
                VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.TRAIL),
                        new Vec3[]{c, c.m_82549_(back.m_82490_(0.5)), c.m_82549_(back)}, 3,
                        new float[]{size * 0.9f, size * 0.6f, 0.04f},
                        new float[]{0.8f, 0.45f, 0f},
                        new int[]{EMBER_CORE, EMBER, EMBER}, 0f, 0.3f);
            }
        }

        @Override
        public double cullDistance() {
            return 48;
        }
    }

    // ================================================================
    // PATCH — an area ground effect with its own particles. kind: 0 mud pool, anything else a
    // frost rune circle (kind 1 also sheds snowflakes). Fades in and dissipates over the LIFE.
    //
    //   p[0] radius   p[1] kind
    // ================================================================
    public static final class Patch extends VfxEffect {

        private final float radius;
        private final int kind;
        private final float[] spokes; // rune spoke angles, seeded from the position

        public Patch(VfxPacket p) {
            super(p);
            radius = p.param(0, 1.5f);
            kind = (int) p.param(1, 0f);
            // Seeded from the truncated position, so the same spot always draws the same rune.
            // Positions that truncate to one seed share it.
            RandomSource r = RandomSource.m_216335_((long) (x * 31 + z * 17 + y * 7));
            spokes = new float[7];
            // Each spoke starts in its own seventh of the circle, shifted by jitter scaled to 0.6
            // of that step, so the spokes keep their order around the ring.
            for (int i = 0; i < spokes.length; i++) spokes[i] = (i + r.m_188501_() * 0.6f) * 6.2831855f / spokes.length;
        }

        @Override
        public boolean tick(ClientLevel level) {
            RandomSource r = level.f_46441_;
            // Mud bubbles at most every 6 ticks, within 80% of the radius. Kind 1 sheds snow every
            // 10 ticks over the full radius. Other kinds shed nothing.
            if (kind == 0 && age % 6 == 0 && roll(r, 0.5f)) {
                double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * radius * 0.8;
                level.m_7106_(ModParticles.opts(ModParticles.DROPLET, 0xFF000000 | MUD_WET, 0.7f),
                        x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d, 0, 0.06, 0);
            } else if (kind == 1 && age % 10 == 0 && roll(r, 0.4f)) {
                double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * radius;
                level.m_7106_(ModParticles.opts(ModParticles.SNOWFLAKE, 0xFF000000 | RIME, 0.5f),
                        x + Math.cos(a) * d, y + 0.15, z + Math.sin(a) * d, 0, 0.01, 0);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // Fades in over the first 5 ticks and out over the last 12. With duration 40, both t
            // 2.5 and t 34 give 0.5. A life shorter than 12 ticks never reaches full strength.
            float fade = Math.min(1f, t / 5f) * Mth.m_14036_((duration - t) / 12f, 0f, 1f);
            Vec3 c = pos().m_82520_(0, 0.04, 0);

            // ── MUD: a soft brown pool that grows and dissipates ───────────
            if (kind == 0) {
                // The pool starts at 55% of the radius and reaches full size after 6 ticks.
                float r = radius * (0.55f + 0.45f * Math.min(1f, t / 6f));
                VfxDraw.ring(ctx, CWRenderTypes.translucent(VfxTextures.RING_SOFT), c, 0, r, 20, 1f, 0f,
                        MUD, 0.85f * fade, MUD_WET, 0f);
                // Lifted a further 0.01 so the inner layer does not share a height with the outer
                // one.
                VfxDraw.ring(ctx, CWRenderTypes.translucent(VfxTextures.RING_SOFT), c.m_82520_(0, 0.01, 0),
                        0, r * 0.6f, 14, 1f, 0f, MUD, 0.8f * fade, MUD, 0.5f * fade);
                return;
            }

            // ── FROST: glowing seven-spoked rune circle with three rings ──
            float grow = Math.min(1f, t / 6f);
            float glint = 0.55f + 0.2f * Mth.m_14031_(t * 0.25f);
            for (float a : spokes) {
                Vec3 end = c.m_82520_(Mth.m_14089_(a) * radius * grow, 0, Mth.m_14031_(a) * radius * grow);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), c, end,
                        0.05f, RIME, glint * fade, 0f, 0.5f);
            }
            for (int ring = 1; ring <= 3; ring++) {
                // Rings sit at thirds of the spoke length, scaled by 0.94: radius 3 gives 0.94,
                // 1.88 and 2.82.
                float r = radius * grow * ring / 3f * 0.94f;
                for (int i = 0; i < spokes.length; i++) {
                    // The modulo joins the last spoke back to the first, closing each ring into a
                    // seven-sided outline.
                    float a0 = spokes[i], a1 = spokes[(i + 1) % spokes.length];
                    Vec3 p0 = c.m_82520_(Mth.m_14089_(a0) * r, 0, Mth.m_14031_(a0) * r);
                    Vec3 p1 = c.m_82520_(Mth.m_14089_(a1) * r, 0, Mth.m_14031_(a1) * r);
                    VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), p0, p1,
                            0.04f, RIME_DEEP, glint * 0.8f * fade, 0f, 0.5f);
                }
            }
        }

        @Override
        public double cullDistance() {
            return 40;
        }
    }
}
