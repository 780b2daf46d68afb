/*
 * A spawn egg bound to one character name. Used on a block, it creates the shared NPC entity type,
 * assigns the name, marks it placed, settles it at the chosen block facing the player and adds it
 * to the level. Using it in the air spawns nothing. One egg is consumed unless there is no player
 * or the player's m_150110_().f_35937_ flag is set.
 */
package com.melvadex.item.story;

import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;

/** Spawns the shared NPC entity, already rendered as the chosen character. */
public class NpcEggItem extends ForgeSpawnEggItem {

    /**
     * The character name given to every NPC this egg spawns.
     */
    private final String npc;

    public NpcEggItem(String npc, int background, int highlight, Item.Properties props) {
        super(ModEntities.NPC, background, highlight, props);
        this.npc = npc;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The client reports success without spawning; only the server builds the entity.
        if (!(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos clicked = context.m_8083_();
        Direction face = context.m_43719_();
        // a clicked block without collision is spawned into; otherwise spawn beside the clicked face
        BlockPos at = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_()
                ? clicked : clicked.m_121945_(face);
        EntityType<NpcEntity> type = ModEntities.NPC.get();
        NpcEntity e = type.m_20615_(level);
        // If the entity cannot be created, the use fails and no egg is consumed.
        if (e == null) return InteractionResult.FAIL;
        // Adding 180 to the player's yaw turns the NPC to face the player. With no player the yaw
        // is 0.
        float yaw = context.m_43723_() == null ? 0 : context.m_43723_().m_146908_() + 180.0F;
        e.setNpc(npc);
        e.setPlaced(true);
        // The position comes from the chosen block through Vec3.m_82539_, with an empty string and
        // null for the last two settle arguments.
        e.settle(Vec3.m_82539_(at), yaw, "", null);
        e.arrive();
        level.m_7967_(e);
        if (context.m_43723_() != null && !context.m_43723_().m_150110_().f_35937_)
            context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Use in the air returns m_19098_ with the held stack and spawns nothing.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
}
