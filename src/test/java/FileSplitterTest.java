/*
 * Works FileSplitter's split and join through the shared phone on a fresh folder per test holding
 * 3000 seeded random bytes. Each flow opens a file as the browser would, then chooses the split or
 * join command twice, typing sizes in between. Results are read straight from the host disk: piece
 * lengths, their concatenation against the original, and the rebuilt file. One test swaps the
 * emulator's file connector for one that gives short reads and restores it afterward.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class FileSplitterTest {
    FileSplitter midlet;
    File dir;
    /**
     * Filled from Random seeded with 7, so every run splits the same content.
     */
    byte[] data = new byte[3000];

    @Before
    public void start() throws Exception {
        midlet = Phone.start();
        // The midlet and emulator persist across tests, but each test gets its own temp folder
        // under root c.
        dir = Files.createTempDirectory(new File(Phone.filesystem, "c").toPath(), "t").toFile();
        new Random(7).nextBytes(data);
        Files.write(new File(dir, "data.bin").toPath(), data);
    }

    /** Opens a file of dir as the browser does when the user chooses it. */
    void open(String name) throws Exception {
        // Takes the folder as a file URL ending in a slash, plus the bare name. Settle lets the
        // queued work, and the screen it shows, finish before any assert.
        midlet.openFile("file:///c/" + dir.getName() + "/", name);
        Phone.settle();
    }

    /**
     * Split and join differ only by priority among back commands; each is null when the current
     * screen doesn't offer it.
     */
    static Command split() { return Phone.command(Command.BACK, 1); }
    static Command join() { return Phone.command(Command.BACK, 2); }

    /** Presses OK on the alert that is shown, back to the form. */
    static void ok() throws Exception {
        Phone.choose(Alert.DISMISS_COMMAND);
    }

    void typeInto(TextField field, String value) {
        // In MIDP, setString doesn't notify the item listener, so the test calls itemStateChanged
        // itself, as a user edit would.
        field.setString(value);
        midlet.itemStateChanged(field);
    }

    byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    /** Splits data.bin into pieces of 1100 bytes with the buffer size given. */
    void split(String bufferSize) throws Exception {
        open("data.bin");
        Phone.choose(split());
        typeInto(midlet.bufferSizeField, bufferSize);
        typeInto(midlet.pieceSizeField, "1100");
        // 3000 bytes in 1100-byte pieces need ceil(3000 / 1100) = 3 pieces.
        assertEquals("3", midlet.pieceCountField.getString());
        Phone.choose(split());
        assertTrue(Phone.current() instanceof Alert);
        ok();
    }

    void assertPieces() throws Exception {
        assertEquals(1100, read("data.0.bin").length);
        assertEquals(1100, read("data.1.bin").length);
        // The last piece holds the remainder: 3000 - 2 × 1100 = 800.
        assertEquals(800, read("data.2.bin").length);
        assertFalse(new File(dir, "data.3.bin").exists());
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) whole.write(read("data." + i + ".bin"));
        assertArrayEquals(data, whole.toByteArray());
    }

    @Test
    public void startsOnItsForm() {
        assertTrue(Phone.startScreen instanceof Form);
    }

    @Test
    public void emptyFileShowsInfoAndOffersNoSplitOrJoin() throws Exception {
        new FileOutputStream(new File(dir, "empty.txt")).close();
        open("empty.txt");
        // An empty file brings an alert instead of the size form, and once it's dismissed neither
        // split nor join is offered.
        assertTrue(Phone.current() instanceof Alert);
        ok();
        assertNull(split());
        assertNull(join());
    }

    @Test
    public void splitsWithABufferAndByteByByte() throws Exception {
        split("1024");
        assertPieces();
        for (int i = 0; i < 3; i++) new File(dir, "data." + i + ".bin").delete();
        // Buffer size 0 takes the byte-by-byte path. The earlier pieces are deleted first so they
        // can't pass the check.
        split("0");
        assertPieces();
    }

    @Test
    public void pieceCountFieldFollowsPieceSizeAndBack() throws Exception {
        open("data.bin");
        Phone.choose(split());
        // 4 pieces give 3000 / 4 = 750 bytes each. 1001 bytes need 3 pieces, since 2 cover only
        // 2002.
        typeInto(midlet.pieceCountField, "4");
        assertEquals("750", midlet.pieceSizeField.getString());
        typeInto(midlet.pieceSizeField, "1001");
        assertEquals("3", midlet.pieceCountField.getString());
    }

    void joinOn(String piece) throws Exception {
        open(piece);
        // Like split, join is chosen twice; the second choice runs it.
        Phone.choose(join());
        Phone.choose(join());
    }

    @Test
    public void joinsFromTheFirstPiece() throws Exception {
        split("1024");
        // Deleting data.bin means the join must rebuild it from the pieces alone.
        new File(dir, "data.bin").delete();
        joinOn("data.0.bin");
        assertTrue(Phone.current() instanceof Alert);
        assertArrayEquals(data, read("data.bin"));
    }

    @Test
    public void joinsPiecesNamedWithTheNumberLast() throws Exception {
        split("1024");
        new File(dir, "data.bin").delete();
        // data.N.bin becomes data.bin.N, so the piece number is the last extension.
        for (int i = 0; i < 3; i++) new File(dir, "data." + i + ".bin").renameTo(new File(dir, "data.bin." + i));
        joinOn("data.bin.0");
        assertArrayEquals(data, read("data.bin"));
    }

    /** Makes each file stream of the phone give at most 100 bytes a read, as streams may; returns the phone's own files. */
    static ConnectorDelegate shortReads() {
        // The phone's own connector, kept to delegate to and to register back afterward.
        ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///");
        ImplFactory.registerGCF("file", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                FileConnection file = (FileConnection) files.open(name, mode, timeouts);
                // A dynamic proxy forwards every FileConnection call to the real connection except
                // openInputStream. That stream caps each array read at 100 bytes, and
                // FilterInputStream's read(byte[]) also goes through the capped three-argument
                // read.
                return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {FileConnection.class},
                        (proxy, method, args) -> !method.getName().equals("openInputStream") ? method.invoke(file, args)
                                : new FilterInputStream(file.openInputStream()) {
                                    public int read(byte[] b, int off, int len) throws IOException {
                                        return super.read(b, off, Math.min(len, 100));
                                    }
                                });
            }
        });
        return files;
    }

    @Test
    public void splitsAndJoinsWholePiecesWhenAStreamReadsLessThanTheBuffer() throws Exception {
        ConnectorDelegate files = shortReads();
        try {
            split("1024");
            // With 1024-byte buffers but 100-byte reads, pieces must still come out at a full 1100
            // bytes.
            assertPieces();
            new File(dir, "data.bin").delete();
            joinOn("data.0.bin");
            assertArrayEquals(data, read("data.bin"));
        } finally {
            // Restored in finally so later tests, which share the emulator, get full reads even if
            // this one fails.
            ImplFactory.registerGCF("file", files);
        }
    }

    @Test
    public void joinOnAFileThatIsNoPieceShowsAnErrorAndWritesNothing() throws Exception {
        // data.bin carries no piece number, so the join fails with an alert; the folder must still
        // hold only the unchanged data.bin.
        joinOn("data.bin");
        assertTrue(Phone.current() instanceof Alert);
        assertEquals(Arrays.asList("data.bin"), Arrays.asList(dir.list()));
        assertArrayEquals(data, read("data.bin"));
    }
}
