/*
 * Shows a form with a single text field of at most 15 characters, offering Enter and Cancel
 * commands. getInput reads the field back uppercased with every space removed, so the caller gets
 * a compact answer string.
 */
package Crossword;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form {
    public static final Command enterCommand = new Command("Enter", Command.OK, 1);
    private static Command cancelCommand = new Command("Cancel", Command.BACK, 1);
    private TextField input;
    public InputForm(String title, String prompt, String initial) {
        super(title);
        // The 15 here is the field's maximum size, so longer entries cannot be typed in.
        input = new TextField(prompt, initial, 15, TextField.ANY);
        append(input);
        addCommand(enterCommand);
        addCommand(cancelCommand);
    }
    
    public String getInput() {
         String ans = input.getString().toUpperCase();
         StringBuffer buff = new StringBuffer();
         // Only the plain space is dropped and every other character is kept, so typing "ab c"
         // yields "ABC".
         for (int i = 0 ; i < ans.length(); i++) {
             switch (ans.charAt(i)) {
                 case ' ':
                     break;
                 default:        
                    buff.append(ans.charAt(i));
             }
          }
          return buff.toString();
        
    }
    
}
