/*
 * Declares the mod's sound events as deferred registry entries and exposes each one as a public
 * handle. Every field initializer calls the private register helper. The helper queues a name plus
 * a factory on the shared SOUNDS register and returns a RegistryObject at once. The factory itself
 * runs only when Forge fires the sound-event registry event for SOUNDS, once SOUNDS is attached to
 * a mod event bus. Because all fields are static initializers, the first access to the class
 * queues the whole list in declaration order, so SOUNDS has to be initialized before any field.
 */
package com.melvadex.registry;

import com.melvadex.MelvaDexMod;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every sound event the mod owns, in one place.
 */
public final class ModSounds {

    /**
     * A private constructor in a final class means ModSounds is never instantiated or subclassed.
     * All access goes through the static fields, and each of those is read-only because it is
     * final.
     */
    private ModSounds() {}

    /**
     * Every field below reads this register through register(), and static fields initialize in
     * source order, so this declaration must stay above them all. If it sat lower, it would still
     * be null when the first field ran. The class initializer would then throw, and every later
     * access to ModSounds would fail with NoClassDefFoundError. DeferredRegister.create pairs the
     * "melvadex" namespace with each queued name, so "boss.frost_cast" is queued under the key
     * melvadex:boss.frost_cast.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "melvadex");

    // ---------------------------------------------------------------- boss
    public static final RegistryObject<SoundEvent> BOSS_FROST_CAST      = register("boss.frost_cast");
    /**
     * Each name becomes the path part of a resource location, so it may use only lowercase
     * letters, digits and the characters '.', '_', '-' and '/'. The dot in "boss.orb_launch" is an
     * ordinary path character, not a namespace split, so the key is melvadex:boss.orb_launch. An
     * uppercase letter or a colon in a name would make building that key throw while this class
     * initializes.
     */
    public static final RegistryObject<SoundEvent> BOSS_ORB_LAUNCH      = register("boss.orb_launch");
    public static final RegistryObject<SoundEvent> BOSS_ORB_IMPACT      = register("boss.orb_impact");
    public static final RegistryObject<SoundEvent> BOSS_SPIKE_ERUPT     = register("boss.spike_erupt");
    /**
     * BOSS_METEOR_IMPACT, like every handle here, is empty while mods are still loading. Calling
     * get() before the sound-event registry event has filled it throws. Code that may run that
     * early should test isPresent() first, or resolve the handle only at the moment the sound is
     * played.
     */
    public static final RegistryObject<SoundEvent> BOSS_METEOR_IMPACT   = register("boss.meteor_impact");
    public static final RegistryObject<SoundEvent> BOSS_DASH            = register("boss.dash");
    public static final RegistryObject<SoundEvent> BOSS_SLASH           = register("boss.slash");
    public static final RegistryObject<SoundEvent> BOSS_TELEPORT        = register("boss.teleport");
    /**
     * BOSS_WALTZ_BELL and DAMA_WALTZ_BELL register separate keys, boss.waltz_bell and
     * dama.waltz_bell. DeferredRegister rejects duplicates by comparing the whole name, so a
     * shared last word after different prefixes is allowed. Two fields carrying the same string
     * would throw IllegalArgumentException when the second one initializes, which would stop
     * ModSounds from loading at all.
     */
    public static final RegistryObject<SoundEvent> BOSS_WALTZ_BELL      = register("boss.waltz_bell");

    // ---------------------------------------------------------------- ui
    public static final RegistryObject<SoundEvent> UI_TITLE_BOSS        = register("ui.title_boss");
    /**
     * Names starting with "ui." are ordinary sound events, exactly like the rest. Nothing in this
     * class ties them to the interface or to a sound category. The category is the SoundSource
     * argument chosen by whatever code plays the event.
     */
    public static final RegistryObject<SoundEvent> UI_TITLE_AREA        = register("ui.title_area");
    public static final RegistryObject<SoundEvent> UI_TEAR_FOUND        = register("ui.tear_found");
    public static final RegistryObject<SoundEvent> UI_VICTORY           = register("ui.victory");
    public static final RegistryObject<SoundEvent> UI_DEATH             = register("ui.death");
    public static final RegistryObject<SoundEvent> UI_TRAVEL            = register("ui.travel");

    // ----------------------------------------------------- world / fog
    public static final RegistryObject<SoundEvent> WORLD_PORTAL_AMBIENT = register("world.portal_ambient");
    /**
     * UI_TRAVEL and WORLD_PORTAL_TRAVEL share a word but not a key. They queue two factories and
     * end up as two separate SoundEvent objects. Code that compares sound events by identity will
     * therefore never treat them as the same sound.
     */
    public static final RegistryObject<SoundEvent> WORLD_PORTAL_TRAVEL  = register("world.portal_travel");
    public static final RegistryObject<SoundEvent> WORLD_FOG_GATE       = register("world.fog_gate");

    // --------------------------------------------------------- blocks
    public static final RegistryObject<SoundEvent> BLOCK_FLAME_VENT     = register("block.flame_vent");
    /**
     * Registering a field here gives the event a key but no audio. Without a matching key, such as
     * "block.frost_glyph", in the namespace's sounds.json, the event still registers and can be
     * passed to play calls, but nothing is heard.
     */
    public static final RegistryObject<SoundEvent> BLOCK_FROST_GLYPH    = register("block.frost_glyph");

    // ------------------------------------------------- weapons / ability
    public static final RegistryObject<SoundEvent> WEAPON_SWING_HEAVY   = register("weapon.swing_heavy");
    /**
     * Renaming a field only affects Java code that refers to it. Changing its string changes the
     * registered key instead. Any sounds.json entry, data file or /playsound command that uses the
     * old key then stops resolving, even though everything still compiles.
     */
    public static final RegistryObject<SoundEvent> WEAPON_FROST_SKILL   = register("weapon.frost_skill");
    public static final RegistryObject<SoundEvent> WEAPON_FLAME_SKILL   = register("weapon.flame_skill");

