/*
 * Keeps each player's balance and last seen name, keyed by UUID, in static in-memory maps saved as
 * two pretty-printed JSON files in an ecobal folder inside the world directory. initialize must
 * run before any other call, because it sets the file paths and loads both maps. Every change sets
 * a shared dirty flag, and saveBalances writes both files only when that flag is set. New accounts
 * take the starting balance from MessageFormattingData at the moment they are created.
 */
package me.andy.ecobal.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.andy.ecobal.Ecobal;
import me.andy.ecobal.config.MessageFormattingData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class EconomyManager {

    // GSON for saving/loading balances
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type BALANCE_MAP_TYPE = new TypeToken<HashMap<UUID, Double>>(){}.getType();
    private static final Type NAME_MAP_TYPE = new TypeToken<HashMap<UUID, String>>(){}.getType();
    private static final String BALANCE_FILE_NAME = "player_balances.json";
    private static final String NAME_FILE_NAME = "player_names.json";
    private static Map<UUID, Double> balances = new HashMap<>();
    private static Map<UUID, String> names = new HashMap<>();
    private static File balanceFile;
    private static File nameFile;
    /**
     * Shared by balances and names: a change to either map makes the next save write both files.
     */
    private static boolean dirty = false;

    public static void initialize(MinecraftServer server) {
        Path saveDirectory = server.getWorldPath(LevelResource.ROOT)
                .resolve("ecobal");
        balanceFile = saveDirectory.resolve(BALANCE_FILE_NAME).toFile();
        nameFile = saveDirectory.resolve(NAME_FILE_NAME).toFile();

        if (!balanceFile.getParentFile().exists()) {
            balanceFile.getParentFile().mkdirs();
        }

        loadBalances();
        loadNames();
        Ecobal.LOGGER.info("EconomyManager initialized. Total balances loaded: {} | Names loaded: {}", balances.size(), names.size());
    }

    // LOAD BALANCE
    private static void loadBalances() {
        // Starts empty, so a world without a file keeps none of a previously loaded world's data.
        balances = new HashMap<>();
        if (balanceFile.exists()) {
            try (FileReader reader = new FileReader(balanceFile)) {
                balances = GSON.fromJson(reader, BALANCE_MAP_TYPE);
                // Gson yields null for an empty file, so an empty file behaves like a missing one.
                if (balances == null) balances = new HashMap<>();
            } catch (IOException e) {
                Ecobal.LOGGER.error("Failed to load balances from file.", e);
            }
        }
    }

    // LOAD PLAYER NAMES
    private static void loadNames() {
        // Mirrors loadBalances: reset first, then replace with the parsed file if it exists.
        names = new HashMap<>();
        if (nameFile.exists()) {
            try (FileReader reader = new FileReader(nameFile)) {
                names = GSON.fromJson(reader, NAME_MAP_TYPE);
                if (names == null) names = new HashMap<>();
            } catch (IOException e) {
                Ecobal.LOGGER.error("Failed to load player names from file.", e);
            }
        }
    }

    // SAVE BALANCE AND NAME
    public static void saveBalances() {
        // Unchanged data skips both file writes, which keeps the periodic tick save cheap.
        if (!dirty) return;

        try (FileWriter writer = new FileWriter(balanceFile)) {
            GSON.toJson(balances, writer);
        } catch (IOException e) {
            Ecobal.LOGGER.error("Failed to save balances to file.", e);
        }
        saveNames(); // Names are saved together with the balances
        dirty = false;
    }

    public static void forceSave() {
        dirty = true;
        saveBalances();
        Ecobal.LOGGER.info("EcoBal data saved on server stop ({} balances, {} names).", balances.size(), names.size());
    }

    // SAVE PLAYER NAMES
    private static void saveNames() {
        try (FileWriter writer = new FileWriter(nameFile)) {
            GSON.toJson(names, writer);
        } catch (IOException e) {
            Ecobal.LOGGER.error("Failed to save player names to file.", e);
        }
    }

    // ECO PUBLIC API

    // GET BALANCE (Automatically give starting balance if not present)
    public static double getBalance(UUID uuid) {
        // Reading an unknown UUID creates the account with the configured starting balance and
        // marks data dirty, so a lookup alone persists a new entry; getPlayerBalance reads without
        // this side effect.
        return balances.computeIfAbsent(uuid, k -> {
            dirty = true;
            return MessageFormattingData.get().startingBalance();
        });
    }

    public static double getPlayerBalance(UUID uuid) {
        // Unknown accounts read as 0.0 here rather than the starting balance, and nothing is
        // stored.
        return balances.getOrDefault(uuid, 0.0);
    }

    // GET PLAYER NAME
    public static String getPlayerName(UUID uuid) {
        // Return the cached name. If not found (player never joined), return the UUID string.
        return names.getOrDefault(uuid, uuid.toString());
    }

    // GET TOP BALANCES
    public static LinkedHashMap<UUID, Double> getTopBalances(int count) {
        // Sorts all entries by descending balance, keeps the first count and collects them into a
        // LinkedHashMap to keep that order. For A=50, B=200, C=10 and count 2 the result is B then
        // A. The merge function never fires because keys are unique, and a negative count makes
        // limit throw IllegalArgumentException.
        return balances.entrySet().stream()
                .sorted(Map.Entry.<UUID, Double>comparingByValue(Comparator.reverseOrder()))
                .limit(count)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
    }

    public static Map<UUID, Double> getAllBalances() {
        // Read-only view of the map held now; a later initialize assigns a new map, which this
        // view will not see.
        return Collections.unmodifiableMap(balances);
    }

    // SET BALANCE
    public static void setBalance(UUID uuid, double amount) {
        // Negative amounts are clamped, so setting -5 stores 0.0.
        balances.put(uuid, Math.max(0.0, amount));
        dirty = true;
    }

    // MISC UTILITY
    public static void updatePlayerNameCache(UUID uuid, String name) {
        // Writes and sets the dirty flag only when the name differs; an unseen UUID compares
        // against null and so is stored.
        if (!name.equals(names.get(uuid))) {
            names.put(uuid, name);
            dirty = true;
        }
    }

    // PAYMENT PROCESSING (DEPOSIT/WITHDRAW)
    public static void deposit(UUID uuid, double amount) {
        if (amount > 0) {
            // A missing account starts from the starting balance before adding: with a start of
            // 100, depositing 25 to a new UUID stores 125. Zero or negative amounts change
            // nothing.
            balances.compute(uuid, (k, v) -> (v == null ? MessageFormattingData.get().startingBalance() : v) + amount);
            dirty = true;
        }
    }
    public static boolean withdraw(UUID uuid, double amount) {
        if (amount > 0) {
            // getBalance may create the account even when the withdrawal then fails; with a
            // balance of 30 and an amount of 50 it returns false and leaves 30.
            double currentBalance = getBalance(uuid);

            if (currentBalance >= amount) {
                setBalance(uuid, currentBalance - amount);
                return true;
            }
        }
        return false;
    }

    // SILENT DEPOSIT/WITHDRAW
    public static void silentDeposit(UUID uuid, double amount) {
        // Logically the same as the normal deposit
        deposit(uuid, amount);
    }
    public static boolean silentWithdraw(UUID uuid, double amount) {
        // Logically the same as the normal withdraw
        return withdraw(uuid, amount);
    }

    // RESET AND UTILITY
    public static void resetBalance(UUID uuid) {
        double startingBalance = MessageFormattingData.get().startingBalance();
        setBalance(uuid, startingBalance);
    }
    public static int resetAllBalances() {
        double startingBalance = MessageFormattingData.get().startingBalance();
        // Only accounts already in the map are reset and counted, and names are untouched; the
        // data is saved immediately instead of waiting for the tick interval.
        int count = balances.size();
        balances.replaceAll((uuid, balance) -> startingBalance);
        dirty = true;
        saveBalances();
        return count;
    }

    // FORMAT BALANCE
    public static String formatBalance(double balance) {
        // The symbol is prepended to the value, which gets digit grouping and two decimals, so "$"
        // and 1234.5 give "$1,234.50" under an English default locale.
        return String.format("%s%,.2f", MessageFormattingData.get().currencySymbol(), balance);
    }

    // GET CURRENCY SYMBOL
    public static String getCurrencySymbol() {
        return MessageFormattingData.get().currencySymbol();
    }
}
