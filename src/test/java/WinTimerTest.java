/*
 * Starts the WinTimer midlet through MicroEmulator's headless launcher, then drives it by sending
 * commands straight to the host's display and reading back its gauges, text item and command
 * labels. Each test calls launch, which fills the shared field w once the form is current; the
 * helpers host, press and commands all depend on w being set. Counting tests let the midlet's own
 * thread run for a while, then set paused and sleep briefly before asserting. Timing checks use
 * real sleeps, so results depend on wall-clock time.
 */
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

    /**
     * The midlet is named by class, and the system class loader flag lets the casts to WinTimer
     * here match the host's instance.
     */
    static final String[] ARGS = {"--usesystemclassloader", "WinTimer"};
    WinTimer w;

    @After
    public void endThread() {
        // w stays null when a test fails before awaitForm runs.
        if (w != null) {
            w.timer = null;
        }
    }

    /** The host may show the form a moment after startApp returns. */
    void awaitForm() throws Exception {
        w = (WinTimer) MIDletBridge.getCurrentMIDlet();
        // Polls at most 250 times at 20 ms, about five seconds; it does not fail on timeout, so
        // later assertions report a missing form.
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
        // TreeSet sorts and merges duplicates, so the string is alphabetical, such as "[Iniciar,
        // Sair]", whatever order the host holds them in.
        TreeSet labels = new TreeSet();
        for (Enumeration e = host().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            labels.add(((CommandUI) e.nextElement()).getCommand().getLabel());
        }
        return labels.toString();
    }

    int tenths() {
        // Total elapsed tenths, e.g. 0:1:2.3 gives ((0*60+1)*60+2)*10+3 = 623.
        return ((w.h * 60 + w.m) * 60 + w.s) * 10 + w.tenths;
    }

    void assertShown(int h, int m, int s) {
        assertEquals(s, w.secondsGauge.getValue());
        assertEquals("Segundos: " + s, w.secondsGauge.getLabel());
        assertEquals(m, w.minutesGauge.getValue());
        assertEquals("Minutos: " + m, w.minutesGauge.getLabel());
        assertEquals(h, w.hoursGauge.getValue());
        assertEquals("Horas: " + h, w.hoursGauge.getLabel());
        // The trailing dot keeps seconds 1 from matching "Tempo: 0:0:10.".
        assertTrue(w.timeItem.getText().startsWith("Tempo: " + h + ":" + m + ":" + s + "."));
    }

    void assertCleared() {
        assertShown(0, 0, 0);
        assertEquals("Tempo: 0:0:0.0", w.timeItem.getText());
        assertEquals("[Iniciar, Sair]", commands());
    }

    @Test
    public void launchShowsSplashOnceThenForm() throws Exception {
        // Launching on another thread leaves this thread free to see the splash before the launch
        // returns.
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
        // Paints the splash offscreen; the form must stay current afterwards.
        w.logoCanvas.paint(Image.createImage(240, 320).getGraphics());
        assertSame(w.form, w.display.getCurrent());
        assertEquals("Tiago - Corvel", w.form.getTitle());
        assertEquals(4, w.form.size());
        assertCleared();
        long t = System.currentTimeMillis();
        // A second startApp must return within a second and keep the form, not show the splash
        // again.
        w.startApp();
        assertTrue(System.currentTimeMillis() - t < 1000);
        assertSame(w.form, w.display.getCurrent());
    }

    @Test
    public void startCountsInStepWithTheClock() throws Exception {
        launch();
        long t = System.currentTimeMillis();
        press(w.start);
        assertEquals("[Pausar, Zerar]", commands());
        Thread.sleep(3000);
        w.paused = true;
        // Lets any tick already under way finish before reading the fields.
        Thread.sleep(300);
        int counted = tenths();
        long real = System.currentTimeMillis() - t;
        // At least ten tenths means the clock ran; counted*100 <= real means it never ran ahead,
        // e.g. 30 tenths against about 3300 ms.
        assertTrue("counted " + counted + " tenths in " + real + " ms", counted >= 10 && counted * 100 <= real);
        assertShown(0, 0, w.s);
    }

    @Test
    public void pauseHoldsAndContinueGoesOn() throws Exception {
        launch();
        press(w.start);
        Thread.sleep(1200);
        press(w.pause);
        assertEquals("[Continuar, Zerar]", commands());
        Thread.sleep(300);
        String held = w.timeItem.getText();
        int stood = tenths();
        Thread.sleep(1000);
        // While paused, the shown text stays the same over a full second.
        assertEquals(held, w.timeItem.getText());
        press(w.play);
        assertEquals("[Pausar, Zerar]", commands());
        Thread.sleep(700);
        assertTrue(tenths() > stood);
    }

    @Test
    public void clearFromRunningAndFromPaused() throws Exception {
        launch();
        // Starting at 0:58:59.8, the count carries into a new minute before the clear, so clear
        // must reset minutes too.
        w.m = 58;
        w.s = 59;
        w.tenths = 8;
        press(w.start);
        Thread.sleep(1300);
        press(w.clear);
        Thread.sleep(300);
        assertCleared();

        press(w.start);
        Thread.sleep(1300);
        press(w.pause);
        Thread.sleep(300);
        press(w.clear);
        assertCleared();
    }

    /** Lets the thread run one or two ticks from the given time. */
    void tickFrom(int h, int m, int s) throws Exception {
        // Sets the time just short of a carry, runs about 100 ms, then pauses and waits for the
        // display to catch up.
        w.h = h;
        w.m = m;
        w.s = s;
        w.tenths = 8;
        w.paused = false;
        Thread.sleep(100);
        w.paused = true;
        Thread.sleep(300);
    }

    @Test
    public void rollsOverSecondsMinutesAndHours() throws Exception {
        launch();
        tickFrom(0, 0, 59);
        assertShown(0, 1, 0);
        tickFrom(0, 59, 59);
        assertShown(1, 0, 0);
        // Per this assertion, hours wrap after 23 back to 0:0:0.
        tickFrom(23, 59, 59);
        assertShown(0, 0, 0);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        launch();
        press(w.exit);
        // After exit, the bridge no longer reports this instance as the current midlet.
        assertNotSame(w, MIDletBridge.getCurrentMIDlet());
    }
}
