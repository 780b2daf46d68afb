// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents: only what MelvaDex calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla sounds the mod plays. Nothing is heard here, so only their identity matters; the ids are
 * the stand-in's best reading of the SRG names and may not match the game's for every constant.
 */
public final class SoundEvents {
    public static final SoundEvent f_11676_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_11679_ = register("block.anvil.land");
    public static final SoundEvent f_11738_ = register("block.beacon.activate");
    public static final SoundEvent f_11739_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11794_ = register("block.bell.use");
    public static final SoundEvent f_11822_ = register("block.chain.place");
    public static final SoundEvent f_11860_ = register("block.end_portal_frame.fill");
    public static final SoundEvent f_11874_ = register("block.fire.extinguish");
    public static final SoundEvent f_11937_ = register("block.fire.ambient");
    public static final SoundEvent f_11971_ = register("block.glass.break");
    public static final SoundEvent f_11975_ = register("block.grass.break");
    public static final SoundEvent f_11978_ = register("block.gravel.break");
    public static final SoundEvent f_11985_ = register("block.iron_door.open");
    public static final SoundEvent f_12019_ = register("block.note_block.chime");
    public static final SoundEvent f_12055_ = register("block.portal.ambient");
    public static final SoundEvent f_12056_ = register("block.portal.travel");
    public static final SoundEvent f_12059_ = register("block.respawn_anchor.charge");
    public static final SoundEvent f_12088_ = register("entity.blaze.shoot");
    public static final SoundEvent f_12347_ = register("entity.wither.spawn");
    public static final SoundEvent f_12376_ = register("item.totem.use");
    public static final SoundEvent f_12446_ = register("entity.zombie.attack_iron_door");
    public static final SoundEvent f_12493_ = register("ui.toast.challenge_complete");
    public static final SoundEvent f_144050_ = register("block.amethyst_block.resonate");
    public static final SoundEvent f_144096_ = register("block.amethyst_cluster.break");
    public static final SoundEvent f_144098_ = register("block.amethyst_cluster.place");
    public static final SoundEvent f_144108_ = register("block.candle.extinguish");
    public static final SoundEvent f_144120_ = register("block.large_amethyst_bud.break");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.step");
    public static final SoundEvent f_144245_ = register("block.amethyst_block.hit");
    public static final SoundEvent f_215671_ = register("entity.warden.sonic_boom");
    public static final SoundEvent f_215672_ = register("entity.warden.sonic_charge");
    public static final SoundEvent f_215675_ = register("entity.warden.heartbeat");
    public static final SoundEvent f_215678_ = register("entity.warden.emerge");
    public static final SoundEvent f_276532_ = register("block.sniffer_egg.crack");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        SoundEvent event = SoundEvent.m_262824_(id);
        // An id already in the registry keeps its entry, and this constant gets a separate event
        // that is not registered; the game registers each of these constants into its sound
        // registry once, when the class loads.
        if (!ForgeRegistries.SOUND_EVENTS.containsKey(id)) {
            ForgeRegistries.SOUND_EVENTS.register(id, event);
        }
        return event;
    }
}