    // ================================================= The Astrarch ==
    public static final RegistryObject<SoundEvent> ASTRARCH_SWING            = register("astrarch.swing");
    /**
     * Order within a group has no effect on the keys. Registration follows declaration order only
     * because the initializers run top to bottom, and no entry here reads or depends on another.
     * Entries can therefore be moved or regrouped freely, as long as all of them stay below
     * SOUNDS.
     */
    public static final RegistryObject<SoundEvent> ASTRARCH_SWING_HEAVY      = register("astrarch.swing_heavy");
    public static final RegistryObject<SoundEvent> ASTRARCH_HIT              = register("astrarch.hit");
    public static final RegistryObject<SoundEvent> ASTRARCH_CLASH            = register("astrarch.clash");
    public static final RegistryObject<SoundEvent> ASTRARCH_IGNITE           = register("astrarch.ignite");
    public static final RegistryObject<SoundEvent> ASTRARCH_EXTINGUISH       = register("astrarch.extinguish");
    public static final RegistryObject<SoundEvent> ASTRARCH_DEFLECT          = register("astrarch.deflect");
    public static final RegistryObject<SoundEvent> ASTRARCH_DASH             = register("astrarch.dash");
    public static final RegistryObject<SoundEvent> ASTRARCH_SLAM             = register("astrarch.slam");
    public static final RegistryObject<SoundEvent> ASTRARCH_GRAB             = register("astrarch.grab");
    public static final RegistryObject<SoundEvent> ASTRARCH_PUSH             = register("astrarch.push");
    public static final RegistryObject<SoundEvent> ASTRARCH_LIGHTNING_CAST   = register("astrarch.lightning_cast");
    /**
     * ASTRARCH_LIGHTNING_CAST and ASTRARCH_LIGHTNING_STRIKE are two unrelated keys as far as the
     * registry knows. Playing one never triggers the other, so any timing between them belongs to
     * the code that plays them.
     */
    public static final RegistryObject<SoundEvent> ASTRARCH_LIGHTNING_STRIKE = register("astrarch.lightning_strike");
    public static final RegistryObject<SoundEvent> ASTRARCH_RIFT_STEP        = register("astrarch.rift_step");
    public static final RegistryObject<SoundEvent> ASTRARCH_RIFT_OPEN        = register("astrarch.rift_open");
    public static final RegistryObject<SoundEvent> ASTRARCH_RIFT_CLOSE       = register("astrarch.rift_close");
    public static final RegistryObject<SoundEvent> ASTRARCH_OMEN             = register("astrarch.omen");
    public static final RegistryObject<SoundEvent> ASTRARCH_SINGULARITY      = register("astrarch.singularity");
    public static final RegistryObject<SoundEvent> ASTRARCH_PILLAR_WAKE      = register("astrarch.pillar_wake");
    public static final RegistryObject<SoundEvent> ASTRARCH_PILLAR_BEAM      = register("astrarch.pillar_beam");
    public static final RegistryObject<SoundEvent> ASTRARCH_STARFALL         = register("astrarch.starfall");
    public static final RegistryObject<SoundEvent> ASTRARCH_STAR_IMPACT      = register("astrarch.star_impact");
    public static final RegistryObject<SoundEvent> ASTRARCH_ROAR             = register("astrarch.roar");
    public static final RegistryObject<SoundEvent> ASTRARCH_DEATH            = register("astrarch.death");

    // ================================================= The Colossus ==
    public static final RegistryObject<SoundEvent> COLOSSUS_STEP             = register("colossus.step");
    /**
     * Other classes should keep the RegistryObject in their own static fields, not a SoundEvent
     * taken from it. A static copy made by calling get() during class loading would run before
     * registration and throw, taking that class's initialization down with it.
     */
    public static final RegistryObject<SoundEvent> COLOSSUS_ROAR             = register("colossus.roar");
    public static final RegistryObject<SoundEvent> COLOSSUS_GROWL            = register("colossus.growl");
    public static final RegistryObject<SoundEvent> COLOSSUS_AWAKEN           = register("colossus.awaken");
    public static final RegistryObject<SoundEvent> COLOSSUS_SLAM             = register("colossus.slam");
    public static final RegistryObject<SoundEvent> COLOSSUS_SWING            = register("colossus.swing");
    public static final RegistryObject<SoundEvent> COLOSSUS_CHAIN            = register("colossus.chain");
    public static final RegistryObject<SoundEvent> COLOSSUS_WAVE             = register("colossus.wave");
    public static final RegistryObject<SoundEvent> COLOSSUS_WHIRLPOOL        = register("colossus.whirlpool");
    public static final RegistryObject<SoundEvent> COLOSSUS_GEYSER           = register("colossus.geyser");
    public static final RegistryObject<SoundEvent> COLOSSUS_CHARGE           = register("colossus.charge");
    public static final RegistryObject<SoundEvent> COLOSSUS_BEAM             = register("colossus.beam");
    public static final RegistryObject<SoundEvent> COLOSSUS_GRAB             = register("colossus.grab");
    public static final RegistryObject<SoundEvent> COLOSSUS_CRACK            = register("colossus.crack");
    public static final RegistryObject<SoundEvent> COLOSSUS_HURT             = register("colossus.hurt");
    public static final RegistryObject<SoundEvent> COLOSSUS_STAGGER          = register("colossus.stagger");
    public static final RegistryObject<SoundEvent> COLOSSUS_DEATH            = register("colossus.death");

    // ================================================= Aldric ==
    public static final RegistryObject<SoundEvent> ALDRIC_STEP               = register("aldric.step");
    /**
     * In this group each string is the field name in lowercase, with the first underscore turned
     * into a dot, e.g. ALDRIC_SWING_HEAVY becomes "aldric.swing_heavy". Nothing enforces that
     * pattern. A field whose string differed would compile and register under the string alone,
     * leaving its name misleading.
     */
    public static final RegistryObject<SoundEvent> ALDRIC_SWING              = register("aldric.swing");
    public static final RegistryObject<SoundEvent> ALDRIC_SWING_HEAVY        = register("aldric.swing_heavy");
    public static final RegistryObject<SoundEvent> ALDRIC_BLOCK              = register("aldric.block");
    public static final RegistryObject<SoundEvent> ALDRIC_BASH               = register("aldric.bash");
    public static final RegistryObject<SoundEvent> ALDRIC_GRUNT              = register("aldric.grunt");
    public static final RegistryObject<SoundEvent> ALDRIC_VOICE              = register("aldric.voice");
    public static final RegistryObject<SoundEvent> ALDRIC_HURT               = register("aldric.hurt");
    public static final RegistryObject<SoundEvent> ALDRIC_AWAKEN             = register("aldric.awaken");
    public static final RegistryObject<SoundEvent> ALDRIC_STAGGER            = register("aldric.stagger");
    public static final RegistryObject<SoundEvent> ALDRIC_GUARD_BREAK        = register("aldric.guard_break");
    public static final RegistryObject<SoundEvent> ALDRIC_IGNITE             = register("aldric.ignite");
    public static final RegistryObject<SoundEvent> ALDRIC_SHATTER            = register("aldric.shatter");
    public static final RegistryObject<SoundEvent> ALDRIC_EMBER              = register("aldric.ember");
    public static final RegistryObject<SoundEvent> ALDRIC_FIRE_WHOOSH        = register("aldric.fire_whoosh");
    public static final RegistryObject<SoundEvent> ALDRIC_PYRE               = register("aldric.pyre");
    public static final RegistryObject<SoundEvent> ALDRIC_LEAP               = register("aldric.leap");
    public static final RegistryObject<SoundEvent> ALDRIC_LAND               = register("aldric.land");
    public static final RegistryObject<SoundEvent> ALDRIC_SCRAPE             = register("aldric.scrape");
    public static final RegistryObject<SoundEvent> ALDRIC_TOLL               = register("aldric.toll");
    public static final RegistryObject<SoundEvent> ALDRIC_CHANNEL            = register("aldric.channel");
    public static final RegistryObject<SoundEvent> ALDRIC_ERUPT              = register("aldric.erupt");
    public static final RegistryObject<SoundEvent> ALDRIC_DEATH              = register("aldric.death");

