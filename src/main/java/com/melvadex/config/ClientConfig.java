/*
 * Defines the player's client-side options for visual effects, presentation, story and sky as one
 * ForgeConfigSpec, built once in the static initializer, and exposes each option through a static
 * getter. Each getter reads the live config value. If the value is read before the config is
 * loaded, the getter catches the IllegalStateException and returns a hard-coded fallback, which
 * matches the default given to the builder. SPEC is the object Forge loads and saves; the typed
 * fields are handles into it, not copies of the values.
 */
package com.melvadex.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Per-player presentation and performance options. */
public final class ClientConfig {

    /**
     * Assigned last in the static block, after every define and pop, so the built spec holds all
     * the options below.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Each handle yields its current value through get(), which throws IllegalStateException until
     * the config is loaded; the private read helpers catch that.
     */
    public static final ForgeConfigSpec.DoubleValue VFX_DENSITY;
    public static final ForgeConfigSpec.DoubleValue SCREEN_SHAKE;
    public static final ForgeConfigSpec.BooleanValue FLASHES;
    public static final ForgeConfigSpec.BooleanValue SCREEN_WARP;
    public static final ForgeConfigSpec.BooleanValue REDUCE_FLASHES;
    public static final ForgeConfigSpec.BooleanValue CINEMATICS;
    public static final ForgeConfigSpec.BooleanValue CUSTOM_SKY;
    public static final ForgeConfigSpec.BooleanValue CLOUDS_FIRST;
    public static final ForgeConfigSpec.EnumValue<SkyQuality> SKY_QUALITY;
    public static final ForgeConfigSpec.BooleanValue SKY_SHADERS;
    public static final ForgeConfigSpec.BooleanValue SKY_GAME_CLOUDS;
    public static final ForgeConfigSpec.BooleanValue SKY_PLANETS;
    public static final ForgeConfigSpec.BooleanValue SKY_NEBULAE;
    public static final ForgeConfigSpec.BooleanValue SKY_AURORA;
    public static final ForgeConfigSpec.BooleanValue SKY_SHOOTING_STARS;
    public static final ForgeConfigSpec.DoubleValue SKY_STAR_DENSITY;
    public static final ForgeConfigSpec.BooleanValue TITLE_CARDS;
    public static final ForgeConfigSpec.DoubleValue MUSIC_VOLUME;
    public static final ForgeConfigSpec.BooleanValue STRUCTURE_AMBIENCE;
    public static final ForgeConfigSpec.DoubleValue DIALOGUE_SPEED;
    public static final ForgeConfigSpec.BooleanValue DIALOGUE_INSTANT;
    public static final ForgeConfigSpec.DoubleValue DIALOGUE_VOICE;
    public static final ForgeConfigSpec.BooleanValue DIALOGUE_CAMERA;
    public static final ForgeConfigSpec.BooleanValue STORY_NOTICES;
    public static final ForgeConfigSpec.EnumValue<TrackerMode> QUEST_TRACKER;

