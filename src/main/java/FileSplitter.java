/*
 * Splits a file chosen through a file browser into numbered piece files, and joins such pieces
 * back into one file, using the MIDP file connection API. The browser's choice arrives through
 * openFile, which opens the file for reading, records its path and length, and offers the split
 * and join commands. Each of those commands takes two presses: the first fills the form with its
 * numeric fields, and the second reads them and copies the bytes. recalcPieces and
 * itemStateChanged keep piece size and piece count consistent with the file length. All visible
 * texts come from a table built once in the static initializer.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class FileSplitter extends MIDlet implements  CommandListener, FileOpener, ItemStateListener{
    /**
     * Table of form labels, prompts and messages, read by index everywhere. The static initializer
     * fills it before any command or text field is created.
     */
    private static final String[] strings;
    
    /**
     * Built in the static initializer from the string table. commandAction matches these same
     * instances by reference.
     */
    private static final Command cmdJoin;
    private static final Command cmdSplit;
    private static final Command cmdBrowse;
    private static final Command cmdExit;
    /**
     * Piece size in bytes, piece count and copy buffer size as typed by the user. NUMERIC limits
     * input to numbers, and each field holds at most 50 characters. The buffer field starts from a
     * text taken from the table.
     */
    TextField pieceSizeField=new TextField(strings[5], "", 50, TextField.NUMERIC);
    TextField pieceCountField=new TextField(strings[3], "", 50, TextField.NUMERIC);
    TextField bufferSizeField=new TextField(strings[7], strings[4], 50, TextField.NUMERIC);
    private Display display;
    FileSplitter self;
    private Form form;
    /**
     * Each flag is true between the first and second press of its command. The first press only
     * shows the settings, and the second performs the copy. openFile clears both when a new file
     * is chosen.
     */
    boolean splitShown=false;
    boolean joinShown=false;
    /**
     * Length of the open source in bytes, cast to int from fileSize(). Every piece computation
     * divides or compares against it.
     */
    int fileLength=0;
    int pieceCount=1;
    int pieceSize=0;
    /**
     * sourceFile is the read connection for the chosen file, and a join reuses it to open each
     * piece in turn. pieceFiles holds the split outputs, or the single joined output.
     */
    FileConnection sourceFile, pieceFiles[];
    String filePath="";
    String basePath="";
    /**
     * Copy chunk size. Zero selects byte-by-byte copying.
     */
    int bufferSize=1024;
    /**
     * Directory the file browser opens in. openFile replaces it with the last chosen directory.
     */
    String startPath=strings[6];
    private boolean paused;
    /**
     * Static flag copied into a local at the start of commandAction. While the copy is set, each
     * copy loop stops after its first pass.
     */
    public static boolean aborted=false;
    public FileSplitter() {
        super();
        display = Display.getDisplay(this);
        self=this;
        
        // Start the fields at size 0 and count 1 so they are never empty when first shown.
        pieceSizeField.setString(pieceSize+"");
        pieceCountField.setString(pieceCount+"");
    }
    /**
     * Makes pieceSize and pieceCount agree with fileLength, trusting pieceSize first and
     * pieceCount second. (n-1)/d+1 is the ceiling of n/d for positive n. For fileLength 10000 and
     * pieceSize 3000 it gives 9999/3000+1 = 4 pieces, the last holding 1000 bytes.
     */
    public void recalcPieces()
    {
        if (pieceSize>0 && pieceSize<=fileLength)
        {
            pieceCount=(fileLength-1)/pieceSize+1;
        }
        else
            if (pieceCount>0 && pieceCount<=fileLength)
            {
                pieceSize=(fileLength-1)/pieceCount+1;
            }
        else
        if (pieceCount<=0)
        {
            pieceCount=1;
            pieceSize=fileLength;
        }
                else
        {
            pieceCount=fileLength;
            pieceSize=1;
        }
        // Write both values back so the form shows exactly what will be used.
        pieceSizeField.setString(pieceSize+"");
        pieceCountField.setString(pieceCount+"");
    }
    /**
     * Runs on each edit of a field. Editing the size recomputes the count and vice versa, using
     * the same ceiling division. Empty text, or a zero or negative number, leaves the other field
     * unchanged.
     */
    public void itemStateChanged(Item item) {
        if (item==pieceSizeField)
        {
            if (pieceSizeField.getString().length()>0)
            {
                pieceSize=Integer.parseInt(pieceSizeField.getString(), 10);
                if (pieceSize>0)
                {
                    pieceCount=(fileLength-1)/pieceSize+1;
                    pieceCountField.setString(pieceCount+"");
                }
            }
        }
        if (item==pieceCountField)
        {
            if (pieceCountField.getString().length()>0)
            {
                pieceCount=Integer.parseInt(pieceCountField.getString(), 10);
                if (pieceCount>0)
                {
                    pieceSize=(fileLength-1)/pieceCount+1;
                    pieceSizeField.setString(pieceSize+"");
                }
            }
        }
        if (item==bufferSizeField)
        {
            if (bufferSizeField.getString().length()>0)
                bufferSize=Integer.parseInt(bufferSizeField.getString(), 10);
            else
            {
                // An emptied buffer field means byte-by-byte copying. The 0 is written back so
                // later parsing of the field finds digits.
                bufferSize=0;
                bufferSizeField.setString(bufferSize+"");
            }
        }
    }
    /**
     * Split and Join share the form. The first press of either shows its settings and hides the
     * other command. The second press, or any press while abr is set, runs the copy and then adds
     * both commands back, on success and on failure alike.
     */
    public void commandAction(Command c, Displayable s) {
        // One snapshot of the static flag governs the whole command. The start time feeds the
        // elapsed-milliseconds line at the end.
        boolean abr=aborted;
        long s_time=System.currentTimeMillis();
        if (c==cmdSplit) { // разделить
            recalcPieces();
            boolean settingsShown=splitShown;
            if (!splitShown) {
            form.deleteAll();
            form.append(filePath+" "+fileLength+'\n');
            pieceSizeField.setString(pieceSize+"");
            // The count shown is recomputed from the normalised size with the same ceiling
            // formula.
            pieceCountField.setString(((fileLength-1)/pieceSize+1)+"");
            bufferSizeField.setString(bufferSize+"");
            form.append(pieceSizeField);
            form.append(pieceCountField);
            form.append(bufferSizeField);
            splitShown=true;
            
            form.removeCommand(cmdJoin);
            }
            if (settingsShown || abr)
            {
            // Split is hidden while the copy runs.
            form.removeCommand(cmdSplit);
            form.deleteAll();
            form.append(filePath+" "+fileLength+'\n');
            splitShown=false;
            // Pieces take the source name with the index inserted before the extension. For
            // /a/movie.avi and 3 pieces, basePath is /a/movie, extension is .avi, and the pieces
            // are /a/movie.0.avi, /a/movie.1.avi and /a/movie.2.avi. A path without an extension
            // gives an empty extension.
            basePath=removeExtension(filePath, "");
            String extension=filePath.substring(basePath.length(), filePath.length());
            pieceFiles=new FileConnection[pieceCount];
            OutputStream piecesStreams[]=new OutputStream[pieceCount];
            OutputStream os=null;
            InputStream is=null;
            try {
                for (int i=0; i<pieceCount; i++)
                {
                    // An existing piece file is deleted and created empty before its output stream
                    // is opened.
                    pieceFiles[i]=(FileConnection) Connector.open(basePath+"."+i+extension, Connector.READ_WRITE);
                    if (pieceFiles[i].exists()) pieceFiles[i].delete();
                    pieceFiles[i].create();
                    piecesStreams[i]=pieceFiles[i].openOutputStream();
                    if (abr) break;
                }
                is=sourceFile.openInputStream();
                // The buffer size used here is whatever text the field holds now.
                bufferSize=Integer.parseInt(bufferSizeField.getString(), 10);
                if (bufferSize==0)
                    for (int i=0; i<fileLength; i++)
                    {
                        // Byte i belongs to piece i/pieceSize. With pieceSize 4, bytes 0 to 3 go
                        // to piece 0, and byte 4 starts piece 1, which is when that piece's name
                        // is logged.
                        os=piecesStreams[i/pieceSize];
                        os.write(is.read());
                        if (i%pieceSize==0)
                            form.append(strings[9]+basePath+"."+(i/pieceSize)+extension+'\n');
                        // Flush once the last byte of a piece is written.
                        if (i%pieceSize==pieceSize-1)
                            os.flush();
                        if (abr) break;
                    }
                // прерванная побайтовая запись продолжается буферной
                if (bufferSize!=0 || (abr && fileLength>0))
                {
                    for (int i=0; i<pieceCount; i++)
                    {
                        
                        form.append(strings[9]+basePath+"."+i+extension+'\n');
                        // Each piece takes pieceSize/bufferSize+1 reads of up to bufferSize bytes,
                        // the last sized to the remainder. pieceSize 2500 with buffer 1024 gives
                        // chunks of 1024, 1024 and 452. When pieceSize is an exact multiple, the
                        // final chunk is 0 bytes and writes nothing.
                        for (int j=0; j<=pieceSize/bufferSize; j++)
                        {
                            int bs=bufferSize;
                            if (pieceSize-j*bufferSize<bufferSize)
                            {
                                bs=pieceSize-j*bufferSize;
                                if (abr) bs=bufferSize;
                            }
                            byte[] buffer=new byte[bs];
                            
                            int l=0, r;
                            while (l<bs && (r=is.read(buffer, l, bs-l))>0) l+=r;
                            if (l>0) piecesStreams[i].write(buffer, 0, l);
                            if (abr) break;
                        }
                        piecesStreams[i].flush();
                        if (abr) break;
                    }
                    
                }
                // Close every piece connection and stream, then the source stream. sourceFile
                // stays open for later commands.
                for (int i=0; i<pieceCount; i++)
                {
                    pieceFiles[i].close();
                    piecesStreams[i].close();
                    if (abr) break;
                }
                is.close();
                // Report the elapsed time in milliseconds since the command began.
                form.append(strings[10]+((System.currentTimeMillis()-s_time))+strings[12]+'\n');
                showInfo(strings[11]);
                form.addCommand(cmdJoin);
                form.addCommand(cmdSplit);
            } catch (Exception e) { for (int i=0; i<pieceCount; i++) try { pieceFiles[i].close(); piecesStreams[i].close(); } catch (Exception x) {} try { is.close(); } catch (Exception x) {} form.addCommand(cmdJoin); form.addCommand(cmdSplit); showError(strings[14]+e.getMessage()); }
            }
        } else
        if (c==cmdJoin) { // объединить
            // Join's first press shows only the buffer field.
            recalcPieces();
            boolean settingsShown=joinShown;
            if (!joinShown) {
            form.deleteAll();
            form.append(filePath+" "+fileLength+'\n');
            bufferSizeField.setString(bufferSize+"");
            form.append(bufferSizeField);
            joinShown=true;
            form.removeCommand(cmdSplit);
            }
            if (settingsShown || abr)
            {
            form.removeCommand(cmdJoin);
            joinShown=false;
            String filePrefix="", filePostfix="";
            int part=-1;
            // Locate the first piece from the chosen path. If the text after the last dot is a
            // decimal number, as in /a/movie.0, the output is /a/movie. Otherwise the number must
            // come before the last extension, as in /a/movie.1.avi. That gives prefix /a/movie,
            // postfix .avi and first part 1.
            String fileExtension=filePath.substring(filePath.lastIndexOf('.')+1, filePath.length());
            // Comparing with String.valueOf rejects numbers written in other forms, such as 01,
            // that parseInt still reads.
            try { part=Integer.parseInt(fileExtension, 10); if (!fileExtension.equals(String.valueOf(part))) part=-1; filePrefix=removeExtension(filePath, ""); } catch (Exception e) { part=-1; }
            if (part==-1)
            try { filePrefix=removeExtension(filePath, ""); filePostfix=filePath.substring(filePrefix.length(), filePath.length());
            fileExtension=filePrefix.substring(filePrefix.lastIndexOf('.')+1, filePrefix.length());
            // A non-numeric or non-canonical index leaves part at -1 and shows an error, so
            // nothing is written.
            part=Integer.parseInt(fileExtension, 10); if (!fileExtension.equals(String.valueOf(part))) { showError(strings[15]); part=-1; } filePrefix=
                    removeExtension(removeExtension(filePath, ""), ""); } catch (Exception e) { showError(strings[15]); }
            if (part!=-1)
            {
                basePath=filePrefix+filePostfix;
                form.deleteAll();
                form.append(filePath+" "+fileLength+'\n');
                pieceFiles=new FileConnection[1];
                OutputStream os=null;
                InputStream is=null;
                form.append(basePath);
                try {
                    // The output path is prefix plus postfix. Any existing file there is replaced.
                    pieceFiles[0]=(FileConnection) Connector.open(filePrefix+filePostfix, Connector.READ_WRITE);
                    if (pieceFiles[0].exists()) pieceFiles[0].delete();
                    pieceFiles[0].create();
                    os=pieceFiles[0].openOutputStream();
                    form.append(strings[9]+filePrefix+filePostfix+'\n');
                    // sourceFile is closed because it is reused to open each piece in turn.
                    sourceFile.close();
                    do {
                        // Pieces are read from the chosen index upward until an index with no file
                        // ends the loop. part is incremented before the existence check, so the
                        // number shown by the catch is one past the piece being read.
                        sourceFile=(FileConnection) Connector.open(filePrefix+"."+part+filePostfix,  Connector.READ);
                        part++;
                        if (!sourceFile.exists()) { sourceFile.close(); break; }
                        is=sourceFile.openInputStream();
                        // fileLength now holds the current piece's length and is chunked as in a
                        // split: 2500 bytes with buffer 1024 read as 1024, 1024 and 452.
                        fileLength=(int)sourceFile.fileSize();
                        bufferSize=Integer.parseInt(bufferSizeField.getString(), 10);
                        if (bufferSize==0)
                            for (int i=0; i<fileLength; i++)
                        {
                            os.write(is.read());
                            if (abr) break;
                        }
                        // прерванная побайтовая запись продолжается буферной
                        if (bufferSize!=0 || (abr && fileLength>0))
                        {
                            for (int j=0; j<=fileLength/bufferSize; j++)
                        {
                            int bs=bufferSize;
                            if (fileLength-j*bufferSize<bufferSize)
                            {
                                bs=fileLength-j*bufferSize;
                                if (abr) bs=bufferSize;
                            }
                            byte[] buffer=new byte[bs];
                            
                            int l=0, r;
                            while (l<bs && (r=is.read(buffer, l, bs-l))>0) l+=r;
                            if (l>0) os.write(buffer, 0, l);
                            if (abr) break;
                        }
                        } 
                        os.flush();
                        is.close();
                        sourceFile.close();
                    } while (!abr);
                    pieceFiles[0].close();
                    os.close();
                    // Reopen the originally chosen file so sourceFile and fileLength describe it
                    // again for later commands.
                    sourceFile=(FileConnection) Connector.open(filePath,  Connector.READ);
                    fileLength=(int)sourceFile.fileSize();
                    form.append(strings[10]+(System.currentTimeMillis()-s_time)+strings[12]+'\n');
                    showInfo(strings[11]);
                    form.addCommand(cmdJoin);
                    form.addCommand(cmdSplit);
                } catch (Exception e) { try { is.close(); sourceFile.close(); } catch (Exception x) {} try { pieceFiles[0].close(); os.close(); } catch (Exception x) {} showError(e.getMessage()+" "+part); }
            }
            }
        }
        if (c==cmdBrowse)
        try
        {
            // The browser opens at the last used directory, and this object is registered as its
            // callback before it is shown.
            FileBrowser br=new FileBrowser(startPath);
            FileBrowser.setCallback(this);
            display.setCurrent(br);
        } catch (Exception e) { showError(e.getMessage()+strings[13]); }
        
        if (c==cmdExit)
            notifyDestroyed();
        // When FileBrowser.paintCount is nonzero, the static flag becomes the opposite of the
        // value read at entry, so successive commands alternate it.
        if (FileBrowser.paintCount!=0)
            aborted=!abr;
    }
    /**
     * Scans from the end for the last dot and returns the text before it plus target. Meeting a
     * slash first, or reaching the start without a dot, keeps the whole source. /a/b.txt gives
     * /a/b, while /a.d/file and file come back whole.
     */
    String removeExtension(String source, String target)
    {
        int s=source.length()-1;
        for (; s>=0; s--)
            if (source.substring(s).startsWith("."))
                break;
            else
            if (source.substring(s).startsWith("/"))
            {
                s=source.length();
                break;
            }
            else
            if (s==0)
            { s=source.length(); break; }
        return source.substring(0, s)+target;
    }
    public void openFile(String dir, String file) {
        // When file or dir is the "" literal, just show the form again.
        if (file=="" || dir=="")
        {
            display.setCurrent(form);
        } else
        {
            startPath=dir;
            form.deleteAll();
            filePath=dir+file;
            // Close the previous source before replacing it. A failure is reported, but the new
            // file is still opened.
            try { sourceFile.close(); } catch (Exception e) { showError(e.getMessage()+strings[2]);}
            try {
            sourceFile=(FileConnection) Connector.open(filePath,  Connector.READ);
            fileLength=(int)sourceFile.fileSize();
            } catch (Exception e) { form.removeCommand(cmdJoin); form.removeCommand(cmdSplit); showError(e.getMessage()+strings[1]); return; }
            form.append(filePath+" "+fileLength+'\n');
            display.setCurrent(form);
            // Only a non-empty file can be split or joined. Clearing the flags makes the next
            // Split or Join press show its settings first.
            if (fileLength>0) {
            splitShown=false;
            joinShown=false;
            form.addCommand(cmdJoin);
            form.addCommand(cmdSplit);
            } else {
            form.removeCommand(cmdJoin);
            form.removeCommand(cmdSplit);
            showInfo(strings[0]);
            }
        }
    }
    protected void startApp() {
        if (paused) {
            // Приложение возобновлено из паузы, нет нужды
            // создавать или обновлять что-либо.

            paused = false;
            return;
        }
        // On first start, build the single form with Exit and Browse, and register this object for
        // command and item events. Split and Join are added once a file is open.
        form = new Form(strings[16]);
        form.addCommand(cmdExit);
        form.addCommand(cmdBrowse);
        form.setCommandListener(this);
        form.setItemStateListener(this);
        display.setCurrent(form);
    }
    protected void destroyApp(boolean unconditional) {
    }
    protected void pauseApp() {
        paused = true;
    }
    public void showError(String msg)
    {
        
        Alert alert = new Alert(
strings[8], msg,
null, AlertType.CONFIRMATION);
        // With no timeout, the alert stays until the user dismisses it. MIDP then shows the screen
        // that was current before.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }
    public void showInfo(String msg)
    {
        Alert alert = new Alert(
                strings[17], msg,
null, AlertType.CONFIRMATION);
        // Same behaviour as showError, with a different title from the table.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }
    
    static {
        char[] chars;
        // Builds the string table. Each encoded literal is XORed character by character with a key
        // chosen by position modulo 5, and the results are stored in order from index 0 to 21.
        String[] strings2=new String[22];
        String encoded="N\"JB$+)SZ8";
        int current=-1;
        int pos;
        char key, ch;
        String decoded;
        main: do
        {
            chars=encoded.toCharArray();
            pos=0;
            while (pos<chars.length)
            {
                ch=chars[pos];
                switch (pos % 5)
                {
                    case 0:
                        key=11;
                        break;
                    case 1:
                        key=79;
                        break;
                    case 2:
                        key=58;
                        break;
                    case 3:
                        key=54;
                        break;
                    default:
                        key=93;
                        break;
                }
                chars[pos]=(char)(ch ^ key);
                pos++;
            }
            decoded=new String(chars);
            // current records which literal was just decoded. Each case stores the result and
            // loads the next literal, and the last case leaves the labelled loop.
            switch (current)
            {
                case -1:
                    strings2[0]=decoded;
                    encoded="+b\032U<ehN\0262{*T\026;b#_";
                    current=0;
                    break;
                case 0:
                    strings2[1]=decoded;
                    encoded="+b\032U<ehN\026>g IS}m&VS";
                    current=1;
                    break;
                case 1:
                    strings2[2]=decoded;
                    encoded="[&_U8x";
                    current=2;
                    break;
                case 2:
                    strings2[3]=decoded;
                    encoded=":\177\010\002";
                    current=3;
                    break;
                case 3:
                    strings2[4]=decoded;
                    encoded="[&_U8+<SL8";
                    current=4;
                    break;
                case 4:
                    strings2[5]=decoded;
                    encoded="m&VSg$`\025";
                    current=5;
                    break;
                case 5:
                    strings2[6]=decoded;
                    encoded="I:\\P8yoI_'n";
                    current=6;
                    break;
                case 6:
                    strings2[7]=decoded;
                    encoded="N=HY/";
                    current=7;
                    break;
                case 7:
                    strings2[8]=decoded;
                    encoded="\\=SB4e(\032";
                    current=8;
                    break;
                case 8:
                    strings2[9]=decoded;
                    encoded="_&WSg+";
                    current=9;
                    break;
                case 9:
                    strings2[10]=decoded;
                    encoded="O TS";
                    current=10;
                    break;
                case 10:
                    strings2[11]=decoded;
                    encoded="+\"I";
                    current=11;
                    break;
                case 11:
                    strings2[12]=decoded;
                    encoded="+b\032U<ehN\026?y ME8";
                    current=12;
                    break;
                case 12:
                    strings2[13]=decoded;
                    encoded="X?V_)+)[_1n+\000\026";
                    current=13;
                    break;
                case 13:
                    strings2[14]=decoded;
                    encoded="E N\026<+?SS>no\\_1n";
                    current=14;
                    break;
                case 14:
                    strings2[15]=decoded;
                    encoded="M&VS}X?V_)\177*H";
                    current=15;
                    break;
                case 15:
                    strings2[16]=decoded;
                    encoded="B!\\Y";
                    current=16;
                    break;
                case 16:
                    strings2[17]=decoded;
                    encoded="N7SB";
                    current=17;
                    break;
                case 17:
                    strings2[18]=decoded;
                    encoded="A SX";
                    current=18;
                    break;
                case 18:
                    strings2[19]=decoded;
                    encoded="I=UA.n";
                    current=19;
                    break;
                case 19:
                    strings2[20]=decoded;
                    encoded="X?V_)";
                    current=20;
                    break;
                case 20:
                    strings2[21]=decoded;
                    break main;
            }
        } while (true);
        // The commands are created only after the table is assigned, because their labels come
        // from it. Split, Join and Browse use type BACK with priorities 1, 2 and 0, and Exit uses
        // type EXIT.
        strings=strings2;
        cmdJoin = new Command(strings[19], Command.BACK, 2);
        cmdSplit = new Command(strings[21], Command.BACK, 1);
        cmdBrowse=new Command(strings[20], Command.BACK, 0);
        cmdExit = new Command(strings[18], Command.EXIT, 2);
    }
}