    // ================================================= The Crypt ==
    public static final RegistryObject<SoundEvent> AMBIENT_CRYPT_DRIP   = register("ambient.crypt_drip");
    public static final RegistryObject<SoundEvent> AMBIENT_CRYPT_ECHO   = register("ambient.crypt_echo");
    public static final RegistryObject<SoundEvent> AMBIENT_CRYPT_WIND   = register("ambient.crypt_wind");
    public static final RegistryObject<SoundEvent> AMBIENT_CRYPT_CHAINS = register("ambient.crypt_chains");
    public static final RegistryObject<SoundEvent> AMBIENT_CRYPT_WHISPER= register("ambient.crypt_whisper");
    public static final RegistryObject<SoundEvent> AMBIENT_CRYPT_DRONE  = register("ambient.crypt_drone");
    public static final RegistryObject<SoundEvent> CRYPT_BRAZIER_LIGHT  = register("crypt.brazier_light");
    public static final RegistryObject<SoundEvent> CRYPT_BRAZIER_SNUFF  = register("crypt.brazier_snuff");
    public static final RegistryObject<SoundEvent> CRYPT_GATE_OPEN     = register("crypt.gate_open");
    public static final RegistryObject<SoundEvent> CRYPT_GATE_LOCKED   = register("crypt.gate_locked");
    public static final RegistryObject<SoundEvent> CRYPT_ILLUSION      = register("crypt.illusion");
    public static final RegistryObject<SoundEvent> CRYPT_TOMB_OPEN     = register("crypt.tomb_open");
    public static final RegistryObject<SoundEvent> CRYPT_BLADE         = register("crypt.blade");
    public static final RegistryObject<SoundEvent> CRYPT_KEY           = register("crypt.key");
    public static final RegistryObject<SoundEvent> CRYPT_BLOODSTAIN    = register("crypt.bloodstain");

    // ================================================= Keeper ==
    public static final RegistryObject<SoundEvent> KEEPER_STEP          = register("keeper.step");
    /**
     * Volume and pitch are not set anywhere in this class. They come from the sounds.json entry
     * and from the arguments of the play call, so changing how loud or how high one of these
     * events sounds needs no change here.
     */
    public static final RegistryObject<SoundEvent> KEEPER_KEYS          = register("keeper.keys");
    public static final RegistryObject<SoundEvent> KEEPER_CHAIN         = register("keeper.chain");
    public static final RegistryObject<SoundEvent> KEEPER_BELL          = register("keeper.bell");
    public static final RegistryObject<SoundEvent> KEEPER_SWING         = register("keeper.swing");
    public static final RegistryObject<SoundEvent> KEEPER_SWING_HEAVY   = register("keeper.swing_heavy");
    public static final RegistryObject<SoundEvent> KEEPER_DIG           = register("keeper.dig");
    public static final RegistryObject<SoundEvent> KEEPER_SLAM          = register("keeper.slam");
    public static final RegistryObject<SoundEvent> KEEPER_VOICE         = register("keeper.voice");
    public static final RegistryObject<SoundEvent> KEEPER_HURT          = register("keeper.hurt");
    public static final RegistryObject<SoundEvent> KEEPER_AWAKEN        = register("keeper.awaken");
    public static final RegistryObject<SoundEvent> KEEPER_STAGGER       = register("keeper.stagger");
    public static final RegistryObject<SoundEvent> KEEPER_PHASE         = register("keeper.phase");
    public static final RegistryObject<SoundEvent> KEEPER_SOULFIRE      = register("keeper.soulfire");
    public static final RegistryObject<SoundEvent> KEEPER_HANDS         = register("keeper.hands");
    public static final RegistryObject<SoundEvent> KEEPER_SNUFF         = register("keeper.snuff");
    public static final RegistryObject<SoundEvent> KEEPER_COUNT        = register("keeper.count");
    public static final RegistryObject<SoundEvent> KEEPER_DARK         = register("keeper.dark");
    public static final RegistryObject<SoundEvent> KEEPER_DEATH        = register("keeper.death");
    public static final RegistryObject<SoundEvent> KEEPER_SUMMON       = register("keeper.summon");
    public static final RegistryObject<SoundEvent> KEEPER_FLAIL        = register("keeper.flail");
    /**
     * KEEPER_LANTERN, ITEM_KEEPERS_LANTERN, ISVARD_LANTERN and ITEM_FERRY_LANTERN all have
     * different strings. They are therefore four independent events, each needing its own
     * sounds.json entry to produce audio.
     */
    public static final RegistryObject<SoundEvent> KEEPER_LANTERN       = register("keeper.lantern");

    // ================================================= Chorister ==
    public static final RegistryObject<SoundEvent> CHORISTER_STEP        = register("chorister.step");
    /**
     * Each field is public, static and final. Any class can read these handles, none can swap one
     * out, and the SoundEvent behind a handle does not change once the registry event has filled
     * it.
     */
    public static final RegistryObject<SoundEvent> CHORISTER_HUM         = register("chorister.hum");
    public static final RegistryObject<SoundEvent> CHORISTER_SWING       = register("chorister.swing");
    public static final RegistryObject<SoundEvent> CHORISTER_DIRGE       = register("chorister.dirge");
    public static final RegistryObject<SoundEvent> CHORISTER_HURT        = register("chorister.hurt");
    public static final RegistryObject<SoundEvent> CHORISTER_DEATH       = register("chorister.death");
    public static final RegistryObject<SoundEvent> CHORISTER_RISE        = register("chorister.rise");

