package com.melvadex.client.sky;

import com.melvadex.config.ClientConfig;
import com.melvadex.config.SkyQuality;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Celestial bodies: the stars and nebula, the sun, the moon with its
 * moods, the ringed planet and the floating islands.
 */
final class SkyBodies
{
    /**
     * Degrees to radians, π / 180.
     */
    private static final float DEG = 0.017453292f;

    private SkyBodies()
    {
    }

    // ------------------------------------------------------------ stars

    static void night(PoseStack pose, Matrix4f projection, SkyQuality q)
    {
        boolean nebula = q.atLeast(SkyQuality.MEDIUM) && ClientConfig.skyNebulae()
                && SkyDebug.layer(2) && SkyState.nebulaLight > 0.01f;
        boolean stars = q.atLeast(SkyQuality.LOW) && SkyDebug.layer(1)
                && SkyState.starLight > 0.01f;

        // This returns before the push, so push and pop stay paired.
        if(!nebula && !stars)
        {
            return;
        }

        pose.m_85836_();
        // 0.4886922 is 28 degrees given in radians; the next two rotations are given in degrees.
        pose.m_252781_(Axis.f_252529_.m_252961_(0.4886922f)); // 28 degrees off the pole
        pose.m_252781_(Axis.f_252436_.m_252977_(-90f));
        // The sky makes one full turn per unit of tod.
        pose.m_252781_(Axis.f_252529_.m_252977_(SkyState.tod * 360f));
        Matrix4f m = pose.m_85850_().m_252922_();

        SkyDraw.additive();

        float blood = SkyState.blood;

        if(nebula)
        {
            // In the additive pass the nebula's red may go above 1 under the blood moon.
            SkyDraw.color(
                    Mth.m_14179_(blood, 1f, 1.25f),
                    Mth.m_14179_(blood, 1f, 0.4f),
                    Mth.m_14179_(blood, 1f, 0.72f),
                    SkyState.nebulaLight * (1f - 0.25f * blood));
            SkyDraw.mesh(SkyAssets.cube(), m, projection, SkyAssets.NIGHT, false);
        }

        if(stars)
        {
            // Star tint shifts toward red and dims with the blood moon
            float r = 1f;
            float g = Mth.m_14179_(blood, 1f, 0.52f);
            float b = Mth.m_14179_(blood, 1f, 0.48f);
            float light = SkyState.starLight * (1f - 0.45f * blood);

            // Wrapping the time keeps the sine arguments small enough for float precision.
            float t = (float) (SkyState.time % 100000d);
            for(int i = 0; i < 6; i++)
            {
                // Each star mesh twinkles on its own phase; medium quality
                // pairs them up, low quality keeps them steady
                float twinkle = 1f;
                if(q == SkyQuality.HIGH)
                {
                    twinkle = 0.8f + 0.14f * Mth.m_14031_(t * (0.05f + i * 0.013f) + i * 1.7f)
                            + 0.06f * Mth.m_14031_(t * (0.21f + i * 0.03f) + i);
                }
                else if(q == SkyQuality.MEDIUM)
                {
                    // i / 2 is integer division, so meshes 0-1, 2-3 and 4-5 share a phase.
                    twinkle = 0.84f + 0.16f * Mth.m_14031_(t * (0.05f + (i / 2) * 0.02f) + (i / 2) * 2.1f);
                }

                // The cap keeps alpha at 1 however bright starLight gets.
                SkyDraw.color(r, g, b, Math.min(1f, light * twinkle));
                SkyDraw.mesh(SkyAssets.stars(i), m, projection, SkyAssets.STARS, true);
            }
        }

        // The colour is reset so later draws are not tinted.
        SkyDraw.color(1f, 1f, 1f, 1f);

        pose.m_85849_();
    }

    // ------------------------------------------------------------ sun

