// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.WrittenBookItem: the game's written book (Items.WRITTEN_BOOK).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** A written book: a stack is named by the title in its NBT ({@code title}), as the game names it. */
public class WrittenBookItem extends Item {
    public WrittenBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        String title = tag == null ? "" : tag.m_128461_("title");
        return title.isEmpty() ? super.m_7626_(stack) : Component.m_237113_(title);
    }
}
