// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.DefaultAttributes: only what MelvaDex calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;

/** The attribute tables by entity type: the mod's from EntityAttributeCreationEvent, else the vanilla ones. */
public final class DefaultAttributes {
    private static final AttributeSupplier PLAYER = Player.m_36340_().m_22265_();
    private static final AttributeSupplier SHEEP = Mob.m_21552_().m_22268_(Attributes.f_22276_, 8.0)
            .m_22268_(Attributes.f_22279_, 0.23).m_22265_();
    private static final AttributeSupplier LIVING = LivingEntity.m_21183_().m_22265_();

    private DefaultAttributes() {
    }

    /** getSupplier(type). */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier supplier = ForgeHooks.getAttributesView().get(type);
        if (supplier != null) {
            return supplier;
        }
        // Other entity types get the bare living table here, while the game holds each vanilla
        // mob's own table and gives null for a type without one.
        if (type == EntityType.f_20532_) {
            return PLAYER;
        }
        if (type == EntityType.f_20520_) {
            return SHEEP;
        }
        return LIVING;
    }
}
