/*
 * Sends configured messages to command sources. A key names a field of MessageFormattingData, read
 * by reflection from the loaded messages; its entry holds a chat line and an action-bar line.
 * Placeholders are substituted as plain text, then MessageFormatter parses the result. The
 * component goes to chat, the action bar or both according to the delivery mode, or to the failure
 * channel for errors.
 */
package me.andy.ecobal.util;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import me.andy.ecobal.Ecobal;
import me.andy.ecobal.config.MessageFormattingData;
import me.andy.ecobal.config.MessageFormattingManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class MessageUtil {
    /**
     * Keys whose field is not a MessageEntry are ignored silently. The action-bar half needs a
     * player, so a console source in ACTIONBAR mode receives nothing.
     */
    public static void sendMessage(CommandSourceStack source, String key, Map<String, String> placeholders) {
        Object messageObject = getMessageObject(key);
        if (!(messageObject instanceof MessageFormattingData.MessageEntry messageEntry)) return;

        MessageFormattingData.MessageDeliveryMode mode = MessageFormattingData.get().messageDeliveryMode();
        ServerPlayer player = source.getPlayer();

        if (mode == MessageFormattingData.MessageDeliveryMode.CHAT || mode == MessageFormattingData.MessageDeliveryMode.BOTH) {
            sendToChat(source, messageEntry.chat(), placeholders, player, source.getServer());
        }

        if (player != null && (mode == MessageFormattingData.MessageDeliveryMode.ACTIONBAR || mode == MessageFormattingData.MessageDeliveryMode.BOTH)) {
            sendToActionbar(player, messageEntry.actionbar(), placeholders, source.getServer());
        }
    }

    /**
     * Ignores the delivery mode: chat text is preferred, action-bar text is used when chat is null
     * or empty, and the result is sent once as a failure.
     */
    public static void sendError(CommandSourceStack source, String key, Map<String, String> placeholders) {
        Object messageObject = getMessageObject(key);
        if (!(messageObject instanceof MessageFormattingData.MessageEntry messageEntry)) return;

        String rawErrorMessage = messageEntry.chat();
        if (rawErrorMessage == null || rawErrorMessage.isEmpty()) {
            rawErrorMessage = messageEntry.actionbar();
        }
        if (rawErrorMessage == null || rawErrorMessage.isEmpty()) return;


        String finalMessage = replacePlaceholders(rawErrorMessage, placeholders);
        Component formattedText = MessageFormatter.parseSingleLine(finalMessage, source.getPlayer(), source.getServer(), false);
        source.sendFailure(formattedText);
    }

    private static void sendToChat(CommandSourceStack source, @Nullable String rawMessage, Map<String, String> placeholders, @Nullable ServerPlayer player, @Nullable MinecraftServer server) {
        if (rawMessage == null || rawMessage.isEmpty()) return;

        String finalMessage = replacePlaceholders(rawMessage, placeholders);
        Component formattedText = MessageFormatter.parseSingleLine(finalMessage, player, server, false);
        // False keeps the message from being broadcast to other operators.
        source.sendSuccess(() -> formattedText, false);
    }

    private static void sendToActionbar(ServerPlayer player, @Nullable String rawMessage, Map<String, String> placeholders, @Nullable MinecraftServer server) {
        if (rawMessage == null || rawMessage.isEmpty()) return;

        String finalMessage = replacePlaceholders(rawMessage, placeholders);
        Component formattedText = MessageFormatter.parseSingleLine(finalMessage, player, server, false);
        // True shows the text in the action bar instead of chat.
        player.sendSystemMessage(formattedText, true);
    }

    /**
     * Replaces every literal occurrence of each key in map order, before formatting is parsed. A
     * value containing &c or {...} is therefore styled too, and a later key can rewrite text that
     * an earlier value inserted.
     */
    private static String replacePlaceholders(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }

    public static void sendMessage(CommandSourceStack source, String key) {
        sendMessage(source, key, Collections.emptyMap());
    }

    public static void sendError(CommandSourceStack source, String key) {
        sendError(source, key, Collections.emptyMap());
    }

    // Message keys are field names of MessageFormattingData, read reflectively
    private static Object getMessageObject(String key) {
        // A missing or unreadable field is logged and turned into a red entry naming the key, so
        // the recipient still sees which message failed.
        try {
            Field field = MessageFormattingData.class.getDeclaredField(key);
            // Allows reading a field that may not be public.
            field.setAccessible(true);
            return field.get(MessageFormattingManager.getMessages());
        } catch (NoSuchFieldException e) {
            Ecobal.LOGGER.error("FATAL: Message key '{}' does not exist in MessageFormattingData.java. This is a developer error.", key);
            return new MessageFormattingData.MessageEntry("&c[Message key missing: " + key + "]", "&c[Missing key: " + key + "]");
        } catch (IllegalAccessException e) {
            Ecobal.LOGGER.error("FATAL: Could not access message key '{}' via reflection.", key, e);
            return new MessageFormattingData.MessageEntry("&c[Message access error: " + key + "]", "&c[Access error: " + key + "]");
        }
    }
}
