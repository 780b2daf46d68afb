// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity: only what MelvaDex calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The data and behaviour kept at one block; the level makes it from the block's EntityBlock. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    /** level. */
    protected Level f_58857_;
    /** worldPosition. */
    protected final BlockPos f_58858_;
    /** remove. */
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** Sets the level this block entity belongs to (the level calls it when it places the block entity). */
    public void setLevelInternal(Level level) {
        this.f_58857_ = level;
    }

    /** getLevel. */
    public Level m_58904_() {
        return f_58857_;
    }

    /** getBlockPos. */
    public BlockPos m_58899_() {
        return f_58858_;
    }

    /** getBlockState. */
    public BlockState m_58900_() {
        return blockState;
    }

    /** setBlockState: the level calls it when the block's state changes. */
    public void m_155250_(BlockState state) {
        this.blockState = state;
    }

    /** getType. */
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    /** setChanged: marks it for saving (nothing is saved to disk here). */
    public void m_6596_() {
    }

    /** load: reads the saved data. */
    public void m_142466_(CompoundTag tag) {
        // Reads only ForgeData, unlike Forge, which also restores capabilities from ForgeCaps.
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
    }

    /** saveAdditional: writes this block entity's own data. */
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) {
            // Writes only ForgeData; Forge also writes capabilities under ForgeCaps.
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
    }

    /** saveWithoutMetadata. */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** getUpdateTag: what is sent to the client (nothing by default). */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** getUpdatePacket: none by default. */
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    /** setRemoved. */
    public void m_7651_() {
        this.f_58859_ = true;
    }

    /** isRemoved. */
    public boolean m_58901_() {
        return f_58859_;
    }

    /** clearRemoved. */
    public void m_6339_() {
        this.f_58859_ = false;
    }

    /** Forge's persistent data, saved with the block entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Forge: the box a renderer draws in (the block's space by default). */
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        return new net.minecraft.world.phys.AABB(f_58858_);
    }

    /** Forge: called when the chunk holding it unloads (chunks never unload here). */
    public void onChunkUnloaded() {
    }

    /** Forge: called when the block entity is added to a level. */
    public void onLoad() {
    }
}
