/*
 * Checks screens drawn off the phone's display: scrolling in ListMenu and the older
 * FastChoiceGroup, a delete on the older list, and page layout in CrosswordCanvas and the older
 * XMLCanvas. Each layout test builds the same body in both viewers and compares their laid-out
 * text lines, their completed or loaded flag and, for images, the requests made to a local HTTP
 * server.
 */
package Crossword;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The list's scrolling and the page's layout: bold parts, wrapped text and fetched images. */
public class ScreensTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
    }

    /** The colour drawn a few pixels above the bottom right of the screen. */
    private static int bottomPixel(Canvas screen) {
        // The screen is painted into an image of its own size, so a pixel can be read without the
        // display.
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        Graphics g = image.getGraphics();
        if (screen instanceof ListMenu) {
            ((ListMenu) screen).paint(g);
        } else {
            ((FastChoiceGroup) screen).paint(g);
        }
        int[] rgb = new int[1];
        // The pixel is 10 from the right edge and 3 from the bottom; the mask drops alpha.
        image.getRGB(rgb, 0, 1, screen.getWidth() - 10, screen.getHeight() - 3, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aLongListScrollsSoTheSelectedEntryStaysOnScreen() {
        String[] labels = new String[20];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "Item " + i;
        }
        ListMenu list = new ListMenu("Long", labels, labels, null);
        FastChoiceGroup older = new FastChoiceGroup("Long", labels, labels, null);
        // Nineteen DOWNs from 0 reach the last of twenty entries, more than fit on screen at once.
        for (int i = 0; i < 19; i++) {
            list.keyPressed(list.getKeyCode(Canvas.DOWN));
            older.keyPressed(older.getKeyCode(Canvas.DOWN));
        }
        assertEquals(19, list.getSelected());
        // Both list classes must paint this same colour at that spot once moved to the last entry.
        assertEquals(0x71BB3A, bottomPixel(list));
        assertEquals(0x71BB3A, bottomPixel(older));
    }

    @Test
    public void deletingTheSelectedLastEntrySelectsTheNewLast() {
        FastChoiceGroup older = new FastChoiceGroup("Short", new String[] {"a", "b", "c"}, new String[] {"", "", ""}, null);
        older.setSelectedIndex(2, false);
        // Deleting the selected index 2 of three leaves index 1, the new last, selected.
        older.delete(2);
        assertEquals(1, older.getValue());
    }

    private static CrosswordCanvas page(String body) {
        CrosswordCanvas page = new CrosswordCanvas("<msg>" + body + "</msg>", phone.midlet);
        page.parse();
        return page;
    }

    /** The same page in the older viewer. */
    private static XMLCanvas olderPage(String body) {
        XMLCanvas page = new XMLCanvas("<msg>" + body + "</msg>", phone.midlet);
        page.ParseAndDisplay();
        return page;
    }

    /** Each line of text laid out on the page, with its top. */
    private static List<String> lines(CrosswordCanvas page) throws Exception {
        CrosswordItem[] items = (CrosswordItem[]) Phone.field(page, "items");
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < (Integer) Phone.field(page, "itemCount"); i++) {
            // Items of type 8 are the text lines; label and top are joined as text@y so a whole
            // list compares in one assert.
            if (items[i].type == 8) {
                lines.add(items[i].label + "@" + items[i].y);
            }
        }
        return lines;
    }

    private static List<String> lines(XMLCanvas page) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < page.num_cache_objects; i++) {
            if (page.cache[i].type == Tex2MLObject.STRING) {
                lines.add(page.cache[i].name + "@" + page.cache[i].cy);
            }
        }
        return lines;
    }

    @Test
    public void contentAfterABoldPartIsLaidOutBelowIt() throws Exception {
        // One line of MIDP's proportional, bold, small font: the plain paragraph must start that
        // far down, below the bold one.
        int line = javax.microedition.lcdui.Font.getFont(64, 1, 8).getHeight();
        String body = "<b><p>Bold</p></b><p>Plain</p>";
        assertEquals("[Bold@0, Plain@" + line + "]", lines(page(body)).toString());
        assertEquals("[Bold@0, Plain@" + line + "]", lines(olderPage(body)).toString());
    }

    @Test
    public void aWordWiderThanTheLineIsKeptWholeAlsoAtTheEnd() throws Exception {
        String wide = "Wordwiderthanthewholescreenofthephoneandthensomemore";
        CrosswordCanvas page = page("<p>Short " + wide + "</p><p>" + wide + "</p>");
        // The flag shows layout ran to the end; the three lines are Short, the wide word alone,
        // and the wide word again.
        assertTrue((Boolean) Phone.field(page, "completed"));
        List<String> lines = lines(page);
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).startsWith(wide + "@"));
        XMLCanvas older = olderPage("<p>Short " + wide + "</p><p>" + wide + "</p>");
        assertTrue(older.loaded);
        assertEquals(3, lines(older).size());
    }

    @Test
    public void imagesWithoutWidthAndRepeatedOnesAreLaidOut() throws Exception {
        // title.png is read whole into 123 bytes and served for every request; port 0 lets the
        // system pick a free port.
        final byte[] png = new byte[123];
        InputStream in = getClass().getResourceAsStream("/title.png");
        assertEquals(png.length, in.read(png));
        final List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked.add(exchange.getRequestURI().toString());
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            }
        });
        server.start();
        try {
            String src = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String body = "<img src='" + src + "a'/><img src='" + src + "a'/><img src='" + src + "b' w='50%'/>";
            CrosswordCanvas page = page(body);
            assertTrue((Boolean) Phone.field(page, "completed"));
            int width = page.getWidth();
            // The two images with the same src are asked for once; an image without w asks for the
            // page width and w 50% asks for half, so a width of 240 asks for 120.
            assertEquals("[/a&width=" + width + ", /b&width=" + width / 2 + "]", asked.toString());
            // All three images are counted, the repeated one included.
            assertEquals(3, (int) (Integer) Phone.field(page, "imageCount"));
            XMLCanvas older = olderPage(body);
            assertTrue(older.loaded);
            assertEquals(3, older.num_images);
        } finally {
            server.stop(0);
        }
    }
}
