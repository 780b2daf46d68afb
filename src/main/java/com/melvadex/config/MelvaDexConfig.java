/*
 * Declares the mod's player-facing settings as Forge config values and gives the rest of the mod
 * static getters to read them. One static block builds every value in turn, grouping them into
 * sections with matched push and pop calls, and builds SPEC only after the last one is defined.
 * Each getter wraps the value's get() in a try, so a read made before the file is loaded answers a
 * fixed fallback instead of throwing. Every getter except health() falls back to its setting's
 * declared default. Two of them also raise one setting to at least another, so spacing and hub
 * distances stay consistent even when the file sets them the wrong way round.
 */
package com.melvadex.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The mod's player-facing settings.
 */
public final class MelvaDexConfig {

    /**
     * Built at the end of the static block from every value defined there. A value's get() only
     * answers once this spec has a loaded file behind it; before that it throws
     * IllegalStateException, which is why every getter below catches that exception.
     */
    public static final ForgeConfigSpec SPEC;

    // ------------------------------------------------------------ bosses

    /** How much health each boss has when a single player fights it. */
    public static final ForgeConfigSpec.DoubleValue SERAPHINE_HEALTH;
    /**
     * One value per boss, all in the bosses section and all ranged 1 to 1,000,000. They are read
     * through health(), which answers 0 rather than a default when the file is not loaded yet.
     */
    public static final ForgeConfigSpec.DoubleValue APHELION_HEALTH;
    public static final ForgeConfigSpec.DoubleValue TIDEBOUND_COLOSSUS_HEALTH;
    public static final ForgeConfigSpec.DoubleValue HOLLOW_ALDRIC_HEALTH;
    public static final ForgeConfigSpec.DoubleValue CRYPT_KEEPER_HEALTH;
    public static final ForgeConfigSpec.DoubleValue SCARLET_HUNTRESS_HEALTH;
    public static final ForgeConfigSpec.DoubleValue BLADEMASTER_HEALTH;
    public static final ForgeConfigSpec.DoubleValue ISVARD_HEALTH;

