/*
 * Registers the /ecobal and /ecobalpage chat commands and shows clickable help pages built from
 * formatted text lines. Each time commands are registered, initializeHelpPages fills the shared
 * ALL_HELP_PAGES list from two fixed line lists, or with a one-page error notice if that fails.
 * register then connects the command trees to showHelpPage, a reload handler in MessageCommands
 * and the global balance reset. showHelpPage reads the shared list, clamps the page number to it,
 * and splits each line with HELP_LINE_PATTERN into text, hover text and a click action. The global
 * reset asks EconomyManager to reset every balance and reports the count and starting balance
 * through a configured message.
 */
package me.andy.ecobal.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.andy.ecobal.Ecobal;
import me.andy.ecobal.api.EconomyManager;
import me.andy.ecobal.config.MessageFormattingData;
import me.andy.ecobal.util.MessageUtil;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * All state and methods are static; init hooks register into the registration event, and the rest
 * runs from that callback or from the commands it builds.
 */
public class EcobalCommand {

    // This variable holds the final, safe-to-use data. It starts as an empty "safe" list.
    private static List<List<String>> ALL_HELP_PAGES = Collections.emptyList();

    /**
     * Operator level passed to Ecobal.checkPermission with the admin node for reload and global
     * reset.
     */
    private static final int ADMIN_OP_LEVEL = 2;
    private static final int PUBLIC_OP_LEVEL = 0; // Commands accessible to all (like help)

    /**
     * Each entry is split by HELP_LINE_PATTERN into text, an optional {hover} and an optional
     * <action:type,value>; & marks colour codes, and an empty string becomes a blank chat line.
     */
    private static final List<String> PAGE1_HELP_LINES = List.of(
            "",
            "&6&m                        &r  &6EcoBal Commands:  &6&m                        ",
            "&7➡                                                                         {click the commands to auto fill your chat}<action:suggest_command,:)>",
            "&a/ecobal{Opens this help page.}<action:suggest_command,/ecobal>",
            "&a/balance{Check your balance.}<action:suggest_command,/balance>",
            "&a/balancetop{See the richest players.}<action:suggest_command,/balancetop>",
            "&a/pay{Send money to another player.}<action:suggest_command,/pay>",
            "&eClick me to see more advanced commands{}<action:run_command,/ecobalpage 2>",
            "&a/eco give{Admin command to give money.}<action:suggest_command,/eco give>",
            "&a/eco take{Admin command to take money.}<action:suggest_command,/eco take>",
            "&a/eco set{Admin command to set player money.}<action:suggest_command,/eco set>",
            "&7➡                                                                         {click the commands to auto fill your chat}<action:suggest_command,:)>",
            "&d/ecobal reload{Reloads all configs of EcoBal after edits.}<action:suggest_command,/ecobal reload>",
            "&d/ecobal mode{Check or set message delivery mode.}<action:suggest_command,/ecobal mode>",
            "&d/ecobal reset{Globally reset all player balances.}<action:suggest_command,/ecobal reset>",
            "&d/eco start{Set the default starting balance.}<action:suggest_command,/eco start>",
            "&d/eco symbol{Set the currency symbol.}<action:suggest_command,/eco symbol>",
            "&d/eco reset <player>{Reset a player's balance to the starting amount.}<action:suggest_command,/eco reset >",
            "&6[EcoBal Discord]{Join our community server.}<action:open_url,https://discord.gg/ExampleInvite>"
    );

