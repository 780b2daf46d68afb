/*
 * Keeps one lore key string on a block and persists it under the "Lore" tag. setLoreKey marks the
 * block entity changed so the new key gets saved.
 */
package com.melvadex.block.entity;

import com.melvadex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A lore tablet remembers which of its inscriptions it keeps.
 */
public class LoreTabletBlockEntity extends BlockEntity {

    /** Lore key used until another one is set. */
    private String loreKey = "garden_gate";

    public LoreTabletBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LORE_TABLET.get(), pos, state);
    }

    public String getLoreKey() {
        return this.loreKey;
    }

    public void setLoreKey(String key) {
        this.loreKey = key;
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("Lore", this.loreKey);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without "Lore" leaves the key already held, which is "garden_gate" on a fresh
        // entity.
        if (tag.m_128441_("Lore")) this.loreKey = tag.m_128461_("Lore");
    }
}