    static {
        // The builder files each define under whatever sections are pushed at that moment. The
        // push and pop calls below therefore decide which section a key lands in, and each
        // section's push must be popped before the next section is pushed, or its keys would nest
        // inside the previous one.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("debug");
        // These static finals are assigned here although they are declared further down. Java lets
        // a static initializer assign a static field declared later, and each final must be
        // assigned exactly once in this block.
        SHOW_ATTACK_NAMES = b
                .comment(
                        "Show the name of each attack the Crimson Witch performs above the hotbar.",
                        "Intended for tuning and playtesting. Turn this off for normal play.")
                .define("showAttackNames", false);
        b.pop();

        b.push("movement");
        // Ranged 0.2 to 6.0, so the divisor her walk playback rate is derived from is never zero.
        // walkStrideBlocks() narrows the stored double to float.
        WALK_STRIDE_BLOCKS = b
                .comment(
                        "How far, in blocks, one full walk cycle carries her at normal playback.",
                        "This is the foot-slide dial. Her walk animation is played back at a rate",
                        "derived from her real ground speed divided by this number.",
                        "  Feet sliding forward (skating)  -> lower this.",
                        "  Legs churning faster than she moves -> raise this.",
                        "Takes effect on world reload.")
                .defineInRange("walkStrideBlocks", 1.5, 0.2, 6.0);
        b.pop();

        b.push("spawning");
        // A limit of 0 is inside the range and stops natural spawning in Aurelia altogether;
        // naturalSpawnLimit() falls back to 2.
        NATURAL_SPAWN_LIMIT = b
                .comment(
                        "Aurelia only. A hostile creature spawns by itself only where fewer than this many are",
                        "already within naturalSpawnRadius blocks. Lower = a quieter world. 0 = none spawn by themselves.",
                        "(Structure guards, bosses, summons, spawners and spawn eggs are never affected.)")
                .defineInRange("naturalSpawnLimit", 2, 0, 40);
        NATURAL_SPAWN_RADIUS = b
                .comment("The distance, in blocks, that naturalSpawnLimit counts within.")
                .defineInRange("naturalSpawnRadius", 48, 16, 128);
        // Ranged 0.01 to 1.0, so some attempts always go through. At the default 0.15, about 15 of
        // every 100 otherwise valid attempts succeed.
        NATURAL_SPAWN_CHANCE = b
                .comment(
                        "Share of otherwise valid natural spawn attempts that go through. Lower = an area you",
                        "cleared stays empty for longer.")
                .defineInRange("naturalSpawnChance", 0.15, 0.01, 1.0);
        QUIET_STRUCTURES = b
                .comment(
                        "Nothing spawns by itself in or around the Vermilion Cathedral, the Sundered Observatory,",
                        "the Drowned Citadel and Petal Crypts; only what was placed there stands there.")
                .define("quietStructures", true);
        QUIET_MARGIN = b
                .comment("How far, in blocks, that quiet reaches beyond the walls of those structures.")
                .defineInRange("quietMargin", 48, 0, 160);
        DAYLIGHT_SPAWNING = b
                .comment(
                        "Aurelia's own creatures appear by day in the open as well as by night and in shade. "
                                + "false: by day only in shade.")
                .define("daylightSpawning", true);
        // Works on naturalSpawnLimit rather than on its own. With the defaults, 0.5 of a limit of
        // 2 gives one creature by day, and the text promises at least one while the limit is above
        // 0.
        DAYLIGHT_SPAWN_SHARE = b
                .comment(
                        "By day, this share of naturalSpawnLimit holds (0.5: about half as many creatures about by day as by night;",
                        "1.0: as many). Never less than one creature while naturalSpawnLimit itself is above 0.")
                .defineInRange("daylightSpawnShare", 0.5, 0.1, 1.0);
        b.pop();

        b.push("mobs");
        EMBER_WRAITH_IGNITES = b
                .comment(
                        "Whether an Ember Wraith's cinder and its flare set whoever they hit alight for a few seconds.",
                        "Either way it never lights, burns or breaks a block: there is no fire of its in the world to spread.")
                .define("emberWraithIgnites", true);
        b.pop();

        // A comment given just before push is attached to the section itself rather than to a key.
        // The same pattern opens the threshold, dama, worldgen and story sections.
        b.comment(
                        "Health of the bosses and mini-bosses when one player fights them (20 is ten hearts).",
                        "A boss takes its number when it is spawned, when its place is next loaded, or when this file is saved while",
                        "the game runs. It keeps whatever share of its health it had. Those that grow stronger with more players",
                        "grow from this number.",
                        "The game itself stops any creature's health at 1024, the extra for more players included, unless another",
                        "mod lifts that limit.")
                .push("bosses");
        // The key stays seraphineHealth even though the text names La Dama Cinerea. The text says
        // a number already set under this key is kept, so changing the key string would drop that
        // number.
        SERAPHINE_HEALTH = b
                .comment(
                        "La Dama Cinerea, in her second form the Crimson Witch of Embers. (480 before the bug-fix pass of 0.1.4.)",
                        "(The key keeps the name she had before 0.1.6, so that a number already set here is kept.)")
                .defineInRange("seraphineHealth", 720.0, 1.0, 1_000_000.0);
        APHELION_HEALTH = b
                .comment("Aphelion, the Astrarch. (Unchanged.)")
                .defineInRange("aphelionHealth", 900.0, 1.0, 1_000_000.0);
        TIDEBOUND_COLOSSUS_HEALTH = b
                .comment("The Tidebound Colossus. (400 before.)")
                .defineInRange("tideboundColossusHealth", 600.0, 1.0, 1_000_000.0);
        HOLLOW_ALDRIC_HEALTH = b
                .comment("Hollow Aldric. (280 before.)")
                .defineInRange("hollowAldricHealth", 420.0, 1.0, 1_000_000.0);
        CRYPT_KEEPER_HEALTH = b
                .comment("The Crypt Keeper. (260 before.)")
                .defineInRange("cryptKeeperHealth", 390.0, 1.0, 1_000_000.0);
        SCARLET_HUNTRESS_HEALTH = b
                .comment("The Scarlet Huntress. (220 before.)")
                .defineInRange("scarletHuntressHealth", 330.0, 1.0, 1_000_000.0);
        BLADEMASTER_HEALTH = b
                .comment("The Blademaster of the Lens, in the Observatory. (320 before.)")
                .defineInRange("blademasterHealth", 480.0, 1.0, 1_000_000.0);
        ISVARD_HEALTH = b
                .comment("Isvard, the Pale Vigil, keeper of the Frozen Threshold in the Overworld. (New in 0.2.0.)")
                .defineInRange("isvardHealth", 900.0, 1.0, 1_000_000.0);
        b.pop();

        b.comment(
                        "The Frozen Threshold (the structure in the deep frozen ocean of the Overworld) and the way into Aurelia.")
                .push("threshold");
        // defineEnum stores the constant's name in the file. gateMode() falls back to the same
        // PER_PLAYER used as the default here.
        GATE_MODE = b
                .comment(
                        "Who the way into Aurelia is open to.",
                        "  PER_PLAYER: each player must have stood in the fight in which Isvard fell. Players who had already been to",
                        "              Aurelia before this version are let through without it (they are told so once, when they log in).",
                        "  PER_WORLD:  once Isvard has fallen once in this world, everyone may pass.",
                        "  OPEN:       no requirement: an Aurelian Frame and a Mirror Shard are enough, as before 0.2.0.",
                        "It applies to the Pale Gate behind his arena and to every player-built Aurelian Frame portal alike.",
                        "Leaving Aurelia is never restricted.")
                .defineEnum("gateMode", GateMode.PER_PLAYER);
        ISVARD_DIFFICULTY = b
                .comment(
                        "How hard Isvard hits and how quickly he moves. His health is isvardHealth in [bosses].",
                        "  STORY:    about two thirds of his damage, a slower hand. For iron and early diamond.",
                        "  STANDARD: as he was made. Full diamond, a shield and a bow are enough.",
                        "  HARD:     a third more damage, a quicker hand. For netherite and enchantments.",
                        "He takes the setting when he is called; a fight already going keeps the one it began with.")
                .defineEnum("isvardDifficulty", IsvardDifficulty.STANDARD);
        // Ranged 0 to 10080 minutes, which is seven days, and 0 is allowed.
        // tollstoneCooldownMinutes() falls back to 20.
        TOLLSTONE_COOLDOWN_MINUTES = b
                .comment(
                        "Minutes of real time the Tollstone rests after Isvard has fallen before it will take the three tolls again.",
                        "(After a fight that was lost or abandoned it answers again after thirty seconds, whatever this says.)")
                .defineInRange("tollstoneCooldownMinutes", 20, 0, 10080);
        b.pop();

        b.comment("La Dama Cinerea's fight (rewritten in 0.3.0). Her health is seraphineHealth in [bosses].")
                .push("dama");
        // The callers read this through damaDifficulty(), which answers NORMAL before loading. The
        // text says the setting is taken when she is called, so changing it mid-fight leaves that
        // fight alone.
        DAMA_DIFFICULTY = b
                .comment(
                        "How hard the fight is.",
                        "  NORMAL:    as she was made. Full diamond, a shield and a bow are enough for someone who learns the censers.",
                        "  HARD:      a quarter more damage, a quicker hand, gauges that fill faster, censers slower to come back.",
                        "  LEGENDARY: half as much damage again, quicker still. For netherite, enchantments, and knowing the fight.",
                        "She takes the setting when she is called; a fight already going keeps the one it began with.")
                .defineEnum("damaDifficulty", DamaDifficulty.NORMAL);
        // Both caps are ranged 0.01 to 1.0, so a cap is never zero. At the default 0.10 and her
        // default health of 720, one blow takes at most 72.
        DAMA_CAP_FIRST = b
                .comment(
                        "The most one blow can take from her first form, as a share of her full health (0.10 = a tenth).",
                        "A blow that would have taken more is cut to this, and answered. 1.0 switches the limit off.")
                .defineInRange("damageCapFirstForm", 0.10, 0.01, 1.0);
        DAMA_CAP_SECOND = b
                .comment("The same for her second form.")
                .defineInRange("damageCapSecondForm", 0.07, 0.01, 1.0);
        // Read through damaRebuke(), which falls back to true, matching the default here.
        DAMA_REBUKE = b
                .comment("Whether a blow that was cut by the limit is answered with her Rebuke (a burst round her that fills the gauge of whoever it catches).")
                .define("rebuke", true);
        DAMA_CINEMATICS = b
                .comment(
                        "Whether her waking, her change of form and her end are told as cinematics.",
                        "Off, the same things happen at the same moments, but nobody's camera is taken "
                                + "(any of them can also be skipped by holding Jump).")
                .define("cinematics", true);
        b.pop();

        b.comment(
                        "Where Aurelia's structures stand. These are read when a world is opened and decide where things generate:",
                        "change them before making a world, not in the middle of one (land already generated keeps what it has).")
                .push("worldgen");
        // The worldgen values are read through getters that keep two rules.
        // miniBossTargetSpacing() never answers less than bossMinDistance, and hubMaxDistance()
        // never answers less than hubMinDistance plus 200.
        MAIN_BOSS_MIN_DISTANCE = b
                .comment("The least distance, in blocks, between any two main-boss structures (the Vermilion Cathedral, the Sundered Observatory).")
                .defineInRange("mainBossDistance", 2400, 1000, 40000);
        MINI_BOSS_MIN_DISTANCE = b
                .comment(
                        "The least distance, in blocks, between any two boss structures at all (mini-boss ones from each other and from main-boss ones):",
                        "the Petal Crypt, the Ring of the Red Hunt, the Drowned Citadel.")
                .defineInRange("bossMinDistance", 1350, 500, 20000);
        // With the defaults of spacing 1600 and minimum 1350, neighbours end up 1350 to 2 × 1600 −
        // 1350 = 1850 blocks apart. The spacing's range lets it be set below the minimum, and
        // miniBossTargetSpacing() lifts it back up.
        MINI_BOSS_TARGET_SPACING = b
                .comment(
                        "How far apart boss structures are laid out, in blocks: neighbours end up between bossMinDistance and",
                        "twice this less bossMinDistance apart (1350 to 1850 with the defaults). Not less than bossMinDistance.",
                        "From where you arrive, the three mini-boss places are a little over half of this away and the nearest Cathedral and Observatory a little more than this.")
                .defineInRange("bossSpacing", 1600, 500, 40000);
        BIOME_SIZE = b
                .comment(
                        "How large a biome's province is, in blocks across (about). 580 since 0.3.1; it was 1250.",
                        "Smaller: more different country in less walking. Larger: wider lands.")
                .defineInRange("biomeSize", 580, 450, 1600);
        // Ranged 0.1 to 2.0, so this setting can never switch the listed structures off entirely.
        // structureFrequency() hands back the raw double.
        STRUCTURE_FREQUENCY = b
                .comment(
                        "How common ruins, dungeons, landmarks and shrines are: 1.0 is as designed, 0.5 half as many, 2.0 about twice as many.",
                        "Boss structures are not affected.")
                .defineInRange("structureFrequency", 1.0, 0.1, 2.0);
        // The minimum ranges up to 20000 and the maximum only starts at 800, so the file can set
        // the minimum above the maximum. hubMaxDistance() corrects that when the value is read.
        HUB_MIN_DISTANCE = b
                .comment(
                        "Musterhold, the one castle (a world has exactly one): the least distance from the arrival at which it may stand, in blocks.",
                        "Like the rest of this section it is read when a world's Aurelia is first made, and that world keeps it.")
                .defineInRange("hubMinDistance", 1500, 400, 20000);
        HUB_MAX_DISTANCE = b
                .comment(
                        "The greatest distance from the arrival at which Musterhold may stand. If no good ground lies in the ring, the ring",
                        "is widened until some does: there is always a castle.")
                .defineInRange("hubMaxDistance", 3500, 800, 40000);
        b.pop();

        b.comment("The people of the garden (1.1): the Lamplighter, the keeper of Musterhold, and whoever comes after them.")
                .push("story");
        NPC_INVULNERABLE = b
                .comment(
                        "Whether the people of the story can be harmed. Leave this on: a person who is killed is called again the",
                        "next time their place is loaded, so turning it off gains nothing but the sight of it.")
                .define("npcInvulnerable", true);
        WAYFARER_AT_SHRINES = b
                .comment(
                        "Whether the Lamplighter comes to a Lumen Shrine to meet a player who has not yet spoken with her",
                        "(when they kindle one or rest at one). Off: she is met at a chapel first.")
                .define("wayfarerAtShrines", true);
        WAYFARER_AT_CHAPELS = b
                .comment(
                        "Whether the Lamplighter is found beside the candles of the chapels of the small hours.",
                        "Off: the candles burn and nobody is there (her quest can then not be taken up).")
                .define("wayfarerAtChapels", true);
        JOURNAL_DIRECTIONS = b
                .comment(
                        "Whether the journal says how far and which way a quest's goal lies (the place's name, paces, one of",
                        "eight headings). Off: only the people themselves say, when asked.")
                .define("journalDirections", true);
        b.pop();

        // Must stay after the last define. A value defined after build() would not belong to SPEC,
        // and its get() would never answer.
        SPEC = b.build();
    }

