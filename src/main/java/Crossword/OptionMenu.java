/*
 * Presents a CrosswordItem's option labels as a selection list and writes the chosen option back
 * into that item. On either OK command it stores the selected value and index, redraws the item
 * onto the owning canvas's graphics, then makes the return canvas current and repaints it.
 */
package Crossword;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class OptionMenu extends ListMenu implements CommandListener {
    private Command okCommand2;
    private CrosswordCanvas returnScreen;
    private CrosswordItem item;
    private final CrosswordCanvas owner;    

    public OptionMenu(CrosswordCanvas owner, CrosswordCanvas returnScreen, CrosswordItem item, int optionCount){
        super("Select Option " + item.label, item.optionLabels, null, null);
        this.owner = owner;
        okCommand2 = new Command("OK", Command.OK, 1);
        // Sets the inherited count and listener so the ListMenu base uses this option count and
        // routes commands back to this class.
        count = optionCount;
        this.item = item;
        this.returnScreen = returnScreen;
        listener = this;
        this.addCommand(okCommand2);
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand2 || c == ListMenu.okCommand) {
            // optionValues is indexed by the same selection as optionLabels, so the shown label
            // picks the stored value.
            item.text = item.optionValues[this.getSelected()];
            item.selectedOption = this.getSelected();
            // Passing the negated canvas_y draws the item at its scrolled position on the owner
            // canvas.
            item.draw(owner.graphics, -this.owner.canvas_y);
            Display.getDisplay(this.owner.midlet).setCurrent(returnScreen);
            returnScreen.repaint();

        }
        
    }    
    
    
    
}
