/*
 * Stores one deed string on a block, saves it under "Deed", and sends the full saved tag to
 * clients in block update packets. A new deed set on the server triggers that update. On the
 * client, a load that changes the deed triggers a redraw. The static LOADED set tracks client-side
 * instances from onLoad until removal or chunk unload.
 */
package com.melvadex.block.entity;

import com.melvadex.registry.ModBlockEntities;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A banner that carries a deed text, synced to clients.
 */
public class DeedBannerBlockEntity extends BlockEntity {

    /** Banners currently loaded on the client. */
    public static final Set<DeedBannerBlockEntity> LOADED = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Never null: setDeed turns null into "", and load reads with getString, which gives "" for a
     * missing key.
     */
    private String deed = "";

    public DeedBannerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DEED_BANNER.get(), pos, state);
    }

    public String deed() {
        return this.deed;
    }

    public void setDeed(String deed) {
        this.deed = deed == null ? "" : deed;
        m_6596_();
        // Only the server pushes. Resending the unchanged state makes clients that watch this
        // block receive its update packet with the new deed.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only client-side instances join LOADED. Server instances are never added.
        if (this.f_58857_ != null && this.f_58857_.f_46443_) LOADED.add(this);
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Removal and chunk unload both drop the entry, so LOADED does not keep banners that are
        // gone.
        LOADED.remove(this);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        LOADED.remove(this);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("Deed", this.deed);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        String previous = this.deed;
        this.deed = tag.m_128461_("Deed");
        // Redraw only on the client and only when the text really changed, so a resync carrying
        // the same deed costs nothing.
        if (this.f_58857_ != null && this.f_58857_.f_46443_ && !previous.equals(this.deed)) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 8);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
