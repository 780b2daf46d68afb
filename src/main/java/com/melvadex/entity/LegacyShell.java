/*
 * Placeholder entity that removes itself on its first server tick, so any instance in a world
 * disappears at once. It has no synced data, and it reads and writes nothing to its saved tag.
 */
package com.melvadex.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * No-op shell entity. Discards itself on the server.
 */
public class LegacyShell extends Entity {

    public LegacyShell(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override protected void m_8097_()                  {}
    /**
     * Clients skip the removal and wait for the server's removal to reach them.
     */
    @Override public void m_8119_()                     { if (!m_9236_().f_46443_) m_146870_(); }
    @Override protected void m_7378_(CompoundTag t)     {}
    @Override protected void m_7380_(CompoundTag t)     {}
    @Override public boolean m_142391_()                { return false; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
