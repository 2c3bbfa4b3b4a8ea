/*
 * Immutable snapshot of every player-facing text setting: the delivery mode, the starting balance,
 * the currency symbol, a chat and action-bar string pair for each message, and the baltop line
 * formats. createDefault builds it from built-in strings, while get returns whatever
 * MessageFormattingManager holds and makes the manager load first if it holds nothing. Each
 * message carries separate chat and action-bar wording, so the shorter action-bar text is stored
 * alongside the chat text rather than derived from it. The strings contain & codes and %...%
 * placeholders, which are kept here as plain text.
 */
package me.andy.ecobal.config;

/**
 * Components are passed positionally by createDefault and by MessageFormattingManager.mapToData,
 * so adding, removing or reordering one means updating both calls in the same order.
 */
public record MessageFormattingData(
        // Message delivery mode
        MessageDeliveryMode messageDeliveryMode,

        // General
        double startingBalance,
        String currencySymbol,

        // Messages
        MessageEntry balanceSelf,
        MessageEntry balanceOther,
        MessageEntry paymentSent,
        MessageEntry paymentReceived,
        MessageEntry errorInsufficientFunds,
        MessageEntry errorCannotPaySelf,
        MessageEntry errorPlayerNotFound,
        MessageEntry ecoGiveSuccess,
        MessageEntry ecoTakeSuccess,
        MessageEntry ecoSetSuccess,
        MessageEntry errorEcoTakeLowBalance,
        MessageEntry ecoPlayerNotification,
        MessageEntry resetGlobalSuccess,
        MessageEntry resetPlayerSuccess,
        MessageEntry resetPlayerNotification,
        MessageEntry configStartBalanceSet,
        MessageEntry configSymbolSet,
        MessageEntry reloadSuccess,
        MessageEntry baltopPageLine,

        // Mode related messages
        MessageEntry modeSetSuccess,
        MessageEntry modeStatus,
        MessageEntry errorInvalidMode,

        // Baltop format types
        BaltopFormats baltopFormats
) {
    /**
     * Message delivery mode enum
     */
    public enum MessageDeliveryMode {
        /**
         * CHAT is also the mode that MessageFormattingManager.mapToData falls back to when the
         * configured mode is missing or does not match a constant name.
         */
        CHAT,
        ACTIONBAR,
        BOTH;

        /**
         * Only a display label: the config file stores name(), and valueOf parses that name, so
         * these labels can change without breaking saved files.
         */
        @Override
        public String toString() {
            // The switch expression covers all three constants with no default branch, so adding a
            // constant fails to compile until it gets a label here.
            return switch (this) {
                case CHAT -> "Chat";
                case ACTIONBAR -> "Action Bar";
                case BOTH -> "Chat & Action Bar";
            };
        }
    }
    /**
     * Each message has both chat and actionbar versions.
     */
    public record MessageEntry(String chat, String actionbar) {}

    /**
     * Baltop format variants.
     */
    public record BaltopFormats(String header, String footer, String top1, String top2, String top3, String defaultFormat) {}

    /**
     * Used by MessageFormattingManager.load only when the bundled YAML cannot be read; its strings
     * match the fallbacks in mapToData, so both routes give the same text when a key is absent.
     */
    public static MessageFormattingData createDefault() {
        // Arguments follow the component order of the record; the baltop footer is an empty
        // string, unlike the header.
        return new MessageFormattingData(
                MessageDeliveryMode.CHAT,  // Default message delivery mode
                150.0,
                "$",
                // balance_self
                new MessageEntry("&aYour current balance is: &e%balance%", "&aBalance: &e%balance%"),
                // balance_other
                new MessageEntry("&aThe balance of &b%player% &ais: &e%balance%", "&b%player% &aBalance: &e%balance%"),
                // payment_sent
                new MessageEntry("&aYou paid &b%recipient% &e%amount%&a.", "&aPaid &b%recipient% &e%amount%&a."),
                // payment_received
                new MessageEntry("&aYou received &e%amount% &afrom &b%sender%&a.", "&aReceived &e%amount% &afrom &b%sender%&a."),
                // error_insufficient_funds
                new MessageEntry("&cYou do not have enough money for that payment.", "&cInsufficient Funds."),
                // error_cannot_pay_self
                new MessageEntry("&cYou cannot pay yourself.", "&cCannot pay yourself."),
                // error_player_not_found
                new MessageEntry("&cPlayer not found.", "&cPlayer not found."),
                // eco_give_success
                new MessageEntry("&aSuccessfully given &e%amount% &ato &b%player%&a. New balance: &e%new_balance%", "&aGiven &e%amount% &ato &b%player%&a."),
                // eco_take_success
                new MessageEntry("&aSuccessfully taken &e%amount% &afrom &b%player%&a. New balance: &e%new_balance%", "&aTaken &e%amount% &afrom &b%player%&a."),
                // eco_set_success
                new MessageEntry("&aSuccessfully set &b%player%'s &abalance to &e%new_balance%&a.", "&aSet &b%player%'s &abalance to &e%new_balance%&a."),
                // error_eco_take_low_balance
                new MessageEntry("&cCould not take %amount% from %player% (Balance too low).", "&cCannot take &e%amount% &c(Too low)."),
                // eco_player_notification
                new MessageEntry("&aYour balance was &e%action% &ato &e%new_balance%&a.", "&aBalance %action%: &e%new_balance%"),
                // reset_global_success
                new MessageEntry("&aSuccessfully reset &e%count% &aplayer balances to &e%balance%&a.", "&aGlobal reset complete."),
                // reset_player_success
                new MessageEntry("&aSuccessfully reset &b%player%'s &abalance to &e%balance%&a.", "&aReset &b%player%'s &abalance."),
                // reset_player_notification
                new MessageEntry("&aYour balance has been reset to &e%balance%&a.", "&aBalance reset to &e%balance%&a."),
                // config_start_balance_set
                new MessageEntry("&aStarting balance set to: &e%amount%", "&aStarting balance set."),
                // config_symbol_set
                new MessageEntry("&aCurrency symbol set to: &e%symbol%", "&aSymbol set to: &e%symbol%"),
                // reload_success
                new MessageEntry("&aEcoBal configs reloaded.", "&aConfigs Reloaded"),
                // baltop_page_line
                new MessageEntry("&aPage &e%page%&a/&e%total_pages% &a(Showing players %start_num%-%end_num%)", "&aPage &e%page%&a/&e%total_pages%"),
                // mode_set_success
                new MessageEntry("&aMessage delivery mode set to: &e%mode%", "&aMode set to: &e%mode%"),
                // mode_status
                new MessageEntry("&6Current message delivery mode: &e%mode%", "&6Mode: &e%mode%"),
                // error_invalid_mode
                new MessageEntry("&cInvalid mode: %mode%. Valid options are CHAT, ACTIONBAR, BOTH.", "&cInvalid mode: CHAT/ACTIONBAR/BOTH."),
                // baltop_formats
                new BaltopFormats(
                        "&6&m-------------------&r &eTop Balances &6&m-------------------",
                        "",
                        "&6#1 &b%player%&a: &e%balance%",
                        "&a#2 &b%player%&a: &e%balance%",
                        "&a#3 &b%player%&a: &e%balance%",
                        "&7#%rank% &b%player%&7: &e%balance%"
                )
        );
    }

    /* ============= Convenience Getters: Grabs from the Manager ============= */

    /**
     * Grab the current MessageFormattingData from the manager.
     */
    public static MessageFormattingData get() {
        // If nothing is loaded yet, this starts a load, which resolves the path set by
        // MessageFormattingManager.initialize, so initialize must already have run.
        return MessageFormattingManager.getMessages();
    }
}
