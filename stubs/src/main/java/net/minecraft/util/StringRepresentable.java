// Stand-in for Minecraft 1.20.1's net.minecraft.util.StringRepresentable: only what MelvaDex calls.
package net.minecraft.util;

/** A value with a stable lower-case name (enum block state values). */
public interface StringRepresentable {
    /** getSerializedName. */
    String m_7912_();
}