    /**
     * Reached from the run_command entry on page 1 that runs /ecobalpage 2; the section headers
     * have no hover or action, so only their text is shown.
     */
    private static final List<String> PAGE2_HELP_LINES = List.of(
            "",
            "&6&m                        &r  &6EcoBal Commands:  &6&m                        ",
            "&7➡                                                                         {click the commands to auto fill your chat}<action:suggest_command,:)>",
            "&eAdmin Commands:",
            "&7/eco give <player> <amount>{Give funds to any player.}<action:suggest_command,/eco give>",
            "&7/eco take <player> <amount>{Take funds from any player.}<action:suggest_command,/eco take>",
            "&7/eco set <player> <amount>{Set the exact balance of any player.}<action:suggest_command,/eco set>",
            "&7/eco reset <player>{Reset a player's balance to the starting amount.}<action:suggest_command,/eco reset >",
            "",
            "&eConfig Commands:",
            "&7/ecobal reload{Reloads message and main configs from disk.}<action:suggest_command,/ecobal reload>",
            "&7/ecobal mode{View the current message delivery mode (Chat/Action Bar/Both)}<action:suggest_command,/ecobal mode>",
            "&7/ecobal mode <mode>{Set the delivery mode. Modes: CHAT, ACTIONBAR, BOTH}<action:suggest_command,/ecobal mode >",
            "&7/ecobal reset{Globally reset all player balances.}<action:suggest_command,/ecobal reset>",
            "&7/eco start <amount>{Set the default starting balance for new players.}<action:suggest_command,/eco start>",
            "&7/eco symbol <symbol>{Set the currency symbol (e.g., $).}<action:suggest_command,/eco symbol>"
    );


    // Called whenever the commands are registered, and again from showHelpPage if the pages are empty.
    // It creates the final list of help pages, or populates it with an error message if anything goes wrong.
    private static void initializeHelpPages() {
        // Start with a safe, empty list.

        ALL_HELP_PAGES = new ArrayList<>();

        // Wrap the entire process in a try-catch block to prevent crashes.

        try{

            Ecobal.LOGGER.info("Initializing EcoBal help pages...");

            // Build the list into a temporary variable first.

            List<List<String>> tempCombinedPages = new ArrayList<>();
            // The order of this list fixes the page numbers: index 0 is page 1 and index 1 is page
            // 2, matching the actualPageNum - 1 lookup in showHelpPage.
            tempCombinedPages.add(PAGE1_HELP_LINES);
            tempCombinedPages.add(PAGE2_HELP_LINES);

            // If the code reaches this line, the pages were loaded successfully.
            // Assign an immutable copy to the shared variable.

            ALL_HELP_PAGES = List.copyOf(tempCombinedPages);
            Ecobal.LOGGER.info("Total EcoBal help pages loaded: {}", ALL_HELP_PAGES.size());
        } catch (Throwable e){
            // If ANY error happens above, this code block will run instead of crashing.

            Ecobal.LOGGER.error("CRITICAL ERROR during EcoBal help page initialization. Command will likely fail.", e);
            // Create a special error page to show to players instead of help text.

            ALL_HELP_PAGES = List.of(
                    List.of("", "&c----------------------------------------------------",
                            "&cAn internal error occurred while loading help pages.", "&cPlease contact server administrator and check console for details.",
                            "&c----------------------------------------------------", "")
            );

        }
    }


