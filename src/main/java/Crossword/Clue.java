package Crossword;

final class Clue {
    int x;
    int y;
    boolean horizontal;
    int length;
    int number;
    String text = "";
    Clue(CrosswordItem crp, int x0, int y0, boolean flag, int i, String s, int i1) {
        x = x0;
        y = y0;
        horizontal = flag;
        length = i;
        number = i1;
        text = s;
    }

    /**
     * The grid is indexed [column][row]. A horizontal clue at x=2, y=3 of length 5 reads
     * rwords[2..6][3]. Reading stops at the first 0 cell, and the a attribute is written only when
     * all length cells are filled.
     */
    public String toXml(char rwords[][]) {
        String answer = "";
        if (horizontal) {
            for (int i2 = x; i2 < x + length && rwords[i2][y] != 0; i2++) 
                answer = (new StringBuffer(String.valueOf(String.valueOf(answer)))).append(String.valueOf(rwords[i2][y])).toString();
        } else {
            for (int j2 = y; j2 < y + length && rwords[x][j2] != 0; j2++){
                answer = (new StringBuffer(String.valueOf(String.valueOf(answer)))).append(String.valueOf(rwords[x][j2])).toString();
            }
        }
        if (answer.length() == length) {
        System.out.println((new StringBuffer("Answer is ")).append(answer).toString());        
        }        
        if (answer.length() == length) {
            return (new StringBuffer("<clue x=\"")).append(x).append("\" y=\"").append(y).append("\" dir=\"").append(horizontal ? 'H' : 'V').append("\" n=\"").append(length).append("\" a=\"").append(escape(answer)).append("\">").append(escape(text)).append("</clue>").toString();
        } else {
            return (new StringBuffer("<clue x=\"")).append(x).append("\" y=\"").append(y).append("\" dir=\"").append(horizontal ? 'H' : 'V').append("\" n=\"").append(length).append("\">").append(escape(text)).append("</clue>").toString();        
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
