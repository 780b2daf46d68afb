// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.SignBlockEntity: only what MelvaDex calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's two sides of text. */
public class SignBlockEntity extends BlockEntity {
    /** The sign block entity type (registered as minecraft:sign by Blocks). */
    public static final BlockEntityType<SignBlockEntity> TYPE =
            BlockEntityType.Builder.m_155273_(SignBlockEntity::new).m_58966_(null);

    private SignText front = new SignText();
    private SignText back = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /** setText(text, front): true when it changed. */
    public boolean m_276956_(SignText text, boolean isFront) {
        if (isFront) {
            this.front = text;
        } else {
            this.back = text;
        }
        m_6596_();
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("front_text", lines(front));
        tag.m_128365_("back_text", lines(back));
    }

    private static CompoundTag lines(SignText text) {
        CompoundTag side = new CompoundTag();
        ListTag messages = new ListTag();
        for (int i = 0; i < 4; i++) {
            messages.add(StringTag.m_129297_(text.m_276945_(i, false).getString()));
        }
        side.m_128365_("messages", messages);
        return side;
    }

}
