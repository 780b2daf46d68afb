// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.SignText: only what MelvaDex calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** The four lines on one side of a sign; immutable, as in the game. */
public final class SignText {
    private final Component[] lines;

    public SignText() {
        this(new Component[] {Component.m_237119_(), Component.m_237119_(), Component.m_237119_(),
            Component.m_237119_()});
    }

    private SignText(Component[] lines) {
        this.lines = lines;
    }

    /** setMessage(line, text): a copy with that line changed. */
    public SignText m_276913_(int line, Component text) {
        Component[] copy = lines.clone();
        copy[line] = text;
        return new SignText(copy);
    }

    /** getMessage(line, filtered). */
    public Component m_276945_(int line, boolean filtered) {
        return lines[line];
    }
}
