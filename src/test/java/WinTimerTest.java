import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.TreeSet;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs WinTimer in MicroEmulator's headless host and presses its commands as the host does.
 */
public class WinTimerTest {

    static final String[] ARGS = {"--usesystemclassloader", "WinTimer"};
    WinTimer w;

    @After
    public void endThread() {
        if (w != null) {
            w.timer = null;
        }
    }

    /** The host may show the form a moment after startApp returns. */
    void awaitForm() throws Exception {
        w = (WinTimer) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 250 && w.display.getCurrent() != w.form; i++) {
            Thread.sleep(20);
        }
    }

    void launch() throws Exception {
        Headless.main(ARGS);
        awaitForm();
    }

    DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(w).getDisplayAccess();
    }

    void press(Command c) {
        host().commandAction(c, w.form);
    }

    String commands() {
        TreeSet labels = new TreeSet();
        for (Enumeration e = host().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            labels.add(((CommandUI) e.nextElement()).getCommand().getLabel());
        }
        return labels.toString();
    }

    void assertCleared() {
        assertEquals("Tempo: 0:0:0.0", w.timeItem.getText());
        assertEquals("[Iniciar, Sair]", commands());
    }

    @Test
    public void launchShowsSplashOnceThenForm() throws Exception {
        Thread starting = new Thread() {
            public void run() {
                Headless.main(ARGS);
            }
        };
        starting.start();
        boolean splash = false;
        for (int i = 0; i < 100 && !splash; i++) {
            Thread.sleep(20);
            Object m = MIDletBridge.getCurrentMIDlet();
            splash = m instanceof WinTimer && ((WinTimer) m).display.getCurrent() instanceof logo;
        }
        assertTrue("splash is current first", splash);
        starting.join();
        awaitForm();
        w.logoCanvas.paint(Image.createImage(240, 320).getGraphics());
        assertSame(w.form, w.display.getCurrent());
        assertEquals("Tiago - Corvel", w.form.getTitle());
        assertEquals(4, w.form.size());
        assertCleared();
        long t = System.currentTimeMillis();
        w.startApp();
        assertTrue(System.currentTimeMillis() - t < 1000);
        assertSame(w.form, w.display.getCurrent());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        launch();
        press(w.exit);
        assertNotSame(w, MIDletBridge.getCurrentMIDlet());
    }
}
