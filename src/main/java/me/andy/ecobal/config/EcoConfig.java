/*
 * Holds one lazily created settings object with a fixed starting balance, currency symbol and a
 * feature flag; only the flag can be changed after creation, and each change is logged.
 */
package me.andy.ecobal.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic configuration class for EcoBal.
 * This is a placeholder structure.
 */
public class EcoConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("EcoBalConfig");

    /**
     * Stays null until the first getInstance call, which creates the single object that every
     * later call returns.
     */
    private static EcoConfig instance;

    // Example configuration values
    private double startingBalance = 1000.0;
    /**
     * Read-only at runtime, since no setter exists for this value or the starting balance.
     */
    private String currencySymbol = "$";
    private boolean exampleFeatureEnabled = true;

    private EcoConfig() {
    }

    public static EcoConfig getInstance() {
        if (instance == null) {
            instance = new EcoConfig();
        }
        return instance;
    }

    /**
     * Static and independent of getInstance, so calling it neither creates nor changes the shared
     * instance.
     */
    public static void loadConfig() {
        // Nothing is read from a file; this only logs.
        LOGGER.info("EcoBal config loaded (placeholder).");
    }

    public double getStartingBalance() {
        return startingBalance;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public boolean isExampleFeatureEnabled() {
        return exampleFeatureEnabled;
    }

    /**
     * Logs the new value on every call, including calls that set the value it already had.
     */
    public void setExampleFeatureEnabled(boolean exampleFeatureEnabled) {
        this.exampleFeatureEnabled = exampleFeatureEnabled;
        LOGGER.info("Example feature enabled set to: {}", exampleFeatureEnabled);
    }
}
