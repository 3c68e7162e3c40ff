import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host and presses its commands as the host does.
 * The tests run in name order, so Exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrosswordSolverTest {

    private static CrosswordSolver midlet;

    @BeforeClass
    public static void startMidlet() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "CrosswordSolver"});
            }
        };
        host.setDaemon(true);
        host.start();
        // MicroEmulator's own launcher MIDlet is current before this one.
        for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof CrosswordSolver); i++) {
            Thread.sleep(50);
        }
        midlet = (CrosswordSolver) MIDletBridge.getCurrentMIDlet();
        // Display.getDisplay makes a Display when the MIDlet has none, unsynchronised: touching it
        // before startApp has made the MIDlet's own could leave the test reading a second, empty one.
        for (int i = 0; i < 200 && MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() == null; i++) {
            Thread.sleep(50);
        }
    }

    private static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The host shows a screen set current on its event thread, so wait (bounded) for it. */
    private static Displayable shown(Class type) throws InterruptedException {
        for (int i = 0; i < 200 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        return current();
    }

    /** Presses the MIDlet's own command, as the host does for its soft key. */
    private static void press(String commandField) throws Exception {
        Field field = CrosswordSolver.class.getDeclaredField(commandField);
        field.setAccessible(true);
        midlet.commandAction((Command) field.get(midlet), current());
    }

    /** Goes back to the text box, types the pattern and presses OK. */
    private static void enter(String pattern) throws Exception {
        press("backCommand");
        midlet.textBox.setString(pattern);
        press("okCommand");
    }

    private static void search(String pattern) throws Exception {
        enter(pattern);
        for (int i = 0; i < 200 && midlet.searching; i++) {
            Thread.sleep(50);
        }
        assertFalse("search still running", midlet.searching);
        assertSame(midlet.list, shown(List.class));
    }

    private static String[] items() {
        String[] items = new String[midlet.list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = midlet.list.getString(i);
        }
        return items;
    }

    @Test
    public void test1Start() throws Exception {
        assertSame(midlet.textBox, shown(TextBox.class));
        assertEquals("Enter known characters", midlet.textBox.getTitle());
        assertEquals("", midlet.textBox.getString());
        assertEquals(25, midlet.textBox.getMaxSize());
    }

    @Test
    public void test2Help() throws Exception {
        press("helpCommand");
        Alert alert = (Alert) shown(Alert.class);
        assertEquals("Help", alert.getTitle());
        assertTrue(alert.getString().indexOf("Use a ? for unknown characters.") >= 0);
        assertEquals(Alert.FOREVER, alert.getTimeout());
    }

    @Test
    public void test3Search() throws Exception {
        search("f?e?d");
        assertArrayEquals(new String[] {"field", "fiend", "fremd", "freud"}, items());
        assertEquals("4 Results", midlet.list.getTitle());
    }

    @Test
    public void test4SearchRules() throws Exception {
        enter("field");
        Thread.sleep(200);
        assertSame(midlet.textBox, current());
        assertFalse(midlet.searching);

        search("???");
        assertEquals(500, midlet.list.size());
        assertEquals("500+ Results", midlet.list.getTitle());

        search("q?q");
        assertEquals(0, midlet.list.size());
        assertEquals("No results found", midlet.list.getTitle());

        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream("ab\n\ncd".getBytes()));
        assertEquals("ab", midlet.readLine(reader));
        assertEquals("", midlet.readLine(reader));
        assertEquals("cd", midlet.readLine(reader));
        assertNull(midlet.readLine(reader));
    }

    @Test
    public void test5Back() throws Exception {
        search("f?e?d");
        press("backCommand");
        assertSame(midlet.textBox, shown(TextBox.class));
        assertEquals(0, midlet.list.size());
        assertFalse(midlet.searching);

        // Back and a new search at once, while the old search still runs.
        enter("???");
        search("f?e?d");
        assertArrayEquals(new String[] {"field", "fiend", "fremd", "freud"}, items());
        assertEquals("4 Results", midlet.list.getTitle());
    }

    @Test
    public void test9Exit() throws Exception {
        press("exitCommand");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