    // ------------------------------------------------------------ debug

    public static final ForgeConfigSpec.BooleanValue SHOW_ATTACK_NAMES;

    // ------------------------------------------------------------ movement

    public static final ForgeConfigSpec.DoubleValue WALK_STRIDE_BLOCKS;

    // ------------------------------------------------------------ spawning

    public static final ForgeConfigSpec.IntValue NATURAL_SPAWN_LIMIT;
    public static final ForgeConfigSpec.IntValue NATURAL_SPAWN_RADIUS;
    public static final ForgeConfigSpec.DoubleValue NATURAL_SPAWN_CHANCE;
    public static final ForgeConfigSpec.BooleanValue QUIET_STRUCTURES;
    public static final ForgeConfigSpec.IntValue QUIET_MARGIN;
    public static final ForgeConfigSpec.BooleanValue DAYLIGHT_SPAWNING;
    public static final ForgeConfigSpec.DoubleValue DAYLIGHT_SPAWN_SHARE;

    // ------------------------------------------------------------ mobs

    public static final ForgeConfigSpec.BooleanValue EMBER_WRAITH_IGNITES;

    // ------------------------------------------------------------ threshold gate (see GateMode)

    public static final ForgeConfigSpec.EnumValue<GateMode> GATE_MODE;
    public static final ForgeConfigSpec.EnumValue<IsvardDifficulty> ISVARD_DIFFICULTY;
    public static final ForgeConfigSpec.IntValue TOLLSTONE_COOLDOWN_MINUTES;