    static {
        // Each push opens a section and each pop closes it, so a key's full path is its section
        // plus its name, for example "effects.vfxDensity".
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("effects");
        // Default 1.0 lies inside the allowed range of 0.1 to 1.5, so density can be cut to a
        // tenth or raised by half.
        VFX_DENSITY = b.comment("Particle and effect density multiplier. Lower it on slow machines.",
                "Also scaled by the vanilla Particles setting.")
                .defineInRange("vfxDensity", 1.0, 0.1, 1.5);
        // Range 0.0 to 2.0 with default 1.0, so the shake can at most double.
        SCREEN_SHAKE = b.comment("Camera shake strength. 0 disables it.")
                .defineInRange("screenShake", 1.0, 0.0, 2.0);
        FLASHES = b.comment("Full-screen flashes and impact frames. Turn off if bright flashes bother you.")
                .define("flashes", true);
        SCREEN_WARP = b.comment("Ripples of bent light and colour fringes across the screen (rifts, shockwaves).",
                "Turn off if it misbehaves beside a shader pack or bothers you.")
                .define("screenDistortion", true);
        // Kept separate from FLASHES; a caller can read both, and this one defaults to off.
        REDUCE_FLASHES = b.comment("Reduce flashes and shake: no inverted impact frames, no pulsing warnings, softer flashes and",
                "about a third of the camera shake in La Dama Cinerea's fight; in the other bosses' fights, their",
                "pixel-art effects calmer (bright sprites softer, lightning striking again slower and without",
                "flicker). Everything stays readable with it on.")
                .define("reduceFlashesAndShake", false);
        // Closes "effects"; without it, every later key would nest under that section.
        b.pop();

        // The builder keys below are defined in a different order from the field declarations;
        // only the key names matter for the file.
        b.push("presentation");
        CINEMATICS = b.comment("Play scripted camera cinematics (boss entrance, transformation, finale).")
                .define("cinematics", true);
        TITLE_CARDS = b.comment("Show area names, boss titles and discovery banners.")
                .define("titleCards", true);
        CUSTOM_SKY = b.comment("Use Aurelia's custom sky. Turn off if a shader pack draws its own.")
                .define("customSky", true);
        CLOUDS_FIRST = b.comment("Draw Aurelia's clouds before creatures and effects, so that a cloud behind a glow, a beam or a",
                        "see-through creature is never painted over it. Turn off if clouds misbehave beside a shader pack",
                        "or another mod that draws its own clouds.")
                .define("cloudsBehindEffects", true);
        // Capped at 1.0, so this multiplier can only lower the music, never raise it above the
        // Music slider.
        MUSIC_VOLUME = b.comment("Extra volume multiplier for this mod's boss and area music (on top of the Music slider).")
                .defineInRange("musicVolume", 1.0, 0.0, 1.0);
        STRUCTURE_AMBIENCE = b.comment("The small sounds and motes of lived-in places: chimes under an eave, a sign on its hooks, a bell far off,",
                        "a note held in an empty chapel. Heard only near them.")
                .define("structureAmbience", true);
        b.pop();

        // A comment given just before push attaches to the section itself, not to its first key.
        b.comment("Conversations with the people of the garden, the journal, and the small notices of the story.")
                .push("story");
        // Allowed range is 8 to 400 letters a second. At the default of 42, an 84-letter line
        // takes 84 / 42 = 2 seconds to write out.
        DIALOGUE_SPEED = b.comment("How fast what is said is written out, in letters a second.")
                .defineInRange("dialogueLettersPerSecond", 42.0, 8.0, 400.0);
        DIALOGUE_INSTANT = b.comment("Show each line whole at once, with no writing-out (and no voice).")
                .define("dialogueInstantText", false);
        DIALOGUE_VOICE = b.comment("How loud the small voice is that goes with the writing-out (0 = silent).")
                .defineInRange("dialogueVoiceVolume", 0.6, 0.0, 1.0);
        DIALOGUE_CAMERA = b.comment("Turn gently to face whoever you speak with and draw the view in a little while speaking.",
                        "Turn off if any movement of the view that you did not make bothers you.")
                .define("dialogueCamera", true);
        STORY_NOTICES = b.comment("The small notices at the top of the screen: a thing received, a quest taken up or done, a name struck from the roll.")
                .define("notices", true);
        // defineEnum keeps the TrackerMode constant names as the valid values, with ON_CHANGE as
        // the default.
        QUEST_TRACKER = b.comment("When the quest in hand is noted at the edge of the screen.",
                        "ALWAYS: whenever there is one. ON_CHANGE: for a little while after something changes. OFF: never.")
                .defineEnum("questTracker", TrackerMode.ON_CHANGE);
        b.pop();

        b.push("sky");
        // HIGH is the default tier, and skyQuality() falls back to the same tier.
        SKY_QUALITY = b.comment("How much of Aurelia's sky is drawn (needs customSky = true).",
                        "HIGH: every layer, the soft two-tone shader for clouds and aurora, the moon's moods, events at full detail.",
                        "MEDIUM: every textured layer with the game's own shaders; fewer cloud decks, curtains and cinders.",
                        "LOW: gradient, stars, sun, moon, one cloud deck and the horizon's clouds; events at their plainest.",
                        "VANILLA_LIKE: a plain gradient with the sun and the moon.")
                .defineEnum("quality", SkyQuality.HIGH);
        SKY_SHADERS = b.comment("Let the HIGH tier use the sky's own small shader. It is left out by itself when a shader pack",
                        "is active (Oculus/Iris) or if it fails to load; turn this off to always use the game's shaders.")
                .define("softShader", true);
        SKY_GAME_CLOUDS = b.comment("Keep the game's own drifting block clouds in Aurelia as well. The custom sky paints its own clouds, and",
                        "the block clouds would lie in front of them, so they are left out unless this is on (the VANILLA_LIKE",
                        "tier, which paints none, always keeps them).")
                .define("gameClouds", false);
        SKY_PLANETS = b.comment("The great ringed planet, its small moons and the floating isles.").define("planetsAndIsles", true);
        SKY_NEBULAE = b.comment("The bright band and the nebulae of the night sky.").define("nebulae", true);
        SKY_AURORA = b.comment("The curtains of the Aurora (the event, and the standing lights over the cold and starry biomes).").define("aurora", true);
        SKY_SHOOTING_STARS = b.comment("Shooting stars: the odd one on a quiet night, and the showers of a Starfall.").define("shootingStars", true);
        // Range 0.1 to 2.0. Going by the comment's figure of about 3400 stars at 1, the minimum
        // gives about 340 and the maximum about 6800.
        SKY_STAR_DENSITY = b.comment("How many stars: 1 is about 3400. Lower it on slow machines.")
                .defineInRange("starDensity", 1.0, 0.1, 2.0);
        b.pop();

        // Built only after the last pop, so every section is closed before the spec is frozen.
        SPEC = b.build();
    }

