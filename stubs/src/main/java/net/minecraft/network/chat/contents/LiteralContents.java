// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.contents.LiteralContents: a literal text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** The content of a literal component: the text as given. */
public record LiteralContents(String text) implements ComponentContents {
    @Override
    public String toString() {
        return "literal{" + text + "}";
    }
}
