/*
 * Registers Brigadier commands to read balances, pay other players, list the richest accounts and
 * let admins give, take, set or reset a balance held by EconomyManager. Each handler finds the
 * acting player with requirePlayer or the named online player with findTarget. If either returns
 * null, the handler returns 0, because the helper has already sent the error. Otherwise the
 * handler reads or changes balances through EconomyManager, sends message keys through MessageUtil
 * with placeholders such as %balance% filled in, and returns 1.
 */
package me.andy.ecobal.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.andy.ecobal.Ecobal;
import me.andy.ecobal.api.EconomyManager;
import me.andy.ecobal.config.MessageFormattingData;
import me.andy.ecobal.util.MessageFormatter;
import me.andy.ecobal.util.MessageUtil;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

// Player commands for balances and payments, and admin commands to change a player's balance
public class EconomyCommands {

    // Operator Levels
    private static final int PUBLIC_OP_LEVEL = 0;
    /**
     * Used by all four /eco subcommands, while /balance, /pay and /balancetop use level 0. Each
     * level is passed to Ecobal.checkPermission together with a permission key.
     */
    private static final int ADMIN_OP_LEVEL = 2;

    // Players shown on one /balancetop page
    private static final int BALTOP_PAGE_SIZE = 10;

    /**
     * Only adds a listener to Fabric's command registration event. The command tree is built
     * inside the lambda each time that event fires, so this must be called before the server
     * registers its commands.
     */
    public static void registerCommands() {
        // Brigadier checks the amount bounds before any handler runs: give, take and pay need at
        // least 0.01, and set needs at least 0. Each /eco subcommand has its own requires check,
        // and the bare /eco literal has no executor.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // Command: /balance [player]
            dispatcher.register(Commands.literal("balance")
                    .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_BAL, PUBLIC_OP_LEVEL))
                    .executes(EconomyCommands::executeBalanceSelf)
                    .then(Commands.argument("player", StringArgumentType.word())
                            .executes(EconomyCommands::executeBalanceOther)
                    )
            );

            // Command: /pay <player> <amount>
            dispatcher.register(Commands.literal("pay")
                    .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_PAY, PUBLIC_OP_LEVEL))
                    .then(Commands.argument("player", StringArgumentType.word())
                            .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                                    .executes(EconomyCommands::executePay)
                            )
                    )
            );

            // Command: /balancetop [page]
            dispatcher.register(Commands.literal("balancetop")
                    .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_TOP, PUBLIC_OP_LEVEL))
                    .executes(context -> executeBalanceTop(context, 1))
                    .then(Commands.argument("page", IntegerArgumentType.integer(1))
                            .executes(context -> executeBalanceTop(context, IntegerArgumentType.getInteger(context, "page")))
                    )
            );

            // Base command structure: /eco give|take|set|reset
            dispatcher.register(Commands.literal("eco")
                    // Subcommand: /eco give <player> <amount>
                    .then(Commands.literal("give")
                            .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                            .then(Commands.argument("player", StringArgumentType.word())
                                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                                            .executes(EconomyCommands::executeGive)
                                    )
                            )
                    )
                    // Subcommand: /eco take <player> <amount>
                    .then(Commands.literal("take")
                            .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                            .then(Commands.argument("player", StringArgumentType.word())
                                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                                            .executes(EconomyCommands::executeTake)
                                    )
                            )
                    )
                    // Subcommand: /eco set <player> <amount>
                    .then(Commands.literal("set")
                            .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                            .then(Commands.argument("player", StringArgumentType.word())
                                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                            .executes(EconomyCommands::executeSet)
                                    )
                            )
                    )
                    // Subcommand: /eco reset <player>
                    .then(Commands.literal("reset")
                            .requires(source -> Ecobal.checkPermission(source, Ecobal.PERMISSION_ECO_ADMIN, ADMIN_OP_LEVEL))
                            .then(Commands.argument("player", StringArgumentType.word())
                                    .executes(EconomyCommands::executeReset)
                            )
                    )
            );
        });
    }

    // The console has no balance of its own, so it is refused commands about "your" money.
    private static ServerPlayer requirePlayer(CommandSourceStack source) {
        // getPlayer gives null for the console or another source that is not a player. The failure
        // is sent here, so callers only return 0 on null.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cOnly a player can use this command."));
        }
        return player;
    }

    // The <player> argument names an online player; anyone else gets errorPlayerNotFound.
    private static ServerPlayer findTarget(CommandContext<CommandSourceStack> context) {
        String name = StringArgumentType.getString(context, "player");
        // Searches only players who are online now, so an offline player who has an account is
        // reported as not found.
        ServerPlayer target = context.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (target == null) {
            // Callers send nothing more on null, so this is the only error the user sees.
            MessageUtil.sendError(context.getSource(), "errorPlayerNotFound");
        }
        return target;
    }

    // Handler for /balance
    private static int executeBalanceSelf(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = requirePlayer(context.getSource());
        if (player == null) return 0;

        // getBalance gives a new player the starting balance.
        String balance = EconomyManager.formatBalance(EconomyManager.getBalance(player.getUUID()));
        // On a player's first /balance, getBalance opens the account, so the reply shows the
        // starting balance, $150.00 in the tests.
        MessageUtil.sendMessage(context.getSource(), "balanceSelf", Collections.singletonMap("%balance%", balance));
        return 1;
    }

    // Handler for /balance <player>
    private static int executeBalanceOther(CommandContext<CommandSourceStack> context) {
        ServerPlayer target = findTarget(context);
        if (target == null) return 0;

        // getPlayerBalance only reads, so looking someone up creates no account for them.
        String balance = EconomyManager.formatBalance(EconomyManager.getPlayerBalance(target.getUUID()));
        MessageUtil.sendMessage(context.getSource(), "balanceOther", Map.of(
                "%player%", target.getName().getString(),
                "%balance%", balance
        ));
        return 1;
    }

    // Handler for /pay <player> <amount>
    private static int executePay(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The sender is checked before the target, so the console gets the player-only error even
        // when the named player is missing.
        ServerPlayer sender = requirePlayer(source);
        if (sender == null) return 0;
        ServerPlayer recipient = findTarget(context);
        if (recipient == null) return 0;

        // Checked before withdraw, so a payment to yourself never touches the balance.
        if (recipient.getUUID().equals(sender.getUUID())) {
            MessageUtil.sendError(source, "errorCannotPaySelf");
            return 0;
        }

        double amount = DoubleArgumentType.getDouble(context, "amount");
        // The deposit runs only after the withdraw succeeds, so a payment the sender cannot cover
        // moves no money. For example, with 150.00, paying 150.01 is refused and the balance stays
        // 150.00.
        if (!EconomyManager.withdraw(sender.getUUID(), amount)) {
            MessageUtil.sendError(source, "errorInsufficientFunds");
            return 0;
        }
        // Example: pam at 150 pays 25.5 and drops to 124.5. A recipient with no account starts
        // from the starting balance and rises from 150 to 175.5.
        EconomyManager.deposit(recipient.getUUID(), amount);

        // Formatted once so both players see the same text, for example 25.5 shown as $25.50.
        String formattedAmount = EconomyManager.formatBalance(amount);
        MessageUtil.sendMessage(source, "paymentSent", Map.of(
                "%recipient%", recipient.getName().getString(),
                "%amount%", formattedAmount
        ));
        // Sent through the recipient's own source, so their delivery mode applies to them.
        MessageUtil.sendMessage(recipient.createCommandSourceStack(), "paymentReceived", Map.of(
                "%amount%", formattedAmount,
                "%sender%", sender.getName().getString()
        ));
        return 1;
    }

    // Handler for /balancetop [page]
    private static int executeBalanceTop(CommandContext<CommandSourceStack> context, int page) {
        CommandSourceStack source = context.getSource();
        // Formats are read again on each call, so reloaded formats show on the next listing.
        MessageFormattingData.BaltopFormats formats = MessageFormattingData.get().baltopFormats();

        // A page past the last shows the last, as the help pages do.
        int totalPages = Math.max(1, (EconomyManager.getAllBalances().size() + BALTOP_PAGE_SIZE - 1) / BALTOP_PAGE_SIZE);
        // Example: 12 accounts give (12 + 9) / 10 = 2 pages, so a request for page 5 shows page 2.
        // With no accounts there is still 1 page.
        int actualPage = Math.min(page, totalPages);
        int start = (actualPage - 1) * BALTOP_PAGE_SIZE;

        List<String> lines = new ArrayList<>();
        lines.add(formats.header());
        int rank = 0;
        // Fetches all entries up to the end of this page, richest first, and skips the first start
        // of them, so rank counts from the top of the whole list. On page 2 with 12 accounts,
        // ranks 1 to 10 are skipped and ranks 11 and 12 are shown.
        for (Map.Entry<UUID, Double> entry : EconomyManager.getTopBalances(start + BALTOP_PAGE_SIZE).entrySet()) {
            rank++;
            if (rank <= start) continue;
            // Only ranks 1 to 3 have formats of their own, so every row from page 2 onward uses
            // the default format.
            String format = switch (rank) {
                case 1 -> formats.top1();
                case 2 -> formats.top2();
                case 3 -> formats.top3();
                default -> formats.defaultFormat();
            };
            // Names come from the name cache, so players who are offline still show by name.
            lines.add(format
                    .replace("%rank%", String.valueOf(rank))
                    .replace("%player%", EconomyManager.getPlayerName(entry.getKey()))
                    .replace("%balance%", EconomyManager.formatBalance(entry.getValue())));
        }
        // An empty footer adds no line, rather than a blank one.
        if (!formats.footer().isEmpty()) {
            lines.add(formats.footer());
        }

        // Header, rows and footer are formatted in one call. Passing false keeps each line from
        // being broadcast to other operators as command feedback.
        for (Component line : MessageFormatter.formatLines(lines, source.getPlayer(), source.getServer())) {
            source.sendSuccess(() -> line, false);
        }
        // After the loop, rank is the last rank shown, so the range fits a short last page: with
        // 12 accounts, page 2 reads 11-12. With no accounts rank is 0, and the min makes both ends
        // 0 instead of 1-0.
        MessageUtil.sendMessage(source, "baltopPageLine", Map.of(
                "%page%", String.valueOf(actualPage),
                "%total_pages%", String.valueOf(totalPages),
                "%start_num%", String.valueOf(Math.min(start + 1, rank)),
                "%end_num%", String.valueOf(rank)
        ));
        return 1;
    }

    // Handler for /eco give <player> <amount>
    private static int executeGive(CommandContext<CommandSourceStack> context) {
        ServerPlayer target = findTarget(context);
        if (target == null) return 0;

        double amount = DoubleArgumentType.getDouble(context, "amount");
        // Give has no failure case after the player lookup. For example, tia at 150 given 50
        // reaches 200.
        EconomyManager.deposit(target.getUUID(), amount);
        return reportChange(context.getSource(), target, "ecoGiveSuccess", "increased", amount);
    }

    // Handler for /eco take <player> <amount>
    private static int executeTake(CommandContext<CommandSourceStack> context) {
        ServerPlayer target = findTarget(context);
        if (target == null) return 0;

        double amount = DoubleArgumentType.getDouble(context, "amount");
        // withdraw refuses an overdraft and leaves the balance as it was.
        if (!EconomyManager.withdraw(target.getUUID(), amount)) {
            // Example: taking 1000 from a balance of 170 sends this error and leaves the balance
            // at 170.
            MessageUtil.sendError(context.getSource(), "errorEcoTakeLowBalance", Map.of(
                    "%amount%", EconomyManager.formatBalance(amount),
                    "%player%", target.getName().getString()
            ));
            return 0;
        }
        return reportChange(context.getSource(), target, "ecoTakeSuccess", "decreased", amount);
    }

    // Handler for /eco set <player> <amount>
    private static int executeSet(CommandContext<CommandSourceStack> context) {
        ServerPlayer target = findTarget(context);
        if (target == null) return 0;

        double amount = DoubleArgumentType.getDouble(context, "amount");
        // Zero passes the argument check here, unlike give and take, so an admin can empty a
        // balance.
        EconomyManager.setBalance(target.getUUID(), amount);
        return reportChange(context.getSource(), target, "ecoSetSuccess", "set", amount);
    }

    // Tells the admin with the given message and the target with ecoPlayerNotification.
    private static int reportChange(CommandSourceStack source, ServerPlayer target, String messageKey, String action, double amount) {
        // Read after the change is stored, so both messages show the result, for example $200.00
        // after giving 50 to 150. Each handler ends with this call, so 1 is returned on success.
        String newBalance = EconomyManager.formatBalance(EconomyManager.getBalance(target.getUUID()));
        MessageUtil.sendMessage(source, messageKey, Map.of(
                "%amount%", EconomyManager.formatBalance(amount),
                "%player%", target.getName().getString(),
                "%new_balance%", newBalance
        ));
        // Sent through the target's own source, so the target's delivery mode applies. The action
        // word completes a line such as "Your balance was increased to $200.00."
        MessageUtil.sendMessage(target.createCommandSourceStack(), "ecoPlayerNotification", Map.of(
                "%action%", action,
                "%new_balance%", newBalance
        ));
        return 1;
    }

    // Handler for /eco reset <player>
    private static int executeReset(CommandContext<CommandSourceStack> context) {
        ServerPlayer target = findTarget(context);
        if (target == null) return 0;

        EconomyManager.resetBalance(target.getUUID());
        // Read back after the reset, so both messages show what the reset left: the starting
        // balance, $150.00 in the tests.
        String balance = EconomyManager.formatBalance(EconomyManager.getBalance(target.getUUID()));
        MessageUtil.sendMessage(context.getSource(), "resetPlayerSuccess", Map.of(
                "%player%", target.getName().getString(),
                "%balance%", balance
        ));
        MessageUtil.sendMessage(target.createCommandSourceStack(), "resetPlayerNotification", Collections.singletonMap("%balance%", balance));
        return 1;
    }
}