    // ------------------------------------------------------------ La Dama Cinerea

    public static final ForgeConfigSpec.EnumValue<DamaDifficulty> DAMA_DIFFICULTY;
    public static final ForgeConfigSpec.DoubleValue DAMA_CAP_FIRST;
    public static final ForgeConfigSpec.DoubleValue DAMA_CAP_SECOND;
    public static final ForgeConfigSpec.BooleanValue DAMA_REBUKE;
    public static final ForgeConfigSpec.BooleanValue DAMA_CINEMATICS;

    // ------------------------------------------------------------ worldgen

    public static final ForgeConfigSpec.IntValue MAIN_BOSS_MIN_DISTANCE;
    public static final ForgeConfigSpec.IntValue MINI_BOSS_MIN_DISTANCE;
    public static final ForgeConfigSpec.IntValue MINI_BOSS_TARGET_SPACING;
    public static final ForgeConfigSpec.IntValue BIOME_SIZE;
    public static final ForgeConfigSpec.DoubleValue STRUCTURE_FREQUENCY;
    public static final ForgeConfigSpec.IntValue HUB_MIN_DISTANCE;
    public static final ForgeConfigSpec.IntValue HUB_MAX_DISTANCE;

    // ------------------------------------------------------------ story

    public static final ForgeConfigSpec.BooleanValue NPC_INVULNERABLE;
    public static final ForgeConfigSpec.BooleanValue WAYFARER_AT_SHRINES;
    public static final ForgeConfigSpec.BooleanValue WAYFARER_AT_CHAPELS;
    public static final ForgeConfigSpec.BooleanValue JOURNAL_DIRECTIONS;

