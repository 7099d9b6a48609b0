/*
 * Drives FileBrowser through the shared headless phone on a fixed tree under root e. Each test
 * opens the browser from the form with the back command of priority 0, presses keys, and checks
 * the listed dirs, files, selection and path. The browser keeps its place between tests, so every
 * test ends back on the form.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileBrowserTest {
    /**
     * Key codes handed to Phone.key; the digits are sent as their char values, as in '1' and '2'.
     */
    static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Runs once for the class. Mixed-case names test that listings sort without regard to case,
     * and x.dat gets 5 bytes so the form can show a non-zero size.
     */
    @BeforeClass
    public static void tree() throws Exception {
        Phone.start();
        File e = new File(Phone.filesystem, "e");
        for (String dir : new String[] {"Gamma", "alpha", "Beta"}) new File(e, dir).mkdir();
        for (String file : new String[] {"b.TXT", "C.txt", "A.bin"}) new FileOutputStream(new File(e, file)).close();
        FileOutputStream out = new FileOutputStream(new File(e, "Beta/x.dat"));
        out.write(new byte[5]);
        out.close();
    }

    /** Browse from the form, where the last file was opened; go up to the roots and enter root e. */
    static FileBrowser browseToE() throws Exception {
        Phone.choose(Phone.command(Command.BACK, 0));
        FileBrowser browser = (FileBrowser) Phone.current();
        // From the folders these tests open files in, three presses reach the roots; an extra
        // press at the roots keeps them listed.
        for (int i = 0; i < 3; i++) Phone.key(LEFT);
        assertEquals(Arrays.asList("c", "e"), Arrays.asList(browser.dirs));
        // Stops once e, at index 1, is selected, whichever root the list starts on.
        for (int i = 0; i < 2 && browser.selectedIndex != 1; i++) Phone.key(DOWN);
        Phone.key(FIRE);
        return browser;
    }

    /**
     * Paints onto an offscreen image of the browser's size; only checks that painting doesn't
     * throw.
     */
    static void paint(FileBrowser browser) {
        browser.paint(Image.createImage(browser.getWidth(), browser.getHeight()).getGraphics());
    }

    @Test
    public void browsesFoldersGoesUpAndOpensAFile() throws Exception {
        FileBrowser browser = browseToE();
        assertEquals(Arrays.asList("..", "alpha", "Beta", "Gamma"), Arrays.asList(browser.dirs));
        assertEquals(Arrays.asList("A.bin", "b.TXT", "C.txt"), Arrays.asList(browser.files));
        paint(browser);
        Phone.key('1');
        assertTrue(browser.menuOpen);
        paint(browser);
        Phone.key(FIRE);
        assertFalse(browser.menuOpen);

        // From .. at index 0, two DOWN presses select Beta and RIGHT enters it; x.dat is a file,
        // so .. is Beta's only folder.
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(RIGHT);
        assertTrue(browser.path.endsWith("/e/Beta/"));
        assertEquals(Arrays.asList(".."), Arrays.asList(browser.dirs));
        // Going up, by FIRE on .. or by LEFT, selects the folder just left: Beta at index 2.
        Phone.key(FIRE);
        assertTrue(browser.path.endsWith("/e/"));
        assertEquals(2, browser.selectedIndex);
        Phone.key(FIRE);
        Phone.key(LEFT);
        assertTrue(browser.path.endsWith("/e/"));
        assertEquals(2, browser.selectedIndex);

        // With Beta selected, the left soft key enters it, DOWN moves to x.dat, and the left soft
        // key opens it; the form's text ends with its path and 5 bytes.
        Phone.key(LEFT_SOFT);
        Phone.key(DOWN);
        Phone.key(LEFT_SOFT);
        Form form = (Form) Phone.current();
        assertTrue(((StringItem) form.get(0)).getText().endsWith("/e/Beta/x.dat 5\n"));
    }

    @Test
    public void rightSoftKeyCancels() throws Exception {
        Phone.choose(Phone.command(Command.BACK, 0));
        assertTrue(Phone.current() instanceof FileBrowser);
        Phone.key(RIGHT_SOFT);
        assertTrue(Phone.current() instanceof Form);
    }

    @Test
    public void key2GoesBackToTheRootsWithTheFirstSelected() throws Exception {
        FileBrowser browser = browseToE();
        for (int i = 0; i < 5; i++) Phone.key(DOWN);
        Phone.key('2');
        assertEquals(Arrays.asList("c", "e"), Arrays.asList(browser.dirs));
        assertEquals(0, browser.selectedIndex);
        paint(browser);
        // Closes the browser so the next test starts from the form.
        Phone.key(RIGHT_SOFT);
    }
}
