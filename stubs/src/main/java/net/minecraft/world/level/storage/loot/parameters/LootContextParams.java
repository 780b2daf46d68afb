// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.parameters.LootContextParams.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** The loot parameters the mod gives. */
public final class LootContextParams {
    /** THIS_ENTITY: the entity dropping or receiving the loot. */
    public static final LootContextParam<Entity> f_81455_ = create("this_entity");
    /** LAST_DAMAGE_PLAYER: the player who last hurt the entity. */
    public static final LootContextParam<Player> f_81456_ = create("last_damage_player");
    /** DAMAGE_SOURCE: what killed the entity. */
    public static final LootContextParam<DamageSource> f_81457_ = create("damage_source");
    /** ORIGIN: where the loot is rolled. */
    public static final LootContextParam<Vec3> f_81460_ = create("origin");

    private LootContextParams() {
    }

    private static <T> LootContextParam<T> create(String name) {
        return new LootContextParam<>(new ResourceLocation("minecraft", name));
    }
}
