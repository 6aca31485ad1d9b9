/*
 * Saves a puzzle grid as XML through xml.Problem, loads it back into the grid, and imports a GIF
 * image as a pattern with one cell per pixel. The three dialog methods store the grid in the
 * static gridfield; saveFile(GridField, File), loadFile and loadGifFile then act on that stored
 * grid, so a dialog method has to run first. Loading reads four layers from whitespace-separated
 * token strings, h rows of w tokens, and applies them only once every layer has parsed. pathname,
 * savedPoint and savedLevel keep what the last save or load recorded.
 */
package numarea;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import xml.Problem;

public class FileIO {

	/**
	 * Set by saveFile(GridField, ControlDialog), getloadFile and getloadGifFile; read by the other
	 * methods.
	 */
	private static GridField gridfield;
	
    /**
     * Path of the last file written through the save dialog or passed to loadFile; null until one
     * of those happens.
     */
    public static String pathname = null;
	
    /**
     * Difficulty read by the last loadFile, or -1 when the file has none. It is set before
     * setGridSize, so it changes even when the grid rejects the size.
     */
    public static int savedPoint;
    /**
     * Level read by the last loadFile, or -1 when the file has none.
     */
    public static int savedLevel;

	/**
	 * Directories pass so the user can browse folders. The name test has no dot, so any name whose
	 * last three letters are xml passes.
	 */
	private static FileFilter xmlfilter = new FileFilter(){

		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) return true;
			return file.getName().endsWith("xml");
		}

		@Override
		public String getDescription() {
			return "xml file (*.xml)";
		}
		
	};
    
	/**
	 * Same rules as xmlfilter, with gif as the ending.
	 */
	private static FileFilter giffilter = new FileFilter(){

		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) return true;
			return file.getName().endsWith("gif");
		}

		@Override
		public String getDescription() {
			return "gif file (*.gif)";
		}
		
	};
	
	/**
	 * Created once and shared by every dialog method, so it keeps the filter added by whichever
	 * method ran first; each method selects its own filter before showing it.
	 */
	private static JFileChooser fileDialog = null;
	
	
    
    public static void saveFile(GridField grid, ControlDialog fcdialog)
    {
    	gridfield = grid;
    	if (fileDialog==null) {
    		fileDialog = new JFileChooser(new File("."));
    		fileDialog.addChoosableFileFilter(xmlfilter);
    		
    	}
    	fileDialog.setFileFilter(xmlfilter);
    	
    	// Closing the dialog also returns CANCEL_OPTION, so that ends the save as well.
    	if (fileDialog.showSaveDialog(gridfield)==JFileChooser.CANCEL_OPTION) return;
    	
    	String filename = fileDialog.getSelectedFile().toString();
    	
    	// The test is case-sensitive: "puzzle" becomes "puzzle.xml", and "puzzle.XML" becomes
    	// "puzzle.XML.xml".
    	if (!filename.endsWith(".xml")) filename += ".xml";
    	
    	File file = new File(filename);
		
    	// Any answer other than Yes, including closing the prompt, ends the save without writing
    	// anything.
    	if (file.exists()) {
    		int response = JOptionPane.showConfirmDialog(null, "既に同じ名前のファイルが存在します。上書きしますか？", "警告", JOptionPane.YES_NO_OPTION);
    		if (response != JOptionPane.YES_OPTION) return;
    	}
    	
    	// 書き込みメイン
    	if (!saveFile(grid, file)) return;
    	// Changed only after a write. A cancelled dialog, a declined overwrite or a failed write
    	// keeps the previous path.
    	pathname = filename;
    }
    
    /**
     * Writes the XML declaration and then the problem. Width, height and difficulty are stored as
     * decimal strings. If the file cannot be opened, nothing is written, the user is told and
     * false is returned.
     */
    public static boolean saveFile(GridField grid, File file)
    {
    	
    	PrintWriter writer = null;
    	
    	Problem xmlproblem = new Problem();
    	// Appending "" turns the int into its decimal text, so a width of 12 is stored as "12".
    	xmlproblem.setWidth(gridfield.getBoardWidth()+"");
    	xmlproblem.setHeight(gridfield.getBoardHeight()+"");
    	xmlproblem.setName("NumberArea");
    	xmlproblem.setDifficult(gridfield.getDifficultypoint()+"");
    	// loadFile expects each layer string as whitespace-separated tokens, h rows of w.
    	xmlproblem.setPattern(gridfield.currentPatternString());
    	xmlproblem.setPattern2(gridfield.currentPattern2String());
    	xmlproblem.setPattern3(gridfield.currentPattern3String());
    	xmlproblem.setHint(gridfield.currentAreaString());
    	
		try {
			writer = new PrintWriter(file);
			// Written first so that the declaration heads the file, before makeTextElement writes
			// the problem.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
			xmlproblem.makeTextElement(writer);
		}
		catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "保存できません", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		finally {
			// Runs after a successful write and also after the catch returns; writer is still null
			// when the PrintWriter constructor failed.
			if (writer != null) writer.close();
		}
		return true;
    }
    
    public static File getloadFile(GridField grid, ControlDialog fcdialog)
    {
    	gridfield = grid;

		if (fileDialog==null) {
	    	fileDialog = new JFileChooser(new File("."));
	    	fileDialog.addChoosableFileFilter(xmlfilter);
		}
		fileDialog.setFileFilter(xmlfilter);
    	
    	// Returns null on cancel. Callers must check it, because loadFile calls file.toString() at
    	// once.
    	if (fileDialog.showOpenDialog(gridfield)==JFileChooser.CANCEL_OPTION) return null;
    	
    	return fileDialog.getSelectedFile();
		
    }
    
    /**
     * Parses without touching the grid or any static field. Any failure, whether in I/O, parsing
     * or the Problem constructor, prints the stack trace and yields null.
     */
    public static Problem openXMLFile(File file){
    	Problem xmlproblem;
    	try { 
    		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
    		// With both features off, entities that point to outside files or URLs are not pulled
    		// into the document.
    		dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // ドキュメント・ビルダーを取得する
    		DocumentBuilder builder = dbfactory.newDocumentBuilder();
        // パースしてDocumentを得る
    		Document doc = builder.parse(file);
    		
    		xmlproblem = new Problem(doc);
    		
    	} 
    	catch (Exception e) { 
    		e.printStackTrace();       
    		return null;
    	}
		return xmlproblem;
    }
    
    /**
     * Loads a puzzle into the grid. pathname is set before parsing, so it names the file even when
     * the load fails. Any exception ends the load with a message, before any layer is applied.
     */
    public static void loadFile(File file)
    {

    	pathname = file.toString();
    	
		try { 
		    DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		    dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      // ドキュメント・ビルダーを取得する
		    DocumentBuilder builder = dbfactory.newDocumentBuilder();
	      // パースしてDocumentを得る
		    Document doc = builder.parse(file);
		    // parse
		    Problem xmlproblem = new Problem(doc);
		    
		    int w,h;
		    
		    // A missing or non-numeric width or height throws here, and the catch below reports it
		    // before the grid changes.
		    w = Integer.parseInt(xmlproblem.getWidth());
		    h = Integer.parseInt(xmlproblem.getHeight());
		    
		    String pstr;
		    pstr = xmlproblem.getDifficult();
		    // A missing value gives -1; a value that is present but not a number throws and ends
		    // the load.
		    savedPoint = (pstr!=null)?Integer.parseInt(pstr):-1;
		    
		    String lstr = xmlproblem.getLevel();
		    savedLevel = (lstr!=null)?Integer.parseInt(lstr):-1;
		    
		    // If the grid refuses the size, the load ends without a message, after pathname,
		    // savedPoint and savedLevel have already changed.
		    if (!gridfield.setGridSize(w, h)) return;
		    
		    boolean[][] pattern;
		    
		    // Arrays are indexed [x][y]. A layer whose string is absent or empty stays all false
		    // or all zero.
		    pattern = new boolean[w][h];
		    
		    String patternstr = xmlproblem.getPattern();
		    if (patternstr!=null && patternstr.length()>0) {
		    	// j walks the rows and i the columns. For w=3, h=2, "P . P . P ." sets [0][0],
		    	// [2][0] and [1][1]. Too few tokens make next() throw, which ends the load before
		    	// any layer is applied; extra tokens are ignored.
		    	Scanner scan = new Scanner(patternstr);
		    	for (int j=0;j<h;j++) {
		    		for (int i=0;i<w;i++) {
		    			String s = scan.next();
		    			pattern[i][j] = s.equals("P");
		    		}
		    	}
		    }
		    
		    boolean[][] pattern2 = new boolean[w][h];
		    
		    String pattern2str = xmlproblem.getPattern2();
		    if (pattern2str!=null && pattern2str.length()>0) {
		    	Scanner scan = new Scanner(pattern2str);
		    	for (int j=0;j<h;j++) {
		    		for (int i=0;i<w;i++) {
		    			String s = scan.next();
		    			// Same layout as the first layer, but only the token "Q" marks a cell.
		    			pattern2[i][j] = s.equals("Q");
		    		}
		    	}
		    }
		    
		    // 発見されている数字
		    int[][] pattern3;
		    
		    pattern3 = new int[w][h];
		    
		    String pattern3str = xmlproblem.getPattern3();
		    if (pattern3str!=null && pattern3str.length()>0) {
		    	Scanner scan = new Scanner(pattern3str);
		    	for (int j=0;j<h;j++) {
		    		for (int i=0;i<w;i++) {
		    			String s = scan.next();
		    			// Each token must be an integer. The Integer that valueOf returns is
		    			// unboxed into the array.
		    			pattern3[i][j] = Integer.valueOf(s);
		    		}
		    	}
		    }
		    
		    int[][] area;
		    
		    area = new int[w][h];
		    
		    String areastr = xmlproblem.getHint();
		    if (areastr!=null && areastr.length()>0) {
		    	Scanner scan = new Scanner(areastr);
		    	for (int j=0;j<h;j++) {
		    		for (int i=0;i<w;i++) {
		    			String s = scan.next();
		    			area[i][j] = Integer.parseInt(s); 
		    		}
		    	}
		    }
		    
		    // Applied only once every layer has parsed.
		    gridfield.setPattern(pattern);
		    gridfield.setPattern2(pattern2);
		    gridfield.setPreNumTable(pattern3);
		    gridfield.setArea(area);
		    
		    // Redraws once, after all four layers are set.
		    gridfield.refresh();
		    
		    if (gridfield.designpanel!=null) gridfield.designpanel.setInputSize(w, h);
		} catch (Exception e){
			// toString gives the exception's class name as well as its message.
			JOptionPane.showMessageDialog(null, e.toString(), "読み込めません", JOptionPane.ERROR_MESSAGE);
		} 
		
    }
    
    public static File getloadGifFile(GridField grid, ControlDialog fcdialog)
    {
    	
    	gridfield = grid;
    	
		if (fileDialog==null) {
	    	fileDialog = new JFileChooser(new File("."));
	    	fileDialog.addChoosableFileFilter(giffilter);
		}
		fileDialog.setFileFilter(giffilter);
    	
    	if (fileDialog.showOpenDialog(gridfield)==JFileChooser.CANCEL_OPTION) return null;
    	
    	return fileDialog.getSelectedFile();
		
    }
    public static void loadGifFile(File file)
    {
    	BufferedImage img = null;
    	try {
			// read returns null when no installed reader knows the format. After a printed
			// IOException img also stays null, so both cases end at the check below.
			img = ImageIO.read(file);
		} 
    	catch (IOException e) {
			e.printStackTrace();
		}
    	
    	if (img==null) return;
    	
    	// Each pixel becomes one cell, so a 20×15 image asks for a 20×15 grid.
    	int w = img.getWidth();
    	int h = img.getHeight();
    	
    	if (!gridfield.setGridSize(w, h)) return;
    	
    	gridfield.refresh();
    	
    	
    	for (int y=0;y<h;y++) {
    		for (int x=0;x<w;x++) {
    			int rgb = img.getRGB(x, y);
    			// Brightness is the mean of the blue, green and red bytes; alpha is ignored. For
    			// 0x404040 the mean is (64+64+64)/3 = 64, which is below 128, so changeCell is
    			// called; white (255) leaves the cell as setGridSize left it.
    			int av = ((rgb&0xff)+((rgb>>8)&0xff)+((rgb>>16)&0xff))/3;
    			if (av<128) gridfield.changeCell(x, y);
    			
    		}
    	}
    	
    	gridfield.refresh();
    	
    	
    }
    

}