    /**
     * The private constructor keeps the class from being instantiated, since everything on it is
     * static.
     */
    private ClientConfig() {
    }

    // The reads are guarded: a value read while the config is not loaded reads as the given default.
    private static double read(ForgeConfigSpec.DoubleValue v, double fallback) {
        // get() throws IllegalStateException while the config is not loaded; any other exception
        // still propagates.
        try {
            return v.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    /**
     * This is the boolean overload of read; Java picks between the two overloads by the handle's
     * static type.
     */
    private static boolean read(ForgeConfigSpec.BooleanValue v, boolean fallback) {
        try {
            return v.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    public static float vfxDensity() {
        // The value is narrowed from double to float for callers. The fallback 1.0 repeats the
        // builder default, so a change to one needs the same change to the other.
        return (float) read(VFX_DENSITY, 1.0);
    }

    public static float screenShake() {
        // A result of 0 means no shake. The fallback 1.0 gives full strength when the config is
        // not loaded.
        return (float) read(SCREEN_SHAKE, 1.0);
    }

    public static boolean flashes() {
        return read(FLASHES, true);
    }

    public static boolean screenWarp() {
        return read(SCREEN_WARP, true);
    }

    /**
     * Unlike most flags here, the fallback is false, matching the builder default.
     */
    public static boolean reduceFlashes() {
        return read(REDUCE_FLASHES, false);
    }

    public static boolean cinematics() {
        return read(CINEMATICS, true);
    }

    public static boolean titleCards() {
        return read(TITLE_CARDS, true);
    }

    public static boolean customSky() {
        // The fallback is true, so the custom sky is on when the config is not loaded.
        return read(CUSTOM_SKY, true);
    }

    public static boolean cloudsFirst() {
        return read(CLOUDS_FIRST, true);
    }

    public static boolean structureAmbience() {
        return read(STRUCTURE_AMBIENCE, true);
    }

    public static boolean skyShaders() {
        return read(SKY_SHADERS, true);
    }

    public static boolean skyGameClouds() {
        // Falls back to false, matching the builder default, so block clouds stay out before the
        // config is loaded.
        return read(SKY_GAME_CLOUDS, false);
    }

    public static boolean skyPlanets() {
        return read(SKY_PLANETS, true);
    }

    public static boolean skyNebulae() {
        return read(SKY_NEBULAE, true);
    }

    public static boolean skyAurora() {
        return read(SKY_AURORA, true);
    }

    public static boolean skyShootingStars() {
        return read(SKY_SHOOTING_STARS, true);
    }

    public static float skyStarDensity() {
        // The fallback 1.0 is the full star count described by the option's comment.
        return (float) read(SKY_STAR_DENSITY, 1.0);
    }

    /**
     * Enum values have no read overload, so the same try/catch fallback is written inline here.
     */
    public static SkyQuality skyQuality() {
        try {
            return SKY_QUALITY.get();
        } catch (IllegalStateException notLoaded) {
            return SkyQuality.HIGH;
        }
    }

    /**
     * The fallback 1.0 leaves the music at the level set by the game's own slider.
     */
    public static float musicVolume() {
        return (float) read(MUSIC_VOLUME, 1.0);
    }

    public static float dialogueSpeed() {
        // The fallback 42.0 matches the builder default within the 8 to 400 range.
        return (float) read(DIALOGUE_SPEED, 42.0);
    }

    public static boolean dialogueInstant() {
        return read(DIALOGUE_INSTANT, false);
    }

    public static float dialogueVoice() {
        // The fallback 0.6 repeats the builder default; 0 silences the voice.
        return (float) read(DIALOGUE_VOICE, 0.6);
    }

    public static boolean dialogueCamera() {
        return read(DIALOGUE_CAMERA, true);
    }

    public static boolean storyNotices() {
        // Notices are shown by default, both in the builder and in this fallback.
        return read(STORY_NOTICES, true);
    }

    /**
     * Like skyQuality(), this guards the enum read inline and falls back to ON_CHANGE, the builder
     * default.
     */
    public static TrackerMode questTracker() {
        try {
            return QUEST_TRACKER.get();
        } catch (IllegalStateException notLoaded) {
            return TrackerMode.ON_CHANGE;
        }
    }
}