    /**
     * The class holds only statics, and the private constructor keeps it from being instantiated.
     */
    private MelvaDexConfig() {}

    /**
     * A boss's health as configured. {@code 0} if the config has not been loaded yet.
     */
    public static double health(ForgeConfigSpec.DoubleValue setting) {
        // Takes the setting as an argument, so this one method serves every boss's health value.
        try {
            return setting.get();
        } catch (IllegalStateException notLoadedYet) {
            // The ranges start at 1.0, so 0 can never be a configured health. That lets a caller
            // tell "not loaded yet" apart from a real number.
            return 0.0;
        }
    }

    /** Who the way into Aurelia is open to. Read before the file has loaded, this answers PER_PLAYER. */
    public static GateMode gateMode() {
        try {
            return GATE_MODE.get();
        } catch (IllegalStateException notLoadedYet) {
            // The fallback in this and every later getter is a second copy of the default given in
            // the static block. The two must be changed together, or play before loading would
            // differ from a fresh file.
            return GateMode.PER_PLAYER;
        }
    }

    /** How hard La Dama Cinerea's fight is. Asked before the file has loaded, this answers NORMAL. */
    public static DamaDifficulty damaDifficulty() {
        try {
            return DAMA_DIFFICULTY.get();
        } catch (IllegalStateException notLoadedYet) {
            return DamaDifficulty.NORMAL;
        }
    }

