package net.minecraft.network.chat;

import java.util.List;

// Stand-in for Minecraft's chat Component: a text with a style and the components appended to it.
public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    // The plain text of this component and of everything appended to it, in order
    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
