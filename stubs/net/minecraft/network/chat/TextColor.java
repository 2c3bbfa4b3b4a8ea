package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;

// Stand-in for Minecraft's TextColor: an RGB text colour.
public record TextColor(int value) {

    // Reads "#RRGGBB"; anything else is an error result.
    public static DataResult<TextColor> parseColor(String color) {
        // Unlike Minecraft, colour names such as red fail here.
        if (!color.matches("#[0-9a-fA-F]{6}")) {
            return DataResult.error("Invalid color value: " + color);
        }
        return DataResult.success(new TextColor(Integer.parseInt(color.substring(1), 16)));
    }
}
