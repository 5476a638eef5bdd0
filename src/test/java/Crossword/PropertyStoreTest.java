/*
 * Checks that PropertyStore writes its properties on store and that a new PropertyStore reads them
 * back.
 */
package Crossword;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class PropertyStoreTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void storedPropertiesAreLoadedByTheNextStore() {
        PropertyStore settings = new PropertyStore();
        // setProperty answers true only when the value changes; the same value again, or null,
        // changes nothing.
        assertTrue(settings.setProperty("colour", "red"));
        assertFalse(settings.setProperty("colour", "red"));
        assertFalse(settings.setProperty("colour", null));
        settings.store();
        // SetPropertyStore keeps pindex for the next store although no store call follows it.
        settings.SetPropertyStore("7");
        PropertyStore loaded = new PropertyStore();
        assertEquals("red", loaded.getProperty("colour"));
        assertEquals("7", loaded.getProperty("pindex"));
        assertNull(loaded.getProperty("missing"));
        assertTrue(loaded.setProperty("colour", "blue"));
        // A change with no store after it is not seen by a new PropertyStore.
        assertEquals("red", new PropertyStore().getProperty("colour"));
    }
}