    static void sun(SkyQuality q)
    {
        // Skip once the sun is well below the horizon
        if(SkyState.sunY < -0.14f)
        {
            return;
        }

        // Warm and strong near the horizon, cold and small at noon
        float low = SkyState.step(0.45f, 0.02f, SkyState.sunY);
        float power = (1f - SkyState.rain) * (1f - 0.62f * SkyState.cinder);
        if(power < 0.01f)
        {
            return;
        }

        float r = 1f;
        float g = Mth.m_14179_(low, 0.97f, 0.62f);
        float b = Mth.m_14179_(low, 0.88f, 0.3f);

        // An ember sun under cindered skies
        g = Mth.m_14179_(SkyState.cinder * 0.8f, g, 0.42f);
        b = Mth.m_14179_(SkyState.cinder * 0.8f, b, 0.17f);

        // Slightly bigger at the horizon, the oldest trick in the book
        float size = 26f * (1f + 0.25f * low);

        float t = (float) (SkyState.time % 1_000_000d);

        SkyDraw.additive();

        if(q.atLeast(SkyQuality.MEDIUM) && SkyState.cinder < 0.9f)
        {
            SkyDraw.tex(SkyAssets.SUN_RAYS);
            SkyDraw.color(r, g, b, 0.26f * power * (1f - 0.5f * low) * (1f - SkyState.cinder));
            SkyDraw.sprite(SkyState.sunX, SkyState.sunY, SkyState.sunZ, 64f, 64f, t * 0.0011f, 0f, 0f, 1f, 1f);
            if(q == SkyQuality.HIGH)
            {
                // Two counter-rotating ray fields
                SkyDraw.sprite(SkyState.sunX, SkyState.sunY, SkyState.sunZ, 52f, 52f, 1f - t * 0.0008f, 0f, 0f, 1f, 1f);
            }
            // Each tex/end pair forms its own batch, so each batch ends before the texture
            // changes.
            SkyDraw.end();
        }

        SkyDraw.tex(SkyAssets.SUN);
        SkyDraw.color(r, g, b, power);
        SkyDraw.sprite(SkyState.sunX, SkyState.sunY, SkyState.sunZ, size, size, 0f, 0f, 0f, 1f, 1f);
        SkyDraw.end();
    }

    // ------------------------------------------------------------ moods

    // Game time each mood was forced at, Long.MIN_VALUE when never forced
    private final static long[] forced = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
    private final static int GRIN = 0;
    private final static int BLINK = 1;
    private final static int GIGGLE = 2;

    /**
     * Starts the named mood ("grin", "blink" or "giggle") at the current
     * game time; unknown names are ignored.
     */
    static void force(String mood)
    {
        int kind = switch(mood)
        {
            case "grin" -> GRIN;
            case "blink" -> BLINK;
            case "giggle" -> GIGGLE;
            default -> -1;
        };

        if(kind >= 0)
        {
            forced[kind] = SkyState.gameTime;
        }
    }