    /** The most one blow can take from her, as a share of her full health, in the form given (second = form two). */
    public static float damaCap(boolean secondForm) {
        try {
            // The ternary picks one of two Double values, and doubleValue then narrows it to
            // float. For example, the first-form default of 0.10 becomes 0.1f.
            return (float) (secondForm ? DAMA_CAP_SECOND.get() : DAMA_CAP_FIRST.get()).doubleValue();
        } catch (IllegalStateException notLoadedYet) {
            // These match the two declared defaults: 0.07 for the second form and 0.10 for the
            // first.
            return secondForm ? 0.07f : 0.10f;
        }
    }

    /**
     * Answers true before loading, the same as the declared default, so the Rebuke is on until a
     * file says otherwise.
     */
    public static boolean damaRebuke() {
        try {
            return DAMA_REBUKE.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }

    /**
     * Answers true before loading, so cinematics play unless a loaded file turns them off.
     */
    public static boolean damaCinematics() {
        try {
            return DAMA_CINEMATICS.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }

    /**
     * The fallback of 580 lies inside the 450 to 1600 range the value is defined with.
     */
    public static int biomeSize() {
        try {
            return BIOME_SIZE.get();
        } catch (IllegalStateException notLoadedYet) {
            return 580;
        }
    }

    /**
     * Falls back to 2400, the declared default, inside the 1000 to 40000 range.
     */
    public static int mainBossMinDistance() {
        try {
            return MAIN_BOSS_MIN_DISTANCE.get();
        } catch (IllegalStateException notLoadedYet) {
            return 2400;
        }
    }

    /**
     * Falls back to 1350. miniBossTargetSpacing() also reads the raw value, as the floor it raises
     * the spacing to.
     */
    public static int miniBossMinDistance() {
        try {
            return MINI_BOSS_MIN_DISTANCE.get();
        } catch (IllegalStateException notLoadedYet) {
            return 1350;
        }
    }

    /** Never below the minimum it spreads from. */
    public static int miniBossTargetSpacing() {
        try {
            // For example, a spacing of 1000 with a minimum of 1350 answers 1350. The fallback of
            // 1600 skips the max, but it is already above the 1350 default minimum.
            return Math.max(MINI_BOSS_TARGET_SPACING.get(), MINI_BOSS_MIN_DISTANCE.get());
        } catch (IllegalStateException notLoadedYet) {
            return 1600;
        }
    }

    /**
     * hubMaxDistance() calls this as well, so its fallback of 1500 also feeds the floor applied
     * there.
     */
    public static int hubMinDistance() {
        try {
            return HUB_MIN_DISTANCE.get();
        } catch (IllegalStateException notLoadedYet) {
            return 1500;
        }
    }

    /** Never less than 200 blocks beyond the near end the ring is drawn from. */
    public static int hubMaxDistance() {
        try {
            // Arguments are evaluated left to right, so an unloaded HUB_MAX_DISTANCE throws before
            // hubMinDistance() runs and the catch answers 3500. Once loaded, a minimum of 3400
            // with a maximum of 3500 answers max(3500, 3600) = 3600.
            return Math.max(HUB_MAX_DISTANCE.get(), hubMinDistance() + 200);
        } catch (IllegalStateException notLoadedYet) {
            return 3500;
        }
    }

    /**
     * Falls back to 1.0, which the setting's text calls "as designed".
     */
    public static double structureFrequency() {
        try {
            return STRUCTURE_FREQUENCY.get();
        } catch (IllegalStateException notLoadedYet) {
            return 1.0;
        }
    }

    /**
     * Ranged 0.1 to 1.0, so by day the limit is never raised above the night one. The fallback is
     * 0.5.
     */
    public static double daylightSpawnShare() {
        try {
            return DAYLIGHT_SPAWN_SHARE.get();
        } catch (IllegalStateException notLoadedYet) {
            return 0.5;
        }
    }

    /**
     * Answers true before loading, so creatures may appear in the open by day.
     */
    public static boolean daylightSpawning() {
        try {
            return DAYLIGHT_SPAWNING.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }

    /**
     * Falls back to 20. A loaded value of 0 is passed through unchanged, with no floor applied
     * here.
     */
    public static int tollstoneCooldownMinutes() {
        try {
            return TOLLSTONE_COOLDOWN_MINUTES.get();
        } catch (IllegalStateException notLoadedYet) {
            return 20;
        }
    }

    /** How hard Isvard's fight is. Asked before the file has loaded, this answers STANDARD. */
    public static IsvardDifficulty isvardDifficulty() {
        try {
            return ISVARD_DIFFICULTY.get();
        } catch (IllegalStateException notLoadedYet) {
            return IsvardDifficulty.STANDARD;
        }
    }

    /**
     * Answers false before loading, so attack names stay hidden unless a loaded file turns them
     * on.
     */
    public static boolean showAttackNames() {
        try {
            return SHOW_ATTACK_NAMES.get();
        } catch (IllegalStateException notLoadedYet) {
            return false;
        }
    }

    /** How far one full walk cycle carries her. Read before the spec has loaded, this answers the default. */
    public static float walkStrideBlocks() {
        try {
            // The value is stored as a Double and floatValue narrows it, so the default 1.5 reads
            // as 1.5f.
            return WALK_STRIDE_BLOCKS.get().floatValue();
        } catch (IllegalStateException notLoadedYet) {
            return 1.5f;
        }
    }

    /**
     * A loaded value of 0 is passed through unchanged; no floor is applied here.
     */
    public static int naturalSpawnLimit() {
        try {
            return NATURAL_SPAWN_LIMIT.get();
        } catch (IllegalStateException notLoadedYet) {
            return 2;
        }
    }

    /**
     * Loaded values are ranged 16 to 128, and the fallback of 48 equals the declared default.
     */
    public static int naturalSpawnRadius() {
        try {
            return NATURAL_SPAWN_RADIUS.get();
        } catch (IllegalStateException notLoadedYet) {
            return 48;
        }
    }

    /**
     * The value is stored as a Double and narrowed to float here, so the default 0.15 reads as
     * 0.15f.
     */
    public static float naturalSpawnChance() {
        try {
            return NATURAL_SPAWN_CHANCE.get().floatValue();
        } catch (IllegalStateException notLoadedYet) {
            return 0.15f;
        }
    }

    /**
     * Answers true before loading, the same as the declared default.
     */
    public static boolean quietStructures() {
        try {
            return QUIET_STRUCTURES.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }

    /**
     * Answers true before loading, so the Ember Wraith's cinder and flare set their targets alight
     * by default.
     */
    public static boolean emberWraithIgnites() {
        try {
            return EMBER_WRAITH_IGNITES.get();
        } catch (IllegalStateException notLoadedYet) {
            return true;
        }
    }

    /**
     * Loaded values are ranged 0 to 160, so 0 keeps the quiet to the structures' own walls. The
     * fallback is 48.
     */
    public static int quietMargin() {
        try {
            return QUIET_MARGIN.get();
        } catch (IllegalStateException notLoadedYet) {
            return 48;
        }
    }
}
