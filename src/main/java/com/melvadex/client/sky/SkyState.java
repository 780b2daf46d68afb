package com.melvadex.client.sky;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.ClientWorldState;
import com.melvadex.config.ClientConfig;
import com.melvadex.world.ModDimensions;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.CubicSampler;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shared state for the restyled sky: the time-of-day keys, each condition strength (eased so weather rolls
 * in and clears smoothly) and one resolved palette, updated per tick and per frame.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SkyState {
    private SkyState() {}

    /**
     * These indices are shared by EVENT_NAMES, the level arrays and ClientWorldState.wanted, so
     * all four must stay in this order.
     */
    public static final int BLOOD = 0, AURORA = 1, STARFALL = 2, CINDER = 3;
    public static final String[] EVENT_NAMES = {"blood moon", "aurora", "shooting stars", "cinderfall"};

    /** Aurelia's axial tilt, applied to the sun arc. */
    public static final float TILT = 0.4886922F;
    private static final float COS_TILT = Mth.m_14089_(TILT), SIN_TILT = Mth.m_14031_(TILT);

    // Per-condition ease rates per tick, rising and falling, so skies turn over rather than flip.
    private static final float[] RISE = {1/160f, 1/120f, 1/60f, 1/200f};
    private static final float[] FALL = {1/200f, 1/160f, 1/80f, 1/240f};
    private static final float[] level = new float[4], levelOld = new float[4];
    private static float open = 1f, openOld = 1f;
    /** How open the sky above is, eased so stepping under a roof darkens the sky gradually. */
    public static float sky = 1f;

    // Out on the Astral Shelf the starfield stays visible; over the Shelf and the Rimewater Highlands the
    // aurora shows even without its event.
    private static float auroraBiome, auroraBiomeOld, starFloor, starFloorOld;
    /** Biome tint per colour channel, sampled around the camera and eased per tick. */
    private static final float[] biome = {1, 1, 1}, biomeOld = {1, 1, 1};
    private static ClientLevel seen;

    /** Ticks to hold the conditions after arriving in a level, so its weather reads as already settled. */
    private static int settle;

    /** Eased strength in [0,1] of an event (BLOOD/AURORA/STARFALL/CINDER). */
    public static float event(int kind) {
        // Any kind outside the first three reads as cinder. eventTick has no such fallback and
        // throws on an index outside 0..3.
        return switch (kind) {
            case BLOOD -> blood;
            case AURORA -> aurora;
            case STARFALL -> starfall;
            default -> cinder;
        };
    }

    /** Current tick value of an event's eased strength, without partial-tick blending. */
    public static float eventTick(int kind) {
        return ease(level[kind]);
    }

    private static final int[][] AROUND = {{0,0},{8,0},{-8,0},{0,8},{0,-8},{6,6},{-6,6},{6,-6},{-6,-6}};

    /** Open sky around the player: sky light at the eye, or only leaves, logs and see-through blocks above
     *  one of a few nearby columns. Leaves cast no skylight, so a canopy would otherwise dim the sky. */
    private static boolean openSky(ClientLevel lvl, BlockPos eye) {
        if (lvl.m_45517_(LightLayer.SKY, eye) > 0) return true;
        // When the eye has no sky light, this runs every tick and scans up to nine columns of
        // about 71 blocks each.
        for (int[] o : AROUND) if (onlyTreeOver(lvl, eye.m_7918_(o[0], 0, o[1]))) return true;
        return false;
    }

    private static boolean onlyTreeOver(ClientLevel lvl, BlockPos from) {
        // The scan starts one block above the eye and stops at the build height or 72 blocks up,
        // whichever comes first.
        int top = Math.min(lvl.m_151558_(), from.m_123342_() + 72);
        BlockPos.MutableBlockPos p = from.m_122032_();
        for (int y = from.m_123342_() + 1; y < top; y++) {
            p.m_142448_(y);
            BlockState s = lvl.m_8055_(p);
            if (!s.m_60795_() && !s.m_204336_(BlockTags.f_13035_)
                    && !s.m_204336_(BlockTags.f_13106_)
                    && !s.m_60631_(lvl, p)) return false;
        }
        return true;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel lvl = mc.f_91073_;
        // Clearing seen here means the next level always counts as new and gets the 12-tick
        // settle, even if it is the same level object.
        if (lvl == null || mc.f_91074_ == null) { seen = null; return; }
        if (mc.m_91104_() || !ModDimensions.isAurelia(lvl)) return;
        if (lvl != seen) { seen = lvl; settle = 12; }

        // Each condition eases toward its wanted strength at its own rate, so nothing pops. For the first
        // ticks in a new level the wanted strengths apply directly, so arriving doesn't start with a fade.
        for (int i = 0; i < level.length; i++) {
            float want = ClientWorldState.wanted(i);
            levelOld[i] = level[i];
            // During settle the old value is overwritten too, so the partial-tick blend in update
            // has no gap to cross and the new level starts already at its wanted strengths.
            if (settle > 0) { level[i] = levelOld[i] = want; }
            else level[i] += Mth.m_14036_(want - level[i], -FALL[i], RISE[i]);
        }
        if (settle > 0) settle--;

        // Ease how open the sky is above the camera.
        Camera cam = mc.f_91063_.m_109153_();
        BlockPos eye = cam.m_90588_();
        openOld = open;
        // The sky opens at up to 0.10 per tick but closes at only 0.05, so it fully opens in 10
        // ticks and takes 20 to darken.
        open += Mth.m_14036_((openSky(lvl, eye) ? 1f : 0f) - open, -0.05f, 0.10f);

        // Per-region drift for the aurora and the stars: the shelf and the highlands both raise the aurora,
        // eased slowly so crossing a border can't strobe.
        Holder<Biome> at = lvl.m_204166_(eye);
        boolean astral = at.m_203373_(MelvaDexMod.id("astral_shelf"));
        auroraBiomeOld = auroraBiome;
        // The region weight moves at most 0.01 per tick, so a full change takes 100 ticks. The
        // star floor, capped at 0.35 and moving 0.005 per tick, takes 70.
        auroraBiome += Mth.m_14036_((astral || at.m_203373_(MelvaDexMod.id("rimewater_highlands")) ? 1f : 0f) - auroraBiome, -0.01f, 0.01f);
        // On the shelf the stars keep a floor of brightness.
        starFloorOld = starFloor;
        starFloor += Mth.m_14036_((astral ? 0.35f : 0f) - starFloor, -0.005f, 0.005f);

        // Biome colour around the camera, eased so a biome border slides instead of pops. It tints the
        // zenith, mid and horizon colours.
        BiomeManager biomes = lvl.m_7062_();
        Vec3 c = CubicSampler.m_130038_(
                cam.m_90583_().m_82492_(2, 2, 2).m_82490_(0.25), (x, y, z) ->
                Vec3.m_82501_(biomes.m_204210_(x, y, z).m_203334_().m_47463_()));
        for (int i = 0; i < 3; i++) {
            // Clamped to 0.3..1.25 so an extreme biome can neither black out nor blow out a
            // channel.
            float want = Mth.m_14036_((float) (i == 0 ? c.f_82479_ / 0.624 : i == 1 ? c.f_82480_ / 0.804 : c.f_82481_ / 0.922), 0.3f, 1.25f);
            biomeOld[i] = biome[i];
            // Eases 6% of the remaining gap per tick. After 20 ticks about 29% of a border change
            // is still left.
            biome[i] += (want - biome[i]) * 0.06f;
        }
    }

    // ---- resolved per frame ------------------------------------------------

    public static float tod, sunH;
    public static float day, night, twilight, golden, dusk;

    // Condition strengths for this frame, eased and blended with the partial tick.
    public static float blood, aurora, starfall, cinder, rain, thunder, flash;

    /** Directions toward the sun and the moon; the moon is always opposite the sun. */
    public static float sunX, sunY = 1, sunZ;
    public static float moonX, moonY = -1, moonZ;

    // Render-clock time (follows the frame), game time and the partial tick of the last update.
    public static double time;
    public static long gameTime;
    public static float partial;

    /** Per-frame strengths of the stars, the nebula, the aurora and the glow. */
    public static float starLight, nebulaLight, auroraLight, glowPower;

    /** Resolved palette, RGB floats: the sky bands from zenith to horizon, the glow, and the lit and shaded
     *  cloud colours. */
    public static final float[] ZENITH = new float[3], MID = new float[3], HORIZON = new float[3];
    public static final float[] GLOW = new float[3], CLOUD_LIT = new float[3], CLOUD_SHADE = new float[3];

    /** Fog colour, RGB floats. */
    public static final float[] FOG = new float[3];

    public static void update(ClientLevel lvl, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        partial = partialTick;
        time = (double) mc.f_91060_.getTicks() + partialTick;
        gameTime = lvl.m_46467_();
        tod = lvl.m_46942_(partialTick);

        float a = tod * 6.2831855F;
        float s = Mth.m_14031_(a);
        sunH = Mth.m_14089_(a);
        // The tilt splits sunH between Y and Z, so the sun direction stays unit length.
        sunX = -s * 1f;
        sunY = sunH * COS_TILT;
        sunZ = sunH * SIN_TILT;
        moonX = -sunX; moonY = -sunY; moonZ = -sunZ;

        // Near the top and bottom of the arc, s crosses zero, and the palette blends between the
        // evening and morning key sets.
        dusk = step(-0.15f, 0.15f, s);          // which half of the day: 0 morning side, 1 evening side
        day = step(-0.08f, 0.30f, sunH);
        // The bounds are reversed, so this ramps up as the sun sinks, from 0 at 0.04 to 1 at
        // -0.26.
        night = step(0.04f, -0.26f, sunH);
        // Peaks at sunH -0.04 and reaches zero 0.26 away on either side, at 0.22 and at -0.30.
        twilight = ease(Mth.m_14036_(1f - Math.abs(sunH + 0.04f) / 0.26f, 0, 1));
        // Non-zero only for sunH between -0.10 and 0.5, and full from 0.04 to 0.16.
        golden = step(0.5f, 0.16f, sunH) * step(-0.10f, 0.04f, sunH);

        blood = ease(Mth.m_14179_(partialTick, levelOld[BLOOD], level[BLOOD]));
        aurora = ease(Mth.m_14179_(partialTick, levelOld[AURORA], level[AURORA]));
        starfall = ease(Mth.m_14179_(partialTick, levelOld[STARFALL], level[STARFALL]));
        cinder = ease(Mth.m_14179_(partialTick, levelOld[CINDER], level[CINDER]));
        sky = Mth.m_14179_(partialTick, openOld, open);

        rain = lvl.m_46722_(partialTick);
        thunder = lvl.m_46661_(partialTick);
        flash = lvl.m_104819_() > 0 && !mc.f_91066_.m_231935_().m_231551_()
                ? Math.min(1f, lvl.m_104819_() - partialTick) * 0.45f : 0f;

        float clear = 1f - rain;   // rain hides the sky lights
        // The shelf's star floor can keep stars visible even by day. Only rain and cinder reduce
        // it.
        starLight = Math.max(step(0.06f, -0.22f, sunH), Mth.m_14179_(partialTick, starFloorOld, starFloor)) * clear
                * (1f - 0.5f * cinder);
        // Deep night only.
        nebulaLight = (float) Math.pow(step(-0.05f, -0.30f, sunH), 1.2) * clear * (1f - 0.7f * cinder);
        // The region alone gives at most half strength. Both sources still fade out once the sun
        // is above 0.02.
        auroraLight = Math.max(aurora, 0.5f * Mth.m_14179_(partialTick, auroraBiomeOld, auroraBiome)) * step(0.02f, -0.22f, sunH) * clear;

        palette(partialTick);
    }

    // Hour keys by sun height; the palette blends between the two neighbouring keys.
    private static final float[] KEY_H = {-0.30f, -0.12f, 0.02f, 0.22f, 0.55f};
    private static final int Z = 0, M = 1, H = 2, G = 3, CL = 4, CS = 5;

    private static final int[][][] HOURS = {{
        // evening keys
        // zenith      mid         horizon     glow        lit clouds  shadow clouds
        {0x05060f,  0x0b0f26,  0x15203a,  0x000000,  0x34426a,  0x161c36},
        {0x12133c,  0x472862,  0xc25654,  0xf0603c,  0xc8646c,  0x2c1f4e},
        {0x28376f,  0xae6878,  0xff9848,  0xff8a30,  0xffa060,  0x5e3c6e},
        {0x3c6a9c,  0xe6ae78,  0xffc864,  0xffc060,  0xffdc9e,  0x9a7896},
        {0x72b2b0,  0xf2e6b8,  0xffdc96,  0xfff2c8,  0xfff4d2,  0xcdb9c2},
    }, {
        // morning keys
        {0x05060f,  0x0b0f26,  0x15203a,  0x000000,  0x34426a,  0x161c36},
        {0x141c44,  0x54366a,  0xd27488,  0xf07a6a,  0xd27c8c,  0x2e2452},
        {0x314c86,  0xd48c9c,  0xffc07a,  0xffa860,  0xffc090,  0x6a4c7c},
        {0x4884ae,  0xeecda0,  0xffde98,  0xffd890,  0xffeac0,  0xa890a8},
        {0x72b2b0,  0xf2e6b8,  0xffdc96,  0xfff2c8,  0xfff4d2,  0xcdb9c2},
    }};
    // Glow strength per hour key, evening and morning.
    private static final float[][] GLOW_POWER = {
        {0f, 0.55f, 1f, 0.6f, 0.28f},
        {0f, 0.50f, 0.9f, 0.5f, 0.28f},
    };

    private static final float[][][][] HOUR_RGB = new float[2][5][6][3];
    static {
        for (int w = 0; w < 2; w++) for (int k = 0; k < 5; k++) for (int c = 0; c < 6; c++) {
            int h = HOURS[w][k][c];
            HOUR_RGB[w][k][c][0] = ((h >> 16) & 0xff) / 255f;
            HOUR_RGB[w][k][c][1] = ((h >> 8) & 0xff) / 255f;
            HOUR_RGB[w][k][c][2] = (h & 0xff) / 255f;
        }
    }

    private static void palette(float pt) {
        int k = 0;
        while (k < 3 && sunH >= KEY_H[k + 1]) k++;
        float t = step(KEY_H[k], KEY_H[k + 1], sunH);
        float morning = 1f - dusk;   // blend between the evening and the morning keys

        hour(ZENITH, Z, k, t, morning);
        hour(MID, M, k, t, morning);
        hour(HORIZON, H, k, t, morning);
        hour(GLOW, G, k, t, morning);
        hour(CLOUD_LIT, CL, k, t, morning);
        hour(CLOUD_SHADE, CS, k, t, morning);
        glowPower = Mth.m_14179_(morning, Mth.m_14179_(t, GLOW_POWER[0][k], GLOW_POWER[0][k + 1]), Mth.m_14179_(t, GLOW_POWER[1][k], GLOW_POWER[1][k + 1]));

        // Biome tint: strongest at the zenith, faintest at the horizon.
        for (int i = 0; i < 3; i++) {
            float tint = Mth.m_14179_(pt, biomeOld[i], biome[i]);
            // The lerp runs from 1 toward tint by a per-band weight. A tint of 0.5 scales the
            // zenith by 0.65, the mid band by 0.775 and the horizon by 0.875. This runs before the
            // event overlays, so their colours are never tinted.
            ZENITH[i] *= Mth.m_14179_(0.70f, 1f, tint);
            MID[i] *= Mth.m_14179_(0.45f, 1f, tint);
            HORIZON[i] *= Mth.m_14179_(0.25f, 1f, tint);
        }

        // Moonlight on the lit clouds, held back under a blood moon.
        float moonUp = night * Mth.m_14036_(moonY * 2f + 0.2f, 0f, 1f) * (1f - blood);
        add(CLOUD_LIT, 0.10f * moonUp, 0.12f * moonUp, 0.17f * moonUp);
        // The aurora's own light on the lit clouds.
        add(CLOUD_LIT, 0.03f * auroraLight, 0.13f * auroraLight, 0.10f * auroraLight);

        // Overlay order matters: cinder, then blood, then rain, then lightning. Each one pulls
        // toward its colour from the result of the one before, so rain greys a blood sky and a
        // flash wins over everything.
        if (cinder > 0.001f) {
            // Cinderfall washes the sky in warm ash, dimmer at night.
            float b = 0.3f + 0.7f * day;
            toward(ZENITH, 0.36f * b, 0.28f * b, 0.26f * b, cinder * 0.85f);
            toward(MID, 0.62f * b, 0.42f * b, 0.31f * b, cinder * 0.85f);
            toward(HORIZON, 0.80f * b, 0.50f * b, 0.29f * b, cinder * 0.80f);
            // The lit clouds run hotter and warmer than the sky around them.
            toward(CLOUD_LIT, 0.98f * b + 0.10f, 0.54f * b + 0.04f, 0.28f * b, cinder * 0.80f);
            toward(CLOUD_SHADE, 0.24f * b, 0.17f * b, 0.17f * b, cinder * 0.80f);
            toward(GLOW, 1f, 0.40f, 0.14f, cinder * 0.7f);
        }
        if (blood > 0.001f) {
            float b = blood * (0.35f + 0.65f * night);
            toward(ZENITH, 0.105f, 0.008f, 0.028f, b);
            toward(MID, 0.270f, 0.026f, 0.050f, b);
            toward(HORIZON, 0.500f, 0.065f, 0.080f, b);
            toward(CLOUD_LIT, 0.360f, 0.055f, 0.075f, b);
            toward(CLOUD_SHADE, 0.085f, 0.010f, 0.032f, b);
        }
        if (rain > 0.001f) {
            // The storm greys the sky, darker at night and under thunder.
            float b = (0.16f + 0.84f * day) * (1f - 0.35f * thunder);
            toward(ZENITH, 0.30f * b, 0.33f * b, 0.39f * b, rain * 0.85f);
            toward(MID, 0.42f * b, 0.45f * b, 0.50f * b, rain * 0.85f);
            toward(HORIZON, 0.54f * b, 0.56f * b, 0.60f * b, rain * 0.80f);
            toward(CLOUD_LIT, 0.60f * b, 0.62f * b, 0.67f * b, rain * 0.75f);
            toward(CLOUD_SHADE, 0.26f * b, 0.28f * b, 0.34f * b, rain * 0.75f);
            // Rain damps the glow.
            glowPower *= 1f - 0.8f * rain;
        }
        if (flash > 0f) {
            toward(ZENITH, 0.8f, 0.82f, 1f, flash);
            toward(MID, 0.8f, 0.82f, 1f, flash);
            toward(CLOUD_LIT, 0.92f, 0.94f, 1f, flash);
        }
    }

    private static void hour(float[] out, int ch, int k, float t, float morning) {
        float[] a = HOUR_RGB[0][k][ch], b = HOUR_RGB[0][k + 1][ch];
        float[] c = HOUR_RGB[1][k][ch], d = HOUR_RGB[1][k + 1][ch];
        for (int i = 0; i < 3; i++) {
            // Blends between neighbouring keys by t first, then between the evening and morning
            // sets by morning.
            out[i] = Mth.m_14179_(morning, Mth.m_14179_(t, a[i], b[i]), Mth.m_14179_(t, c[i], d[i]));
        }
    }

    private static void toward(float[] out, float r, float g, float b, float w) {
        out[0] += (r - out[0]) * w;
        out[1] += (g - out[1]) * w;
        out[2] += (b - out[2]) * w;
    }

    private static void add(float[] out, float r, float g, float b) {
        out[0] += r;
        out[1] += g;
        out[2] += b;
    }

    // ---- helpers -----------------------------------------------------------

    /** Smoothstep ease. */
    static float ease(float x) {
        return x * x * (3f - 2f * x);
    }

    /** Eased ramp from a to b over x. */
    static float step(float a, float b, float x) {
        // When a > b, the ramp runs the other way. For example, step(-0.08, 0.30, 0.11) is
        // ease(0.5) = 0.5.
        return ease(Mth.m_14036_((x - a) / (b - a), 0f, 1f));
    }

    // ---- fog ---------------------------------------------------------------

    /** Tints vanilla's fog colour for the time of day and the active events. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFogColor(ViewportEvent.ComputeFogColor e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !ModDimensions.isAurelia(mc.f_91073_) || !ClientConfig.customSky()) return;
        // Underwater and in powder snow keep their own fog colors.
        if (e.getCamera().m_167685_() != FogType.NONE) return;

        // The per-frame state is resolved here, so the early returns above also leave it
        // unresolved for that frame.
        update(mc.f_91073_, (float) e.getPartialTick());

        // Warm the fog at golden hour, cool it at night.
        float r = e.getRed(), g = e.getGreen(), b = e.getBlue();
        r *= 1f + 0.06f * golden - 0.07f * night;
        b *= 1f - 0.10f * golden + 0.06f * night;
        // Cinderfall tints the fog ash-brown, dimmer at night.
        if (cinder > 0.001f) {
            float dim = 0.30f + 0.70f * day;
            r = Mth.m_14179_(cinder * 0.55f, r, 0.68f * dim);
            g = Mth.m_14179_(cinder * 0.55f, g, 0.45f * dim);
            b = Mth.m_14179_(cinder * 0.55f, b, 0.30f * dim);
        }
        // A blood moon reddens the fog, most of all at night.
        if (blood > 0.001f) {
            float k = blood * 0.62f * (0.35f + 0.65f * night);
            r = Mth.m_14179_(k, r, 0.40f);
            g = Mth.m_14179_(k, g, 0.052f);
            b = Mth.m_14179_(k, b, 0.066f);
        }
        // Clamped because the golden-hour boost can push red above 1.
        e.setRed(Mth.m_14036_(r, 0f, 1f));
        e.setGreen(Mth.m_14036_(g, 0f, 1f));
        e.setBlue(Mth.m_14036_(b, 0f, 1f));
    }
}
