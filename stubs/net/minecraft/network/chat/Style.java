/*
 * Each flag here is a plain boolean, while Minecraft's Style keeps them as nullable Booleans where
 * null means the flag is inherited from the parent component, so this stub cannot tell an unset
 * flag from false.
 */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

// Stand-in for Minecraft's Style: how a component is shown and what hovering or clicking it does.
// Immutable; each with-method returns a changed copy.
public record Style(TextColor color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                    boolean obfuscated, HoverEvent hoverEvent, ClickEvent clickEvent) {

    public static final Style EMPTY = new Style(null, false, false, false, false, false, null, null);

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, hoverEvent, clickEvent);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(new TextColor(formatting.getColor()));
    }

    public Style withBold(boolean bold) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, hoverEvent, clickEvent);
    }

    public Style withItalic(boolean italic) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, hoverEvent, clickEvent);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, hoverEvent, clickEvent);
    }

    public Style withStrikethrough(boolean strikethrough) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, hoverEvent, clickEvent);
    }

    public Style withObfuscated(boolean obfuscated) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, hoverEvent, clickEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, hoverEvent, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, hoverEvent, clickEvent);
    }
}
