package Crossword;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class OptionMenu extends ListMenu implements CommandListener {
    private Command okCommand2;
    private CrosswordCanvas returnScreen;
    private CrosswordItem puzzle;
    private final CrosswordCanvas midlet;    

    public OptionMenu(CrosswordCanvas midlet, CrosswordCanvas return0, CrosswordItem c, int l){
        super("Select Option " + c.label, c.optionLabels, null, null);
        this.midlet = midlet;
        okCommand2 = new Command("OK", Command.OK, 1);
        count = l;
        puzzle = c;
        returnScreen = return0;
        listener = this;
        this.addCommand(okCommand2);
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Both this menu's own OK and the inherited ListMenu OK apply the choice.
        if (c == okCommand2 || c == ListMenu.okCommand) {
            // Value and index are stored before the redraw so the item draws the new choice.
            // Control then returns to the calling page.
            puzzle.text = puzzle.optionValues[this.getSelected()];
            puzzle.selectedOption = this.getSelected();
            puzzle.draw(midlet.graphics, -this.midlet.canvas_y);
            Display.getDisplay(this.midlet.resultScreenMidlet).setCurrent(returnScreen);
            returnScreen.repaint();

        }
        
    }    
    
    
    
}
