/*
 * Keeps the single MessageFormattingData in static state, backed by ecobal/message_formatting.yml
 * in the Fabric config directory. initialize creates that directory, sets the file path, renames
 * any old JSON config to .bak and then loads. load parses both the file on disk and the bundled
 * resource into maps, deep-merges them with disk values winning, turns the result into the record
 * and writes the merged map back; with no usable disk map it copies the bundled file over instead.
 * save goes the other way, converting the record back to a map and rewriting the file. initialize
 * must run before any load or save, because both use the path it sets.
 */
package me.andy.ecobal.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.andy.ecobal.Ecobal;

import net.fabricmc.loader.api.FabricLoader;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Loads, saves, and manages the EcoBal YAML message‑formatting config.
 *
 * <p>On startup {@link #load()} does a smart‑merge:
 * the user's saved values win, and any keys that exist in the bundled
 * {@code /ecobal/message_formatting.yml} but are absent from disk are added
 * automatically so the file isn't left missing options.</p>
 *
 * <p>A one‑time migration renames any legacy {@code message_formatting.json}
 * to {@code message_formatting.json.bak}.</p>
 */
public class MessageFormattingManager {

    private static final String FILE_NAME   = "message_formatting.yml";
    private static final String LEGACY_JSON = "message_formatting.json";
    /** Path of the bundled default inside the JAR. */
    private static final String JAR_RESOURCE = "/ecobal/message_formatting.yml";

    /**
     * Null until initialize runs; every read and write below resolves this one path.
     */
    private static Path configFile;
    /**
     * Null until the first load; replaced as a whole by load or setMessages and never changed in
     * place, since the record is immutable.
     */
    private static MessageFormattingData messages;

    /* ============= Initialization ============= */

    public static void initialize() {
        // Config lives in an ecobal subfolder of the loader's config directory rather than
        // directly in it.
        Path modConfigDir = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("ecobal");
        // createDirectories succeeds when the folder already exists; if it fails, startup
        // continues and the file operations in load log their own errors, while the messages still
        // come from the bundled resource.
        try {
            Files.createDirectories(modConfigDir);
        } catch (IOException e) {
            Ecobal.LOGGER.error("Failed to create config directory for EcoBal.", e);
        }
        configFile = modConfigDir.resolve(FILE_NAME);

        // The legacy JSON is only renamed, never read, so load always starts from the YAML file or
        // the bundled default.
        migrateLegacyJson(modConfigDir);
        load();
    }

    /* ============= Getters / Setters ============= */

    public static MessageFormattingData getMessages() {
        // Lazily loads on first access, which needs configFile to have been set by initialize.
        if (messages == null) load();
        return messages;
    }

    /**
     * Changes only the in-memory copy; nothing reaches disk until save is called.
     */
    public static void setMessages(MessageFormattingData newMessages) {
        messages = newMessages;
    }

    /* ============= Persistence ============= */

    /**
     * Smart‑merge load: reads the user's file, fills in any missing keys from
     * the bundled default, maps the result to {@link MessageFormattingData},
     * then saves the merged result back to disk so the user always sees the
     * new options.
     */
    public static void load() {
        // Two paths. If the file exists and parses as a map, it is merged with the defaults and
        // written back. Otherwise the bundled default is copied over it, and if the file existed
        // but did not parse as a map, the copy replaces it.
        if (Files.exists(configFile)) {
            Map<String, Object> defaults = loadYamlFromJar();
            Map<String, Object> disk     = loadYamlFromDisk(configFile);
            if (disk != null) {
                // Save the merged map so the file on disk is always complete.
                Map<String, Object> merged = deepMerge(defaults, disk);
                messages = mapToData(merged);
                // Writes the merged map rather than dataToMap output, so keys in the user's file
                // that the record does not know are kept in the file.
                saveMap(merged);
                return;
            }
        }
        // File doesn't exist yet or couldn't be read — copy the bundled default verbatim.
        copyJarDefaultToDisk();
        // Reads the bundle again instead of the copied file, so the messages still come from the
        // bundle when the copy to disk failed.
        Map<String, Object> defaults = loadYamlFromJar();
        // Null when the resource is absent, could not be read, or its top level is not a mapping.
        if (defaults != null) {
            messages = mapToData(defaults);
        } else {
            Ecobal.LOGGER.error("Bundled default config not found. Using hard-coded defaults.");
            // In this case the file on disk may stay absent, because the copy step found no
            // resource.
            messages = MessageFormattingData.createDefault();
        }
    }

    public static void save() {
        // Does nothing before the first load, so an empty record is never written.
        if (messages == null) return;
        // Unlike load, this writes only the keys dataToMap knows, in its fixed order, so extra
        // keys in the user's file are dropped on save.
        saveMap(dataToMap(messages));
    }

    /* ============= YAML I/O helpers ============= */

    private static Yaml newYaml() {
        // Used only for writing: block style with two-space indents gives one key per line, while
        // reading uses a plain Yaml instance.
        DumperOptions opts = new DumperOptions();
        opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        opts.setPrettyFlow(true);
        opts.setIndent(2);
        return new Yaml(opts);
    }

    private static Map<String, Object> loadYamlFromJar() {
        // Looked up on the class path with a leading slash, so the path is absolute rather than
        // relative to this class's package.
        try (InputStream is = MessageFormattingManager.class.getResourceAsStream(JAR_RESOURCE)) {
            if (is == null) {
                Ecobal.LOGGER.error("Bundled resource not found: {}", JAR_RESOURCE);
                return null;
            }
            Object loaded = new Yaml().load(is);
            // A document whose top level is a list or a scalar yields null, which load treats the
            // same as a missing resource.
            return loaded instanceof Map<?, ?> m ? castMap(m) : null;
        } catch (IOException e) {
            Ecobal.LOGGER.error("Failed to read bundled resource: {}", JAR_RESOURCE, e);
            return null;
        }
    }

    private static Map<String, Object> loadYamlFromDisk(Path path) {
        // A parse error in the YAML itself counts as unreadable too, so load falls back to the
        // bundled default instead of failing.
        try (InputStream is = Files.newInputStream(path)) {
            Object loaded = new Yaml().load(is);
            // An empty file parses to null, which is not a Map, so load then overwrites it with
            // the bundled default.
            return loaded instanceof Map<?, ?> m ? castMap(m) : null;
        } catch (IOException | YAMLException e) {
            Ecobal.LOGGER.error("Failed to load YAML from disk: {}", path, e);
            return null;
        }
    }

    /**
     * Copies the resource byte for byte, so the bundled file's layout and text reach disk
     * unchanged, unlike saveMap, which re-serialises a map.
     */
    private static void copyJarDefaultToDisk() {
        try (InputStream is = MessageFormattingManager.class.getResourceAsStream(JAR_RESOURCE)) {
            if (is == null) {
                Ecobal.LOGGER.error("Cannot copy bundled default — resource missing: {}", JAR_RESOURCE);
                return;
            }
            // REPLACE_EXISTING is needed because load also calls this when the file exists but did
            // not parse; without it the copy would throw and the bad file would stay.
            Files.copy(is, configFile, StandardCopyOption.REPLACE_EXISTING);
            Ecobal.LOGGER.info("Wrote default EcoBal config to {}", configFile);
        } catch (IOException e) {
            Ecobal.LOGGER.error("Failed to copy bundled default config to disk.", e);
        }
    }

    private static void saveMap(Map<String, Object> map) {
        // Opening the writer creates the file or truncates an existing one before the dump starts.
        try (Writer writer = Files.newBufferedWriter(configFile)) {
            newYaml().dump(map, writer);
        } catch (IOException e) {
            Ecobal.LOGGER.error("Failed to save message formatting config.", e);
        }
    }

    /* ============= JSON → YAML Migration ============= */

    /**
     * If a legacy {@code message_formatting.json} exists, rename it to
     * {@code .bak} and log a warning telling the user to copy their
     * customisations into the new YAML file.
     */
    private static void migrateLegacyJson(Path dir) {
        Path json = dir.resolve(LEGACY_JSON);
        // Returns early when there is no JSON file, so the migration is a no-op on every start
        // after the rename.
        if (!Files.exists(json)) return;

        Path bak = dir.resolve(LEGACY_JSON + ".bak");
        try {
            // REPLACE_EXISTING overwrites an older .bak, so only the most recent legacy file is
            // kept.
            Files.move(json, bak, StandardCopyOption.REPLACE_EXISTING);
            Ecobal.LOGGER.warn(
                "EcoBal: Renamed legacy {} to {}. "
                + "Config is now YAML. Copy your customisations from the .bak file into {} manually.",
                LEGACY_JSON, bak.getFileName(), FILE_NAME);
        } catch (IOException e) {
            // On failure the JSON stays in place, and the rename is tried again on the next
            // initialize.
            Ecobal.LOGGER.error("Failed to rename legacy JSON config.", e);
        }
    }

    /* ============= Smart‑Merge logic ============= */

    /**
     * Recursively merges the overlay (user's saved file) values over the
     * bundled defaults.  Keys present in {@code base} but absent in
     * {@code overlay} are kept — this is what adds new options automatically.
     */
    private static Map<String, Object> deepMerge(Map<String, Object> base, Map<String, Object> overlay) {
        // Copying base leaves the defaults map untouched; in the LinkedHashMap, keys from base
        // keep their order, and keys found only in overlay are appended in overlay order.
        Map<String, Object> result = new LinkedHashMap<>(base);
        overlay.forEach((k, v) -> {
            // Recursion happens only when both sides hold a map; if the user has a scalar where
            // the default has a section, or the reverse, the user's value replaces it whole.
            if (v instanceof Map<?, ?> overlayMap) {
                Object baseValue = result.get(k);
                if (baseValue instanceof Map<?, ?> baseMap) {
                    result.put(k, deepMerge(castMap(baseMap), castMap(overlayMap)));
                    return;
                }
            }
            // An explicit null in the user's file also overrides the default here; mapToData then
            // falls back to its built-in string for that key.
            result.put(k, v);
        });
        return result;
    }

    /* ============= Map ↔ MessageFormattingData ============= */

    private static MessageFormattingData mapToData(Map<String, Object> m) {
        MessageFormattingData.MessageDeliveryMode mode;
        try {
            // Uppercasing with Locale.ROOT lets "both" match BOTH in any system locale; a
            // non-string value reads as "CHAT", and an unknown name such as "chat_bar" throws and
            // falls back to CHAT below.
            mode = MessageFormattingData.MessageDeliveryMode.valueOf(
                    str(m, "message_delivery_mode", "CHAT").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            mode = MessageFormattingData.MessageDeliveryMode.CHAT;
        }

        // Arguments must follow the record's component order; a starting_balance of unquoted 200
        // is read as an Integer and becomes 200.0, whereas a quoted "200" is a String and falls
        // back to 150.0.
        return new MessageFormattingData(
                mode,
                num(m, "starting_balance", 150.0),
                str(m, "currency_symbol", "$"),
                entry(m, "balance_self",              "&aYour current balance is: &e%balance%",         "&aBalance: &e%balance%"),
                entry(m, "balance_other",             "&aThe balance of &b%player% &ais: &e%balance%",  "&b%player% &aBalance: &e%balance%"),
                entry(m, "payment_sent",              "&aYou paid &b%recipient% &e%amount%&a.",          "&aPaid &b%recipient% &e%amount%&a."),
                entry(m, "payment_received",          "&aYou received &e%amount% &afrom &b%sender%&a.",  "&aReceived &e%amount% &afrom &b%sender%&a."),
                entry(m, "error_insufficient_funds",  "&cYou do not have enough money for that payment.","&cInsufficient Funds."),
                entry(m, "error_cannot_pay_self",     "&cYou cannot pay yourself.",                      "&cCannot pay yourself."),
                entry(m, "error_player_not_found",    "&cPlayer not found.",                             "&cPlayer not found."),
                entry(m, "eco_give_success",          "&aSuccessfully given &e%amount% &ato &b%player%&a. New balance: &e%new_balance%", "&aGiven &e%amount% &ato &b%player%&a."),
                entry(m, "eco_take_success",          "&aSuccessfully taken &e%amount% &afrom &b%player%&a. New balance: &e%new_balance%", "&aTaken &e%amount% &afrom &b%player%&a."),
                entry(m, "eco_set_success",           "&aSuccessfully set &b%player%'s &abalance to &e%new_balance%&a.", "&aSet &b%player%'s &abalance to &e%new_balance%&a."),
                entry(m, "error_eco_take_low_balance","&cCould not take %amount% from %player% (Balance too low).",     "&cCannot take &e%amount% &c(Too low)."),
                entry(m, "eco_player_notification",   "&aYour balance was &e%action% &ato &e%new_balance%&a.", "&aBalance %action%: &e%new_balance%"),
                entry(m, "reset_global_success",      "&aSuccessfully reset &e%count% &aplayer balances to &e%balance%&a.", "&aGlobal reset complete."),
                entry(m, "reset_player_success",      "&aSuccessfully reset &b%player%'s &abalance to &e%balance%&a.",      "&aReset &b%player%'s &abalance."),
                entry(m, "reset_player_notification", "&aYour balance has been reset to &e%balance%&a.",    "&aBalance reset to &e%balance%&a."),
                entry(m, "config_start_balance_set",  "&aStarting balance set to: &e%amount%",             "&aStarting balance set."),
                entry(m, "config_symbol_set",         "&aCurrency symbol set to: &e%symbol%",              "&aSymbol set to: &e%symbol%"),
                entry(m, "reload_success",            "&aEcoBal configs reloaded.",                         "&aConfigs Reloaded"),
                entry(m, "baltop_page_line",          "&aPage &e%page%&a/&e%total_pages% &a(Showing players %start_num%-%end_num%)", "&aPage &e%page%&a/&e%total_pages%"),
                entry(m, "mode_set_success",          "&aMessage delivery mode set to: &e%mode%",           "&aMode set to: &e%mode%"),
                entry(m, "mode_status",               "&6Current message delivery mode: &e%mode%",          "&6Mode: &e%mode%"),
                entry(m, "error_invalid_mode",        "&cInvalid mode: %mode%. Valid options are CHAT, ACTIONBAR, BOTH.", "&cInvalid mode: CHAT/ACTIONBAR/BOTH."),
                baltopFormats(m)
        );
    }

    /**
     * Writes the same key layout that mapToData reads, so mapToData(dataToMap(d)) gives back an
     * equal record when d holds no null strings.
     */
    private static Map<String, Object> dataToMap(MessageFormattingData d) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Stores name() rather than toString(), so the file holds ACTIONBAR, which valueOf can
        // read back, instead of the display label.
        m.put("message_delivery_mode",          d.messageDeliveryMode().name());
        m.put("starting_balance",               d.startingBalance());
        m.put("currency_symbol",                d.currencySymbol());
        putEntry(m, "balance_self",              d.balanceSelf());
        putEntry(m, "balance_other",             d.balanceOther());
        putEntry(m, "payment_sent",              d.paymentSent());
        putEntry(m, "payment_received",          d.paymentReceived());
        putEntry(m, "error_insufficient_funds",  d.errorInsufficientFunds());
        putEntry(m, "error_cannot_pay_self",     d.errorCannotPaySelf());
        putEntry(m, "error_player_not_found",    d.errorPlayerNotFound());
        putEntry(m, "eco_give_success",          d.ecoGiveSuccess());
        putEntry(m, "eco_take_success",          d.ecoTakeSuccess());
        putEntry(m, "eco_set_success",           d.ecoSetSuccess());
        putEntry(m, "error_eco_take_low_balance",d.errorEcoTakeLowBalance());
        putEntry(m, "eco_player_notification",   d.ecoPlayerNotification());
        putEntry(m, "reset_global_success",      d.resetGlobalSuccess());
        putEntry(m, "reset_player_success",      d.resetPlayerSuccess());
        putEntry(m, "reset_player_notification", d.resetPlayerNotification());
        putEntry(m, "config_start_balance_set",  d.configStartBalanceSet());
        putEntry(m, "config_symbol_set",         d.configSymbolSet());
        putEntry(m, "reload_success",            d.reloadSuccess());
        putEntry(m, "baltop_page_line",          d.baltopPageLine());
        putEntry(m, "mode_set_success",          d.modeSetSuccess());
        putEntry(m, "mode_status",               d.modeStatus());
        putEntry(m, "error_invalid_mode",        d.errorInvalidMode());

        MessageFormattingData.BaltopFormats bf = d.baltopFormats();
        Map<String, Object> bfMap = new LinkedHashMap<>();
        bfMap.put("header",  bf.header());
        bfMap.put("footer",  bf.footer());
        bfMap.put("top1",    bf.top1());
        bfMap.put("top2",    bf.top2());
        bfMap.put("top3",    bf.top3());
        // The file key stays "default" even though the record component is defaultFormat, because
        // default is a reserved word in Java.
        bfMap.put("default", bf.defaultFormat());
        m.put("baltop_formats", bfMap);
        return m;
    }

    /* ============= Typed accessor helpers ============= */

    private static String str(Map<String, Object> m, String key, String fallback) {
        Object v = m.get(key);
        // Any non-string value falls back, so an unquoted currency_symbol: 5, which parses as an
        // Integer, yields "$".
        return v instanceof String s ? s : fallback;
    }

    private static double num(Map<String, Object> m, String key, double fallback) {
        Object v = m.get(key);
        // Accepts any Number subtype, because YAML integers and decimals parse to different types.
        return v instanceof Number n ? n.doubleValue() : fallback;
    }

    private static MessageFormattingData.MessageEntry entry(
            Map<String, Object> m, String key,
            String chatFallback, String actionbarFallback) {
        // The chat and action-bar halves fall back independently, so a section that sets only chat
        // keeps the built-in action-bar text.
        Object v = m.get(key);
        if (v instanceof Map<?, ?> raw) {
            Map<String, Object> sub = castMap(raw);
            return new MessageFormattingData.MessageEntry(
                    str(sub, "chat",      chatFallback),
                    str(sub, "actionbar", actionbarFallback));
        }
        // Reached when the key is absent or holds a non-map value such as a plain string; both
        // halves then use their fallbacks.
        return new MessageFormattingData.MessageEntry(chatFallback, actionbarFallback);
    }

    private static void putEntry(Map<String, Object> m, String key, MessageFormattingData.MessageEntry e) {
        // Each message becomes a nested section with chat first and actionbar second, the shape
        // that entry reads back.
        Map<String, Object> sub = new LinkedHashMap<>();
        sub.put("chat",      e.chat());
        sub.put("actionbar", e.actionbar());
        m.put(key, sub);
    }

    private static MessageFormattingData.BaltopFormats baltopFormats(Map<String, Object> m) {
        // Each of the six format lines falls back separately when its key is missing or is not a
        // string.
        Object v = m.get("baltop_formats");
        if (v instanceof Map<?, ?> raw) {
            Map<String, Object> sub = castMap(raw);
            return new MessageFormattingData.BaltopFormats(
                    str(sub, "header",  "&6&m-------------------&r &eTop Balances &6&m-------------------"),
                    str(sub, "footer",  ""),
                    str(sub, "top1",    "&6#1 &b%player%&a: &e%balance%"),
                    str(sub, "top2",    "&a#2 &b%player%&a: &e%balance%"),
                    str(sub, "top3",    "&a#3 &b%player%&a: &e%balance%"),
                    str(sub, "default", "&7#%rank% &b%player%&7: &e%balance%"));
        }
        // Used when baltop_formats is absent or not a section; these strings match the fallbacks
        // above.
        return new MessageFormattingData.BaltopFormats(
                "&6&m-------------------&r &eTop Balances &6&m-------------------",
                "", "&6#1 &b%player%&a: &e%balance%",
                "&a#2 &b%player%&a: &e%balance%",
                "&a#3 &b%player%&a: &e%balance%",
                "&7#%rank% &b%player%&7: &e%balance%");
    }

    /** Copy a raw {@code Map<?,?>} from SnakeYAML into a {@code Map<String,Object>}. */
    private static Map<String, Object> castMap(Map<?, ?> raw) {
        // Only the top level is copied, and nested maps stay raw until they are passed through
        // this method in turn.
        Map<String, Object> result = new LinkedHashMap<>();
        // Keys go through String.valueOf, so YAML keys such as 1 or true become "1" and "true"; if
        // an integer 1 and a string "1" are both present, the one iterated later wins.
        raw.forEach((k, v) -> result.put(String.valueOf(k), v));
        return result;
    }
}
