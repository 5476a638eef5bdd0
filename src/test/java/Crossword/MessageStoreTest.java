/*
 * Checks MessageStore on the emulator's record stores; each test uses a store of its own name, so
 * no test sees another's messages. It covers dropping a message whose stamp is already stored,
 * keeping a message's fields together through replace and remove, the round trip through save and
 * a new store, deleting a store once emptied, and the clue preview of a stored puzzle.
 */
package Crossword;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The inbox's rules, on the phone's record stores. */
public class MessageStoreTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void aSecondMessageWithTheSameStampIsDropped() {
        MessageStore store = new MessageStore("dedupe");
        // The stamp decides duplicates: second has the same 5 as first and is not stored, though
        // its other fields differ.
        store.addMessage("first", "", "<a/>", "5", true);
        store.addMessage("second", "", "<b/>", "5", false);
        store.addMessage("third", "", "<c/>", "6", false);
        assertEquals(2, store.size());
        // describe joins name, group and stamp with spaces, so an empty group leaves two spaces.
        assertEquals("first  5", store.describe(0));
        assertEquals("third  6", store.describe(1));
    }

    @Test
    public void replaceAndRemoveKeepEveryFieldOfAMessageTogether() {
        MessageStore store = new MessageStore("edit");
        store.addMessage("a", "", "<one/>", "1", false);
        store.addMessage("b", "", "<two/>", "2", false);
        store.addMessage("c", "", "<three/>", "3", true);
        // Replacing can set the flag; with c flagged too, two messages are flagged.
        store.replaceMessage("<changed/>", 1, true);
        assertTrue(store.formatMessage(1).contains("<changed/>"));
        assertTrue(store.isFlagged(1));
        assertEquals(2, store.countFlagged());
        store.replaceMessage("<again/>", 1, false);
        assertFalse(store.isFlagged(1));
        // Removing index 0 shifts b and c down together with their text and flags.
        store.removeMessage(0);
        assertEquals("b  2", store.describe(0));
        assertTrue(store.formatMessage(0).contains("<again/>"));
        assertEquals("c  3", store.describe(1));
        store.clearFlag(1);
        assertEquals(0, store.countFlagged());
    }

    @Test
    public void saveAndLoadGoThroughTheRecordStore() {
        MessageStore store = new MessageStore("kept");
        store.addMessage("Crossword", "", "<crossword/>", "1", true);
        store.addMessage("ann", "club", "plain text", "86400", true);
        store.clearFlag(1);
        store.save();
        MessageStore loaded = new MessageStore("kept");
        assertEquals(2, loaded.size());
        assertEquals("Crossword  1", loaded.describe(0));
        // A plain text message is wrapped as a page with From and Date lines, and the loaded copy
        // gives the same text.
        assertEquals("ann club 86400", loaded.describe(1));
        assertTrue(loaded.isFlagged(0));
        assertFalse(loaded.isFlagged(1));
        assertEquals(store.formatMessage(1), loaded.formatMessage(1));
        assertTrue(loaded.formatMessage(1).startsWith("<msg>\n<p>From : ann club\nDate : "));
    }

    @Test
    public void anEmptiedStoreIsDeleted() throws Exception {
        MessageStore store = new MessageStore("emptied");
        store.addMessage("a", "", "<x/>", "1", true);
        store.save();
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("emptied"));
        store.removeMessage(0);
        // Saving a store with no messages removes its record store, and a new store of that name
        // starts empty.
        store.save();
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("emptied"));
        assertEquals(0, new MessageStore("emptied").size());
    }

    @Test
    public void extractCluesTakesTheFirstTwoClueTexts() {
        MessageStore store = new MessageStore("clues");
        store.addMessage("a", "", "<crossword><clue x='0' y='1' dir='H' n='3'>One (3)</clue>"
                + "<clue x='0' y='3' dir='H' n='4'>Two (4)</clue><clue x='1' y='0' dir='V' n='5'>Three (5)</clue></crossword>", "1", true);
        store.addMessage("b", "", "<crossword><clue x='0' y='1' dir='H' n='3'>Only (3)</clue></crossword>", "2", true);
        // Only the first two clues are used, each as number, dot, text and three spaces; a puzzle
        // with one clue gives one.
        assertEquals("1. One (3)   2. Two (4)   ", store.extractClues(0));
        assertEquals("1. Only (3)   ", store.extractClues(1));
    }
}
