/*
 * Registers the admin subcommands /eco start <amount> and /eco symbol <symbol>, which edit the
 * shared message configuration. Each handler reads the current MessageFormattingData and rebuilds
 * it with one field replaced. It installs the result with MessageFormattingManager.setMessages,
 * persists it with save, and replies through MessageUtil using a message key from that
 * configuration. EconomyManager reads the configuration when it creates an account, so a new
 * starting balance applies only to accounts created afterwards.
 */
package me.andy.ecobal.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collections;

import me.andy.ecobal.Ecobal;
import me.andy.ecobal.api.EconomyManager;
import me.andy.ecobal.config.MessageFormattingData;
import me.andy.ecobal.config.MessageFormattingManager;
import me.andy.ecobal.util.MessageUtil;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

// Command to configure the currency system
public class ConfigCommands {

    // Operator Level
    private static final int ADMIN_OP_LEVEL = 2;

    public static void registerCommands() {
        // Registration is deferred to this callback, which supplies the dispatcher the tree is
        // added to.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // Base command structure: /eco start|symbol

            dispatcher.register(Commands.literal("eco")
                    // Subcommand: /eco start <amount>
                    .then(Commands.literal("start")
                            .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                            .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01)) // Must handle decimal amounts
                                    .executes(ConfigCommands::executeSetStartingBalance)
                            )
                    )
                    // Subcommand: /eco symbol <symbol>
                    .then(Commands.literal("symbol")
                            .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                            .then(Commands.argument("symbol", StringArgumentType.word())
                                    .executes(ConfigCommands::executeSetCurrencySymbol)
                            )
                    )
            );
        });
    }

    // Handler for /eco start <amount>
    private static int executeSetStartingBalance(CommandContext<CommandSourceStack> context) {
        // Brigadier has already rejected values below 0.01, so zero and negative starting balances
        // never reach this point. The record below is rebuilt by copying every other field in
        // constructor order, so adding or reordering a MessageFormattingData component means
        // updating this call and the one in executeSetCurrencySymbol.
        double amount = DoubleArgumentType.getDouble(context, "amount");

        // 1. Get current config data
        MessageFormattingData currentData = MessageFormattingData.get();

        // 2. Create new data object with updated starting balance
        MessageFormattingData newData = new MessageFormattingData(
                currentData.messageDeliveryMode(),
                amount, // NEW VALUE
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
        MessageFormattingManager.save();

        // 4. Send confirmation using the user-configured message
        MessageUtil.sendMessage(context.getSource(), "configStartBalanceSet", Collections.singletonMap("%amount%", EconomyManager.formatBalance(amount)));

        // Brigadier treats the returned 1 as one successful execution.
        return 1;
    }

    // Handler for /eco symbol <symbol>
    private static int executeSetCurrencySymbol(CommandContext<CommandSourceStack> context) {
        // word() accepts a single unquoted word, so a symbol containing spaces cannot be entered.
        String symbol = StringArgumentType.getString(context, "symbol");

        // Simple validation: max 5 characters
        if (symbol.length() > 5) {
            // The check counts UTF-16 units: "coins" has 5 and passes, while "credits" has 7 and
            // is refused with a 0 result, leaving the configuration unchanged.
            context.getSource().sendFailure(Component.literal("§cCurrency symbol must be 5 characters or less."));
            return 0;
        }

        // 1. Get current config data
        MessageFormattingData currentData = MessageFormattingData.get();

        // 2. Create new data object with updated currency symbol
        MessageFormattingData newData = new MessageFormattingData(
                currentData.messageDeliveryMode(),
                currentData.startingBalance(),
                symbol, // NEW VALUE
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
        // Messages already sent keep the old symbol, but later formatBalance calls pick up the new
        // one because they read the configuration on every call.
        MessageFormattingManager.save();

        // 4. Send confirmation using the user-configured message
        MessageUtil.sendMessage(context.getSource(), "configSymbolSet", Collections.singletonMap("%symbol%", symbol));

        return 1;
    }
}