    // ================================================= Crawler ==
    public static final RegistryObject<SoundEvent> CRAWLER_SKITTER       = register("crawler.skitter");
    public static final RegistryObject<SoundEvent> CRAWLER_HISS          = register("crawler.hiss");
    public static final RegistryObject<SoundEvent> CRAWLER_POUNCE        = register("crawler.pounce");
    public static final RegistryObject<SoundEvent> CRAWLER_HURT          = register("crawler.hurt");
    public static final RegistryObject<SoundEvent> CRAWLER_DEATH         = register("crawler.death");
    public static final RegistryObject<SoundEvent> CRAWLER_ASSEMBLE      = register("crawler.assemble");

    // ================================================= Mimic ==
    public static final RegistryObject<SoundEvent> MIMIC_CREAK           = register("mimic.creak");
    public static final RegistryObject<SoundEvent> MIMIC_SNAP            = register("mimic.snap");
    public static final RegistryObject<SoundEvent> MIMIC_HURT            = register("mimic.hurt");
    public static final RegistryObject<SoundEvent> MIMIC_DEATH           = register("mimic.death");
    public static final RegistryObject<SoundEvent> MIMIC_REVEAL          = register("mimic.reveal");

    // ================================================= Keeper items ==
    public static final RegistryObject<SoundEvent> ITEM_KEEPERS_LANTERN = register("item.keepers_lantern");
    public static final RegistryObject<SoundEvent> ITEM_SPADE_SKILL     = register("item.spade_skill");
    public static final RegistryObject<SoundEvent> ALTAR_SUMMON        = register("altar.summon");

    // ================================================= The Huntress ==
    public static final RegistryObject<SoundEvent> HUNTRESS_RISE        = register("huntress.rise");
    public static final RegistryObject<SoundEvent> HUNTRESS_VOICE       = register("huntress.voice");
    public static final RegistryObject<SoundEvent> HUNTRESS_DRAW        = register("huntress.draw");
    public static final RegistryObject<SoundEvent> HUNTRESS_LOOSE       = register("huntress.loose");
    public static final RegistryObject<SoundEvent> HUNTRESS_LOOSE_HEAVY = register("huntress.loose_heavy");
    public static final RegistryObject<SoundEvent> HUNTRESS_ARROW_HIT   = register("huntress.arrow_hit");
    public static final RegistryObject<SoundEvent> HUNTRESS_ARROW_RAIN  = register("huntress.arrow_rain");
    public static final RegistryObject<SoundEvent> HUNTRESS_BLADE       = register("huntress.blade");
    public static final RegistryObject<SoundEvent> HUNTRESS_BLADE_HIT   = register("huntress.blade_hit");
    public static final RegistryObject<SoundEvent> HUNTRESS_LEAP        = register("huntress.leap");
    public static final RegistryObject<SoundEvent> HUNTRESS_LAND        = register("huntress.land");
    public static final RegistryObject<SoundEvent> HUNTRESS_MIST_OUT    = register("huntress.mist_out");
    public static final RegistryObject<SoundEvent> HUNTRESS_MIST_IN     = register("huntress.mist_in");
    public static final RegistryObject<SoundEvent> HUNTRESS_SNARE_SET   = register("huntress.snare_set");
    public static final RegistryObject<SoundEvent> HUNTRESS_SNARE_SPRING = register("huntress.snare_spring");
    public static final RegistryObject<SoundEvent> HUNTRESS_WHISTLE     = register("huntress.whistle");
    public static final RegistryObject<SoundEvent> HUNTRESS_THREAD      = register("huntress.thread");
    public static final RegistryObject<SoundEvent> HUNTRESS_MARK        = register("huntress.mark");
    public static final RegistryObject<SoundEvent> HUNTRESS_THREAD_CUT  = register("huntress.thread_cut");
    public static final RegistryObject<SoundEvent> HUNTRESS_GLINT       = register("huntress.glint");
    public static final RegistryObject<SoundEvent> HUNTRESS_PHASE       = register("huntress.phase");
    public static final RegistryObject<SoundEvent> HUNTRESS_HORN        = register("huntress.horn");
    public static final RegistryObject<SoundEvent> HUNTRESS_HUNT_RIDE   = register("huntress.hunt_ride");
    public static final RegistryObject<SoundEvent> HUNTRESS_HURT        = register("huntress.hurt");
    public static final RegistryObject<SoundEvent> HUNTRESS_STAGGER     = register("huntress.stagger");
    public static final RegistryObject<SoundEvent> HUNTRESS_DEATH       = register("huntress.death");
    public static final RegistryObject<SoundEvent> HUNTRESS_STEP        = register("huntress.step");

    // ================================================= Hound + whistle ==
    public static final RegistryObject<SoundEvent> HOUND_RISE           = register("hound.rise");
    public static final RegistryObject<SoundEvent> HOUND_GROWL          = register("hound.growl");
    public static final RegistryObject<SoundEvent> HOUND_BITE           = register("hound.bite");
    public static final RegistryObject<SoundEvent> HOUND_LEAP           = register("hound.leap");
    public static final RegistryObject<SoundEvent> HOUND_HURT           = register("hound.hurt");
    public static final RegistryObject<SoundEvent> HOUND_DEATH          = register("hound.death");
    /**
     * ITEM_PACK_WHISTLE sits with the hound entries, but its key is item.pack_whistle. That key is
     * separate from huntress.whistle, so the two need separate sound definitions.
     */
    public static final RegistryObject<SoundEvent> ITEM_PACK_WHISTLE    = register("item.pack_whistle");

