package me.andy.ecobal.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collections;
import java.util.Locale;

import me.andy.ecobal.Ecobal;
import me.andy.ecobal.config.EcoConfig;
import me.andy.ecobal.config.MessageFormattingData;
import me.andy.ecobal.config.MessageFormattingManager;
import me.andy.ecobal.util.MessageUtil;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

// Commands for the message config: /ecobal mode and the /ecobal reload handler
public class MessageCommands {

    // Operator Level
    private static final int ADMIN_OP_LEVEL = 2;

    public static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // Merged into the /ecobal command that EcobalCommand registers
            dispatcher.register(Commands.literal("ecobal")
                    // Subcommand: /ecobal mode [mode]
                    .then(Commands.literal("mode")
                            .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                            .executes(MessageCommands::executeModeStatus)
                            .then(Commands.argument("mode", StringArgumentType.word())
                                    .executes(MessageCommands::executeSetMode)
                            )
                    )
            );
        });
    }

    // Handler for /ecobal reload
    public static int executeReload(CommandContext<CommandSourceStack> context) {
        // Reads the message config from disk again, so edits made while the server runs apply.
        MessageFormattingManager.load();
        EcoConfig.loadConfig();

        // Sent after both loads, so the reply already uses the reloaded message text and delivery
        // mode.
        MessageUtil.sendMessage(context.getSource(), "reloadSuccess");
        return 1;
    }

    // Handler for /ecobal mode
    private static int executeModeStatus(CommandContext<CommandSourceStack> context) {
        // The enum constant name, e.g. CHAT.
        String mode = MessageFormattingData.get().messageDeliveryMode().toString();
        MessageUtil.sendMessage(context.getSource(), "modeStatus", Collections.singletonMap("%mode%", mode));
        return 1;
    }

    // Handler for /ecobal mode <mode>
    private static int executeSetMode(CommandContext<CommandSourceStack> context) {
        String input = StringArgumentType.getString(context, "mode");

        // CHAT, ACTIONBAR and BOTH are accepted in any case; anything else leaves the mode as it is.
        MessageFormattingData.MessageDeliveryMode mode;
        try {
            // Locale.ROOT keeps the uppercasing independent of the server locale, so "actionbar"
            // always maps to ACTIONBAR.
            mode = MessageFormattingData.MessageDeliveryMode.valueOf(input.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // Echoes the raw input, not the uppercased form.
            MessageUtil.sendError(context.getSource(), "errorInvalidMode", Collections.singletonMap("%mode%", input));
            return 0;
        }

        // 1. Get current config data
        MessageFormattingData currentData = MessageFormattingData.get();

        // 2. Create new data object with updated delivery mode
        MessageFormattingData newData = new MessageFormattingData(
                mode, // NEW VALUE
                currentData.startingBalance(),
                currentData.currencySymbol(),
                currentData.balanceSelf(), currentData.balanceOther(), currentData.paymentSent(),
                currentData.paymentReceived(), currentData.errorInsufficientFunds(), currentData.errorCannotPaySelf(),
                currentData.errorPlayerNotFound(), currentData.ecoGiveSuccess(), currentData.ecoTakeSuccess(),
                currentData.ecoSetSuccess(), currentData.errorEcoTakeLowBalance(), currentData.ecoPlayerNotification(),
                currentData.resetGlobalSuccess(), currentData.resetPlayerSuccess(), currentData.resetPlayerNotification(),
                currentData.configStartBalanceSet(), currentData.configSymbolSet(), currentData.reloadSuccess(),
                currentData.baltopPageLine(), currentData.modeSetSuccess(), currentData.modeStatus(),
                currentData.errorInvalidMode(), currentData.baltopFormats()
        );

        // 3. Apply and save changes
        MessageFormattingManager.setMessages(newData);
        // Written to disk so the mode survives a restart. Reload reads the file, so without this a
        // later reload would bring back the old mode.
        MessageFormattingManager.save();

        // 4. Send confirmation, already in the new mode
        MessageUtil.sendMessage(context.getSource(), "modeSetSuccess", Collections.singletonMap("%mode%", mode.toString()));
        return 1;
    }
}
