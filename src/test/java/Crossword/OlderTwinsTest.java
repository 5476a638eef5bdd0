/*
 * Checks the older Tex2MLForm, MsgStore and XMLCanvas in one shared phone: the form's POST body,
 * the clue header of the older store, and how the older page treats FIRE while the next link is
 * not yet on screen.
 */
package Crossword;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The older form and message store, which the MIDlet does not use. */
public class OlderTwinsTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start();
    }

    @Test
    public void postDataSendsEachFieldOnceAndFormEncoded() {
        Tex2MLForm form = new Tex2MLForm("f", "http://localhost/", "POST");
        Tex2MLObject box = new Tex2MLObject(Tex2MLObject.CHECKBOX, "agree", "I agree");
        box.selected = true;
        form.AddObject(box);
        form.AddObject(new Tex2MLObject(Tex2MLObject.TEXTBOX, "note", "fish & chips=1"));
        // Name and group come first as tex2n and tex2g, then each object once with a checked box
        // as on, then Submit; spaces become + and & and = become %26 and %3d.
        assertEquals("tex2n=ann+lee&tex2g=a%26b&agree=on&note=fish+%26+chips%3d1&Submit=Submit",
                form.PostData("ann lee", "a&b"));
    }

    @Test
    public void header2JoinsTheTextOfTheFirstTwoClues() throws Exception {
        MsgStore store = new MsgStore("older");
        store.AddMessage("Crossword", "", "<crossword><clue x='0' y='1' dir='H' n='3'>One (3)</clue>"
                + "<clue x='0' y='3' dir='H' n='4'>Two (4)</clue><clue x='1' y='0' dir='V' n='5'>Three (5)</clue></crossword>", "1", true);
        // The first two clue texts are joined with nothing between them.
        assertEquals("One (3)Two (4)", store.Header2(0));
    }

    @Test
    public void fireWhileTheNextLinkIsStillBelowTheScreenDoesNothing() {
        StringBuffer body = new StringBuffer("<msg><a href='one'>One</a>");
        for (int i = 0; i < 40; i++) {
            body.append("<br/>");
        }
        // Forty line breaks push the second link below the screen.
        XMLCanvas page = new XMLCanvas(body.append("<a href='two'>Two</a></msg>").toString(), phone.midlet);
        page.ParseAndDisplay();
        page.keyPressed(page.getKeyCode(Canvas.DOWN));
        // DOWN leaves the highlight at 1001 while the next link is off screen, and FIRE does not
        // change it either.
        assertEquals(1001, page.highlight_object);
        page.keyPressed(page.getKeyCode(Canvas.FIRE));
        assertEquals(1001, page.highlight_object);
    }
}
