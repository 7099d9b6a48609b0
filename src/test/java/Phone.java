/*
 * Lets several test classes share one running midlet. Choose and key inject a command or key press
 * through the emulator's display access, then settle waits for the event queue, so callers can
 * read the result at once from Display.getCurrent.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts FileSplitter once in MicroEmulator's headless host, on a file system under a user.home of the tests' own, and works it as a user does. */
class Phone {
    static File filesystem;
    static FileSplitter midlet;
    static Displayable startScreen;

    /**
     * The lock plus the null check make one emulator boot serve every caller.
     */
    static synchronized FileSplitter start() throws Exception {
        if (midlet == null) {
            File home = Files.createTempDirectory("phone").toFile();
            filesystem = new File(home, ".microemulator/filesystem");
            new File(filesystem, "c").mkdirs();
            new File(filesystem, "e").mkdirs();
            // Both properties are set before Headless.main, so the emulator opens no window and
            // keeps its file system, roots c and e, under the temp home.
            System.setProperty("java.awt.headless", "true");
            System.setProperty("user.home", home.getPath());
            Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--rms", "memory",
                    "--appclassloader", "system", "FileSplitter"});
            midlet = (FileSplitter) MIDletBridge.getCurrentMIDlet();
            // Waits at most 100 × 50 ms = 5 s for the first screen, which is kept for tests to
            // check.
            for (int i = 0; i < 100 && current() == null; i++) Thread.sleep(50);
            startScreen = current();
        }
        return midlet;
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the emulator's event queue has handled what came before, and what that queued in turn. */
    static void settle() throws InterruptedException {
        // callSerially runs its task after the events queued before it; the second round also
        // covers events those queued. A round that takes 10 seconds ends anyway.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The current screen's command of this type and priority, or null. */
    static Command command(int type, int priority) {
        // Returns the first command of the current screen's UI that matches both type and
        // priority.
        for (Object ui : access().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getCommandType() == type && c.getPriority() == priority) return c;
        }
        return null;
    }

    /** Chooses a command of the current screen, as its soft key or menu does. */
    static void choose(Command c) throws InterruptedException {
        // Hands the command straight to the midlet's handler, with the current screen as its
        // source.
        access().commandAction(c, current());
        settle();
    }

    static void key(int keyCode) throws InterruptedException {
        access().keyPressed(keyCode);
        settle();
    }
}
