package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Stand-in for Brigadier's DoubleArgumentType: a decimal number no smaller than a minimum.
public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;

    private DoubleArgumentType(double minimum) {
        this.minimum = minimum;
    }

    public static DoubleArgumentType doubleArg(double minimum) {
        return new DoubleArgumentType(minimum);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        // Digits, a point and a sign only, so words such as NaN or Infinity are no numbers here.
        if (!word.matches("-?[0-9]*\\.?[0-9]+")) {
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        double value = Double.parseDouble(word);
        if (value < minimum) {
            // Brigadier words this as "Double must not be less than".
            throw new CommandSyntaxException("Number must not be less than " + minimum + ", found " + word);
        }
        return value;
    }
}