    // ================================================= The Sentinel ==
    public static final RegistryObject<SoundEvent> SENTINEL_STEP        = register("sentinel.step");
    public static final RegistryObject<SoundEvent> SENTINEL_IDLE        = register("sentinel.idle");
    public static final RegistryObject<SoundEvent> SENTINEL_NOTICE      = register("sentinel.notice");
    public static final RegistryObject<SoundEvent> SENTINEL_SWING       = register("sentinel.swing");
    public static final RegistryObject<SoundEvent> SENTINEL_BRACE       = register("sentinel.brace");
    public static final RegistryObject<SoundEvent> SENTINEL_THRUST      = register("sentinel.thrust");
    public static final RegistryObject<SoundEvent> SENTINEL_HIT         = register("sentinel.hit");
    public static final RegistryObject<SoundEvent> SENTINEL_HURT        = register("sentinel.hurt");
    public static final RegistryObject<SoundEvent> SENTINEL_DEATH       = register("sentinel.death");

    // ================================================= The Lurker ==
    public static final RegistryObject<SoundEvent> LURKER_IDLE          = register("lurker.idle");
    public static final RegistryObject<SoundEvent> LURKER_STEP          = register("lurker.step");
    public static final RegistryObject<SoundEvent> LURKER_HURT          = register("lurker.hurt");
    public static final RegistryObject<SoundEvent> LURKER_LURE          = register("lurker.lure");
    public static final RegistryObject<SoundEvent> LURKER_ERUPT         = register("lurker.erupt");
    public static final RegistryObject<SoundEvent> LURKER_ROAR          = register("lurker.roar");
    public static final RegistryObject<SoundEvent> LURKER_BITE          = register("lurker.bite");
    public static final RegistryObject<SoundEvent> LURKER_CLAW          = register("lurker.claw");
    public static final RegistryObject<SoundEvent> LURKER_SPIT          = register("lurker.spit");
    public static final RegistryObject<SoundEvent> LURKER_SPLAT         = register("lurker.splat");
    public static final RegistryObject<SoundEvent> LURKER_GULP          = register("lurker.gulp");
    public static final RegistryObject<SoundEvent> LURKER_DEATH         = register("lurker.death");
    public static final RegistryObject<SoundEvent> LURKER_SINK          = register("lurker.sink");

    // ================================================= The Weaver ==
    public static final RegistryObject<SoundEvent> WEAVER_IDLE          = register("weaver.idle");
    public static final RegistryObject<SoundEvent> WEAVER_STEP          = register("weaver.step");
    public static final RegistryObject<SoundEvent> WEAVER_HURT          = register("weaver.hurt");
    public static final RegistryObject<SoundEvent> WEAVER_NOTICE        = register("weaver.notice");
    public static final RegistryObject<SoundEvent> WEAVER_JAB           = register("weaver.jab");
    public static final RegistryObject<SoundEvent> WEAVER_THREAD        = register("weaver.thread");
    public static final RegistryObject<SoundEvent> WEAVER_SPIN          = register("weaver.spin");
    public static final RegistryObject<SoundEvent> WEAVER_SNARE         = register("weaver.snare");
    public static final RegistryObject<SoundEvent> WEAVER_WEB           = register("weaver.web");
    public static final RegistryObject<SoundEvent> WEAVER_DEATH         = register("weaver.death");

    // ================================================= The Wraith ==
    public static final RegistryObject<SoundEvent> WRAITH_IDLE          = register("wraith.idle");
    public static final RegistryObject<SoundEvent> WRAITH_HURT          = register("wraith.hurt");
    public static final RegistryObject<SoundEvent> WRAITH_NOTICE        = register("wraith.notice");
    public static final RegistryObject<SoundEvent> WRAITH_BOLT          = register("wraith.bolt");
    public static final RegistryObject<SoundEvent> WRAITH_BOLT_HIT      = register("wraith.bolt_hit");
    public static final RegistryObject<SoundEvent> WRAITH_CHARGE        = register("wraith.charge");
    public static final RegistryObject<SoundEvent> WRAITH_CURL          = register("wraith.curl");
    public static final RegistryObject<SoundEvent> WRAITH_BURST         = register("wraith.burst");
    public static final RegistryObject<SoundEvent> WRAITH_DEATH         = register("wraith.death");

    // ================================================= Tolls ==
    public static final RegistryObject<SoundEvent> TOLLSTONE_LAY        = register("tollstone.lay");
    public static final RegistryObject<SoundEvent> TOLLSTONE_CALL       = register("tollstone.call");
    public static final RegistryObject<SoundEvent> TOLL_TAKE            = register("toll.take");

    // ================================================= Rime ward ==
    public static final RegistryObject<SoundEvent> RIME_WARD            = register("rime.ward");

    // ================================================= Gates ==
    public static final RegistryObject<SoundEvent> GATE_OPEN            = register("gate.open");
    /**
     * GATE_OPEN, with key gate.open, and CRYPT_GATE_OPEN, with key crypt.gate_open, are different
     * events. THRESHOLD_WIND, grouped here, uses its own "threshold." prefix.
     */
    public static final RegistryObject<SoundEvent> GATE_PASS            = register("gate.pass");
    public static final RegistryObject<SoundEvent> THRESHOLD_WIND       = register("threshold.wind");