    /**
     * Registers nothing directly; it subscribes register to Fabric's command registration event.
     */
    public static void init() {
        // The callback can fire more than once, so register and initializeHelpPages can run again,
        // and each run replaces ALL_HELP_PAGES.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            register(dispatcher, registryAccess, environment);
        });
    }
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, HolderLookup.Provider registryAccess, Commands.CommandSelection environment) {
        // The pages are rebuilt before the trees exist, so showHelpPage normally finds a non-empty
        // list.
        initializeHelpPages();
        // Build the main command tree
        LiteralArgumentBuilder<CommandSourceStack> ecobalCommand = Commands.literal("ecobal")
                // /ecobal (shows page 1 help)
                .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_COMMAND_USE, PUBLIC_OP_LEVEL))
                .executes(context -> showHelpPage(context, 1))
                // /ecobal reload (permission node: ecobal.eco)
                .then(Commands.literal("reload")
                        .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                        .executes(MessageCommands::executeReload)
                )
                // /ecobal reset (permission node: ecobal.eco)
                .then(Commands.literal("reset")
                        .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                        .executes(EcobalCommand::executeGlobalReset)
                );

        dispatcher.register(ecobalCommand);

        // Register the page command (same public permission as /ecobal)
        LiteralArgumentBuilder<CommandSourceStack> ecobalPageCommand = Commands.literal("ecobalpage")
                .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_COMMAND_USE, PUBLIC_OP_LEVEL))
                .then(Commands.argument("page_num", IntegerArgumentType.integer(1))
                        .executes(context -> {
                            // The integer(1) bound makes Brigadier reject 0 and negative numbers
                            // before this runs, so pageNum is at least 1; numbers above the page
                            // count are clamped later.
                            int pageNum = IntegerArgumentType.getInteger(context, "page_num");
                            return showHelpPage(context, pageNum);
                        })
                );

        dispatcher.register(ecobalPageCommand);
    }

    /**
     * Resets every stored balance through EconomyManager and reports how many were reset. The
     * %balance% placeholder is the configured starting balance, formatted by EconomyManager, not a
     * per-player value. Both placeholders are filled into the resetGlobalSuccess message, and the
     * method returns 1 even when the count is 0.
     */
    private static int executeGlobalReset(CommandContext<CommandSourceStack> context) {
        int count = EconomyManager.resetAllBalances();
        String formattedBalance = EconomyManager.formatBalance(MessageFormattingData.get().startingBalance());
        Map<String, String> placeholders = Map.of(
                "%count%", String.valueOf(count),
                "%balance%", formattedBalance
        );
        MessageUtil.sendMessage(context.getSource(), "resetGlobalSuccess", placeholders);
        return 1;
    }

    /**
     * Sends one help page, framed by blank lines, to the command source and returns 1 on success
     * or 0 on failure, as the Brigadier result.
     */
    private static int showHelpPage(CommandContext<CommandSourceStack> context, int pageNum) {
        CommandSourceStack source = context.getSource();

        // --- START OF DIAGNOSTIC TRY-CATCH ---
        try {
            // Ensure pages are initialized
            if (ALL_HELP_PAGES.isEmpty()) {
                Ecobal.LOGGER.warn("ALL_HELP_PAGES was unexpectedly empty when showHelpPage was called. Re-attempting initialization as a safeguard.");
                initializeHelpPages();
                // If re-initialisation still left the list empty, nothing can be shown, so the
                // sender gets a failure message and the command returns 0.
                if (ALL_HELP_PAGES.isEmpty()) {
                    source.sendFailure(Component.literal("EcoBal help pages could not be loaded. Check server console for errors during initialization."));
                    return 0;
                }
            }

            int totalPages = ALL_HELP_PAGES.size();
            // Clamps the request to the range 1 to totalPages: with two pages, a request for page
            // 5 gives min(5, 2) = 2. With the one-page error fallback, every request shows that
            // page.
            int actualPageNum = Math.max(1, Math.min(pageNum, totalPages));

            List<String> rawHelpLines = ALL_HELP_PAGES.get(actualPageNum - 1);

            // Blank lines before and after the page set it apart from earlier chat; the false flag
            // keeps each reply from being relayed to other operators.
            source.sendSuccess(() -> Component.literal(" "), false);

            for (String line : rawHelpLines) {
                // The text group is lazy and the hover and action parts are optional, so plain
                // lines still match with only group 1 set. For example, "&a/balance{Check your
                // balance.}<action:suggest_command,/balance>" yields text "&a/balance", hover
                // "Check your balance.", type "suggest_command" and value "/balance".
                Matcher matcher = HELP_LINE_PATTERN.matcher(line);
                if (matcher.matches()) {
                    String mainTextStr = matcher.group(1);
                    String hoverTextStr = matcher.group(2);
                    // The type group stops at the first comma, so any later comma stays inside the
                    // value in group 4.
                    String actionTypeStr = matcher.group(3);
                    String actionValueStr = matcher.group(4);

                    // Every & becomes the section sign, the legacy formatting prefix, so "&a"
                    // turns the text green; a literal & in help text would be converted as well.
                    MutableComponent formattedLine = Component.literal(mainTextStr.replace("&", "§"));
                    Style currentStyle = formattedLine.getStyle();

                    // An empty pair of braces, as in the page 1 entry that runs /ecobalpage 2,
                    // gives an empty hover string and no hover event.
                    if (hoverTextStr != null && !hoverTextStr.isEmpty()) {
                        currentStyle = currentStyle.withHoverEvent(new HoverEvent.ShowText(Component.literal(hoverTextStr.replace("&", "§"))));
                    }

                    // The pattern sets the action type and value together or not at all. The type
                    // is trimmed and lowercased, so letter case and spaces around the comma do not
                    // change the switch match.
                    if (actionTypeStr != null && actionValueStr != null) {
                        String trimmedActionType = actionTypeStr.trim().toLowerCase();
                        String finalActionValue = actionValueStr.trim();

                        // %player% is replaced with the sender's name only when the source is a
                        // player. For other sources the value stays as written and a trace is
                        // logged, and any exception here is logged so the line is still sent.
                        if (finalActionValue.contains("%player%")) {
                            try {
                                ServerPlayer sourcePlayer = source.getPlayer();
                                if (sourcePlayer != null) {
                                    finalActionValue = finalActionValue.replace("%player%", sourcePlayer.getName().getString());
                                } else {
                                    Ecobal.LOGGER.trace("Help action %player% placeholder encountered by non-player source: {}", source.getTextName());
                                }
                            } catch (Exception e) {
                                Ecobal.LOGGER.warn("Could not replace %player% placeholder for help action: {}. Error: {}", finalActionValue, e.getMessage());
                            }
                        }

                        ClickEvent clickEvent = null;
                        // An unknown action type leaves clickEvent null, so the line keeps its
                        // text and hover but has no click action.
                        switch (trimmedActionType) {
                            case "suggest_command" -> clickEvent = new ClickEvent.SuggestCommand(finalActionValue);
                            case "run_command" -> clickEvent = new ClickEvent.RunCommand(finalActionValue);
                            case "open_url" -> {
                                try {
                                    String urlToOpen = finalActionValue;
                                    if (!urlToOpen.matches("^(?:[a-zA-Z]+:).*")) {
                                        urlToOpen = "http://" + urlToOpen;
                                    }
                                    clickEvent = new ClickEvent.OpenUrl(new URI(urlToOpen));
                                } catch (URISyntaxException e) {
                                    Ecobal.LOGGER.warn("Could not create valid URI for open_url action with value: '{}'. Error: {}", finalActionValue, e.getMessage());
                                }
                            }
                        }
                        if (clickEvent != null) {
                            currentStyle = currentStyle.withClickEvent(clickEvent);
                        }
                    }
                    // The finished style is applied only after all events are added, because each
                    // with call returns a new Style rather than changing the current one.
                    formattedLine.setStyle(currentStyle);
                    source.sendSuccess(() -> formattedLine, false);
                } else {
                    // Lines the pattern does not match are shown as plain coloured text with no
                    // hover or click.
                    source.sendSuccess(() -> Component.literal(line.replace("&", "§")), false);
                }
            }
            source.sendSuccess(() -> Component.literal(" "), false);
            return 1;

        } catch (Throwable e) {
            // Any rendering error is logged and reported to the sender instead of being thrown to
            // the dispatcher. Lines already sent stay in chat, and the method falls through to
            // return 0.
            Ecobal.LOGGER.error("ERROR executing /EcoBal help command.", e);

            source.sendFailure(Component.literal("An internal error occurred displaying help. Check console."));
        }

        return 0;
        // --- END OF DIAGNOSTIC TRY-CATCH ---
    }

    // Line format: text{hover text}<action:type,value>, with hover and action optional
    private static final Pattern HELP_LINE_PATTERN =
            Pattern.compile("^(.*?)(?:\\{(.*?)\\})?(?:<action:(.+?),(.+?)>)?$");

}
