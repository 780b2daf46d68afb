// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.RecordItem: only what MelvaDex calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

/** A music disc. Nothing is heard here and no jukebox asks for its track, so only its item form remains. */
public class RecordItem extends Item {
    /** Forge's constructor: comparator signal, the track, the properties, the track's length in ticks. */
    public RecordItem(int comparatorValue, Supplier<SoundEvent> sound, Properties properties, int lengthInTicks) {
        super(properties);
    }
}
