/*
 * A full-screen MIDP canvas that lets the user browse the device file system through the
 * FileConnection API and hand a chosen file to a listener. listDirectory returns a directory as
 * two strings in which every directory or file name ends with '/'. sortEntries orders each string
 * case-insensitively and calls splitEntries, which rebuilds the dirs, files and itemCount fields
 * that keyPressed and paint read. The highlighted screen row is selected and the number of items
 * scrolled off the top is scrollOffset; keyPressed recomputes selectedIndex as their sum after
 * every key. A path exactly eight characters long is the top level, where filesystem roots are
 * listed instead of a directory.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extending Canvas gives the browser raw key codes and full control of drawing.
 */
public class FileBrowser extends Canvas {
	
	/**
	 * A horizontal strip of 12x12 icons, cut by drawIcon; it stays null if the resource fails to
	 * load.
	 */
	Image sprites;
	/**
	 * Names without their trailing '/', replaced as a whole by splitEntries on each successful
	 * listing; keyPressed treats dirs index 0 as the way up except at the top level.
	 */
	String[] files, dirs;
	/**
	 * selected counts visible rows below the header bar, not list positions.
	 */
	int width, height, selected;
	/**
	 * Instance initializers run after the static block, so the decoded table is ready here;
	 * directory paths always end with '/'.
	 */
	String path = strings[9];
	/**
	 * The path before the last navigation, used to roll back a failed listing and to find the
	 * folder to highlight after moving up.
	 */
	String prevPath = strings[9];
	int itemCount = 0;
	boolean menuOpen = false;
	int scrollOffset = 0;
	Font font, boldFont = null;
	int lineHeight = 12;
	/**
	 * Read by paint and by the next key event; it holds the value from the previous key until the
	 * end of keyPressed.
	 */
	int selectedIndex;
	/**
	 * Static, so one listener serves every browser instance; it must be set before a file is
	 * opened or the -7 key is pressed.
	 */
	static FileOpener callback;
	public static int paintCount = 0;
	private static final String[] strings;
	
	static {
		// strings are stored XOR-encoded and decoded at class load
		String[] encoded = {
			"4,>", "Slw\014", "Yc\177\000-v", "Hm~\027;", "Tc|\006r", "Urt\015", "Jce\013r", "Yn~\020-",
			"5kr\014&i,a\015/", "|k}\006r5->", ")ea", "wr\"", "wr%", "mcg", "{tx", "jlv",
			"nze", "wrv", "prv", "~mr", "mog", "}kw", "jfw", "{oc",
			"xoa", "rv|", "{cr", "prt\004", "bo}", "rv|\017", "wku", "pcc"
		};
		// Each entry is decoded once when the class loads.
		strings = new String[encoded.length];
		for (int k=0; k<encoded.length; k++)
			strings[k] = decode(encoded[k]);
		callback = null;
	}
	