    // ================================================= Isvard ==
    public static final RegistryObject<SoundEvent> ISVARD_OMEN          = register("isvard.omen");
    /**
     * This is the largest single-prefix block. Adding to it follows the same rules as everywhere
     * else: a new field with a unique string below SOUNDS, plus a matching resource entry for it
     * to make any sound.
     */
    public static final RegistryObject<SoundEvent> ISVARD_RISE          = register("isvard.rise");
    public static final RegistryObject<SoundEvent> ISVARD_VOICE         = register("isvard.voice");
    public static final RegistryObject<SoundEvent> ISVARD_LANTERN       = register("isvard.lantern");
    public static final RegistryObject<SoundEvent> ISVARD_CHARMS        = register("isvard.charms");
    public static final RegistryObject<SoundEvent> ISVARD_STEP          = register("isvard.step");
    public static final RegistryObject<SoundEvent> ISVARD_HURT          = register("isvard.hurt");
    public static final RegistryObject<SoundEvent> ISVARD_STAGGER       = register("isvard.stagger");
    public static final RegistryObject<SoundEvent> ISVARD_SWING         = register("isvard.swing");
    public static final RegistryObject<SoundEvent> ISVARD_SWING_HEAVY   = register("isvard.swing_heavy");
    public static final RegistryObject<SoundEvent> ISVARD_STAFF_HIT     = register("isvard.staff_hit");
    public static final RegistryObject<SoundEvent> ISVARD_STAFF_PLANT   = register("isvard.staff_plant");
    public static final RegistryObject<SoundEvent> ISVARD_ICE_CRACK     = register("isvard.ice_crack");
    public static final RegistryObject<SoundEvent> ISVARD_ICE_SHATTER   = register("isvard.ice_shatter");
    public static final RegistryObject<SoundEvent> ISVARD_LANCE_CAST    = register("isvard.lance_cast");
    public static final RegistryObject<SoundEvent> ISVARD_LANCE_FIRE    = register("isvard.lance_fire");
    public static final RegistryObject<SoundEvent> ISVARD_LANCE_HIT     = register("isvard.lance_hit");
    public static final RegistryObject<SoundEvent> ISVARD_GLACIER       = register("isvard.glacier");
    public static final RegistryObject<SoundEvent> ISVARD_WHITEOUT      = register("isvard.whiteout");
    public static final RegistryObject<SoundEvent> ISVARD_BLINK_OUT     = register("isvard.blink_out");
    public static final RegistryObject<SoundEvent> ISVARD_BLINK_IN      = register("isvard.blink_in");
    public static final RegistryObject<SoundEvent> ISVARD_WARD_UP       = register("isvard.ward_up");
    public static final RegistryObject<SoundEvent> ISVARD_WARD_CLANG    = register("isvard.ward_clang");
    public static final RegistryObject<SoundEvent> ISVARD_WARD_BURST    = register("isvard.ward_burst");
    public static final RegistryObject<SoundEvent> ISVARD_WISP          = register("isvard.wisp");
    public static final RegistryObject<SoundEvent> ISVARD_WISP_BURST    = register("isvard.wisp_burst");
    public static final RegistryObject<SoundEvent> ISVARD_STAG_CALL     = register("isvard.stag_call");
    public static final RegistryObject<SoundEvent> ISVARD_LEAP          = register("isvard.leap");
    public static final RegistryObject<SoundEvent> ISVARD_SLAM          = register("isvard.slam");
    public static final RegistryObject<SoundEvent> ISVARD_BEAM_CHARGE   = register("isvard.beam_charge");
    public static final RegistryObject<SoundEvent> ISVARD_BEAM          = register("isvard.beam");
    public static final RegistryObject<SoundEvent> ISVARD_ICICLE_CALL   = register("isvard.icicle_call");
    public static final RegistryObject<SoundEvent> ISVARD_ICICLE_BREAK  = register("isvard.icicle_break");
    public static final RegistryObject<SoundEvent> ISVARD_ABSOLUTE_GATHER = register("isvard.absolute_gather");
    public static final RegistryObject<SoundEvent> ISVARD_ABSOLUTE_FREEZE = register("isvard.absolute_freeze");
    public static final RegistryObject<SoundEvent> ISVARD_DOOR_OPENS    = register("isvard.door_opens");
    public static final RegistryObject<SoundEvent> ISVARD_AURORA_FALL   = register("isvard.aurora_fall");
    public static final RegistryObject<SoundEvent> ISVARD_TRANSFORM     = register("isvard.transform");
    public static final RegistryObject<SoundEvent> ISVARD_CROWN         = register("isvard.crown");
    public static final RegistryObject<SoundEvent> ISVARD_WAKING        = register("isvard.waking");
    public static final RegistryObject<SoundEvent> ISVARD_DEATH         = register("isvard.death");
    public static final RegistryObject<SoundEvent> ISVARD_SHATTER      = register("isvard.shatter");
    /**
     * The "stag." entries sit inside the Isvard block but register under their own prefix, e.g.
     * melvadex:stag.gallop. Nothing links them to the "isvard." keys at registry level.
     */
    public static final RegistryObject<SoundEvent> STAG_RISE = register("stag.rise");
    public static final RegistryObject<SoundEvent> STAG_GALLOP = register("stag.gallop");
    public static final RegistryObject<SoundEvent> STAG_HIT = register("stag.hit");
    public static final RegistryObject<SoundEvent> STAG_DEATH = register("stag.death");
    /**
     * Under the Isvard heading these two use the "weapon." and "item." prefixes. They therefore
     * sort with the other weapon and item keys in resource files, not with the "isvard." ones.
     */
    public static final RegistryObject<SoundEvent> WEAPON_VIGIL_LANCE   = register("weapon.vigil_lance");
    public static final RegistryObject<SoundEvent> ITEM_FERRY_LANTERN   = register("item.ferry_lantern");

