package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

// Stand-in for Fabric Loader: the mods are those whose fabric.mod.json is on the class path.
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the fabric.mod.json files", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    // The folder "config" under the working directory
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /**
     * Only the "id" field is matched, so built-in mods such as minecraft and ids listed under
     * "provides" count as loaded in Fabric Loader but not here.
     */
    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(mod -> mod.get("id").getAsString().equals(id));
    }

    // Creates every class the mods name under the entrypoint key, in the order they are listed.
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject declared = mod.getAsJsonObject("entrypoints");
            if (declared == null || !declared.has(key)) {
                continue;
            }
            for (JsonElement className : declared.getAsJsonArray(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    // Fabric Loader reports this failure as an EntrypointException instead.
                    throw new IllegalStateException("Could not create entrypoint " + className.getAsString(), e);
                }
            }
        }
        return entrypoints;
    }
}
