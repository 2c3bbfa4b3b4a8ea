/*
 * Turns configuration strings into Minecraft text components. parseSingleLine walks a line token
 * by token with one regex and keeps a running Style that hex and legacy codes change. Plain text
 * is buffered until the next token arrives, then becomes a styled segment. A following {hover} or
 * <action:type,value> token decorates that most recent segment, using a recursive parse for hover
 * text and createClickEvent for clicks. formatLines runs the same parse over each line of a list.
 */
package me.andy.ecobal.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.andy.ecobal.Ecobal;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class MessageFormatter {

    // Tokens: &#RRGGBB hex color, &x legacy code, {hover text}, <action:type,value>, plain text
    private static final Pattern TOKENIZER_PATTERN = Pattern.compile(
            "(?:&#([0-9a-fA-F]{6}))|(?:&([0-9a-fk-orA-FK-OR]))|(\\{(.*?)\\})|(<action:(\\w+),([^>]*?)>)|([^&{<]+|[&{<])"
    );

    private static String ensureUrlScheme(String url) {
        if (url == null) return "";
        String trimmedUrl = url.trim();
        if (trimmedUrl.matches("(?i)^(https?|ftp)://.*")) {
            return trimmedUrl;
        }
        return "http://" + trimmedUrl;
    }

    /**
     * Each raw line maps to one component at the same index and is parsed as top-level text, so
     * hovers and clicks are honored; a null list gives an empty list.
     */
    public static List<Component> formatLines(List<String> rawLines, @Nullable ServerPlayer player, @Nullable MinecraftServer server) {
        List<Component> formattedTexts = new ArrayList<>();
        if (rawLines == null) return formattedTexts;
        for (String rawLine : rawLines) {
            formattedTexts.add(parseSingleLine(rawLine, player, server, false));
        }
        return formattedTexts;
    }

    /**
     * Null or empty input returns an empty literal. With isParsingForHoverText set, hover and
     * action tokens are dropped, so hover text cannot carry its own hovers or clicks.
     */
    public static MutableComponent parseSingleLine(String rawLine, @Nullable ServerPlayer player, @Nullable MinecraftServer server, boolean isParsingForHoverText) {
        MutableComponent baseComponent = Component.literal("");
        if (rawLine == null || rawLine.isEmpty()) {
            return baseComponent;
        }

        Matcher matcher = TOKENIZER_PATTERN.matcher(rawLine);
        Style currentStyle = Style.EMPTY;
        // Segment the next hover or action token decorates; null when none is available.
        MutableComponent activeInteractiveTarget = null;
        StringBuilder pendingPlainText = new StringBuilder();

        while (matcher.find()) {
            String hexColor = matcher.group(1);
            String legacyFormat = matcher.group(2);
            String hoverContent = matcher.group(4);
            String actionType = matcher.group(6);
            String actionValue = matcher.group(7);
            String plainText = matcher.group(8);

            // Flush buffered text so a following hover/action token can attach to it
            if (pendingPlainText.length() > 0) {
                // A buffered run only ever has one style, because a style token also triggers this
                // flush before currentStyle changes.
                MutableComponent segment = Component.literal(pendingPlainText.toString()).setStyle(currentStyle);
                baseComponent.append(segment);
                // Whitespace-only segments take no decoration: in "Buy&a {tip}" the hover is
                // dropped because the segment before it is a lone space.
                if (!pendingPlainText.toString().trim().isEmpty()) {
                    activeInteractiveTarget = segment;
                } else {
                    activeInteractiveTarget = null;
                }
                pendingPlainText.setLength(0);
            }

            if (hexColor != null) {
                try {
                    // getOrThrow throws if parsing fails; the catch logs it and keeps the previous
                    // style.
                    currentStyle = currentStyle.withColor(TextColor.parseColor("#" + hexColor).getOrThrow());
                } catch (Exception e) {
                    Ecobal.LOGGER.warn("Invalid hex color code: {}", hexColor, e);
                }
            } else if (legacyFormat != null) {
                // Codes accumulate rather than reset each other, so "&l&a" and "&a&l" both give
                // bold green; only &r returns to Style.EMPTY.
                char code = legacyFormat.toLowerCase().charAt(0);
                if (code == 'r') {
                    currentStyle = Style.EMPTY;
                } else {
                    ChatFormatting mcFormatting = ChatFormatting.getByCode(code);
                    if (mcFormatting != null) {
                        currentStyle = applyMinecraftFormatting(currentStyle, mcFormatting);
                    }
                }
            } else if (hoverContent != null) {
                if (isParsingForHoverText || activeInteractiveTarget == null) continue;
                // The recursive call starts from an empty style, so colors inside the hover do not
                // leak into the main line.
                Component parsedHover = parseSingleLine(hoverContent, player, server, true);
                activeInteractiveTarget.setStyle(activeInteractiveTarget.getStyle().withHoverEvent(new HoverEvent.ShowText(parsedHover)));
                // Clearing the target means one segment takes one decoration: in
                // "Buy{tip}<action:run_command,/x>" the action finds no target and is ignored.
                activeInteractiveTarget = null;
            } else if (actionType != null && actionValue != null) {
                if (isParsingForHoverText || activeInteractiveTarget == null) continue;
                ClickEvent ce = createClickEvent(actionType, actionValue);
                if (ce != null) {
                    activeInteractiveTarget.setStyle(activeInteractiveTarget.getStyle().withClickEvent(ce));
                }
                activeInteractiveTarget = null;
            } else if (plainText != null) {
                // Any &, { or < that does not start a valid token arrives here as a single literal
                // character.
                pendingPlainText.append(plainText);
            }
        }

        if (pendingPlainText.length() > 0) {
            baseComponent.append(Component.literal(pendingPlainText.toString()).setStyle(currentStyle));
        }

        return baseComponent;
    }

    /**
     * The type is matched without regard to case. The value is passed through as is, except for
     * open_url, which gets a scheme prefix and must form a valid URI or the event is logged and
     * dropped.
     */
    private static ClickEvent createClickEvent(String actionType, String value) {
        String lowerActionType = actionType.toLowerCase(Locale.ROOT).trim();
        try {
            return switch (lowerActionType) {
                case "run_command" -> new ClickEvent.RunCommand(value);
                case "suggest_command" -> new ClickEvent.SuggestCommand(value);
                case "open_url" -> new ClickEvent.OpenUrl(new URI(ensureUrlScheme(value)));
                case "copy_to_clipboard" -> new ClickEvent.CopyToClipboard(value);
                default -> null;
            };
        } catch (URISyntaxException e) {
            Ecobal.LOGGER.warn("Error creating ClickEvent for URL '{}': {}", value, e.getMessage());
            return null;
        }
    }

    /**
     * Color codes replace only the color and format codes set one flag, leaving the rest of the
     * style as it was; any other formatting returns the style unchanged.
     */
    private static Style applyMinecraftFormatting(Style style, ChatFormatting formatting) {
        return switch (formatting) {
            case BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
                 DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE -> style.withColor(formatting);
            case OBFUSCATED -> style.withObfuscated(true);
            case BOLD -> style.withBold(true);
            case STRIKETHROUGH -> style.withStrikethrough(true);
            case UNDERLINE -> style.withUnderlined(true);
            case ITALIC -> style.withItalic(true);
            default -> style;
        };
    }
}
