package Crossword;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Crossword_2 in MicroEmulator's headless phone and drives it as a user does: game keys
 * and the commands on the screen shown.
 */
final class Phone {
    final Crossword_2 midlet;
    private final DisplayAccess display;

    private Phone(Crossword_2 midlet) {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** A new phone with memory record stores. */
    static Phone start() throws Exception {
        return start(new String[] {"--usesystemclassloader", "Crossword.Crossword_2"});
    }

    /** A phone whose record stores are files under home/.microemulator, kept across starts. */
    static Phone startWithFileStores(String home) throws Exception {
        System.setProperty("user.home", home);
        return start(new String[] {"--rms", "file", "--usesystemclassloader", "Crossword.Crossword_2"});
    }

    private static Phone start(String[] args) throws Exception {
        Headless.main(args);
        Phone phone = new Phone((Crossword_2) MIDletBridge.getCurrentMIDlet());
        phone.settle();
        return phone;
    }

    /**
     * Waits until the emulator's event thread has handled everything queued so far; a MIDlet that
     * has ended runs nothing more, so the wait gives up after two seconds.
     */
    void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 2000;
        for (int i = 0; i < 2; i++) {
            final Object done = new Object();
            final boolean[] ran = {false};
            synchronized (done) {
                display.getDisplay().callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            ran[0] = true;
                            done.notifyAll();
                        }
                    }
                });
                while (!ran[0] && System.currentTimeMillis() < deadline) {
                    done.wait(100);
                }
            }
        }
    }

    Displayable current() throws InterruptedException {
        settle();
        return display.getCurrent();
    }

    /** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE) on the canvas shown. */
    void press(int gameAction) throws Exception {
        display.keyPressed(((Canvas) current()).getKeyCode(gameAction));
        settle();
    }

    /** Picks the command with this label on the screen shown. */
    void pick(String label) throws Exception {
        Displayable screen = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(screen);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                display.commandAction(c, screen);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** A field of the game's own, as the screen or store holds it. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** What the code prints to standard out while it runs. */
    static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    interface Action {
        void run() throws Exception;
    }
}
