package Crossword;

final class Clue {
    int x;
    int y;
    boolean horizontal;
    int length;
    int number;
    String text = "";
    Clue(CrosswordItem owner, int x0, int y0, boolean horizontal, int length, String text, int number) {
        x = x0;
        y = y0;
        this.horizontal = horizontal;
        this.length = length;
        this.number = number;
        this.text = text;
    }

    /**
     * The grid is indexed [column][row]. A horizontal clue at x=2, y=3 of length 5 reads
     * cells[2..6][3]. Reading stops at the first 0 cell, and the a attribute is written only when
     * all length cells are filled.
     */
    public String toXml(char cells[][]) {
        String answer = "";
        if (horizontal) {
            for (int i = x; i < x + length && cells[i][y] != 0; i++) 
                answer = answer + cells[i][y];
        } else {
            for (int j = y; j < y + length && cells[x][j] != 0; j++){
                answer = answer + cells[x][j];
            }
        }
        if (answer.length() == length) {
        System.out.println("Answer is " + answer);        
        }        
        if (answer.length() == length) {
            return "<clue x=\"" + x + "\" y=\"" + y + "\" dir=\"" + (horizontal ? 'H' : 'V') + "\" n=\"" + length + "\" a=\"" + escape(answer) + "\">" + escape(text) + "</clue>";
        } else {
            return "<clue x=\"" + x + "\" y=\"" + y + "\" dir=\"" + (horizontal ? 'H' : 'V') + "\" n=\"" + length + "\">" + escape(text) + "</clue>";        
        }
    }

    /** Writes &, <, > and " as entities, so the text reads back the same from the XML. */
    static String escape(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                default: buf.append(ch);
            }
        }
        return buf.toString();
    }
}
