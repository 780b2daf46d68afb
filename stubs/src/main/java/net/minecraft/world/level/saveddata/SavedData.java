// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.saveddata.SavedData: only what MelvaDex calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data kept with a level (in memory here: nothing is written to disk). */
public abstract class SavedData {
    private boolean dirty;

    /** save: writes the data into {@code tag} and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty. */
    public void m_77762_() {
        // Never read here, unlike the game.
        this.dirty = true;
    }

}
