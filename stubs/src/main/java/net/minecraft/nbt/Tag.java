// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag: only what MelvaDex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One NBT value. Type ids as the game numbers them: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double,
 * 7 byte array, 8 string, 9 list, 10 compound, 11 int array, 12 long array.
 */
public interface Tag {
    /** getId: the type id above. */
    byte m_7060_();

    /** copy: a deep copy. */
    Tag m_6426_();

    /** getAsString: a string tag's text; other kinds give their SNBT text. */
    default String m_7916_() {
        return toString();
    }

    /** write: the payload in the game's binary NBT form (no type byte, no name). */
    void m_6434_(DataOutput out) throws IOException;
}