    /**
     * This mixes all 64 bits so that neighbouring slots give unrelated hashes; the constants are
     * the SplitMix64 finalizer.
     */
    private static long mix(long z)
    {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * One mood: the {@code kind} separates the three schedules, which
     * advance together with game time. 0.0 most of the time, 1.0 at its
     * peak, with smooth fade-in and out.
     */
    private static float mood(int kind, long period, int length, float chance, int rise, int fall)
    {
        long now = SkyState.gameTime;
        float best = 0f;

        // floorDiv keeps slots consistent for negative game times, where plain division would
        // round toward zero.
        long slot = Math.floorDiv(now, period);

        // Each period may hold one occurrence, at a hashed offset
        long h = mix(slot * -7046029254386353131L + kind * 7919L);
        // The low 16 bits act as a uniform fraction in [0, 1], so chance 0.6 puts an occurrence in
        // roughly 60% of periods.
        if((h & 0xFFFF) / 65535f < chance)
        {
            // The offset is taken modulo period - length, so an occurrence always ends inside its
            // own period; every schedule needs period greater than length. For example, the grin
            // starts at most 2600 - 420 = 2180 ticks into its slot.
            long start = slot * period + Math.floorMod(h >>> 16, period - length);
            // partial adds the fraction of the current tick, so the envelope moves smoothly
            // between ticks.
            best = envelope(now - start + SkyState.partial, length, rise, fall);
        }

        // A forced mood plays one envelope from the moment it was forced
        if(forced[kind] != Long.MIN_VALUE)
        {
            // max keeps a forced mood from cutting short a scheduled one already playing. Forcing
            // again overwrites the stored time and restarts the envelope.
            best = Math.max(best, envelope(now - forced[kind] + SkyState.partial, length, rise, fall));
        }

        return best;
    }

    private static float envelope(float age, int length, int rise, int fall)
    {
        // Outside [0, length] the mood is off, which covers a start still ahead in this slot.
        if(age < 0f || age > length)
        {
            return 0f;
        }

        // The envelope ramps up over rise ticks and down over fall ticks, with rise and fall both
        // positive. For a blink (9, 3, 4), age 1.5 gives 0.5, ages 3 to 5 give 1, and age 7 gives
        // 0.5 before easing.
        return SkyState.ease(Math.min(1f, Math.min(age / rise, (length - age) / fall)));
    }

    static void moon(SkyQuality q)
    {
        if(SkyState.moonY < -0.22f)
        {
            return;
        }

        // Rain veils the moon
        float clear = 1f - 0.88f * SkyState.rain;
        // The moon keeps at least 0.42 of its light by day, before rain and cinder.
        float vis = (0.42f + 0.58f * SkyState.night) * clear * (1f - 0.4f * SkyState.cinder);
        if(vis < 0.01f)
        {
            return;
        }

        float blood = SkyState.blood;
        float low = SkyState.step(0.42f, 0.02f, SkyState.moonY);

        // Moods animate only at medium quality and above
        boolean alive = q.atLeast(SkyQuality.MEDIUM);
        // Periods and lengths are in game ticks. A grin lasts 420 ticks in a 2600-tick slot, and a
        // blink lasts 9 ticks every 130.
        float grin = alive ? mood(GRIN, 2_600L, 420, 0.6f, 110, 150) : 0f;
        float blink = alive ? mood(BLINK, 130L, 9, 0.55f, 3, 4) : 0f;
        float giggle = alive ? mood(GIGGLE, 3_900L, 34, 0.5f, 8, 14) : 0f;

        float t = (float) (SkyState.time % 1_000_000d);

        float size = 20.5f * (1f + 0.3f * low)
                * (1f + 0.22f * blood)
                // The laugh swells the whole moon by a whisker for a beat
                * (1f + 0.012f * giggle * Mth.m_14031_(t * 2.3f));

        // The giggle wobbles the moon's roll
        float roll = 0.26f * 1f * SkyState.moonX
                + giggle * 0.045f * Mth.m_14031_(t * 1.9f);

        float mx = SkyState.moonX;
        float my = SkyState.moonY;
        float mz = SkyState.moonZ;

        SkyDraw.additive();

        float pulse = 0.92f + 0.08f * Mth.m_14031_(t * 0.035f) + 0.25f * giggle;
        SkyDraw.tex(SkyAssets.GLOW);
        SkyDraw.color(
                Mth.m_14179_(blood, 0.74f, 1f),
                Mth.m_14179_(blood, 0.84f, 0.2f),
                Mth.m_14179_(blood, 1f, 0.15f),
                (0.3f + 0.22f * blood) * SkyState.night * clear * pulse);
        float halo = size * 2.7f;
        // The halo spans 2.7 sizes each way and is shifted back by 0.3 size. At size 20.5 that is
        // ±55.35 about an x of -6.15.
        float back = -0.3f * size;
        patch(mx, my, mz, roll, back - halo, -halo, back + halo, halo, 0f, 0f, 1f, 1f);
        SkyDraw.end();

        if(blood > 0.01f)
        {
            // The blood moon's corona breathes; on high quality a second
            // layer cross-fades against the first
            float breath = 0.85f + 0.15f * Mth.m_14031_(t * 0.05f);

            float waver = q == SkyQuality.HIGH ? 0.5f + 0.5f * Mth.m_14031_(t * 0.3f) : 0f;

            SkyDraw.tex(SkyAssets.MOON_CORONA);
            SkyDraw.color(1f, 1f, 1f, blood * clear * breath * (1f - 0.75f * waver));
            SkyDraw.sprite(mx, my, mz, size * 1.5f, size * 1.5f, roll, 0f, 0f, 1f, 1f);
            SkyDraw.end();

            if(q == SkyQuality.HIGH)
            {
                SkyDraw.tex(SkyAssets.MOON_CORONA_B);
                SkyDraw.color(1f, 1f, 1f, blood * clear * breath * (0.25f + 0.75f * waver));
                SkyDraw.sprite(mx, my, mz, size * 1.5f, size * 1.5f, roll, 0f, 0f, 1f, 1f);
                SkyDraw.end();
            }
        }

        SkyDraw.blend();

        // The base face warms near the horizon
        float r = Mth.m_14179_(low, 0.95f, 1f);
        float g = Mth.m_14179_(low, 0.97f, 0.8f);
        float b = Mth.m_14179_(low, 1f, 0.56f);

        // Leaning into the blood
        g = Mth.m_14179_(blood, g, 0.42f);
        b = Mth.m_14179_(blood, b, 0.36f);

        // The friendly faces give way to the menace face as the blood
        // moon takes over
        if(blood < 0.999f)
        {
            face(SkyAssets.MOON_SMILE, mx, my, mz, size, roll, r, g, b, vis);
            // Near-invisible overlays are skipped to save a batch each.
            if(grin > 0.004f)
            {
                face(SkyAssets.MOON_GRIN, mx, my, mz, size, roll, r, g, b, vis * grin);
            }
            if(blink > 0.004f)
            {
                face(SkyAssets.MOON_BLINK, mx, my, mz, size, roll, r, g, b, vis * blink);
            }
        }

        if(blood > 0.001f)
        {
            face(SkyAssets.MOON_MENACE, mx, my, mz, size, roll,
                    1f, Mth.m_14179_(low, 1f, 0.88f), Mth.m_14179_(low, 1f, 0.8f), vis * blood);
        }
    }

    private static void face(ResourceLocation tex, float x, float y, float z, float size,
                             float roll, float r, float g, float b, float a)
    {
        SkyDraw.tex(tex);
        SkyDraw.color(r, g, b, a);
        SkyDraw.sprite(x, y, z, size, size, roll, 0f, 0f, 1f, 1f);
        SkyDraw.end();
    }

    // ------------------------------------------------------------ planet

    private final static float PLANET_YAW = 3.281219f;   // 188 degrees
    private final static float PLANET_EL = 0.5235988f;   // 30 degrees
    private final static float PLANET_RAD = 20.35f;
    private final static float RING_ROLL = 0.41887903f;  // 24 degrees

    /**
     * The ringed planet: ring halves and moonlets split around the disc,
     * a shadow turned away from the sun, and city lights at night.
     */
    static void planet(SkyQuality q)
    {
        float vis = 1f - SkyState.rain;
        if(vis < 0.02f)
        {
            return;
        }

        float t = (float) (SkyState.time % 1_000_000d);

        // Slow drift around the fixed position
        float yaw = PLANET_YAW + 0.012f * Mth.m_14031_(t * 0.0021f);
        float el = PLANET_EL + 0.01f * Mth.m_14031_(t * 0.0013f + 1.3f);

        float fx = SkyDraw.dirX(yaw, el);
        float fy = Mth.m_14031_(el);
        float fz = SkyDraw.dirZ(yaw, el);

        float night = SkyState.night;
        // Scaling by night keeps the blood tint off the planet by day.
        float blood = SkyState.blood * night;
        float alpha = Mth.m_14179_(night, 0.72f, 1f) * vis
                * (1f - 0.45f * SkyState.cinder);

        // Cooler at night, warmer at twilight, reddened by the blood moon
        float r = Mth.m_14179_(night, 1f, 0.6f) + 0.1f * SkyState.twilight;
        float g = Mth.m_14179_(night, 0.98f, 0.68f);
        float b = Mth.m_14179_(night, 0.95f, 0.9f);
        r = Mth.m_14179_(blood, r, 0.86f);
        g = Mth.m_14179_(blood, g, 0.38f);
        b = Mth.m_14179_(blood, b, 0.42f);
        // Only red is clamped, because the twilight term can lift it to 1.1.
        r = Math.min(1f, r);

        float half = 23.66279f;
        float ringW = 46.48477f;
        // The ring keeps the texture's 1024:320 aspect, so 46.48 wide gives 14.53 high.
        float ringH = ringW * 320f / 1024f;

        float a1 = t * 0.00052f;
        float a2 = t * 0.00031f + 2.4f;
        // A moonlet is far while sin is positive, which is exactly when its ring-plane y is above
        // the centre. It then sits with the upper ring half behind the disc.
        boolean far1 = Mth.m_14031_(a1) > 0f;
        boolean far2 = Mth.m_14031_(a2) > 0f;

        // Upper ring half and far moonlets go behind the disc; the lower
        // ring half and near moonlets are drawn over it at the end
        SkyDraw.blend();
        SkyDraw.tex(SkyAssets.PLANET_RING);
        SkyDraw.color(r, g, b, alpha * 0.92f);
        // The upper ring half maps y in [0, ringH] to the top half of the texture (v 0 to 0.5).
        // The lower half at the end uses v 0.5 to 1.
        patch(fx, fy, fz, RING_ROLL, -ringW, 0f, ringW, ringH, 0f, 0f, 1f, 0.5f);
        SkyDraw.end();

        moonlets(fx, fy, fz, a1, a2, far1, far2, true, r, g, b, alpha);

        SkyDraw.tex(SkyAssets.PLANET);
        SkyDraw.color(r, g, b, alpha);
        SkyDraw.sprite(fx, fy, fz, half, half, 0f, 0f, 0f, 1f, 1f);
        SkyDraw.end();

        // The sun's direction in the planet's face frame: "right" is
        // horizontal and perpendicular to the planet, "up" climbs it
        float rx = -fz;
        float rz = fx;
        float rl = Mth.m_14116_(rx * rx + rz * rz);
        rx /= rl;
        rz /= rl;
        // Right has no y component, so the cross product reduces to these three terms.
        float ux = -rz * fy; // cross(right, planet)
        float uy = rz * fx - rx * fz;
        float uz = rx * fy;

        // These project the sun onto the right and up axes, and atan2 of them rolls the shadow
        // sprite toward the sun's side.
        float sx = SkyState.sunX * rx + SkyState.sunZ * rz;
        float sy = SkyState.sunX * ux + SkyState.sunY * uy + SkyState.sunZ * uz;
        float facing = fx * SkyState.sunX + fy * SkyState.sunY + fz * SkyState.sunZ;

        // Shadow strength from the planet's alignment with the sun
        float shade = SkyState.step(-0.9f, 0.05f, facing);

        if(shade > 0.01f)
        {
            // Shadow takes the sky colour by day and goes near-black at night
            float skyR = Mth.m_14179_(0.45f, SkyState.MID[0], SkyState.ZENITH[0]);
            float skyG = Mth.m_14179_(0.45f, SkyState.MID[1], SkyState.ZENITH[1]);
            float skyB = Mth.m_14179_(0.45f, SkyState.MID[2], SkyState.ZENITH[2]);

            SkyDraw.tex(SkyAssets.PLANET_SHADOW);
            SkyDraw.color(
                    Mth.m_14179_(night, skyR, 0.012f + 0.05f * blood),
                    Mth.m_14179_(night, skyG, 0.016f),
                    Mth.m_14179_(night, skyB, 0.045f),
                    Mth.m_14179_(night, 0.88f, 0.96f) * shade * vis);

            SkyDraw.sprite(fx, fy, fz, half, half, (float) Mth.m_14136_(sy, sx), 0f, 0f, 1f, 1f);
            SkyDraw.end();
        }

        // City lights on the shadowed face at night
        if(q.atLeast(SkyQuality.MEDIUM) && night > 0.02f)
        {
            SkyDraw.additive();
            SkyDraw.tex(SkyAssets.PLANET_LIGHTS);
            // White-hot city lights warm with the blood moon
            SkyDraw.color(1f, 1f - 0.4f * blood, 1f - 0.5f * blood,
                    night * Mth.m_14116_(night) * 0.9f * vis * shade);
            SkyDraw.sprite(fx, fy, fz, half, half, 0f, 0f, 0f, 1f, 1f);
            SkyDraw.end();
            // Normal blending is restored for the lower ring half and the near moonlets.
            SkyDraw.blend();
        }

        SkyDraw.tex(SkyAssets.PLANET_RING);
        SkyDraw.color(r, g, b, alpha * 0.92f);
        patch(fx, fy, fz, RING_ROLL, -ringW, -ringH, ringW, 0f, 0f, 0.5f, 1f, 1f);
        SkyDraw.end();

        moonlets(fx, fy, fz, a1, a2, far1, far2, false, r, g, b, alpha);
    }

    // The moonlets orbit in the ring plane; each is drawn in the pass
    // matching whether it is currently behind the planet
    private static void moonlets(float fx, float fy, float fz, float a1, float a2, boolean far1, boolean far2,
                                 boolean far, float r, float g, float b, float alpha)
    {
        // Nothing is bound when neither moonlet belongs to this pass.
        if(far1 != far && far2 != far)
        {
            return;
        }

        SkyDraw.tex(SkyAssets.MOONLETS);
        SkyDraw.color(r, g, b, alpha);

        // Rotation into the rolled ring plane
        float c = Mth.m_14089_(RING_ROLL);
        float s = Mth.m_14031_(RING_ROLL);

        // Inner moonlet
        if(far1 == far)
        {
            // The radius is 3.05 * 20.35 = 62.07. y is squashed by 0.3 to match the ring's flat
            // ellipse, then rotated by the same roll as the ring.
            float x = Mth.m_14089_(a1) * 3.05f * PLANET_RAD;
            float y = Mth.m_14031_(a1) * 3.05f * PLANET_RAD * 0.3f;

            float cx = x * c - y * s;
            float cy = x * s + y * c;
            // The two moonlets use the left and right halves of the atlas.
            patch(fx, fy, fz, 0f, cx - 1.9f, cy - 1.9f, cx + 1.9f, cy + 1.9f, 0f, 0f, 0.5f, 1f);
        }

        // Outer moonlet
        if(far2 == far)
        {
            float x = Mth.m_14089_(a2) * 3.9f * PLANET_RAD;
            float y = Mth.m_14031_(a2) * 3.9f * PLANET_RAD * 0.3f;

            float cx = x * c - y * s;
            float cy = x * s + y * c;
            patch(fx, fy, fz, 0f, cx - 1.4f, cy - 1.4f, cx + 1.4f, cy + 1.4f, 0.5f, 0f, 1f, 1f);
        }

        SkyDraw.end();
    }

    /**
     * A rolled rectangle on the tangent plane of the sky sphere at
     * direction f, spanning x in [x0,x1] and y in [y0,y1].
     */
    private static void patch(float fx, float fy, float fz, float roll,
                              float x0, float y0, float x1, float y1,
                              float u0, float v0, float u1, float v1)
    {
        // Facing basis: right = cross(F, Y), up = cross(right, F)
        float rx = -fz;
        float rz = fx;
        // The direction f must not point straight up or down, because rl is zero there. f is taken
        // as unit length.
        float rl = Mth.m_14116_(rx * rx + rz * rz);
        rx /= rl;
        rz /= rl;
        float ux = -rz * fy;
        float uy = rz * fx - rx * fz;
        float uz = rx * fy;

        float c = Mth.m_14089_(roll);
        float s = Mth.m_14031_(roll);

        // a and b are right and up turned by roll. The y terms drop out because right has no y.
        float ax = rx * c + ux * s;
        float ay = uy * s;
        float az = rz * c + uz * s;
        float bx = -rx * s + ux * c;
        float by = uy * c;
        float bz = -rz * s + uz * c;

        // The patch is centred on the sky sphere at distance 100.
        float cx = fx * 100f;
        float cy = fy * 100f;
        float cz = fz * 100f;

        // The corners run top-left, bottom-left, bottom-right, top-right, with v0 on the y1 edge.
        SkyDraw.v(cx + ax * x0 + bx * y1, cy + ay * x0 + by * y1, cz + az * x0 + bz * y1, u0, v0);
        SkyDraw.v(cx + ax * x0 + bx * y0, cy + ay * x0 + by * y0, cz + az * x0 + bz * y0, u0, v1);
        SkyDraw.v(cx + ax * x1 + bx * y0, cy + ay * x1 + by * y0, cz + az * x1 + bz * y0, u1, v1);
        SkyDraw.v(cx + ax * x1 + bx * y1, cy + ay * x1 + by * y1, cz + az * x1 + bz * y1, u1, v0);
    }

    // ------------------------------------------------------------ islands

    // {yaw degrees, elevation degrees, angular width degrees, atlas
    // quadrant, distance haze}
    private final static float[][] ISLES = {
            {152f, 21f, 25f, 0f, 0f}, {262f, 16f, 13.5f, 1f, 0.25f},
            {75f, 25f, 16f, 2f, 0.15f}, {218f, 46f, 12f, 3f, 0.35f},
            {20f, 12f, 7.5f, 1f, 0.8f}, {318f, 31f, 8.5f, 3f, 0.7f},
            {118f, 9.5f, 6.5f, 2f, 0.9f}};

    /**
     * The floating islands.
     *
     * @param glow {@code true} to draw the additive glow pass in one
     *             batch, {@code false} for the lit island sprites
     */
    static void islands(SkyQuality q, boolean glow)
    {
        float vis = (1f - SkyState.rain) * (1f - 0.5f * SkyState.cinder);
        if(vis < 0.02f)
        {
            return;
        }

        float t = (float) (SkyState.time % 1_000_000d);
        float night = SkyState.night;
        float blood = SkyState.blood * night;

        if(glow)
        {
            float k = (night * 0.95f + 0.12f * SkyState.day) * vis;
            if(k < 0.01f)
            {
                // This returns before any batch is begun, so no end is owed.
                return;
            }

            SkyDraw.additive();
            SkyDraw.tex(SkyAssets.ISLANDS_GLOW);
            SkyDraw.color(1f, 1f - 0.35f * blood, 1f - 0.45f * blood, k);
        }
        else
        {
            SkyDraw.blend();
        }

        // Only high quality draws all of them
        int count = q == SkyQuality.HIGH ? ISLES.length : 4;
        for(int i = 0; i < count; i++)
        {
            float[] isle = ISLES[i];
            float far = isle[4];

            // Slow independent drift
            float yaw = (isle[0] + 0.9f * Mth.m_14031_(t * (0.0011f + i * 0.0002f) + i * 2f)) * DEG;
            float el = (isle[1] + 0.45f * Mth.m_14031_(t * (0.0041f + i * 0.0005f) + i)) * DEG;

            // Half width at the sky distance of 100 from the angular width
            float hw = (float) Math.tan(isle[2] * 0.5f * DEG) * 100f;
            float hh = hw * 0.5f;

            // Each kind picks one quadrant of the atlas, slightly inset
            int kind = (int) isle[3];
            // kind % 2 picks the column and kind / 2 the row. The inset and the 0.498 / 0.496
            // spans keep samples off the neighbouring quadrant.
            float u0 = (kind % 2) * 0.5f + 0.001f;
            float v0 = (kind / 2) * 0.5f + 0.002f;

            float fx = SkyDraw.dirX(yaw, el);
            float fy = Mth.m_14031_(el);
            float fz = SkyDraw.dirZ(yaw, el);

            if(!glow)
            {
                // Farther islands fade further into the horizon colour
                float haze = 0.22f + 0.45f * far;

                // Lit like the clouds by day, cold at night, red under the
                // blood moon
                float lr = Mth.m_14179_(night, SkyState.CLOUD_LIT[0], 0.17f);
                float lg = Mth.m_14179_(night, SkyState.CLOUD_LIT[1], 0.2f);
                float lb = Mth.m_14179_(night, SkyState.CLOUD_LIT[2], 0.31f);
                lr = Mth.m_14179_(blood, lr, 0.34f);
                lg = Mth.m_14179_(blood, lg, 0.07f);
                lb = Mth.m_14179_(blood, lb, 0.09f);

                SkyDraw.tex(SkyAssets.ISLANDS);
                SkyDraw.color(
                        Math.min(1f, Mth.m_14179_(haze, lr, SkyState.MID[0])),
                        Math.min(1f, Mth.m_14179_(haze, lg, SkyState.MID[1])),
                        Math.min(1f, Mth.m_14179_(haze, lb, SkyState.MID[2])),
                        vis * (0.96f - 0.22f * far));
                SkyDraw.sprite(fx, fy, fz, hw, hh, 0f, u0, v0, u0 + 0.498f, v0 + 0.496f);
                SkyDraw.end();
            }
            else
            {
                // Glow sprites share the single batch begun above
                SkyDraw.sprite(fx, fy, fz, hw, hh, 0f, u0, v0, u0 + 0.498f, v0 + 0.496f);
            }
        }

        // Only the glow pass shares one batch; the lit pass ends its own per island.
        if(glow)
        {
            SkyDraw.end();
        }
    }
}