    // ================================================= Dama ==
    public static final RegistryObject<SoundEvent> DAMA_FAN_OPEN        = register("dama.fan_open");
    public static final RegistryObject<SoundEvent> DAMA_FAN_SHUT        = register("dama.fan_shut");
    public static final RegistryObject<SoundEvent> DAMA_FAN_SWEEP       = register("dama.fan_sweep");
    public static final RegistryObject<SoundEvent> DAMA_VOICE           = register("dama.voice");
    public static final RegistryObject<SoundEvent> DAMA_HURT            = register("dama.hurt");
    public static final RegistryObject<SoundEvent> DAMA_TAP             = register("dama.tap");
    public static final RegistryObject<SoundEvent> DAMA_ICE_LINE        = register("dama.ice_line");
    public static final RegistryObject<SoundEvent> DAMA_LANCE_FORM      = register("dama.lance_form");
    public static final RegistryObject<SoundEvent> DAMA_LANCE_FLY       = register("dama.lance_fly");
    public static final RegistryObject<SoundEvent> DAMA_LANCE_HIT       = register("dama.lance_hit");
    public static final RegistryObject<SoundEvent> DAMA_RAIN_CAST       = register("dama.rain_cast");
    public static final RegistryObject<SoundEvent> DAMA_ICICLE          = register("dama.icicle");
    public static final RegistryObject<SoundEvent> DAMA_LOTUS_PLANT     = register("dama.lotus_plant");
    public static final RegistryObject<SoundEvent> DAMA_LOTUS_BURST     = register("dama.lotus_burst");
    public static final RegistryObject<SoundEvent> DAMA_RIMESTEP_OUT    = register("dama.rimestep_out");
    public static final RegistryObject<SoundEvent> DAMA_RIMESTEP_IN     = register("dama.rimestep_in");
    public static final RegistryObject<SoundEvent> DAMA_COROLLA_RING    = register("dama.corolla_ring");
    public static final RegistryObject<SoundEvent> DAMA_COROLLA_CLOSE   = register("dama.corolla_close");
    public static final RegistryObject<SoundEvent> DAMA_MARK_THROW      = register("dama.mark_throw");
    public static final RegistryObject<SoundEvent> DAMA_MARK_TICK       = register("dama.mark_tick");
    public static final RegistryObject<SoundEvent> DAMA_MARK_BURST      = register("dama.mark_burst");
    public static final RegistryObject<SoundEvent> DAMA_HUSH            = register("dama.hush");
    public static final RegistryObject<SoundEvent> DAMA_HUSH_RING       = register("dama.hush_ring");
    public static final RegistryObject<SoundEvent> DAMA_REBUKE_GUARD    = register("dama.rebuke_guard");
    public static final RegistryObject<SoundEvent> DAMA_REBUKE_BURST    = register("dama.rebuke_burst");
    public static final RegistryObject<SoundEvent> DAMA_GAUGE_WARN_COLD = register("dama.gauge_warn_cold");
    public static final RegistryObject<SoundEvent> DAMA_GAUGE_FULL_COLD = register("dama.gauge_full_cold");
    public static final RegistryObject<SoundEvent> DAMA_GAUGE_WARN_HEAT = register("dama.gauge_warn_heat");
    public static final RegistryObject<SoundEvent> DAMA_GAUGE_FULL_HEAT = register("dama.gauge_full_heat");
    public static final RegistryObject<SoundEvent> DAMA_RIMEGLASS       = register("dama.rimeglass");
    public static final RegistryObject<SoundEvent> DAMA_CINDERMIRE      = register("dama.cindermire");
    /**
     * The "censer." entries sit among the "dama." ones but form their own prefix, e.g.
     * melvadex:censer.break. That differs from every block-like key registered elsewhere in this
     * class.
     */
    public static final RegistryObject<SoundEvent> CENSER_RISE          = register("censer.rise");
    public static final RegistryObject<SoundEvent> CENSER_HIT           = register("censer.hit");
    public static final RegistryObject<SoundEvent> CENSER_BREAK         = register("censer.break");
    public static final RegistryObject<SoundEvent> DAMA_ENCASE          = register("dama.encase");
    public static final RegistryObject<SoundEvent> DAMA_CHRYSALIS_HIT    = register("dama.chrysalis_hit");
    public static final RegistryObject<SoundEvent> DAMA_CHRYSALIS_EMBER  = register("dama.chrysalis_ember");
    public static final RegistryObject<SoundEvent> DAMA_CHRYSALIS_CRACK  = register("dama.chrysalis_crack");
    public static final RegistryObject<SoundEvent> DAMA_CHRYSALIS_SHATTER= register("dama.chrysalis_shatter");
    public static final RegistryObject<SoundEvent> DAMA_MOTH            = register("dama.moth");
    public static final RegistryObject<SoundEvent> DAMA_MOTH_TAKE       = register("dama.moth_take");
    public static final RegistryObject<SoundEvent> DAMA_VOICE_EMBER     = register("dama.voice_ember");
    /**
     * DAMA_HURT2 registers dama.hurt2, a key distinct from dama.hurt. Both exist as separate
     * events, and each needs its own sound definition.
     */
    public static final RegistryObject<SoundEvent> DAMA_HURT2           = register("dama.hurt2");
    public static final RegistryObject<SoundEvent> DAMA_WHIP_SWING      = register("dama.whip_swing");
    public static final RegistryObject<SoundEvent> DAMA_WHIP_CRACK      = register("dama.whip_crack");
    public static final RegistryObject<SoundEvent> DAMA_WHIP_PLANT      = register("dama.whip_plant");
    public static final RegistryObject<SoundEvent> DAMA_ERUPTION        = register("dama.eruption");
    public static final RegistryObject<SoundEvent> DAMA_VEIL_OUT        = register("dama.veil_out");
    public static final RegistryObject<SoundEvent> DAMA_VEIL_IN         = register("dama.veil_in");
    public static final RegistryObject<SoundEvent> DAMA_SUN_GATHER      = register("dama.sun_gather");
    public static final RegistryObject<SoundEvent> DAMA_SUN_THROW       = register("dama.sun_throw");
    public static final RegistryObject<SoundEvent> DAMA_SUN_ROLL        = register("dama.sun_roll");
    public static final RegistryObject<SoundEvent> DAMA_SUN_BURST       = register("dama.sun_burst");
    public static final RegistryObject<SoundEvent> DAMA_WINGS_OPEN      = register("dama.wings_open");
    public static final RegistryObject<SoundEvent> DAMA_WING_BEAT       = register("dama.wing_beat");
    public static final RegistryObject<SoundEvent> DAMA_ROCK_FALL       = register("dama.rock_fall");
    public static final RegistryObject<SoundEvent> DAMA_ROCK_IMPACT     = register("dama.rock_impact");
    public static final RegistryObject<SoundEvent> DAMA_FLIGHT_RELEASE  = register("dama.flight_release");
    public static final RegistryObject<SoundEvent> DAMA_BUTTERFLY       = register("dama.butterfly");
    public static final RegistryObject<SoundEvent> DAMA_CLOAK_RELEASE   = register("dama.cloak_release");
    public static final RegistryObject<SoundEvent> DAMA_CLOAK_BURST     = register("dama.cloak_burst");
    public static final RegistryObject<SoundEvent> DAMA_CLOAK_DISPEL    = register("dama.cloak_dispel");
    public static final RegistryObject<SoundEvent> DAMA_PYRE_ROSE       = register("dama.pyre_rose");
    public static final RegistryObject<SoundEvent> DAMA_PYRE_BURN       = register("dama.pyre_burn");
    public static final RegistryObject<SoundEvent> DAMA_WALTZ_START     = register("dama.waltz_start");
    public static final RegistryObject<SoundEvent> DAMA_WALTZ_WIND      = register("dama.waltz_wind");
    public static final RegistryObject<SoundEvent> DAMA_WALTZ_BELL      = register("dama.waltz_bell");
    public static final RegistryObject<SoundEvent> DAMA_WALTZ_BURST     = register("dama.waltz_burst");
    public static final RegistryObject<SoundEvent> DAMA_LAST_MEASURE    = register("dama.last_measure");
    public static final RegistryObject<SoundEvent> DAMA_INTRO_WAKE      = register("dama.intro_wake");
    public static final RegistryObject<SoundEvent> DAMA_INTRO_TITLE     = register("dama.intro_title");
    public static final RegistryObject<SoundEvent> DAMA_EMERGE          = register("dama.emerge");
    public static final RegistryObject<SoundEvent> DAMA_DEATH           = register("dama.death");
    public static final RegistryObject<SoundEvent> DAMA_ASH             = register("dama.ash");
    /**
     * DAMA_ALDRIC registers dama.aldric under the "dama." prefix. It shares nothing with the
     * "aldric." keys declared earlier apart from the word in its name.
     */
    public static final RegistryObject<SoundEvent> DAMA_ALDRIC          = register("dama.aldric");

