// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Style: only what MelvaDex calls.
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** How a piece of text looks and acts: colour, formats, click and hover events. Immutable. */
public final class Style {
    /** EMPTY: nothing set. */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null);

    /**
     * Colour is a ChatFormatting, so only named colours fit; the game's Style holds a TextColor
     * that also takes RGB values, and it has insertion and font fields that this stub lacks.
     */
    @Nullable final ChatFormatting color;
    @Nullable final Boolean bold;
    @Nullable final Boolean italic;
    @Nullable final Boolean underlined;
    @Nullable final Boolean strikethrough;
    @Nullable final Boolean obfuscated;
    @Nullable final ClickEvent clickEvent;
    @Nullable final HoverEvent hoverEvent;

    Style(@Nullable ChatFormatting color, @Nullable Boolean bold, @Nullable Boolean italic,
          @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated,
          @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withColor(ChatFormatting): that colour (a format given here is ignored, as the game does). */
    public Style m_131140_(@Nullable ChatFormatting formatting) {
        ChatFormatting c = formatting != null && formatting.isColor() ? formatting : null;
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** withClickEvent */
    public Style m_131142_(@Nullable ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent);
    }

    /** withHoverEvent */
    public Style m_131144_(@Nullable HoverEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event);
    }

    /** applyFormat: a colour replaces the colour, a format turns on, RESET clears everything. */
    Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        ChatFormatting c = color;
        Boolean b = bold, i = italic, u = underlined, s = strikethrough, o = obfuscated;
        switch (f) {
            case BOLD -> b = true;
            case ITALIC -> i = true;
            case UNDERLINE -> u = true;
            case STRIKETHROUGH -> s = true;
            case OBFUSCATED -> o = true;
            default -> c = f;
        }
        return new Style(c, b, i, u, s, o, clickEvent, hoverEvent);
    }

    /**
     * Empty here means equal field by field to f_131099_, whereas the game checks identity with
     * its EMPTY instance.
     */
    boolean isEmpty() {
        return this.equals(f_131099_);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && s.color == color && Objects.equals(s.bold, bold)
                && Objects.equals(s.italic, italic) && Objects.equals(s.underlined, underlined)
                && Objects.equals(s.strikethrough, strikethrough) && Objects.equals(s.obfuscated, obfuscated)
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : color.getName()) + ", bold=" + bold + ", italic=" + italic
                + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated
                + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + "}";
    }
}
