/*
 * Checks CrosswordItem on one small grid that each test rebuilds: an across word of three with
 * answer ABC, a down word of three through its middle letter with no answer, and an across word of
 * two given the longer value WXYZ. The tests read the private cells array, the clue editor's
 * title, toXml and loadGrid against that grid.
 */
package Crossword;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** The grid's rules: words, crossings, answers, the stored form and the solution grid. */
public class CrosswordItemTest {
    /**
     * Started on the first setup only and kept static, so every later test reuses the same phone
     * and its MIDlet for the item's canvas.
     */
    private static Phone phone;
    private CrosswordItem item;

    @Before
    public void grid() throws Exception {
        if (phone == null) {
            phone = Phone.start();
        }
        item = new CrosswordItem(14, "", null, 120, 160, new CrosswordCanvas("<msg></msg>", phone.midlet));
        item.addWord(0, 0, "H", 3, "Top (3)", "ABC");
        item.addWord(1, 0, "V", 3, "Middle (3)", null);
        item.addWord(0, 2, "H", 2, "Bottom (2)", "WXYZ");
    }

    private char cell(int x, int y) throws Exception {
        // Cells are indexed column first, then row; an open cell with no letter holds 0 and a
        // blocked one holds '#'.
        return ((char[][]) Phone.field(item, "cells"))[x][y];
    }

    @Test
    public void answerFormUpperCasesAndDropsSpaces() {
        InputForm form = new InputForm("0 Across", "Caller (7)", "");
        ((TextField) form.get(0)).setString("vi s itor ");
        assertEquals("VISITOR", form.getInput());
    }

    @Test
    public void addWordOpensCellsKeepsCrossingLettersAndCutsLongValues() throws Exception {
        // Width 120 over 12 gives a cell side of 10, the same width/12 that JobsTest reads cells
        // with, and three rows of that side make the height of 30.
        assertEquals(3, item.cols);
        assertEquals(3, item.rows);
        assertEquals(30, item.height);
        // (1,0) keeps the B of ABC because the down word crossing it brings no letter; (1,2) holds
        // the X of WX, and (2,2) stays blocked because the bottom word has only two cells.
        assertEquals('B', cell(1, 0));
        assertEquals(0, cell(1, 1));
        assertEquals('#', cell(0, 1));
        assertEquals('X', cell(1, 2));
        assertEquals('#', cell(2, 2));
        item.selCol = 1; // the crossing cell belongs to the word added last
        item.selRow = 0;
        item.openClueEditor();
        // Across and down words are numbered apart, so the down word is 0 Down and the bottom
        // word, the second across one, is 1 Across.
        assertEquals("0 Down", ((Form) phone.current()).getTitle());
        item.selCol = 0;
        item.selRow = 2;
        item.openClueEditor();
        assertEquals("1 Across", ((Form) phone.current()).getTitle());
    }

    @Test
    public void toXmlWritesTheAnswerOnlyForCompleteWords() {
        // The down word has only B and X with an empty middle cell, so it gets no a attribute,
        // while WXYZ was cut to the two cells of its word.
        assertEquals("<crossword>"
                + "<clue x=\"0\" y=\"0\" dir=\"H\" n=\"3\" a=\"ABC\">Top (3)</clue>"
                + "<clue x=\"1\" y=\"0\" dir=\"V\" n=\"3\">Middle (3)</clue>"
                + "<clue x=\"0\" y=\"2\" dir=\"H\" n=\"2\" a=\"WX\">Bottom (2)</clue>"
                + "</crossword>", item.toXml());
        item.addWord(0, 4, "H", 3, "Salt & \"pepper\" (3)", "R&B");
        String xml = item.toXml();
        // Both the answer attribute and the clue text are escaped.
        assertTrue(xml.contains("a=\"R&amp;B\">Salt &amp; &quot;pepper&quot; (3)</clue>"));
        CrosswordCanvas reread = new CrosswordCanvas("<msg>" + xml + "</msg>", phone.midlet);
        reread.parse();
        // Parsing the written XML on a new canvas and writing it again must give the same string.
        assertEquals(xml, reread.findCrossword().toXml());
    }

    /**
     * The timeout makes the test fail instead of blocking if laying out an unbreakable word never
     * ends.
     */
    @Test(timeout = 10000) // it used to loop for ever
    public void aClueWithAWordWiderThanItsBoxIsDrawn() {
        String wide = "Wordwiderthanthewholeclueboxandthensome";
        item.addWord(0, 4, "H", 1, "Short " + wide, null);
        item.addWord(0, 6, "H", 1, wide, null);
        Graphics g = Image.createImage(120, 160).getGraphics();
        item.selRow = 4;
        item.draw(g, 0);
        item.selRow = 6;
        item.draw(g, 0);
    }

    @Test
    public void loadGridFillsTheCellsRowByRow() throws Exception {
        // Nine characters fill three by three row by row: PQR, #S#, TU#, so the down word in
        // column 1 reads Q, S, U.
        item.loadGrid("PQR#S#TU#");
        assertEquals('R', cell(2, 0));
        assertEquals('S', cell(1, 1));
        assertEquals('T', cell(0, 2));
        String xml = item.toXml();
        assertTrue(xml.contains("a=\"PQR\">Top"));
        assertTrue(xml.contains("a=\"QSU\">Middle"));
        assertTrue(xml.contains("a=\"TU\">Bottom"));
    }
}