    // ================================================= Items, shrines, NPCs ==
    public static final RegistryObject<SoundEvent> ITEM_LUMEN_CHIME     = register("item.lumen_chime");
    /**
     * This block mixes the "item.", "ui.", "ambient." and "npc." prefixes. The prefix of each
     * string, not the heading, decides the key under which a resource pack must supply its audio.
     */
    public static final RegistryObject<SoundEvent> ITEM_WARD_CHIME      = register("item.ward_chime");
    public static final RegistryObject<SoundEvent> UI_SHRINE_KINDLE     = register("ui.shrine_kindle");
    public static final RegistryObject<SoundEvent> UI_SHRINE_REST       = register("ui.shrine_rest");
    public static final RegistryObject<SoundEvent> ITEM_FLASK_DRINK     = register("item.flask_drink");
    public static final RegistryObject<SoundEvent> AMBIENT_CHIMES       = register("ambient.chimes");
    public static final RegistryObject<SoundEvent> AMBIENT_SIGN_CREAK   = register("ambient.sign_creak");
    public static final RegistryObject<SoundEvent> AMBIENT_FAR_BELL     = register("ambient.far_bell");
    public static final RegistryObject<SoundEvent> AMBIENT_CANDLE_HUM   = register("ambient.candle_hum");
    public static final RegistryObject<SoundEvent> NPC_WAYFARER_BLIP    = register("npc.wayfarer_blip");
    public static final RegistryObject<SoundEvent> NPC_KEEPER_BLIP      = register("npc.keeper_blip");
    public static final RegistryObject<SoundEvent> NPC_APPEAR           = register("npc.appear");
    public static final RegistryObject<SoundEvent> NPC_FADE             = register("npc.fade");
    public static final RegistryObject<SoundEvent> NPC_WAYFARER_SONG    = register("npc.wayfarer_song");
    public static final RegistryObject<SoundEvent> UI_DIALOGUE_OPEN     = register("ui.dialogue_open");
    public static final RegistryObject<SoundEvent> UI_DIALOGUE_NEXT     = register("ui.dialogue_next");
    public static final RegistryObject<SoundEvent> UI_DIALOGUE_CHOICE   = register("ui.dialogue_choice");
    public static final RegistryObject<SoundEvent> UI_QUEST_ACCEPT      = register("ui.quest_accept");
    public static final RegistryObject<SoundEvent> UI_QUEST_READY       = register("ui.quest_ready");
    public static final RegistryObject<SoundEvent> UI_QUEST_COMPLETE    = register("ui.quest_complete");
    public static final RegistryObject<SoundEvent> UI_JOURNAL_OPEN      = register("ui.journal_open");
    public static final RegistryObject<SoundEvent> UI_OFFERING          = register("ui.offering");
    public static final RegistryObject<SoundEvent> UI_CANDLE_REST       = register("ui.candle_rest");
    public static final RegistryObject<SoundEvent> UI_DEED_STRUCK       = register("ui.deed_struck");
    /**
     * BLOCK_STRONGROOM_OPEN uses the "block." prefix but is declared here rather than under the
     * Blocks heading. Its key, melvadex:block.strongroom_open, is unaffected by where the field
     * sits.
     */
    public static final RegistryObject<SoundEvent> BLOCK_STRONGROOM_OPEN = register("block.strongroom_open");

    // ================================================= Music ==
    public static final RegistryObject<SoundEvent> MUSIC_SERAPHINE_RIME    = register("music.seraphine_rime");
    /**
     * Music tracks are registered exactly like short effects. Nothing in this class marks them as
     * music. Whether one plays as music and whether it is streamed from disk depend on the
     * SoundSource passed when playing it and on its sounds.json entry.
     */
    public static final RegistryObject<SoundEvent> MUSIC_SERAPHINE_FLAME   = register("music.seraphine_flame");
    public static final RegistryObject<SoundEvent> MUSIC_AURELIA_GARDEN    = register("music.aurelia_garden");
    public static final RegistryObject<SoundEvent> MUSIC_CATHEDRAL         = register("music.cathedral");
    public static final RegistryObject<SoundEvent> MUSIC_APHELION_DUEL     = register("music.aphelion_duel");
    public static final RegistryObject<SoundEvent> MUSIC_APHELION_UNBOUND  = register("music.aphelion_unbound");
    public static final RegistryObject<SoundEvent> MUSIC_CRYPT_KEEPER      = register("music.crypt_keeper");
    public static final RegistryObject<SoundEvent> MUSIC_SCARLET_HUNTRESS  = register("music.scarlet_huntress");
    public static final RegistryObject<SoundEvent> MUSIC_ISVARD_VIGIL      = register("music.isvard_vigil");
    public static final RegistryObject<SoundEvent> MUSIC_ISVARD_AURORA     = register("music.isvard_aurora");
    public static final RegistryObject<SoundEvent> MUSIC_DAMA_LAST_MEASURE = register("music.dama_last_measure");
    public static final RegistryObject<SoundEvent> MUSIC_UNFINISHED_WALTZ  = register("music.unfinished_waltz");
    public static final RegistryObject<SoundEvent> MUSIC_HOLLOW_ALDRIC     = register("music.hollow_aldric");
    /**
     * The list ends here, but order is not significant. Appending a new entry anywhere below
     * SOUNDS works the same, since each call queues independently.
     */
    public static final RegistryObject<SoundEvent> MUSIC_TIDEBOUND_COLOSSUS = register("music.tidebound_colossus");

    /**
     * Only the field initializers above call this helper, and each calls it once. SOUNDS.register
     * records the name and the factory and returns the handle immediately, so every field is
     * non-null as soon as the class is initialized, even though its SoundEvent does not exist yet.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        // The lambda captures name and is not run here. Forge invokes it when the sound-event
        // registry event fires, building the SoundEvent then. The same string serves as both the
        // register key's path and the argument to MelvaDexMod.id, so editing one name updates both
        // together.
        return SOUNDS.register(name,
                () -> SoundEvent.m_262824_(MelvaDexMod.id(name)));
    }
};
