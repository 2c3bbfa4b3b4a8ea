package net.fabricmc.fabric.api.datagen.v1;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

// Stand-in for Fabric API's FabricDataGenerator: collects the packs a mod creates and writes each
// to a folder of its own under the output folder.
public class FabricDataGenerator {
    private final Path outputDir;
    private final List<Path> packs = new ArrayList<>();

    public FabricDataGenerator(Path outputDir) {
        this.outputDir = outputDir;
    }

    public Path createPack() {
        Path pack = outputDir.resolve("pack" + (packs.size() + 1));
        packs.add(pack);
        return pack;
    }

    // Writes every pack created so far and returns how many there were.
    public int run() throws IOException {
        for (Path pack : packs) {
            // Empty folders only; Fabric API's packs hold generated files.
            Files.createDirectories(pack);
        }
        return packs.size();
    }
}
