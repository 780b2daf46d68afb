// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ComponentContents: what a component holds.
package net.minecraft.network.chat;

/** The own content of a component (a literal text, a translation ...), without style or siblings. */
public interface ComponentContents {
    /** The plain text this content stands for (translated, arguments filled in). */
    String text();
}
