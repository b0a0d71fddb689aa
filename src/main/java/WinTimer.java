/*
 * A stopwatch MIDlet: the constructor starts a background thread that loops while the timer field
 * is non-null. Whenever the paused flag is false, the thread sleeps 200 ms and advances tenths,
 * seconds, minutes and hours, then writes them to three gauges and a text item. Form commands,
 * handled on the UI thread, flip the shared paused and zero flags and swap the visible commands:
 * start and exit, then pause or continue alongside clear. startApp shows the logo canvas once for
 * 2.5 seconds before the form, and destroyApp nulls the thread reference so the loop ends.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class WinTimer extends MIDlet implements Runnable, CommandListener {

    Display display = Display.getDisplay(this);
    logo logoCanvas = new logo();
    Form form = new Form("Tiago - Corvel");
    Gauge secondsGauge;
    Gauge minutesGauge;
    Gauge hoursGauge;
    StringItem timeItem;
    /**
     * Besides the running thread, this reference is the loop condition in run; setting it to null
     * is what stops the loop.
     */
    Thread timer = new Thread(this);
    Command start;
    Command play;
    Command pause;
    Command clear;
    Command exit;
    boolean started;
    /**
     * Volatile because commandAction writes it on the UI thread while run reads it on the timer
     * thread.
     */
    volatile boolean paused;
    /**
     * While true, a tick adds nothing and the display shows zero; clear sets it, and start or
     * continue clear it.
     */
    volatile boolean zero;
    int tenths;
    int s;
    int m;
    int h;

    public WinTimer() {

        // Non-interactive gauges whose maximums are 60 for seconds and minutes and 24 for hours,
        // matching where run wraps each counter.
        secondsGauge = new Gauge("Segundos: 0", false, 60, 0);
        minutesGauge = new Gauge("Minutos: 0", false, 60, 0);
        hoursGauge = new Gauge("Horas: 0", false, 24, 0);
        // All counters are still 0 here, so this reads "Tempo: 0:0:0.0".
        timeItem = new StringItem("", "Tempo: " + h + ":" + m + ":" + s + "." + tenths);
        start = new Command("Iniciar", Command.OK, 1);
        play = new Command("Continuar", Command.OK, 1);
        pause = new Command("Pausar", Command.OK, 1);
        clear = new Command("Zerar", Command.EXIT, 1);
        exit = new Command("Sair", Command.EXIT, 1);

        form.append(secondsGauge);
        form.append(minutesGauge);
        form.append(hoursGauge);
        form.append(timeItem);

        form.addCommand(exit);
        form.addCommand(start);
        form.setCommandListener(this);
        // Set before the thread starts so it idles until the start command.
        paused = true;
        timer.start();
    }

    public void commandAction(Command c, Displayable d) {

        if (c == start) {

            paused = false;
            form.removeCommand(start);
            form.removeCommand(exit);
            form.addCommand(clear);
            form.addCommand(pause);
            zero = false;
        }
        if (c == pause) {
            paused = true;
            form.removeCommand(pause);
            form.addCommand(play);
        }
        if (c == play) {
            paused = false;
            zero = false;
            form.removeCommand(play);
            form.addCommand(pause);
        }
        if (c == clear) {

            // When paused, continue is on screen and the text is reset here; when running, pause
            // is on screen and the timer's next tick repaints zero.
            if (paused == true) {

                timeItem.setText("Tempo: 0:0:0.0");
                form.removeCommand(play);

            } else {

                form.removeCommand(pause);

            }

            // Counters are reset only after paused is set, so the running thread starts no new
            // tick; the tick already sleeping sees zero, adds nothing and shows zero.
            paused = true;
            tenths = 0;
            s = 0;
            m = 0;
            h = 0;
            secondsGauge.setLabel("Segundos: 0");
            minutesGauge.setValue(0);
            minutesGauge.setLabel("Minutos: 0");
            hoursGauge.setValue(0);
            hoursGauge.setLabel("Horas: 0");
            secondsGauge.setValue(0);
            zero = true;
            // Restores the initial command set of start and exit.
            form.addCommand(start);
            form.removeCommand(clear);
            form.addCommand(exit);
        }

        if (c == exit) {
            destroyApp(true);
        }

    }

    public void run() {
        while (timer != null) {
            if (paused != true) {

                try {

                    // each tick advances the tenths counter by two
                    Thread.sleep(200);
                    // Adding two per tick means tenths only takes even values, so the check for
                    // exactly ten rolls over every fifth tick, one counted second per second.
                    if (zero != true) {
                        tenths += 2;
                    }

                    // Example: tenths at 8 plus 2 gives 10, which resets to 0 and adds a second.
                    if (tenths == 10) {

                        tenths = 0;
                        s++;
                    }

                    // Example: s at 59 rolls to 60, so it resets to 0 and m goes up by one; minute
                    // and hour gauges are only refreshed on this rollover.
                    if (s == 60) {

                        s = 0;
                        m++;

                        if (m == 60) {

                            m = 0;
                            h++;
                        }

                        minutesGauge.setLabel("Minutos: " + m);
                        minutesGauge.setValue(m);

                        // Hours wrap after 23, so the display shows time within a single day.
                        if (h == 24) {
                            h = 0;
                        }
                        hoursGauge.setLabel("Horas: " + h);
                        hoursGauge.setValue(h);

                    }

                    secondsGauge.setLabel("Segundos: " + s);
                    secondsGauge.setValue(s);

                    // After clear has run, the tick still shows all zeros even though it passed
                    // through the counters.
                    if (zero != true) {

                        timeItem.setText("Tempo: " + h + ":" + m + ":" + s + "." + tenths);

                    } else {

                        timeItem.setText("Tempo: 0:0:0.0");

                    }

                } catch (Exception ex) {
                }

            }

        }

    }

    public void startApp() {
        // The flag keeps a resume after pauseApp from showing the logo again.
        if (!started) {
            started = true;
            display.setCurrent(logoCanvas);
            try {
                // Blocks the calling thread so the logo stays visible for 2.5 seconds.
                Thread.sleep(2500);
            } catch (Exception ex) {
            }
            display.setCurrent(form);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        timer = null;
        notifyDestroyed();
    }
}
