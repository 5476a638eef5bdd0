/*
 * Runs each user job end to end on a freshly started phone: the list of seeded puzzles, moving and
 * answering in the grid, saving, checking, deleting, buying and exiting. Helpers read the screen
 * shown through Phone, using reflection for private fields, and read puzzles back through toXml.
 * Most tests use memory record stores, so each start seeds again; the last two use file stores
 * under a temporary folder, so a second start sees what the first one saved.
 */
package Crossword;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

/** Each job of the game, started and driven as a user does in the phone. */
public class JobsTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private static String[] labels(Phone phone) throws Exception {
        ListMenu list = (ListMenu) phone.current();
        // The labels array can be longer than the list, so only the first count entries are the
        // ones shown.
        String[] all = (String[]) Phone.field(list, "labels");
        String[] shown = new String[list.count];
        System.arraycopy(all, 0, shown, 0, list.count);
        return shown;
    }

    private static String grid(Phone phone) throws Exception {
        return ((CrosswordCanvas) phone.current()).findCrossword().toXml();
    }

    /** FIRE on the cell under the cursor, the answer typed, and the form's Enter. */
    private static void answer(Phone phone, String typed) throws Exception {
        phone.press(Canvas.FIRE);
        ((TextField) ((Form) phone.current()).get(0)).setString(typed);
        phone.pick("Enter");
    }

    /** The colour drawn near the top left of a cell of the grid on the page shown. */
    private static int pixelOfCell(Phone phone, CrosswordItem crossword, int col, int row) throws Exception {
        // Cell side is width/12; the grid starts at (3, 2) and 2 more pixels land inside the cell,
        // so with side 10 column 2, row 1 is read at (25, 14). The mask drops the alpha byte.
        int cell = crossword.width / 12;
        int[] rgb = new int[1];
        ((Image) Phone.field(phone.current(), "buffer")).getRGB(rgb, 0, 1, 3 + col * cell + 2, 2 + row * cell + 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startShowsTheSplashThenListsTheThreeSeededPuzzles() throws Exception {
        Phone phone = Phone.start();
        // The splash screen keeps its logo after the list has replaced it.
        assertNotNull(((SplashScreen) Phone.field(phone.midlet, "mainCanvas")).logo);
        ListMenu list = (ListMenu) phone.current();
        assertEquals("Your Puzzles", Phone.field(list, "title"));
        assertArrayEquals(new String[] {"Crossword  1", "Crossword  2", "Crossword  3"}, labels(phone));
        String[] details = (String[]) Phone.field(list, "details");
        // Details join the first two clues of a puzzle, each numbered and followed by three
        // spaces.
        assertEquals("1. Caller (7)   2. Wed (5)   ", details[0]);
        assertEquals("1. Conducive (10)   2. Weak (5)   ", details[1]);
        // The start saves pindex as 1 and seeds the inbox with three messages.
        assertEquals("1", new PropertyStore().getProperty("pindex"));
        assertEquals(3, new MessageStore("inbox").size());
    }

    @Test
    public void browsingMovesTheHighlightAndOpensTheSelectedPuzzle() throws Exception {
        Phone phone = Phone.start();
        ListMenu list = (ListMenu) phone.current();
        // UP on the first entry stays at 0, and three DOWNs from 0 stop on the last entry, 2.
        phone.press(Canvas.UP);
        assertEquals(0, list.getSelected());
        for (int i = 0; i < 3; i++) {
            phone.press(Canvas.DOWN);
        }
        assertEquals(2, list.getSelected());
        phone.press(Canvas.UP);
        // From 2, UP selects the second puzzle, the one with the Conducive clue.
        phone.press(Canvas.FIRE);
        assertTrue(grid(phone).contains("Conducive (10)"));
        phone.pick("Main Menu");
        // View reopens the puzzle still selected in the list.
        phone.pick("View");
        assertTrue(grid(phone).contains("Conducive (10)"));
    }

    @Test
    public void playingMovesTheCursorAndWritesTheAnswerIntoTheWord() throws Exception {
        Phone phone = Phone.start();
        phone.press(Canvas.FIRE);
        CrosswordItem crossword = ((CrosswordCanvas) phone.current()).findCrossword();
        // The cursor starts on a blocked cell, where FIRE opens no editor.
        phone.press(Canvas.FIRE); // a blocked cell: nothing opens
        assertTrue(phone.current() instanceof CrosswordCanvas);
        phone.press(Canvas.DOWN);
        // After one DOWN the cursor is in the first across word: its cell in column 2 is drawn in
        // the highlight colour, while column 2 two rows lower stays white.
        assertEquals(0xFF8080, pixelOfCell(phone, crossword, 2, 1)); // the word is highlighted
        assertEquals(0xFFFFFF, pixelOfCell(phone, crossword, 2, 3));
        phone.press(Canvas.FIRE);
        Form form = (Form) phone.current();
        assertEquals("0 Across", form.getTitle());
        assertEquals("Caller (7)", form.get(0).getLabel());
        ((TextField) form.get(0)).setString("vis itor");
        phone.pick("Enter");
        // The typed answer is upper-cased and loses its space before it goes into the word.
        assertTrue(grid(phone).contains("a=\"VISITOR\">Caller (7)"));
        phone.press(Canvas.FIRE);
        ((TextField) ((Form) phone.current()).get(0)).setString("wrongly");
        // Cancel leaves the word as it was, whatever was typed.
        phone.pick("Cancel");
        assertTrue(grid(phone).contains("a=\"VISITOR\">Caller (7)"));
        // Fourteen presses go past the last column; the cursor stops there and the view scrolls
        // right.
        for (int i = 0; i < 14; i++) {
            phone.press(Canvas.RIGHT);
        }
        assertEquals(crossword.cols - 1, crossword.selCol);
        assertTrue(crossword.scrollX > 0);
    }

    @Test
    public void saveStoresTheAnswersAndReopeningShowsThem() throws Exception {
        Phone phone = Phone.start();
        phone.press(Canvas.FIRE);
        phone.press(Canvas.DOWN);
        answer(phone, "VISITOR");
        phone.pick("Save");
        // Save returns to the list and writes the puzzle with its answer into the first inbox
        // message, so reopening it shows the answer.
        assertTrue(phone.current() instanceof ListMenu);
        assertTrue(new MessageStore("inbox").formatMessage(0).contains("a=\"VISITOR\""));
        phone.press(Canvas.FIRE);
        assertTrue(grid(phone).contains("a=\"VISITOR\">Caller (7)"));
    }

    @Test
    public void checkShowsTheOpenPuzzlesSolutionAlsoAfterAnEarlierOneIsDeleted() throws Exception {
        Phone phone = Phone.start();
        // With the first puzzle deleted, the list and the inbox both start at the Weak puzzle, so
        // FIRE opens that one.
        phone.pick("Delete");
        phone.pick("OK");
        phone.press(Canvas.FIRE);
        CrosswordCanvas puzzle = (CrosswordCanvas) phone.current();
        phone.pick("Check");
        // Check shows the solution on a new canvas, for the puzzle opened and not the deleted one,
        // and leaves the open puzzle without the answers; Back returns to that same canvas.
        String solution = grid(phone);
        assertNotSame(puzzle, phone.current());
        assertTrue(solution.contains("a=\"FRAIL\">Weak (5)"));
        assertFalse(solution.contains("Caller"));
        assertFalse(puzzle.findCrossword().toXml().contains("FRAIL"));
        phone.pick("Back");
        assertSame(puzzle, phone.current());
    }

    @Test
    public void mainMenuGoesFromAPuzzleBackToTheList() throws Exception {
        Phone phone = Phone.start();
        phone.press(Canvas.FIRE);
        phone.pick("Main Menu");
        assertEquals("Your Puzzles", Phone.field(phone.current(), "title"));
    }

    @Test
    public void deleteAsksFirstAndRemovesTheSelectedPuzzleOnOk() throws Exception {
        Phone phone = Phone.start();
        phone.press(Canvas.DOWN);
        phone.pick("Delete");
        confirmDialog confirm = (confirmDialog) phone.current();
        // The confirm dialog holds its question as three lines.
        assertArrayEquals(new String[] {"Are you sure", "you want to delete", "this ?"}, confirm.text);
        phone.pick("Cancel");
        assertEquals(3, labels(phone).length);
        phone.pick("Delete");
        phone.pick("OK");
        // OK removes the selected second puzzle from both the list and the inbox.
        assertArrayEquals(new String[] {"Crossword  1", "Crossword  3"}, labels(phone));
        MessageStore stored = new MessageStore("inbox");
        assertEquals(2, stored.size());
        assertEquals("Crossword  3", stored.describe(1));
        // DOWN now selects the last entry; deleting it moves the selection to the one above, index
        // 0.
        phone.press(Canvas.DOWN);
        phone.pick("Delete");
        phone.pick("OK"); // the last one, selected: the one above it is selected now
        assertEquals(0, ((ListMenu) phone.current()).getSelected());
    }

    @Test
    public void buyingSendsTheSmsOnOkAndNothingOnCancel() throws Exception {
        final Phone phone = Phone.start();
        phone.pick("New Xwords");
        // New Xwords shows a canvas with OK and Cancel; only OK prints the SMS line, and both
        // return to the list with no puzzle added.
        assertTrue(phone.current() instanceof CrosswordCanvas);
        String printed = Phone.printed(new Phone.Action() {
            public void run() throws Exception {
                phone.pick("Cancel");
            }
        });
        assertFalse(printed.contains("SMS"));
        assertTrue(phone.current() instanceof ListMenu);
        phone.pick("New Xwords");
        printed = Phone.printed(new Phone.Action() {
            public void run() throws Exception {
                phone.pick("OK");
            }
        });
        assertTrue(printed.contains("SMS to sms://447700900000: NEWCROSSWORD"));
        assertTrue(phone.current() instanceof ListMenu);
        assertEquals(3, labels(phone).length);
    }

    @Test
    public void exitSavesTheInboxAndEndsTheMidlet() throws Exception {
        // Both starts set user.home to the same folder, so the inbox read at the second start is
        // the one saved at Exit.
        Phone phone = Phone.startWithFileStores(home.getRoot().getPath());
        phone.press(Canvas.FIRE); // opening a puzzle clears its flag
        phone.pick("Main Menu");
        phone.pick("Exit");
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        MessageStore inbox = (MessageStore) Phone.field(Phone.startWithFileStores(home.getRoot().getPath()).midlet, "inbox");
        // Only the opened puzzle has lost its flag; the second one still has it.
        assertFalse(inbox.isFlagged(0));
        assertTrue(inbox.isFlagged(1));
    }

    @Test
    public void restartKeepsDeletionsAndSavedAnswersWithoutReseeding() throws Exception {
        Phone phone = Phone.startWithFileStores(home.getRoot().getPath());
        phone.press(Canvas.DOWN);
        phone.pick("Delete");
        phone.pick("OK");
        phone.press(Canvas.UP);
        phone.press(Canvas.FIRE);
        phone.press(Canvas.DOWN);
        answer(phone, "VISITOR");
        phone.pick("Save");
        phone.pick("Exit");

        phone = Phone.startWithFileStores(home.getRoot().getPath());
        // The second start keeps the deletion, does not seed the three puzzles again, and shows
        // the answer saved before Exit.
        assertArrayEquals(new String[] {"Crossword  1", "Crossword  3"}, labels(phone));
        phone.press(Canvas.FIRE);
        assertTrue(grid(phone).contains("a=\"VISITOR\">Caller (7)"));
    }
}
