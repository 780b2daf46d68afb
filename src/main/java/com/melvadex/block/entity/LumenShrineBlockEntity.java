/*
 * Stores a shrine's display name under the ShrineName key and returns a label built from the block
 * position while that name is empty, and hands the same data to clients through the update packet.
 */
package com.melvadex.block.entity;

import com.melvadex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the name given to a wayside shrine. An unnamed shrine is shown by its
 * X/Z position; the name is synced to clients with the block's update data.
 */
public class LumenShrineBlockEntity extends BlockEntity {

    /**
     * Empty means unnamed, and setShrineName turns null into empty so getShrineName can call
     * isEmpty without a null check.
     */
    private String shrineName = "";

    public LumenShrineBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.LUMEN_SHRINE.get(), pos, state);
    }

    public String getShrineName() {
        // The fallback label is built on every call and never stored, so an unnamed shrine at X
        // 120, Z -45 reads "Wayside Shrine (120, -45)", with Y left out.
        return shrineName.isEmpty() ? "Wayside Shrine (" + f_58858_.m_123341_()
                + ", " + f_58858_.m_123343_() + ")" : shrineName;
    }

    public void setShrineName(String name) {
        this.shrineName = name == null ? "" : name;
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The key is written even when the name is empty, so loading always reads it back.
        tag.m_128359_("ShrineName", shrineName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.shrineName = tag.m_128461_("ShrineName");
    }

    @Override
    public CompoundTag m_5995_() {
        // Clients get the tag from m_187482_ as this block's update data, and that is how the name
        // reaches them.
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
