/**
 * Callback that receives a chosen directory path and file name to open.
 */
public interface FileOpener {
    public void openFile(String filePath, String fileName);
}