	/**
	 * XORs each character with a key chosen by its position modulo 5, so position 7 uses key 17;
	 * applying the same XOR twice returns the input.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 26; break;
				case 1: key = 2; break;
				case 2: key = 17; break;
				case 3: key = 99; break;
				default: key = 72; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
	
	/**
	 * Full-screen mode is set first so getWidth and getHeight report the whole display.
	 */
	FileBrowser(String currentPath) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		try {
			sprites = Image.createImage(getClass().getResourceAsStream(strings[8]));
		} catch (Exception e) { }
		// If listing the requested path throws, the default path is listed, and the path fields
		// are overwritten only after that succeeds.
		try {
			path = currentPath;
			prevPath = currentPath;
			sortEntries(listDirectory(currentPath));
		} catch (Exception e) {
			try {
				sortEntries(listDirectory(strings[9]));
				path = strings[9];
				prevPath = strings[9];
			} catch (Exception e2) { }
		}
		repaint();
	}
	
	public static void setCallback(FileOpener cb) {
		callback = cb;
	}
	
	/**
	 * Treating repeats as presses lets a held key keep moving the highlight.
	 */
	public void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
	
	/**
	 * Each key code is tested in its own if, and every branch sees the selectedIndex left by the
	 * previous event.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == -5) {
			if (menuOpen)
				menuOpen = !menuOpen;
			else if (selectedIndex < dirs.length) {
				prevPath = path;
				// A non-zero index descends by appending the name and '/'; the highlight resets to
				// the top, and a failed listing restores only the path.
				if (selectedIndex!=0) {
					path += dirs[selectedIndex] + "/";
					selected = 0;
					scrollOffset = 0;
					try {
						sortEntries(listDirectory(path));
					} catch (Exception e) {
						path = prevPath;
					}
				} else {
					// At the top level index 0 is a root, so it is entered rather than used to go
					// up.
					if (path.length() == 8) {
						path += dirs[selectedIndex] + "/";
						selected = 0;
						scrollOffset = 0;
						try {

							sortEntries(listDirectory(path));
						} catch (Exception e) {
							path = prevPath;
						}
					} else {
						// Going up lists the parent and then highlights the folder just left; on
						// failure the old path returns and the highlight resets.
						path = getParentPath(path);
						try {
							sortEntries(listDirectory(path));
							selectItem(prevPath, path);
						} catch (Exception e) {
							path = prevPath;
							selected = 0;
							scrollOffset = 0;
						}
					}
				}
			} else if (selectedIndex >= dirs.length && selectedIndex < itemCount) {
				// File positions follow the directories: with 3 dirs, selectedIndex 5 maps to
				// files[2].
				callback.openFile(path, files[selectedIndex - dirs.length]);
			}
		}
		// Same navigation as -5, but it does nothing while the popup is open instead of closing
		// it.
		if (keyCode == -4) {
			if (!menuOpen) {
				if (selectedIndex < dirs.length) {
					prevPath = path;
					if (selectedIndex!=0) {
						path += dirs[selectedIndex] + "/";
						selected = 0;
						scrollOffset = 0;
						try {
							sortEntries(listDirectory(path));
						} catch (Exception e) {
							path = prevPath;
						}
					} else {
						if (path.length() == 8) {
							path += dirs[selectedIndex] + "/";
							selected = 0;
							scrollOffset = 0;
							try {

								sortEntries(listDirectory(path));
							} catch (Exception e) {
								path = prevPath;
							}
						} else {
							path = getParentPath(path);
							try {
								sortEntries(listDirectory(path));
								selectItem(prevPath, path);
							} catch (Exception e) {
								path = prevPath;
								selected = 0;
								scrollOffset = 0;
							}
						}
					}
				} else if (selectedIndex >= dirs.length && selectedIndex < itemCount) {
					callback.openFile(path, files[selectedIndex - dirs.length]);
				}
			}
		}
		// Behaves exactly like the -5 branch.
		if (keyCode == -6) {
			if (menuOpen)
				menuOpen = !menuOpen;
			else if (selectedIndex < dirs.length) {
				prevPath = path;
				if (selectedIndex!=0) {
					path += dirs[selectedIndex] + "/";
					selected = 0;
					scrollOffset = 0;
					try {
						sortEntries(listDirectory(path));
					} catch (Exception e) {
						path = prevPath;
					}
				} else {
					if (path.length() == 8) {
						path += dirs[selectedIndex] + "/";
						selected = 0;
						scrollOffset = 0;
						try {

							sortEntries(listDirectory(path));
						} catch (Exception e) {
							path = prevPath;
						}
					} else {
						path = getParentPath(path);
						try {
							sortEntries(listDirectory(path));
							selectItem(prevPath, path);
						} catch (Exception e) {
							path = prevPath;
							selected = 0;
							scrollOffset = 0;
						}
					}
				}
			} else if (selectedIndex >= dirs.length && selectedIndex < itemCount) {
				callback.openFile(path, files[selectedIndex - dirs.length]);
			}
		}
		// Sends two empty strings to the listener while the popup is closed.
		if (keyCode == -7) {
			if (!menuOpen)
				callback.openFile("", "");
		}
		// Up moves the highlight, but on row 1 with items hidden above it scrolls instead; from
		// row 0 it wraps to the last item.
		if (keyCode == -1) {
			if (!menuOpen) {
				if (selected > 0) {
					if (selected == 1 && scrollOffset > 0) {
						scrollOffset--;
					} else {
						selected--;
					}
				} else {
					if (itemCount > (height/lineHeight)-2) {
						// With height 120 and lineHeight 12 there are 8 rows; for 20 items this
						// gives scrollOffset 12 and selected 7, so selectedIndex is 19.
						scrollOffset = itemCount - ((height/lineHeight)-2);
						selected = itemCount-1 - scrollOffset;
					} else
						selected = itemCount-1;
				}
			}
		}
		if (keyCode == KEY_NUM1) // 1 = toggle info popup
			menuOpen = !menuOpen;
		if (keyCode == KEY_NUM2) { // 2 = reset path
			if (!menuOpen) {
				try { 
				// The path fields change only after the default listing succeeds.
				sortEntries(listDirectory(strings[9]));
				path = strings[9];
				prevPath = strings[9];
				selected = 0;
				scrollOffset = 0;
				} catch (Exception e){ }
			}
		}
		
		if (keyCode == -2) {
			if (!menuOpen) {
				if (selectedIndex < itemCount-1) {
					// Scrolls once the highlight reaches row (height/lineHeight)-4 and more items
					// remain; with height 120 and lineHeight 12, selected 6 scrolls if itemCount-2
					// >= scrollOffset+7.
					if (selected + 1 >= (height / lineHeight) - 3 && itemCount - 2 >= scrollOffset + (height / lineHeight) - 3) {
						scrollOffset++;
					} else
						selected++;
				} else {
					// From the last item the highlight wraps to the top.
					selected = 0;
					scrollOffset = 0;
				}
			}
		}
			
		// Goes up from any selection; a failed listing restores the path but keeps the highlight.
		if (keyCode == -3) {
			if (!menuOpen) {
				prevPath = path;
				path = getParentPath(path);
				try {
					sortEntries(listDirectory(path));
					selectItem(prevPath, path);
				} catch (Exception e) {
					path = prevPath;
				}
			}
		}
			
		selectedIndex = selected + scrollOffset;
		
		repaint();
	}
	
	/**
	 * The parameter path is the old path and shadows the field; old "/a/b/" with new "/a/" yields
	 * "b", which is searched in dirs, and 0 is used when it is absent.
	 */
	void selectItem(String path, String newPath) {
		String pathToSelect = path.substring(newPath.length(), path.length()-1);
		
		int selectedIndex = 0;
		int i;
		// Reaching i == dirs.length means no match, so i is reset to 0 before leaving the loop.
		for (i=0; i<=dirs.length; i++) {
			if (i==dirs.length) {
				i = 0;
				break;
			}
			if (pathToSelect.equals(dirs[i])) break;
		}
		
		selectedIndex = i;
		
		// With 8 visible rows and index 12, the highlight goes to row 7 and scrollOffset becomes
		// 5.
		if (selectedIndex >= ((height-(lineHeight*2))/lineHeight)) {
			selected = ((height-(lineHeight*2))/lineHeight)-1;
			scrollOffset = selectedIndex - selected;
		} else {
			selected = selectedIndex;
			scrollOffset = 0;
		}
	}
	
	public void paint(Graphics g) {
		int line;
		int i = 0;
		
		if (font == null) {
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			if (font.getHeight() > lineHeight)
				lineHeight = font.getHeight();
		}
		// The selected item's name, shown in the info popup.
		String currentItem = "";
		if (selectedIndex < dirs.length)
		{
			currentItem = dirs[selectedIndex];
			if (FileSplitter.aborted) {
				paintCount++;
				currentItem = files[selectedIndex - dirs.length];
			}
		}
		else
			currentItem = files[selectedIndex - dirs.length];
		
		int foregroundColour = 0xFFFFFF;
		int backgroundColour = 0x800000;
		
		g.setFont(font);
		
		g.setColor(foregroundColour);
		// The screen is cleared in white; the dark red header and footer bars are then drawn over
		// it.
		g.fillRect(0, 0, width, height);
				
		line = 0;
		
		g.setColor(backgroundColour);
		g.fillRect(0,0,width,lineHeight);
		g.fillRect(0,height-lineHeight, width, lineHeight);
		if (dirs.length > 0) {
			// Rows are drawn below the header at y = (line+1)*lineHeight+2, with the highlighted
			// row filled in navy and white text.
			for (i=scrollOffset; i<dirs.length; i++) {
				if (dirs[i]!=null) {
					if (selected == line) {
						g.setColor(0x80);
						g.fillRect(0, ((line+1)*lineHeight)+2, width, lineHeight);
						g.setColor(foregroundColour);
						if (FileSplitter.aborted)
							g.setColor(0x80);
					} else g.setColor(0x80);
					
					g.drawString(dirs[i], lineHeight+2, ((line+1)*lineHeight)+2, 0);
					
					// At the top level each root gets icon 0; otherwise dirs index 0 gets icon 1
					// and other folders icon 2.
					icon: {
						if (path.length() == 8) {
							drawIcon(0,g,2,((line+1)*lineHeight)+2);
							if (!FileSplitter.aborted)
								break icon;
						}
						if (i==0) { 
							drawIcon(1,g,2,((line+1)*lineHeight)+2); 
							if (FileSplitter.aborted)
								drawIcon(2,g,2,((line+1)*lineHeight)+2);
						} else 
							drawIcon(2,g,2,((line+1)*lineHeight)+2);
					}
					line++;
				}
				if (FileSplitter.aborted)
					break;
			}
		}
		// Files start after the directories, or part way in once the list is scrolled past them: 3
		// dirs and scrollOffset 5 start at files[2].
		int scrollPos = 0;
		if (scrollOffset >= dirs.length)
			scrollPos = scrollOffset - dirs.length;
		if (files.length > 0) {
			for (i=scrollPos; i<files.length; i++) {
				if (files[i]!=null) {
					if (selected == line) {
						g.setColor(0x80);
						g.fillRect(0, ((line+1)*lineHeight)+2, width, lineHeight);
						g.setColor(foregroundColour);
						if (FileSplitter.aborted)
							g.setColor(0x80);
					} else g.setColor(0x80);
					
					g.drawString(files[i], lineHeight+2, ((line+1)*lineHeight)+2, 0);
					drawIcon(fileType(getExtension(files[i])), g, 2, ((line+1)*lineHeight)+2);
					line++;
				}
				if (FileSplitter.aborted)
					break;
			}
		}
		
		g.setColor(foregroundColour);
		// The header shows a fixed label at the top level and otherwise the path without its first
		// eight characters.
		if (path.length() == 8) {
			g.drawString(strings[3], 2, 2, 0);
			if (FileSplitter.aborted)
				g.drawString(path.substring(8), 2, 2, 0);
		} else
			g.drawString(path.substring(8), 2, 2, 0);
		
		// The footer is filled again after the list so rows that run past the screen bottom are
		// covered.
		g.setColor(backgroundColour);
		g.fillRect(0,height-lineHeight, width, lineHeight);

		g.setColor(foregroundColour);
		g.setFont(boldFont);
		if (menuOpen) {
			g.drawString(strings[7], 2, height-lineHeight, 0);
			if (FileSplitter.aborted)
				g.drawString(strings[5], 2, height-lineHeight, 0);
		} else
			g.drawString(strings[5], 2, height-lineHeight, 0);
		// The right-hand label is right-aligned by measuring its first six characters.
		if (!menuOpen)
		g.drawString(strings[2], width-boldFont.charsWidth(strings[2].toCharArray(), 0, 6), height-lineHeight, 0);
		
		// The scrollbar appears only when itemCount exceeds the visible rows r.
		if (((height-(lineHeight*2))/lineHeight) < itemCount) {
			// scrollbar
			g.setColor(0xdcdcdc);
			g.fillRect(width-2, lineHeight, 2, height-(lineHeight*2));
			g.setColor(0x778899);
			// The thumb is track*r/itemCount long and starts
			// scrollOffset*(track-thumb)/(itemCount-r) down; height 120, lineHeight 12 and 16
			// items give track 96, r 8 and a 48-pixel thumb at offset 48 when scrollOffset is 8.
			g.fillRect(width-2, lineHeight+((scrollOffset*((height-(lineHeight*2)) - (((height-(lineHeight*2))*((height-(lineHeight*2))/lineHeight)) / itemCount))) / (itemCount-((height-(lineHeight*2))/lineHeight))), 2, ((height-(lineHeight*2))*((height-(lineHeight*2))/lineHeight)) / itemCount);
		}
		g.setFont(font);
		if (menuOpen) {
			// Five lines cover the title, two labels and one line each for path and item name;
			// wrapped lines are added below.
			int menulines = 5;
			int menulineWidth = 0;
			for (int j=0; j<path.length(); j++) {
				if (menulineWidth+(font.charWidth(path.charAt(j)))>= width-24) {
					menulines++;
					menulineWidth = 0;
				}
				menulineWidth += font.charWidth(path.charAt(j));
				if (FileSplitter.aborted)
					break;
			}
			menulineWidth = 0;
			for (int j=0; j<currentItem.length(); j++) {
				if (menulineWidth+(font.charWidth(currentItem.charAt(j)))>= width-24) {
					menulines++;
					menulineWidth = 0;
				}
				menulineWidth += font.charWidth(currentItem.charAt(j));
				if (FileSplitter.aborted)
					break;
			}
			// The popup is centred vertically, drawn as a black border, a dark red title band and
			// a white body.
			int menuY = (height-(menulines*lineHeight)) / 2;
			g.setColor(0);
			g.fillRect(9, menuY-1, (width-20)+2, (menulines*lineHeight)+2);
			g.setColor(backgroundColour);
			g.fillRect(10, menuY, width-20, menulines*lineHeight);
			g.setColor(foregroundColour);
			g.fillRect(11, menuY+lineHeight, width-22, ((menulines-1)*lineHeight)-1);
			g.setColor(foregroundColour);
			g.drawString(strings[1], 12, menuY+2, 0);
			g.setColor(0x80);
			int menuStrLine = 1;
			int menuStrLineWidth = 0;
			g.drawString(strings[6], 12, menuY + (menuStrLine * lineHeight), 0);
			menuStrLine++;
			// Characters are wrapped by the same width-24 rule used for counting, so the drawn
			// lines match menulines.
			for (int j=0; j<path.length(); j++) {
				if (menuStrLineWidth+(font.charWidth(path.charAt(j)))>= width-24) {
					menuStrLine++;
					menuStrLineWidth = 0;
				}
				g.drawChar(path.charAt(j), menuStrLineWidth+12, menuY + (menuStrLine * lineHeight), 0);
				menuStrLineWidth += font.charWidth(path.charAt(j));
				if (FileSplitter.aborted)
					break;
			}
			menuStrLineWidth = 0;
			menuStrLine++;
			g.drawString(strings[4], 12, menuY + (menuStrLine * lineHeight), 0);
			menuStrLine++;
			for (int j=0; j<currentItem.length(); j++) {
				if (menuStrLineWidth+(font.charWidth(currentItem.charAt(j)))>= width-24) {
					menuStrLine++;
					menuStrLineWidth = 0;
				}
				g.drawChar(currentItem.charAt(j), menuStrLineWidth+12, menuY + (menuStrLine * lineHeight), 0);
				menuStrLineWidth += font.charWidth(currentItem.charAt(j));
				if (FileSplitter.aborted)
					break;
			}
		}
	}
	
	/**
	 * Frame index selects the source x in the sprite strip, so index 3 reads pixels 36 to 47.
	 */
	public void drawIcon(int index, Graphics g, int x, int y) {
		g.drawRegion(sprites, index*12, 0, 12, 12, 0, x, y, 0);
	}

	/**
	 * Scans back from the last character for '.', so "a.b.txt" gives "txt"; a dot only at position
	 * 0 or no dot at all gives "".
	 */
	public static String getExtension(String name) {
		int i = name.length() - 1;
		while (!name.substring(i).startsWith(".")) {
			if (i == 0) break;
			i--; 
		}
		String ret;
		if (i == 0) 
			ret = "";
		else
			ret = name.substring(i+1, name.length());
		return ret;
		}
	
	/**
	 * Maps a lowercased extension to sprite frame 3 to 7 by group, or 8 when nothing matches.
	 */
	public int fileType(String extension) {
		String ext = extension.toLowerCase();
		if (ext.equals(strings[31])) return 3;
		else if (ext.equals(strings[27]) || ext.equals(strings[24]) || ext.equals(strings[21]) || ext.equals(strings[18]) || ext.equals(strings[15])) return 4;
		else if (ext.equals(strings[13]) || ext.equals(strings[11]) || ext.equals(strings[30]) || ext.equals(strings[26]) || ext.equals(strings[23])) return 5;
		else if (ext.equals(strings[20]) || ext.equals(strings[17]) || ext.equals(strings[14]) || ext.equals(strings[12]) || ext.equals(strings[10])) return 6;
		else if (ext.equals(strings[29]) || ext.equals(strings[25]) || ext.equals(strings[22]) || ext.equals(strings[19]) || ext.equals(strings[16]) || ext.equals(strings[28])) return 7;
		return 8;
	}
	
	/**
	 * Appends '|' after every root name.
	 */
	public static String getRoots() {
		StringBuffer sb = new StringBuffer();
		Enumeration en = FileSystemRegistry.listRoots();
		while (en.hasMoreElements()) {
			sb.append(en.nextElement()).append('|');
		}
		return sb.toString();
	}
	
	/**
	 * Returns {directories, files}; files also get a trailing '/' so both strings are split the
	 * same way.
	 */
	public static String[] listDirectory(String path) throws Exception {
		String current = "";
		if (path.length() == 8) {
			// Roots are later split at '/', so the '|' separators are dropped here.
			current = getRoots();
			String tmp = "";
			for (int i=0; i<current.length(); i++) {
				if (current.charAt(i) != '|')
					tmp = tmp + current.charAt(i);
			}

			current = tmp;
			String[] roots = {current, ""};
			return roots;
		}
		FileConnection fc 
			= (FileConnection)Connector.open(path, Connector.READ);
		Enumeration en;
		// The finally block closes the connection even when list throws.
		try { en = fc.list(); } finally { fc.close(); }
		String[] ret = {"",""};
		// The directory string always begins with this fixed entry before sorting.
		ret[0] = strings[0];
		while (en.hasMoreElements()) {
			String tmp;
			tmp = (String)en.nextElement();
			if (!tmp.endsWith("/"))
				ret[1] += tmp + "/";
			if (tmp.endsWith("/"))
				ret[0] += tmp;
		}
		return ret;
	}
	
	String[] sortEntries(String[] entries) {
		String[] entries_sorted = new String[2];
		int i=0;
		int n=0;
		int foldercount = 0;
		int foldersize = 0;
		// substring(0,i) ends with '/' once for each slash, so "a/bc/" counts 2.
		for (i=0; i<=entries[0].length(); i++) {
			if (entries[0].substring(0,i).endsWith("/"))
				foldercount++;
		}
		
		String[] folders = new String[foldercount];
		
		int foldercount2 = 0;
		for (i=0; i<=entries[0].length(); i++) {
			if (entries[0].substring(0,i).endsWith("/")) {
				// Each piece keeps its trailing '/', which splitEntries needs to split again.
				folders[foldercount2] = entries[0].substring(foldersize, i);
				foldercount2++;
				foldersize = i;
			}
		}
		
		// This turns the count into the last index; with no folders it is -1 and the sort loop
		// does not run.
		foldercount2--;

		// case-insensitive bubble sort, repeated until no swap happens
		boolean swapped;
		do {
			swapped = false;
			for (n=0; n<foldercount2; n++) {
				boolean decided = false;
				// Names hold no '/' except their last character, so two distinct names differ
				// before index minLength and charAt stays in range.
				for (i=0; i<=minLength(folders[n], folders[n+1]); i++) {
					if (decided)
						continue;
					if (folders[n].toLowerCase().charAt(i) > folders[n+1].toLowerCase().charAt(i)) {
						decided = true;
						String tmp = folders[n];
						folders[n] = folders[n+1];
						folders[n+1] = tmp;
						swapped = true;
					}
					if (folders[n].toLowerCase().charAt(i) < folders[n+1].toLowerCase().charAt(i))
						decided = true;
				}
			}
		} while (swapped);
		
		entries_sorted[0] = "";
		
		for (i=0; i<=folders.length-1; i++) {
			entries_sorted[0] += folders[i];
		}
		
		int filesize = 0;
		
		for (i=0; i<=entries[1].length(); i++) {
			if (entries[1].substring(0,i).endsWith("/"))
				filesize++;
		}
		
		String[] files = new String[filesize];
		
		int filecount = 0;
		int filesize2 = 0;
		for (i=0; i<=entries[1].length(); i++) {
			if (entries[1].substring(0,i).endsWith("/")) {
				files[filecount] = entries[1].substring(filesize2, i);
				filecount++;
				filesize2 = i;
			}
		}
		
		filecount--;
		
		do {
			swapped = false;
			for (n=0; n<filecount; n++) {
				boolean decided = false;
				for (i=0; i<=minLength(files[n], files[n+1]); i++) {
					if (decided)
						continue;
					if (files[n].toLowerCase().charAt(i) > files[n+1].toLowerCase().charAt(i)) {
						decided = true;
						String tmp = files[n];
						files[n] = files[n+1];
						files[n+1] = tmp;
						swapped = true;
					}
					if (files[n].toLowerCase().charAt(i) < files[n+1].toLowerCase().charAt(i))
						decided = true;
				}
			}
		} while (swapped);
		
		entries_sorted[1] = "";
		
		for (i=0; i<=files.length-1; i++) {
			entries_sorted[1] += files[i];
		}
		
		// The counts give splitEntries its array sizes; the returned array is not used by the
		// callers here.
		splitEntries(entries_sorted, foldercount, filesize);
		return entries_sorted;
	}
	
	static int minLength(String a, String b) {
		int n = 0;
		
		if (a.length() > b.length())
			n = b.length();
		else
			n = a.length();
		
		return n;
	}
	
	/**
	 * Strips each trailing '/' and replaces dirs, files and itemCount; exceptions are swallowed,
	 * and paint skips any null slots.
	 */
	void splitEntries(String[] entries, int foldercount, int filecount) {
		int j = 0;
		
		dirs = new String[foldercount];
		files = new String[filecount];
		
		itemCount = foldercount + filecount;
		
		int foldersize = 0;
		int filesize = 0;
		
		try {
		j=0;
		
		for (int i=1; i<=entries[0].length(); i++) {
			if (entries[0].substring(0,i).endsWith("/")) {
				dirs[j] = entries[0].substring(foldersize, i-1);
				foldersize = i;
				j++;
			}
		}
		
		foldersize = 0;
		j=0;
			
		for (int i=1; i<=entries[1].length(); i++) {
			if (entries[1].substring(0,i).endsWith("/")) {
				files[j] = entries[1].substring(filesize, i-1);
				j++;
				filesize = i;
			}
		}
		
		} catch (Exception e) { }
		}
	
	/**
	 * Starts at length-2 to skip the final '/', then scans back to the previous one, so "/a/b/"
	 * gives "/a/".
	 */
	static String getParentPath(String path) {
			int i = path.length() - 2;
			while (!path.substring(i).startsWith("/")) {
				i--; 
			}
			return path.substring(0, i) + "/";
	}
	
}
