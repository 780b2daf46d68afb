package com.melvadex.item.story;

import com.melvadex.item.LoreItem;
import com.melvadex.story.Conversations;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A Pilgrim's Way: the journal of the people, places and deeds of Aurelia. Using it opens the same
 * journal as the journal key.
 */
public class PilgrimsJournalItem extends LoreItem {

    public PilgrimsJournalItem(Item.Properties p) {
        super(p);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer sp) {
            Conversations.openJournal(sp);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
