/*
 * Checks how MessageFormatter.parseSingleLine turns &-codes, {hover} text and <action:...> tags
 * into a Component whose siblings carry the styles. Each test reads the parts back in order and
 * compares their colour, format, hover and click events.
 */
package me.andy.ecobal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.junit.jupiter.api.Test;

class MessageFormatterTest {

    /**
     * Parts are indexed in the order their runs of text appear in the line.
     */
    private static List<Component> parts(String raw) {
        return MessageFormatter.parseSingleLine(raw, null, null, false).getSiblings();
    }

    @Test
    void codesStyleTheTextAndResetClearsIt() {
        // There are four runs: &a makes the first green, &l adds bold and keeps the green, &r
        // drops both, and &#123456 sets that RGB colour.
        List<Component> parts = parts("&aGreen &lBold&rPlain&#123456Hex");
        // 0x55FF55 is the colour of code a.
        assertEquals(new TextColor(0x55FF55), parts.get(0).getStyle().color());
        Style bold = parts.get(1).getStyle();
        assertEquals(new TextColor(0x55FF55), bold.color());
        assertTrue(bold.bold());
        // After &r the style is empty, so neither the green nor the bold carries over.
        assertEquals(Style.EMPTY, parts.get(2).getStyle());
        assertEquals(new TextColor(0x123456), parts.get(3).getStyle().color());
    }

    @Test
    void unknownCodesStayAsText() {
        // A lone &, a hex code whose sixth character is not hex, an unclosed < and an unclosed {
        // all stay as typed.
        Component line = MessageFormatter.parseSingleLine("Chat & Action Bar &#12345Gbad 1 < 2 {open", null, null, false);
        assertEquals("Chat & Action Bar &#12345Gbad 1 < 2 {open", line.getString());
        // No part takes a colour from this text either.
        line.getSiblings().forEach(part -> assertNull(part.getStyle().color()));
    }

    @Test
    void hoverAttachesToTheTextBeforeItAndUsesItUp() {
        // The {Info} follows Buy, so the hover goes on Buy; the action tag after it finds no text
        // of its own left, and Buy gets no click event.
        List<Component> parts = parts("&aBuy{&eInfo}<action:run_command,/buy> now");
        Style buy = parts.get(0).getStyle();
        assertEquals("Info", ((HoverEvent.ShowText) buy.hoverEvent()).value().getString());
        assertNull(buy.clickEvent());
    }

    @Test
    void eachActionTypeMakesItsClickEvent() throws Exception {
        List<Component> parts = parts("A<action:run_command,/a>B<action:SUGGEST_COMMAND,/b>C<action:copy_to_clipboard,c>D<action:open_url,example.com>E<action:fly,x>");
        assertEquals(new ClickEvent.RunCommand("/a"), parts.get(0).getStyle().clickEvent());
        assertEquals(new ClickEvent.SuggestCommand("/b"), parts.get(1).getStyle().clickEvent());
        assertEquals(new ClickEvent.CopyToClipboard("c"), parts.get(2).getStyle().clickEvent());
        assertEquals(new ClickEvent.OpenUrl(new URI("http://example.com")), parts.get(3).getStyle().clickEvent());
        assertNull(parts.get(4).getStyle().clickEvent());
    }
}
