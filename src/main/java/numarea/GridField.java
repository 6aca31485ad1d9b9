/*
 * Draws and edits a rectangle-division puzzle board as a Swing label. Pegs live in patterntbl, the
 * number on each peg in areatbl, user-drawn rectangles in arealist, and solver output in idtbl and
 * isrecs; all of these are indexed [x][y] and sized by setGridSize, which the constructor calls
 * first. setMode switches between editing, solving and play states and updates the main panel's
 * buttons; in SOLVE or EVAL it clears the board and runs solvebylevel, which builds a fresh Solver
 * and copies its cell ids and rectangles back. Mouse presses and drags turn pixels into cell
 * indices and grow a selection rectangle, which becomes an area, toggles hidden cells or sets
 * pre-numbers depending on mode, while right clicks toggle pegs mirrored by the symmetry settings.
 * Every repaint goes through paint, which redraws the whole board into an off-screen image in a
 * fixed layer order and copies only the visible part, guarded by a small lock that refresh waits
 * on.
 */
package numarea;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * The component registers itself as its own mouse, motion, wheel and key listener in the
 * constructor, so every handler below reads and changes the same board tables and the selection
 * rectangle.
 */
public class GridField extends JLabel implements 
          MouseListener,MouseMotionListener,MouseWheelListener, KeyListener {
	private static final long serialVersionUID = 1L;
    MainPanel mainpanel;
    DesignPanel designpanel=null;
    DifficultyPanel difficultypanel=null;
    MakePanel makepanel=null;
    GraphPanel graphpanel=null;
    ShapePanel shapepanel=null;
    /**
     * Set to true by prepareRefresh and cleared at the end of paint; prepareRefresh waits while it
     * is set, so a refresh request normally waits for the previous paint to finish.
     */
    private boolean lock = false; // 再描画ロック
    /**
     * Current selection in cell coordinates (not pixels), or null when there is none; drawRectLine
     * outlines it in orange, and copybuffer, clearbuffer and setHiddenArea act on it.
     */
    private Rectangle rect;
    /**
     * Anchor cell of the current drag, set on press; rectDraggedTo measures the selection from
     * here, and pastebuffer uses it as the top-left target cell.
     */
    private Point rectStart;
    private Point rectEnd;
    private int bwidth, bheight; // board size in cells
    /**
     * Pixel size of one cell; the zoom methods change it and adjustSize derives the preferred size
     * and the number font from it.
     */
    private int unit=32;
    /**
     * Pixel margin before the first column and row; cell (i,j) is drawn from pixel (x0+unit*i,
     * y0+unit*j), and toXIndex/toYIndex invert this mapping.
     */
    private int x0=15,y0=15;
    private boolean[][] patterntbl; // point pattern(board status)
    /**
     * Number shown on a peg cell, 0 meaning none; setHintNumber and setAreas store a rectangle's
     * cell count here, and checkHint compares against it.
     */
    private int[][] areatbl;
    private boolean[][] preshapetbl; // pre-input shape
    private int[][] preshapeweight; // weight table of pre-shape
    private int[][] prenumtbl;    // pre-number table
    private boolean[][] copybuffer = null;
    private int[][] copyarea = null;
    /**
     * Rectangles placed by the user or by setAreas; addOneArea removes every earlier rectangle
     * that overlaps a new one, so the list never holds overlapping entries.
     */
    private ArrayList<Rectangle> arealist;
    /**
     * Copy of arealist taken on each in-board mouse press; every drag step restarts from this
     * copy, so only the rectangle of the latest drag position is added, not one per step.
     */
    private ArrayList<Rectangle> arealistsaved;
    private int[][] playtbl; // user answer table
    /**
     * Cell ids copied from the solver: drawSolved fills positive ids with the fixed colour,
     * negative ids with the undefined colour, and leaves 0 unfilled.
     */
    private int[][] idtbl; // cell ids
    /**
     * Rectangles reported by the solver; when non-empty, drawAreaList fills these and only frames
     * the user's rectangles.
     */
    private ArrayList<Rectangle> isrecs; 
    /**
     * Off-screen image that paint draws into; adjustSize sets it to null so paint recreates it at
     * the new component size.
     */
    private Image buffer; // back image buffer
    private Font numberFont;

    public ArrayList<Rectangle> prerecs;
    public GA ga = new GA(this); // for GA
    public Solver solver;
    public boolean generating; // flag for generating
    public Rectangle[] genrecs; // for shape information
    /**
     * Only stored and read through setBreak and isBreak; no method here acts on it.
     */
    private boolean isbreak=false; // break flag
    /**
     * While set, refresh returns without repainting; forcedrefresh ignores it.
     */
    private boolean skippaint=false; // skip paint
    
    // difficulty flags
    public boolean useInitfixhalf = true;
    public boolean usePegfixhalf = true;
    public boolean useCelluniqpeg = true;
    public boolean useCellcommon = true;
    public boolean useRegiondivide = false;
    public boolean historyon = false;
    /**
     * Difficulty total from the solver; difficultyav is this value divided by the number of cells
     * (see setDifficultypoint).
     */
    private int difficultypoint=0;
    private double difficultyav=0;

    // symmetry property
    SymmetricProperty symmetry = new SymmetricProperty();
    /**
     * Cells that break the active symmetry, recomputed on every paint by checkSymmetry and drawn
     * as red crosses.
     */
    private boolean[][] symError; 
    
    /**
     * Cell under keyboard editing; keyPressed ignores keys while it is null, and mouseReleased
     * sets it to null.
     */
    private Point cursor; // cursor pos for editing

    /**
     * Fill colours for solver difficulty levels, picked in drawAreaLevel by thresholds 1, 2, 3, 4,
     * 5, 7, 30, and red above 30.
     */
    private static Color ColorLevel1 = new Color(0x10, 0x60, 0x00);
    private static Color ColorLevel2 = new Color(0x10, 0xC0, 0x00);
    private static Color ColorLevel3 = new Color(0x28, 0xD4, 0x20);
    private static Color ColorLevel4 = new Color(0x84, 0xF8, 0x30);
    private static Color ColorLevel5 = new Color(0x98, 0xD8, 0x30);
    private static Color ColorLevel6 = new Color(0xD8, 0xD8, 0x30);
    private static Color ColorLevel7 = new Color(0xF4, 0xA0, 0x30);
    private static Color ColorLevel99 = new Color(0xFF, 0x00, 0x00);
    /**
     * These cell and peg colours are static, so a setter below changes them for every GridField,
     * not only this one.
     */
    private static Color insideColorFixed = Color.GREEN;
    private static Color borderColorFixed = Color.BLACK;
    private static Color hiddenColor = Color.MAGENTA;
    private static Color insideColorUndef = new Color(0xF6, 0xC0, 0x40);
    private static Color borderColorUndef = new Color(0xA0, 0x80, 0x40);
    private static Color borderColorUndefStrong = new Color(0xC8, 0x80, 0x20);
    private static Color normalPegColor = Color.BLUE;
    private static Color hiddenPegColor = Color.RED;
    
    /**
     * Board states; setMode has a branch for each state except INIT and ANSWER, which only trigger
     * a refresh.
     */
    public enum MODE { INIT,SETTING,CUTTING,HIDDEN,NUMBER,SOLVE,EVAL,ANSWER,PLAY };
    private MODE  mode = MODE.INIT;
    /**
     * Number of answer-sequence steps currently applied; replay does nothing when asked for the
     * same count again.
     */
    int replayposition;
    /**
     * Per-shape tallies filled by makeShapeList and read by getShapeListString; it stays null
     * after an empty list.
     */
    ArrayList<ShapeCount> shapelist;

    public int getBWidth() {return bwidth;}
    public int getBHeight() {return bheight;}
    public void setBreak(boolean b) {isbreak=b;}
    public boolean isBreak(){return isbreak;}
    public void setskippaint(boolean b) {skippaint=b;}

    public Color getNormalPegColor() {return normalPegColor;}
    public Color getFixedRecColor() {return insideColorFixed;}
    public Color getUndefRecColor() {return insideColorUndef;}
    public Color getHiddenPegColor() {return hiddenPegColor;}
    public Color getHiddenRecColor() {return hiddenColor;}

    public void setNormalPegColor(Color c) {normalPegColor=c;}
    public void setFixedRecColor(Color c) {insideColorFixed=c;}
    public void setUndefRecColor(Color c) {insideColorUndef=c;}
    public void setHiddenPegColor(Color c) {hiddenPegColor=c;}
    public void setHiddenRecColor(Color c) {hiddenColor=c;}

    // コンストラクタ
    public GridField(MainPanel mainpanel) {
        this.mainpanel = mainpanel;       
        // This call must come after mainpanel is stored, because setGridSize calls setMode, which
        // enables buttons and sets the label on mainpanel.
        this.setGridSize(10, 10);
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        addKeyListener(this);
        this.requestFocus();
        mode = MODE.SETTING;
    }
    
    public MainPanel getMainPanel() { return mainpanel;}

    public Dimension getGridSize() 
    {
        return new Dimension(bwidth,bheight);
    }
    public Solver getSolver() {return solver;}
    /**
     * Reads the solver's table directly, so it is null until a solver run has filled it;
     * getlumpcount depends on this.
     */
    public int[][] getDifficultytable() 
    {return solver.difficultylevel;}

    public void clearSolverButton()
    {mainpanel.clearSolveButton();}

    public int getDifficultypoint(){return difficultypoint;}
    public double getDifficultyav(){return difficultyav;}

    /**
     * Example: on a 10x10 board, 250 points gives an average of 250/100 = 2.5 per cell, and both
     * values are pushed to the main panel.
     */
    public void setDifficultypoint(int pnt){
        difficultypoint = pnt;
        difficultyav = (double) pnt / (bwidth * bheight);
        mainpanel.setPoint(difficultypoint, difficultyav);
    }

    public int[][] getQuestionTable() { return areatbl;}
    public boolean[][] getPatternTable() { return patterntbl;}
    public int[][] getPreNumTable() {return prenumtbl;}
    public void setPreNumTable(int[][] tbl) {prenumtbl=tbl;}
    public boolean[][] getPreShapeTable() { return preshapetbl;}
    /**
     * The weight table is rebuilt from preshapetbl on every call, so it always reflects the
     * current hidden-cell marks.
     */
    public int[][] getPreShapeWeight() {setupPreShape();return preshapeweight;}
    public ArrayList<Rectangle>  getAnswerRectangles() 
    {return solver.answerrecs;}

    /**
     * Resets the selection, every number and the area list, then adds each rectangle in order (a
     * later one drops any earlier one it overlaps) and writes its cell count into every peg inside
     * it; a 2x3 rectangle holding one peg gives that peg 6.
     */
    public void setAreas(ArrayList<Rectangle> recs){
        clearRect();
        clearAllArea();
        clearAreaList();
        for(Rectangle rec : recs){
            this.addOneArea(rec);
            for(int dx=0;dx<rec.width;dx++){
                for(int dy=0;dy<rec.height;dy++){
                    int u = rec.x + dx;
                    int v = rec.y + dy;
                    if(patterntbl[u][v])
                        areatbl[u][v] = rec.width * rec.height;
                }
            }
        }
    }
    
    /**
     * Counts cells that are neither pegs nor covered by a rectangle holding exactly one peg.
     * Example: a 3x3 board with one peg inside a 2x2 area leaves 9 - 4 = 5 blank cells; a peg
     * outside every area is still not blank because the copy starts from patterntbl.
     */
    public int getBlankCount(){
        boolean[][] tbl = new boolean[bwidth][bheight];
        for(int x = 0; x < bwidth; x++){
            for(int y = 0; y < bheight; y++)
                tbl[x][y] = patterntbl[x][y];
        }
        for(Rectangle rec : arealist){
            if(rec == null) continue;
            if(howManyHint(rec) == 1){
                for(int dx=0;dx<rec.width;dx++){
                    for(int dy=0;dy<rec.height;dy++){
                        tbl[rec.x+dx][rec.y+dy] = true;
                    }
                }
            }
        }
        int cnt = 0;
        for(int x = 0; x < bwidth; x++){
            for(int y = 0; y < bheight; y++){
                if(tbl[x][y]==false) cnt++;
            }
        }
        return cnt;
    }
    
    /**
     * Keeps rectangles with exactly one peg whether or not that peg's number matches the rectangle
     * size; checkHint is the stricter test.
     */
    public ArrayList<Rectangle> getFixRectangles(){
        ArrayList<Rectangle> list = new ArrayList<Rectangle>();
        for(Rectangle rec : arealist){
            if(rec == null) continue;
            if(howManyHint(rec) == 1) list.add(rec);
        }
        return list;
    }
    
    /**
     * Requires difficultypanel to be set; each rectangle with a peg is passed to isOkShape
     * together with the negated Util.isInside result for its first peg.
     */
    public ArrayList<Rectangle> getShapeOkRectangles(){
        ArrayList<Rectangle> list = new ArrayList<Rectangle>();
        for(Rectangle rec : arealist){
            Point peg = getPeg(rec);
            if(peg != null 
            && difficultypanel.isOkShape(rec, !Util.isInside(peg,bwidth,bheight))){
                list.add(rec);
            }
        }
        return list;
    }

    /**
     * Each cell's weight counts the four neighbours whose hidden flag differs from its own, and
     * any zero is raised to 1, so weights run from 1 to 4. Example: a lone marked cell in an
     * unmarked field gets 4, its four neighbours get 1, and every other cell is lifted from 0 to
     * 1.
     */
    private void setupPreShape(){
        preshapeweight = new int[bwidth][bheight];
        Point[] dirs = {new Point(-1,0), new Point(1,0), new Point(0,-1), new Point(0,1)};
        for(int x = 0; x < bwidth ; x++ ){
            for(int y = 0; y < bheight ; y++ ){
                boolean p = preshapetbl[x][y];
                for(Point dir : dirs){
                    int u = x + dir.x;
                    int v = y + dir.y;
                    // Neighbours off the board are skipped, so border cells only compare with
                    // cells that exist.
                    if(u<0 || u >=bwidth || v<0 || v >=bheight) continue;
                    if(p != preshapetbl[u][v]) preshapeweight[x][y]++;
                }
            }
        }
        for( int x = 0; x < bwidth ; x++ ){
            for( int y = 0; y < bheight ; y++ ){
                int v = preshapeweight[x][y];
                preshapeweight[x][y] = (v>0) ? v : 1;
            }
        }
    }

    public void clearPreShape(){
        for(int x = 0; x < bwidth ; x++ ){
            for(int y = 0; y < bheight ; y++ ){
                preshapetbl[x][y] = false;
            }
        }        
    }
    
    public void clearPreNumber(){
        for(int x = 0; x < bwidth ; x++ ){
            for(int y = 0; y < bheight ; y++ ){
                prenumtbl[x][y] = 0;
            }
        }        
    }

    /**
     * Scans column by column (x outer), so the peg returned is the one with the smallest x, then
     * smallest y; getPeg and whereisHint use the same order.
     */
    public Point getPegPos(Rectangle rec){
        for(int dx = 0; dx < rec.width; dx++) {
            for(int dy = 0; dy < rec.height; dy++) {
                if(patterntbl[rec.x + dx][rec.y + dy]) 
                    return new Point(rec.x+dx,rec.y+dy);
            }
        }
        return null;
    }

    /**
     * INIT and ANSWER have no branch and come back as "other".
     */
    public String toString(MODE m)
    {
        String str="other";
        if(m==MODE.SETTING) str="SETTING";
        if(m==MODE.CUTTING) str="CUTTING";
        if(m==MODE.HIDDEN) str="HIDDEN";
        if(m==MODE.NUMBER) str="NUMBER";
        if(m==MODE.SOLVE) str="SOLVE";
        if(m==MODE.EVAL) str="EVAL";
        if(m==MODE.PLAY) str="PLAY";
        return str;
    }

    public void setMode(MODE m) {
        setMode(m,false);
    }
    public MODE getMode() {return mode;}

    /**
     * GridFieldの動作モードを決定する。
     * <BR> SETTING	: 問題提示時のペグ配置を決める
     * <BR> CUTTING	: 配置されたペグで領域を作成する
     * <BR> SOLVE	: 正解を表示する
     * <BR> PLAY	: ユーザーから入力を受け付ける
     * <P>
     * @param m:モードを指定
     */
    public void setMode(MODE m,boolean pass) {
        MODE prevmode = mode;
        mode = m;

        if( mode == MODE.SETTING ) {
            this.getMainPanel().setButton.setEnabled(true);
            this.getMainPanel().cutButton.setEnabled(true);
            this.getMainPanel().playButton.setEnabled(false);
            this.getMainPanel().modeLabel.setText("SET");
            if(pass==false) isrecs = new ArrayList<Rectangle>();
        } else if( mode == MODE.CUTTING) {
            this.getMainPanel().setButton.setEnabled(true);
            this.getMainPanel().cutButton.setEnabled(true);
            this.getMainPanel().playButton.setEnabled(true);
            // Returning to cutting from a solved view turns the solver's rectangles into the
            // editable area list through setcut.
            if(prevmode == MODE.SOLVE || prevmode == MODE.EVAL)
                setcut();
            rect = null;
            this.getMainPanel().modeLabel.setText("CUT");
        } else if( mode == MODE.NUMBER) {
            mainpanel.setButton.setEnabled(true);
            mainpanel.cutButton.setEnabled(true);
            mainpanel.playButton.setEnabled(true);
            rect = null;
            this.getMainPanel().modeLabel.setText("NUM");
        } else if( mode == MODE.HIDDEN) {
            mainpanel.setButton.setEnabled(true);
            mainpanel.cutButton.setEnabled(true);
            mainpanel.playButton.setEnabled(true);
            this.getMainPanel().modeLabel.setText("HID");
        } else if( mode == MODE.PLAY) {
            this.getMainPanel().setButton.setEnabled(true);
            this.getMainPanel().cutButton.setEnabled(true);
            this.getMainPanel().playButton.setEnabled(true);
            this.getMainPanel().modeLabel.setText("PLAY");
            // The current rectangles survive entry into play only from CUTTING or SOLVE; from any
            // other mode both lists start empty.
            if(prevmode != MODE.CUTTING && prevmode != MODE.SOLVE){
                isrecs = new ArrayList<Rectangle>();
                arealist = new ArrayList<Rectangle>();
            }
        } else if( mode == MODE.SOLVE) {
            mainpanel.setButton.setEnabled(true);
            mainpanel.cutButton.setEnabled(true);
            mainpanel.playButton.setEnabled(true);
            mainpanel.solveButton.setBackground(null);
            mainpanel.evalButton.setBackground(null);
            this.getMainPanel().modeLabel.setText("SOLVE");
            if(!pass){
                rect = null;
                // clearBoard runs with mode already set to SOLVE, so it drops isrecs and arealist
                // before solve(true) runs; the EVAL branch does the same but calls solve(false).
                clearBoard();
                solve(true);
            }
        } else if( mode == MODE.EVAL) {
            mainpanel.setButton.setEnabled(true);
            mainpanel.cutButton.setEnabled(true);
            mainpanel.playButton.setEnabled(true);
            mainpanel.solveButton.setBackground(null);
            mainpanel.evalButton.setBackground(null);
            mainpanel.modeLabel.setText("EVAL");
            if(!pass){
                rect = null;
                clearBoard();
                solve(false);
            }
        }
        refresh();
    }

    /**
     * Rejects boards of more than 1,000,000 cells and returns false with nothing changed
     * (1000x1000 passes, 1001x1000 does not). Otherwise every table is reallocated empty, so all
     * pegs, numbers and areas are lost, a new Solver is made and the mode returns to SETTING.
     */
    boolean setGridSize(int w,int h){
        if(w*h > 1000000) return false;
        this.bwidth = w;
        this.bheight = h;
        cursor=null;
        rect = null;
        patterntbl = new boolean[w][h];
        areatbl = new int[w][h];
        arealist = new ArrayList<Rectangle>();
        playtbl = new int[w][h]; // プレイヤーの回答グリッド
        symError = new boolean[w][h];
        preshapetbl = new boolean[w][h];
        prenumtbl = new int[w][h];
        this.solver = new Solver(w,h);
        this.setMode(MODE.SETTING);
        this.adjustSize();
        if(designpanel!=null) designpanel.setInputSize(bwidth,bheight);
        System.gc(); 
        this.repaint();
        return true;
    }

    /**
     * Layers are drawn in a fixed order, so later ones paint over earlier ones: solved cell fills,
     * areas, hidden cells, pegs with numbers, symmetry crosses, grid lines, then the selection
     * outline.
     */
    @Override
    public void paint(Graphics g) {
        if(bwidth==0||bheight==0) return;
        if(buffer==null) {
            // If the image cannot be allocated, the method zooms out and returns; zoomOut
            // repaints, so drawing is retried at the smaller cell size.
            try{
            	buffer = createImage(getWidth(),getHeight());
            } catch(OutOfMemoryError e) {
                buffer = null;
                System.gc();
                zoomOut();
                return;
            }
        }
        clearBuffer();
        drawSolved();
        drawAreaList();
        drawHidden();
        drawHints();
        drawSymErr();
        drawGrid();
        drawRectLine();
        Rectangle rect = this.getVisibleRect();
        // Only the visible part of the buffer is copied, with identical source and destination
        // rectangles, so the image is not scaled.
        g.drawImage(buffer, rect.x, rect.y, rect.x+rect.width, rect.y+rect.height, 
                            rect.x, rect.y,  rect.x+rect.width, rect.y+rect.height, this);
        // The peg count is recounted and sent to the main panel on every paint.
        mainpanel.setPegNum(countPegs());
        lock = false;
    }

    /**
     * Waits at most 50 x 20 ms, about one second, for paint to clear the lock, then takes it
     * anyway; interruptions only end the current sleep.
     */
    public void prepareRefresh(){
        for(int lc=0; lock && lc<50; lc++){
            try{
                Thread.sleep(20); // 再描画ロック
            } catch(InterruptedException e){}
        }
        lock = true;
    }

    public void refresh(){
        if(skippaint) return;
        prepareRefresh();
        this.repaint();
    }

    public void forcedrefresh(){
        prepareRefresh();
        this.repaint();
    }

    /**
     * Calls paint directly without clearing the background, since clearBuffer already fills the
     * whole image.
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * The size check uses 1.5 per side although unit only grows by 5/4; zooming stops once that
     * estimate exceeds 18,000,000 pixels. Example: unit 32 becomes 40, and 33 becomes 41 after
     * integer division.
     */
    public void zoomIn(){
        double area = (this.getPreferredSize().width * this.getPreferredSize().height) * 1.5 * 1.5;
        if(area > 18000000)return;
        unit = unit * 5 / 4;
        adjustSize();
        this.repaint();
    }

    /**
     * Example: 32 becomes 25 (32*4/5 = 25.6 truncated); the cell size never goes below 2 pixels.
     */
    public void zoomOut(){
        unit = unit * 4 / 5;
        if(unit <= 2) unit = 2;
        adjustSize();
        this.repaint();
    }

    /**
     * Adds delta to the cell size with no lower or upper bound.
     */
    public void zoom(int delta){
        unit = unit + delta;
        adjustSize();
        this.repaint();
    }

    /**
     * Adding the board size before taking the remainder keeps the value non-negative, so moving
     * left from column 0 on a 10-wide board wraps to 9.
     */
    private void cursorMove(int dx,int dy){
        int x = (cursor.x + bwidth + dx) % bwidth;
        int y = (cursor.y + bheight + dy) % bheight;
        cursorMoveTo(x,y);
    }

    public void cursorMoveTo(int x,int y){
        cursor = new Point(x,y);
        this.repaint();
    }

    /**
     * Leaves x0/y0 margins on both sides; a 10x10 board at unit 32 wants 349 by 350 pixels. The
     * number font is two thirds of a cell (21 points at 32), and clearing the buffer makes paint
     * build a new one at the new size.
     */
    void adjustSize(){
        setPreferredSize(new Dimension(2*x0+unit*bwidth-1,2*y0+unit*bheight));
        numberFont = new Font("SansSerif", Font.PLAIN, unit * 2/3);
        this.revalidate();
        buffer = null;
    }

	/**
	 * Pixels left of the margin give -1; there is no upper bound here, so callers compare the
	 * result with bwidth. Example: x = 50 at unit 32 gives (50-15)/32 = cell 1.
	 */
	private int toXIndex(int x){
        if(x < x0) return -1;
        return (x - x0) / unit;
    }

    private int toYIndex(int y){
        if(y < y0) return -1;
        return (y - y0) / unit;
    }

    /**
     * Same scan as getPegPos: first peg by column, then row, or null if the rectangle holds none.
     */
    public Point getPeg(Rectangle rec)
    {
        for(int x=0; x<rec.width; x++ ){
            for(int y=0; y<rec.height; y++ ){
                if(patterntbl[rec.x+x][rec.y+y])
                    return new Point(rec.x+x,rec.y+y);
            }
        }
        return null;
    }

    public void clearRect() {rect=null;}

    /**
     * 選択中の矩形の枠を太線で描く。
     */
    public void drawRectLine() {
        if(rect==null) return;
        if(mode==MODE.SETTING || mode==MODE.CUTTING || mode==MODE.NUMBER) setHintNumber();
        Graphics g = buffer.getGraphics();
        int x = x0 + unit * rect.x;
        int y = y0 + unit * rect.y;
        g.setColor(Color.ORANGE);
        int w=2;
        g.fillRect(x+1, y+1, w, unit*rect.height-1);
        g.fillRect(x+1, y+1, unit*rect.width-1, w);
        g.fillRect(x+unit*rect.width-w, y+1, w, unit*rect.height-1);
        g.fillRect(x+1, y+unit*rect.height-w, unit*rect.width-1, w);
    }

    /**
     * The zero-size starting rectangle can never equal a dragged one (minimum 1x1), so the first
     * drag step always runs.
     */
    public void rectStartTo(int x, int y) {
        rect = new Rectangle(x,y,0,0);
        rectStart = new Point(x,y);
    }

    /**
     * Corners are normalised so dragging up or left works, and the +1 makes both ends inclusive:
     * start (5,5), current (3,6) gives x=3, y=5, width 3, height 2. Repeats of the same rectangle
     * are ignored.
     */
    public void rectDraggedTo(int x, int y) {
        if(rect==null) return;
        rectEnd = new Point(x,y);
        int rx = Math.min(rectStart.x, rectEnd.x);
        int ry = Math.min(rectStart.y, rectEnd.y);
        int rw = Math.abs(rectStart.x - rectEnd.x)+1;
        int rh = Math.abs(rectStart.y - rectEnd.y)+1;
        Rectangle r = new Rectangle(rx,ry,rw,rh);
        if(r.equals(rect)) return;

        if(mode == MODE.NUMBER){
            // In NUMBER mode a rectangle with exactly one peg stores its cell count as that peg's
            // pre-number; a single cell stores 0, which shows no number.
            if(howManyHint(r) == 1){
                Point pos = whereisHint(r);
                int s = r.width*r.height;
                if(s<=1) s=0;
                prenumtbl[pos.x][pos.y] = s;
            }
        } else {
            // Every other mode rebuilds the area list from the snapshot taken on press and adds
            // this rectangle, so moving the drag replaces the previous candidate instead of piling
            // up areas.
            arealist = new ArrayList<Rectangle>(arealistsaved);
            addOneArea(r);
        }
        rect = r;
        drawRectLine();
        this.repaint();
    }

    /**
     * Only in SOLVE and EVAL; idtbl must already be filled by solvebylevel or replay. The solver
     * rectangles then get black borders on top of the cell fills.
     */
    private void drawSolved(){
    	if( mode!= MODE.SOLVE && mode != MODE.EVAL ) return;
    	Graphics g = buffer.getGraphics();
    	for(int i = 0; i< bwidth; i++){
    		for(int j = 0; j< bheight; j++){
    			int x = x0 + unit * i;
    			int y = y0 + unit * j;
                int id = idtbl[i][j];
    			if(id != 0)
    			{
                    Color c = (id>0) ? insideColorFixed : insideColorUndef;
                	g.setColor(c);
                	g.fillRect(x+1, y+1, unit-1, unit-1);
    			}
    		}
    	}
        if(isrecs==null) return;
        for(Rectangle r:isrecs){
            if(r==null) continue;
            int x = x0 + unit * r.x;
            int y = y0 + unit * r.y;
            g.setColor(borderColorFixed);
            int w=2;
            g.fillRect(x+1, y+1, w, unit*r.height-1);
            g.fillRect(x+1, y+1, unit*r.width-1, w);
            g.fillRect(x+unit*r.width-w, y+1, w, unit*r.height-1);
            g.fillRect(x+1, y+unit*r.height-w, unit*r.width-1, w);
        }
    }

    /**
     * Any exception while drawing areas is caught and ignored, so the remaining layers of paint
     * still draw.
     */
    private void drawAreaList() {
        if(mode == MODE.HIDDEN ||
           mode == MODE.NUMBER) return;
        try{
            boolean usesolved = 
                ( isrecs!=null && isrecs.size()!=0 );

            // With solver rectangles present these are filled, and the user's own areas are drawn
            // as frames only.
            if(usesolved){
                for(Rectangle r : isrecs){
                    drawArea(r, true);
                }
            }
            if(arealist==null) return;
            for(Rectangle r : arealist) {
                drawArea(r, !usesolved );
            }
        }catch(Exception e){
        }
    }

    /**
     * Each marked cell is filled as its own 1x1 area without a frame; drawArea picks hiddenColor
     * in this mode.
     */
    private void drawHidden(){
    	if(mode != MODE.HIDDEN) return;
        for(int x=0; x<bwidth; x++ ){
            for(int y=0; y<bheight; y++ ){
                if(preshapetbl[x][y]) drawArea( new Rectangle(x, y, 1, 1), true, false);
            }
        }
    }

    /**
     * Compares long and short sides, so a 2x3 and a 3x2 rectangle both count for lside 3, sside 2.
     */
    public int getShapeCount(ArrayList<Rectangle> list, int lside,int sside){
        int cnt=0;
        for(Rectangle rec : list){
            int ls = Math.max(rec.width, rec.height);
            int ss = Math.min(rec.width, rec.height);
            if(ls==lside && ss==sside) cnt++;
        }
        return cnt;
    }

    /**
     * areacmp selects "=", "<=" or ">=" against the cell count; any other string skips no
     * rectangle, so all are counted.
     */
    public int getShapeCount(ArrayList<Rectangle> list, int area,String areacmp){
        int cnt=0;
        for(Rectangle rec : list){
            int ar=rec.width*rec.height;
            if(areacmp.equals("=") && ar!=area) continue;
            else if(areacmp.equals("<=") && ar>area) continue;
            else if(areacmp.equals(">=") && ar<area) continue;
            cnt++;
        }
        return cnt;
    }

    /**
     * While generating, the genrecs array is copied into a list; otherwise CUTTING gives the
     * user's areas and SOLVE/EVAL the solver's rectangles, both kept only when checkHint passes.
     * Other modes return null, and makeShapeList then leaves the previous tally in place.
     */
    private ArrayList<Rectangle> getCurrentRectList()
    {
    	if(generating && genrecs!=null){
    	    ArrayList<Rectangle> list = new ArrayList<Rectangle>();
    	    for(Rectangle rec : genrecs) list.add(rec);
    	    return list;
    	}
    	switch( mode ) {
    	    case CUTTING:
    	        return getCheckedArealist();
    	    case SOLVE:
    	    case EVAL:
    	        return getCheckedArealist(solver.getSequenceRectangles());
    	}
    	return null;
    }

    private void drawArea(Rectangle r, boolean isfill) {
    	drawArea(r, isfill, true);
    }

    /**
     * Colours depend on mode: CUTTING draws only rectangles with exactly one peg; PLAY shows
     * rectangles that fail checkHint in the undefined colours and valid ones whose peg is marked
     * hidden in hiddenColor; SOLVE/EVAL give failing rectangles a stronger orange-brown frame;
     * HIDDEN fills with hiddenColor.
     */
    private void drawArea(Rectangle r, boolean isfill, boolean isframe) {
        if(r == null) return;
        int n = howManyHint(r);
        Color insideColor = insideColorFixed;
        Color borderColor = borderColorFixed;
        if(mode == MODE.CUTTING){
            if(n != 1) return; // ペグがちょうど1つの領域だけを描く
        } else if (mode == MODE.PLAY){
            if(!checkHint(r)){
                insideColor = insideColorUndef;
                borderColor = borderColorUndef;
            }
            Point p = whereisHint(r);
            if(n == 1 && p!=null && preshapetbl[p.x][p.y] && checkHint(r)){
                insideColor = hiddenColor;
            }
        } else if (mode == MODE.SOLVE || mode == MODE.EVAL){
            if(!checkHint(r)){
                borderColor = borderColorUndefStrong;
            }
        } else if (mode==MODE.HIDDEN) {
            insideColor = hiddenColor;
        }

        Graphics g = buffer.getGraphics();
        int x = x0 + unit * r.x;
        int y = y0 + unit * r.y;

        // 領域を色付けする
        if(isfill) {
        	g.setColor(insideColor);
        	g.fillRect(x+1, y+1, unit*r.width-1, unit*r.height-1);
        	// The difficulty overlay is painted right after the fill so it sits under the frame;
        	// it does nothing outside SOLVE and EVAL.
        	drawAreaLevel(r);
        }

    	// boxの枠を描く
        if(isframe){
            g.setColor(borderColor);
            int w=2;
            g.fillRect(x+1, y+1, w, unit*r.height-1);
            g.fillRect(x+1, y+1, unit*r.width-1, w);
            g.fillRect(x+unit*r.width-w, y+1, w, unit*r.height-1);
            g.fillRect(x+1, y+unit*r.height-w, unit*r.width-1, w);
        }
    }

    /**
     * Flips the hidden mark of every cell in the selection, so selecting the same cells twice
     * restores them; it runs on mouse release in HIDDEN mode.
     */
    private void setHiddenArea()
    {
    	if(preshapetbl==null || rect==null) return;
        for(int x = rect.x; x<rect.x+rect.width; x++){
            for(int y = rect.y; y<rect.y+rect.height; y++){
                preshapetbl[x][y] = !preshapetbl[x][y];
            }
        }
    }

    private void drawAreaLevel(Rectangle r)
    {
        if(mode != MODE.SOLVE && mode != MODE.EVAL) return;
    	Graphics g = buffer.getGraphics();
        for(int i =0;i<r.width;i++){
            for(int j =0;j<r.height;j++){
                if(solver.difficultylevel != null){
                    int diff = solver.difficultylevel[r.x+i][r.y+j];
                    if(diff>0){
                        // Example: a difficulty of 6 falls into the "<=7" step and gets
                        // ColorLevel6; a value of 0 or less leaves the area fill untouched.
                        if(diff<=1) g.setColor(ColorLevel1);
                        else if (diff<=2) g.setColor(ColorLevel2);
                        else if (diff<=3) g.setColor(ColorLevel3);
                        else if (diff<=4) g.setColor(ColorLevel4);
                        else if (diff<=5) g.setColor(ColorLevel5);
                        else if (diff<=7) g.setColor(ColorLevel6);
                        else if (diff<=30) g.setColor(ColorLevel7);
                        else g.setColor(ColorLevel99);
                        int x = x0 + unit * (r.x+i);
                        int y = y0 + unit * (r.y+j);
                        g.fillRect(x+1, y+1, unit-1, unit-1);
                    }
                }
            }
        }
    }

    private void clearAreaList(){
        arealist = new ArrayList<Rectangle>();
    }
            
    /**
     * Walks the list backwards so removing an entry does not shift entries not yet checked;
     * rectangles that only share an edge are kept.
     */
    private void addOneArea(Rectangle r){
        if (r==null) return;
        int i = arealist.size();
        while (--i >= 0){
            Rectangle a = arealist.get(i);
            if (a == null) continue;
            if(isOverLapped(r,a)){
                arealist.remove(i);
            }
        }
        arealist.add(r);
    }

    /**
     * Keeps only areas holding exactly one peg whose number equals the area's cell count; a 2x2
     * area with one peg numbered 4 stays, and with the peg numbered 3 it is removed.
     */
    void checkAreaList() {
        // just check if each area has single peg included and
        //  the number is same with the area
        for (int i = arealist.size(); --i >= 0;){
            Rectangle a = arealist.get(i);
            if(a == null) continue;
            ArrayList<Point> pegs = getHintList(a);
            boolean invalid = true;
            if( pegs.size() == 1 ){
                Point p = pegs.get(0);
                if(areatbl[p.x][p.y] == a.width*a.height){
                    invalid = false;
                }
            }
            if(invalid) arealist.remove(i);
        }
    }
    
    private int howManyHint(Rectangle r){
        int cnt = 0;
        for(int i = 0; i<r.width; i++){
            for(int j = 0; j<r.height; j++){
                if(patterntbl[r.x+i][r.y+j]==true)
                    cnt ++;
            }
        }
        return cnt;
    }
    
    private Point whereisHint(Rectangle r){
        for(int i = 0; i<r.width; i++){
            for(int j = 0; j<r.height; j++){
                if(patterntbl[r.x+i][r.y+j]==true)
                    return new Point(r.x+i,r.y+j);
            }
        }
        return null;
    }
    
    private ArrayList<Point> getHintList(Rectangle r){
        ArrayList<Point> pegs = new ArrayList<Point>();
        for(int i = 0; i<r.width; i++){
            for(int j = 0; j<r.height; j++){
                if(patterntbl[r.x+i][r.y+j]==true)
                    pegs.add(new Point(r.x+i,r.y+j));
            }
        }
        return pegs;
    }

    /**
     * Same rule as checkAreaList: exactly one peg, numbered with the rectangle's cell count.
     * Example: a 1x3 rectangle with one peg numbered 3 passes, but with two pegs it fails whatever
     * the numbers are.
     */
    private boolean checkHint(Rectangle r){
        int cnt = 0;
        int x=0,y=0;
        for(int i = 0; i<r.width; i++)
        {
            for(int j = 0; j<r.height; j++){
                if(patterntbl[r.x+i][r.y+j]==true){
                    cnt ++;
                    x = r.x+i;
                    y = r.y+j;
                }
            }
        }
        if(cnt!=1) return false;
        if(areatbl[x][y]==r.width*r.height) 
            return true;
        else
            return false;
    }

    /**
     * Treats each side as a half-open range, so (0,0,2,2) and (2,0,1,1) do not overlap: 2 < 2
     * fails on the x test.
     */
    private boolean isOverLapped(Rectangle r1,Rectangle r2){
        if ( r1.x< (r2.x+r2.width) && r2.x< (r1.x+r1.width) ) {
            if ( r1.y< (r2.y+r2.height) && r2.y< (r1.y+r1.height) ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    private void clearBuffer(){
    	Graphics bufg = buffer.getGraphics();
    	bufg.setColor(Color.white);
    	// Fills the component's current size, which matches the buffer because the buffer is
    	// created from getWidth and getHeight.
    	bufg.fillRect(0, 0, getSize().width, getSize().height);
    }

    /**
     * The symmetry check runs again on every paint, and each failing cell gets a red X corner to
     * corner.
     */
    private void drawSymErr(){
        Graphics bufg = buffer.getGraphics();
        bufg.setColor(Color.RED);
        checkSymmetry();
        for( int i = 0; i< this.bwidth; i++)
        {
            for( int j = 0; j< this.bheight; j++){
                if( symError[i][j] ) {
                    int x = x0 + unit * i;
                    int y = y0 + unit * j;
                    bufg.drawLine(x, y, x+unit , y+unit);
                    bufg.drawLine(x+unit, y, x , y+unit);
                }
            }
        }
    }

    private void drawGrid(){
        Graphics bufg = buffer.getGraphics();
        bufg.setColor(Color.black);
        // One more line than cells in each direction, so the outer border is included.
        for(int i=0;i<=bwidth;i++) bufg.drawLine(x0+i*unit, y0, x0+i*unit, y0+bheight*unit);
        for(int i=0;i<=bheight;i++) bufg.drawLine(x0, y0+i*unit, x0+bwidth*unit, y0+i*unit);
    }
    
    /**
     * The peg found last is used, but only when the selection holds exactly one. NUMBER mode
     * stores 0 for a single cell; the other modes store the cell count in areatbl, even 1.
     */
    private void setHintNumber(){
        // set the area number when the rect holds exactly one peg
        int px = 0; int py = 0;
        int cnt = 0;
        for(int i = 0; i<rect.width; i++){
            for(int j = 0; j<rect.height; j++){
                if(patterntbl[rect.x+i][rect.y+j] ){
                    px = rect.x+i; py = rect.y+j;
                    cnt ++;
                }
            }
        }
        if(cnt==1){
            if(mode == MODE.NUMBER) {
                int s = rect.width*rect.height;
                prenumtbl[px][py] = (s > 1 ? s : 0);
            } else {
        	    areatbl[px][py] = rect.width*rect.height;
            }
        }
    }

    private void drawHints() {
        if(patterntbl==null) return;
        Graphics bufg = buffer.getGraphics();
        bufg.setFont(numberFont);
        FontMetrics fm = bufg.getFontMetrics();

        for(int i = 0; i<bwidth; i++)
        {
            for(int j = 0; j<bheight; j++){
                if( patterntbl[i][j] ) {
                    Color circol = normalPegColor;
                    // Pegs on cells marked hidden are drawn in hiddenPegColor instead of the
                    // normal peg colour.
                    if(preshapetbl[i][j]) circol = hiddenPegColor;
                    bufg.setColor(circol);
                    bufg.fillOval(x0+i*unit+1, y0+j*unit+1, unit-2, unit -2);
                    int n = (mode == MODE.NUMBER) ? prenumtbl[i][j] : areatbl[i][j];
                    if(n!=0) {
                        bufg.setColor(Color.WHITE);
                        // Centres the number: half the leftover width on x, and on y half the
                        // leftover height plus the ascent, since drawString takes the baseline.
                        int xpad = x0+i*unit+(unit-fm.stringWidth(Integer.toString(n)))/2;
                        int ypad = y0+j*unit+(unit-fm.getHeight())/2+fm.getAscent();

                        bufg.drawString(Integer.toString(n), xpad, ypad);
                    }
                }
            }
        }
    }
    
    /**
     * 対称性の設定に従って各セルをチェックし、対称でないセルを記録します。
     */
    void checkSymmetry(){
        //  check pegs
        clearSymError();
    	if( symmetry.rotate2 == false
                && symmetry.vaxis == false 
                && symmetry.haxis == false ) return;
        for( int i = 0; i< bwidth; i++){
            for( int j = 0; j< bheight; j++){
            	if(checkSymmetry(i,j)== false) symError[i][j] = true;
            }
        }
    }
    
    /**<pre>
     * 対称性の設定を反映してチェックします。
     * 指定された点が対称である場合trueを返します。
     * 
     * @param i : ｘインデックス
     * @param j : yインデックス
     * @return チェックして問題なければtrueを返す
     * ただし対称性の設定がないときもtrueを返す。
     * </pre>
     */
    boolean  checkSymmetry(int i,int j){
    	// check pegs
    	Vector<Point> indice = new Vector<Point>();
    	indice.add(new Point(i, j));
    	symmetrize(indice);
        boolean ors = false;
        boolean ands = true;
        for( Point p : indice ) {
            boolean s = patterntbl[p.x][p.y];
            ors  |= s;
            ands &= s;
        }
        if(ors == ands) return true;
        else return false;
    }

    /**
     * Copies the cell's peg state to all its mirror images; right clicks and pasting call it after
     * changing a cell.
     */
    private void expandPattern(int x,int y){
        boolean state = patterntbl[x][y];
        Vector<Point> indice = new Vector<Point>();
        indice.add(new Point(x, y));
        symmetrize(indice);
        for( Point p : indice ) {
            patterntbl[p.x][p.y]= state;
        }
    }

    /**
     * The loop also visits points added during the loop, so images of images are included.
     * Example: 4x4 with both axes from (0,0) adds (3,0) and (0,3), then (3,3) from (3,0). An image
     * is kept only when Util.isOn accepts it.
     */
    private void symmetrize(Vector<Point> h) {
        for( int i = 0; i < h.size(); i++){
            Point p = h.get(i);
            if(symmetry.rotate2 == true) {
                Point q = indexRotate2(p.x, p.y);
                if (Util.isOn(q, bwidth, bheight))
                    addIndex(h, q);
            }
            if(symmetry.vaxis == true) {
                Point q = indexVAxis(p.x, p.y);
                if (Util.isOn(q, bwidth, bheight))
                    addIndex(h, q);
            }
            if(symmetry.haxis == true) {
                Point q = indexHAxis(p.x, p.y);
                if (Util.isOn(q, bwidth, bheight))
                    addIndex(h, q);
            }
        }
    }

    private Point indexRotate2(int x, int y){
        return new Point(bwidth-1-x,bheight-1-y);
    }
    
    private Point indexVAxis(int x, int y) {
        return new Point(bwidth-1-x,y);
    }
    private Point indexHAxis(int x, int y) {
        return new Point(x,bheight-1-y);
    }
    
    /**
     * Linear duplicate check by coordinates, which keeps symmetrize from adding the same point
     * twice.
     */
    private void addIndex(Vector<Point> h, Point p) {
        for (int i = 0; i < h.size(); i++) {
            Point q = h.get(i);
            if (p.x == q.x && p.y == q.y) return;
        }
        h.add(p);
    }

    // マウスリスナ
    public void mouseClicked (MouseEvent e) {
    }
    public void mouseEntered (MouseEvent e) { 
    }
    public void mouseExited (MouseEvent e) {}

    public void mousePressed (MouseEvent e) {
        int xi = toXIndex(e.getX());
        int yi = toYIndex(e.getY());
        // A press that starts no selection leaves none for the release to toggle.
        if(mode==MODE.HIDDEN) rect=null;
        // Presses outside the board return before the snapshot below, so arealistsaved keeps the
        // copy from the last in-board press.
        if(xi<0 || xi>bwidth-1 || yi<0 || yi>bheight-1) return;
        if(mode==MODE.SETTING || mode==MODE.CUTTING || mode==MODE.HIDDEN || mode==MODE.NUMBER) {
            // In the editing modes the right button toggles a peg and mirrors the change; the left
            // button starts a selection.
            if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                changeCell(xi,yi);
                expandPattern(xi,yi);
                this.repaint();
            }
            cursorMoveTo(xi, yi);
            if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
                rectStartTo(xi, yi);
        } else if( mode == MODE.CUTTING ) {
            cursorMoveTo(xi, yi);
            if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
                rectStartTo(xi, yi);
        } else if( mode == MODE.PLAY ) {
            // In PLAY any button starts a selection.
            cursorMoveTo(xi, yi);
            rectStartTo(xi, yi);
            this.repaint();
        }
        arealistsaved = new ArrayList<Rectangle>(arealist);
        this.requestFocus();
    }

    /**
     * Removing a peg also clears its number, so a peg placed later on the same cell starts without
     * one.
     */
    public void changeCell(int x, int y){
        patterntbl[x][y] ^= true;
        if(patterntbl[x][y] == false) {
            areatbl[x][y] = 0;
        }
    }

    public void mouseReleased (MouseEvent e) {
        cursor=null;
        // On release CUTTING drops invalid areas, and HIDDEN toggles the selected cells and then
        // removes the selection.
        if(mode == MODE.CUTTING) {
            checkAreaList();
        } else if( mode == MODE.HIDDEN ) {
            setHiddenArea();
            rect=null;
        }
        this.repaint();
    }

    public void mouseDragged (MouseEvent e) {
        int xi = toXIndex(e.getX());
        int yi = toYIndex(e.getY());
        // Drag positions outside the board are ignored, so the selection keeps the last size it
        // had inside the board.
        if(xi<0 || xi>bwidth-1 || yi<0 || yi>bheight-1) return;
        if(mode == MODE.CUTTING || mode == MODE.PLAY
        || mode==MODE.HIDDEN || mode==MODE.NUMBER) {
            rectDraggedTo(xi, yi);
        }
        // Checking after every step makes an area that does not match its peg disappear while the
        // drag is still going.
        if(mode == MODE.CUTTING) {
            checkAreaList();
        }
        this.repaint();
    }

    public void mouseMoved (MouseEvent e) {
    }
    
    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if(cursor==null) return;
        // Arrow keys move the cursor with wrap-around and do nothing else.
        switch(e.getKeyCode()){
        case KeyEvent.VK_LEFT: cursorMove(-1, 0); return;
        case KeyEvent.VK_RIGHT: cursorMove( 1, 0); return;
        case KeyEvent.VK_UP: cursorMove( 0,-1); return;
        case KeyEvent.VK_DOWN: cursorMove( 0, 1); return;
        }
        char c = e.getKeyChar();
        if(c == ' ' || Character.isDigit(c)) {
            // Space and '0' both give 0. In PLAY the value 0 to 9 goes into playtbl at the cursor;
            // in SETTING and CUTTING only 0 has an effect, clearing the number of a peg under the
            // cursor.
            int v = (c-'0');
            if(c==' ') v=0;
            if( mode == MODE.PLAY ) {
                int xi = cursor.x;
                int yi = cursor.y;
                getPlaytbl()[xi][yi] = v;
                this.repaint();
            }else if( mode == MODE.SETTING || mode == MODE.CUTTING) {
                int xi = cursor.x;
                int yi = cursor.y;
                if (v==0 && patterntbl[xi][yi]){
                    areatbl[xi][yi] = 0;
                }
                this.repaint();
            }
        }
    }
    
    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Copies pegs and numbers of the current selection, relative to its top-left cell.
     */
    public void copybuffer(){
        if(rect==null) return;
        copybuffer = new boolean[rect.width][rect.height];
        copyarea = new int[rect.width][rect.height];
        for(int i=0;i<rect.width;i++){
            for(int j=0;j<rect.height;j++){
                copybuffer[i][j] = patterntbl[rect.x+i][rect.y+j];
                copyarea[i][j] = areatbl[rect.x+i][rect.y+j];
            }
        }
    }

    /**
     * Pastes with its top-left at rectStart; cells past the right or bottom edge are skipped. Each
     * pasted cell is mirrored at once, so a later cell in the loop can overwrite a mirrored one.
     */
    public void pastebuffer(){
        if(copybuffer==null) return;
        for(int i=0;i<copybuffer.length;i++){
            for(int j=0;j<copybuffer[0].length;j++){
                int x = rectStart.x+i;
                int y = rectStart.y+j;
                if(x>=bwidth || y>=bheight) continue;
                patterntbl[x][y] = copybuffer[i][j];
                areatbl[x][y] = copyarea[i][j];
                expandPattern(x,y);
            }
        }
        this.repaint();
    }

    /**
     * Removes pegs inside the selection and discards the copy buffer; numbers in areatbl stay as
     * they were.
     */
    public void clearbuffer(){
        if(rect==null) return;
        copybuffer = null;
        for(int i=0;i<rect.width;i++){
            for(int j=0;j<rect.height;j++){
                patterntbl[rect.x+i][rect.y+j] = false;
            }
        }
        this.repaint();
    }

    void clearPlayTable()
    {
        for(int i=0; i<getPlaytbl().length; i++) {
            Arrays.fill(getPlaytbl()[i],0);
        }
        refresh();
    }

    void clearHintTable()
    {
        for( int i = 0; i< bwidth; i++) {
            for( int j = 0; j< bheight; j++){
            	 getPattern()[i][j] = false;
            }
        }
        refresh();
    }
    
    int countPegs(){
    	int cnt = 0;
        for( int i = 0; i< bwidth; i++) 
        {
            for( int j = 0; j< bheight; j++) 
            {
            	if( patterntbl[i][j] )
            	    cnt ++;
            }
        }
        return cnt;
    }

    /**
     * A new Difficulty is returned with its defaults when there is no difficulty panel; otherwise
     * the six settings are read from the panel.
     */
    private Difficulty getdifficultyfromGUI(){
        Difficulty sdiff = new Difficulty(); // use default when no panel
        if(difficultypanel!=null){
            sdiff.deadend = difficultypanel.getDeadEnd();
            sdiff.initfixhalf = difficultypanel.getInitFixhalf();
            sdiff.pegfixhalf = difficultypanel.getPegFixhalf();
            sdiff.celluniqpeg = difficultypanel.getCelluniqpeg();
            sdiff.cellcommon = difficultypanel.getCellcommon();
            sdiff.regiondivide = difficultypanel.getRegiondivide();
        }
        return sdiff;
    }
    
    /**
     * A new Solver is built each time, so no state carries over from the previous run.
     */
    void solve(boolean quick) {
        solver = new Solver(bwidth,bheight);
        Difficulty sdiff = getdifficultyfromGUI();
        solvebylevel(sdiff,quick);
    }
    
    /**
     * Same as solve, but with new Difficulty(true) instead of the panel's settings.
     */
    void solvebyfulltech(boolean quick) {
        solver = new Solver(bwidth,bheight);
        Difficulty usealldiff= new Difficulty(true);
        solvebylevel(usealldiff,quick);
    }

    /**
     * Timing covers only eval. A ConflictException is printed and the rest still runs on whatever
     * the solver holds. The solve or eval button turns green on success and red otherwise. The
     * full answer sequence is then applied, so the final state is what gets shown.
     */
    private void solvebylevel(Difficulty usediff,boolean quick) {

        // A null argument keeps whatever difficulty the new solver already holds.
        if(usediff!=null) solver.usedifficulty = usediff;

        try{
            long starttime = System.currentTimeMillis();
            solver.eval(this.patterntbl, this.areatbl, quick);
            long endtime =System.currentTimeMillis(); // ミリ秒
            double runtime = (endtime-starttime)/1000.0;
            mainpanel.runtimeLabel.setText(String.format("%8.3f",runtime));
        } catch(ConflictException e){
            e.print();
        }

        // Cell ids are read after eval and before the answer sequence is applied below.
        idtbl = solver.getCellIds();
        isrecs = solver.getIslandRectangles();
        Color buttoncolor=(solver.isSuccess()? Color.green:Color.RED);
        if(quick) 
            mainpanel.solveButton.setBackground(buttoncolor);
        else 
            mainpanel.evalButton.setBackground(buttoncolor);
        int sz = solver.answersequence.size();
        // The slider and the replay position are updated only when a difficulty panel exists.
        if(difficultypanel!=null) {
            difficultypanel.historypanel.setslidersize(sz);
            replayposition = sz;
        }
        // Applying the full sequence and re-reading its rectangles replaces the island rectangles
        // read above.
        solver.applySequence(sz);
        isrecs = solver.getSequenceRectangles();
        setDifficultypoint(solver.getDiffPoint());
    }

    /**
     * Makes the solver's rectangles the user's editable list (a new empty list if there are none)
     * and clears the solve and eval button colours.
     */
    void setcut(){
        arealist= (isrecs!=null)?isrecs:new ArrayList<Rectangle>();
        isrecs=null;
        mainpanel.solveButton.setBackground(null);
        mainpanel.evalButton.setBackground(null);
    }

    /**
     * What is cleared depends on mode. In CUTTING a first call removes only the solver result, and
     * a second call then removes areas and numbers. SETTING also replaces the peg table; PLAY
     * clears areas only.
     */
    void clearBoard(){
        if(mode == MODE.SETTING ) {
            arealist=new ArrayList<Rectangle>();
            clearAllArea();
            patterntbl = new boolean[bwidth][bheight];
            isrecs=null;
            mainpanel.solveButton.setBackground(null);
            mainpanel.evalButton.setBackground(null);
        } else if( mode == MODE.CUTTING ) {
            if(isrecs!=null) {
                isrecs=null;
                mainpanel.solveButton.setBackground(null);
                mainpanel.evalButton.setBackground(null);
            } else {
                arealist=new ArrayList<Rectangle>();
                areatbl = new int[bwidth][bheight];
            }
        }else if( mode == MODE.PLAY) {
            arealist=new ArrayList<Rectangle>();
        }else if( mode == MODE.SOLVE || mode == MODE.EVAL) {
            isrecs=null;
            arealist=new ArrayList<Rectangle>();
        }
    }

    void clearAllArea(){
        areatbl = new int[bwidth][bheight];
    }

    void setReplayposition(int n){replayposition=n;}

    /**
     * n is a count of answer steps. The cell-id table is reset to zeros and not refilled here, so
     * after a replay drawSolved fills no cells and only the sequence rectangles are drawn.
     */
    void replay(int n){ 
        if(replayposition==n) return;
        replayposition=n;
        idtbl = new int[bwidth][bheight];
        isrecs = new ArrayList<Rectangle>();
        solver.applySequence(n);
        isrecs = solver.getSequenceRectangles();
        this.refresh();
    }

    /**
     * Row by row (y outer), "P " for a peg and ". " otherwise; a 2x1 board with a peg at (0,0)
     * gives "\nP . \n".
     */
    String currentPatternString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        for( int j = 0; j< bheight; j++) {
            for( int i = 0; i< bwidth; i++) {
                buf.append(patterntbl[i][j] ?  "P ": ". ");
            }
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * Same layout as currentPatternString, with "Q " for cells marked hidden.
     */
    String currentPattern2String() {
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        for( int j = 0; j< bheight; j++) {
            for( int i = 0; i< bwidth; i++) {
                buf.append(preshapetbl[i][j] ?  "Q ": ". ");
            }
            buf.append("\n");
        }
        return buf.toString();
    }
    
    /**
     * Writes each pre-number followed by a space, row by row.
     */
    String currentPattern3String() {
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        for( int j = 0; j< bheight; j++) {
            for( int i = 0; i< bwidth; i++) {
                buf.append(prenumtbl[i][j] + " ");
            }
            buf.append("\n");
        }
        return buf.toString();
    }
    	
    /**
     * Prints the number of each peg cell and 0 for all other cells, each preceded by a space, row
     * by row.
     */
    String currentAreaString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        for( int j = 0; j< bheight; j++) {
            for( int i = 0; i< bwidth; i++)
            {
                int n = patterntbl[i][j] ? areatbl[i][j] : 0;
                buf.append(" " + n);
            }
            buf.append("\n");
        }
        return buf.toString();
    }
	int getBoardWidth(){ return bwidth; }
	
	int getBoardHeight(){ return bheight; }
	
	int getUnit(){ return unit; }
	/**
	 * Stores the array as given; it must be at least bwidth by bheight, because every loop here
	 * indexes by those sizes.
	 */
	public void setPattern(boolean[][] pattern) { this.patterntbl = pattern; }
	
	/**
	 * 
	 * パターンテーブルを返します。<BR>
	 * @return パターンテーブル
	 */
	public boolean[][] getPattern() { return patterntbl; }
	
	/**
	 * パターンテーブルの指定されたインデックスの論理値を返します。<BR>
	 * インデックスはそれぞれ、x方向に 0～(bwidth-1) 、y方向に 0～(bheight-1) の値を指定します。<br>
	 * @param x : x方向インデックス
	 * @param y : y方向インデックス
     * @return パターンテーブルの値
	 */
	public boolean getPattern(int x, int y) { return patterntbl[x][y]; }
	

    public void setPattern2(boolean[][] pattern2) {
        this.preshapetbl = pattern2;
    }
	public void setArea(int[][] area) { this.areatbl = area; }
	
	/**
	 * 
	 * return areas int table
	 * @return areas int table
	 */
    public int[][] getArea() {
        return areatbl;
    }
	

    public ArrayList<Rectangle> getCheckedArealist(){
        return getCheckedArealist(arealist);
    }
    
    /**
     * Builds a new list holding only the rectangles that pass checkHint; the list passed in is not
     * modified.
     */
    public ArrayList<Rectangle> getCheckedArealist(ArrayList<Rectangle> rlist){
        ArrayList<Rectangle> ar = new ArrayList<Rectangle>();
        for(Rectangle r : rlist){
            if (checkHint(r)) ar.add(r);
        }
        return ar;
    }
    
    /**
     * 
     * set the user answer table
     * @param 	playtbl: ユーザーの回答グリッド
     */
    public void setPlaytbl(int[][] playtbl)  {
    	this.playtbl=playtbl; 
    }
  
    public int[][] getPlaytbl()  { return playtbl; }

    /**
     * Loops over the table's own dimensions rather than bwidth and bheight.
     */
    public void clearPlaytbl(){
        for(int i = 0; i<playtbl.length; i++){
            for(int j = 0; j<playtbl[i].length; j++){
                playtbl[i][j] = 0;
            }
        }
    }

    void clearSymError(){
        for( int i = 0; i< bwidth; i++) 
        {
            for( int j = 0; j< bheight; j++)
            {
            	symError[i][j] = false;
            }
      }
    }
    
	/**
	 * One tally per shape: the long and short side identify it, and area is their product.
	 */
	class ShapeCount {
	    int area;
	    int longside;
	    int shortside;
	    int count;
	}
    
	public String getShapeCounts(){
    	makeShapeList(getCurrentRectList());
    	return getShapeListString();
    }

	/**
	 * Resets the tally and then adds every rectangle; with an empty list shapelist stays null, so
	 * getShapeListString returns null.
	 */
	public void makeShapeList(ArrayList<Rectangle> recs){
		if(recs==null) return;
		shapelist = null;
        for(Rectangle rec : recs) {
            addShape(rec);
        }
	}

    /**
     * Shapes are matched on long and short side, so 2x3 and 3x2 increase the same count.
     */
    private void addShape(Rectangle rec) {
        if(shapelist==null)
            shapelist = new ArrayList<ShapeCount>();
        int lside = Math.max(rec.width, rec.height);
        int sside = Math.min(rec.width, rec.height);
        for(ShapeCount shc:shapelist){
            if(shc.longside==lside && shc.shortside==sside){
                shc.count++;
                return;
            }
        }
        ShapeCount sh = new ShapeCount();
        sh.area = rec.width*rec.height;
        sh.longside = lside;
        sh.shortside = sside;
        sh.count = 1;
        shapelist.add(sh);
    }
    
    /**
     * For each area from the smallest to the largest present, prints the area, the total count and
     * each shape ordered by short side. Example: rectangles 2x3, 3x2 and 6x1 give one line for
     * area 6 with total 3, then "6x1=1 3x2=2".
     */
    private String getShapeListString()
    {
        int minarea=0,maxarea=0;
        if(shapelist==null) return null;
        for(ShapeCount sc : shapelist){
            if(minarea==0)
                minarea = sc.area;
            else if (minarea > sc.area)
                minarea = sc.area;
            if(maxarea==0)
                maxarea = sc.area;
            else if (maxarea < sc.area)
                maxarea = sc.area;
        }
        StringBuffer strbuf = new StringBuffer();
        for(int s=minarea;s<=maxarea;s++){
            ArrayList<ShapeCount> samesize = new ArrayList<ShapeCount>();
            for(ShapeCount sc:shapelist){
                if(sc.area==s) samesize.add(sc);
            }
            ArrayList<ShapeCount> work = new ArrayList<ShapeCount>();
            // For a fixed area the short side also fixes the long side, so each short side matches
            // at most one tally; raising sh from 1 moves them over in ascending order until none
            // are left.
            for(int sh=1; samesize.size()>0;sh++){
                for(ShapeCount w:samesize){
                    if(w.shortside==sh){
                        samesize.remove(w); 
                        work.add(w);
                        break;
                    }
                }
            }
            samesize = work;
            // Areas with no matching shape, gaps between minarea and maxarea, produce no line.
            if(samesize.size()==0) continue;
            int cnt=0; 
            for(ShapeCount sh : samesize) {cnt += sh.count;}
            strbuf.append(String.format(" %3d  %3d  ",s,cnt));    
            for(ShapeCount sh : samesize) {
                strbuf.append(String.format(" %dx%d=%d",
                    sh.longside,sh.shortside,sh.count));
            }
            strbuf.append(String.format("%n"));
        }
        return strbuf.toString();
    }

    public ArrayList<Rectangle> shapeerrorrecs(ArrayList<Rectangle> reclist)
    {return difficultypanel.getshapeerrorrecs(reclist);}

    /**
     * Reads the threshold and the step count from the ga field's getters, and prints the
     * intermediate tables.
     */
    int getlumpcount()
    {
        double threshold = ga.getuneventhreshold();
        int step = ga.getunevenstep();
        return getlumpcount(threshold,step,true);
    }
    
    /** get scattering degree of the puzzle
     * have difficulty table or solve the puzzle first
     * @return number of cells left after shrinking the low-difficulty region
     */
    int getlumpcount(double threshold, int maxstep,boolean prt)
    {
        int[][] difftable = getDifficultytable();
        int n=0;
        int sum=0;
        for(int x=0;x<bwidth;x++){
            for(int y=0;y<bheight;y++){
                int diff=difftable[x][y];
                if(diff<1) continue;
                n++;
                sum+=diff;
            }
        }
        // With no positive difficulty the average is 1.0, so every cell with a value below 1
        // counts as low.
        double average = n>0? (double)sum/n : 1.0;
        if(prt) {
            System.out.println("average="+average);
            printave(difftable);
        }

        if(threshold>0){
            average = threshold;
        }
        if(prt) {
            System.out.println("average="+average);
        }

        boolean[][] edgetable;  // create a boolean with edge
        int offset = 1;
        // One cell of padding on each side, so the shrink step can read four neighbours without
        // bounds checks.
        boolean[][] bintable = new boolean[bwidth+2][bheight+2];
        for(int x=1;x<=bwidth;x++){
            for(int y=1;y<=bheight;y++){
                bintable[x][y] = (difftable[x-1][y-1] < average);
            }
        }
        edgetable = new boolean[bwidth+2][bheight+2];
        for(int x=0;x<bwidth+2;x++){
            for(int y=0;y<bheight+2;y++){
                if(x==0 || x==bwidth+1
                    || y==0 || y==bheight+1) {
                    continue;
                }
                edgetable[x][y] = bintable[x][y];
            }
        }
        // Each padding cell copies the board cell next to it, so the board edge alone never
        // shrinks the region.
        for(int x=1;x<bwidth+offset;x++){
            edgetable[x][0]         = bintable[x][1];
            edgetable[x][bheight+1] = bintable[x][bheight];
        }
        for(int y=1;y<bheight+offset;y++){
            edgetable[0][y]        = bintable[1][y];
            edgetable[bwidth+1][y] = bintable[bwidth][y];
        }
        // The corner padding starts true; each step below copies into it the board corner
        // diagonally inside.
        edgetable[0][0] = true;
        edgetable[0][bheight+1] = true;
        edgetable[bwidth+1][0] = true;
        edgetable[bwidth+1][bheight+1] = true;

        boolean[][] previous=edgetable;
        if(prt) {
            System.out.println("expand 0");
            printbintable(previous);
        }
        for(int i=0; i<maxstep;i++){ 
            boolean[][] next = new boolean[bwidth+2][bheight+2];
            for(int x=0;x<bwidth+2;x++){
                for(int y=0;y<bheight+2;y++){
                    next[x][y] = previous[x][y];
                }
            }
            // 4 edge
            next[0][0] = previous[1][1];
            next[0][bheight+1] = previous[1][bheight];
            next[bwidth+1][0] = previous[bwidth][1];
            next[bwidth+1][bheight+1] = previous[bwidth][bheight];

            for(int x=offset;x<bwidth+offset;x++){
                for(int y=offset;y<bheight+offset;y++){
                    boolean p = previous[x][y];
                    // Erosion: a marked cell stays marked only if all four neighbours were marked
                    // in the previous step; unmarked cells never become marked.
                    if(p){
                        next[x][y] = previous[x-1][y]
                                   & previous[x+1][y]
                                   & previous[x][y-1]
                                   & previous[x][y+1];
                    }
                }
            }
            previous=next;
            if(prt) { 
                System.out.println("expand"+(i+1));
                printbintable(previous);
            }
        }
        // Only board cells are counted; the padding is left out.
        int val = 0;
        for(int x=1;x<=bwidth;x++) {
            for(int y=1;y<=bheight;y++) {
                if(previous[x][y]) val++;
            }
        }
        return val;
    }
    
    /**
     * Prints board cells only (padding skipped), row by row, then the number of marked cells.
     */
    private void printbintable(boolean[][] bintable)
    {
        int count=0;
        for(int y=1;y<=bheight;y++){
            for(int x=1;x<=bwidth;x++){
                System.out.printf(bintable[x][y]? " X" : " _");
                count += (bintable[x][y]? 1:0);
            }
            System.out.println();
        }
        System.out.printf("X counts = %d%n",count);
    }
    
    /**
     * Prints the difficulty table row by row, three columns per cell.
     */
    private void printave(int[][] aves)
    {
        System.out.println("---- average table ");
        for(int y=0;y<bheight;y++){
            for(int x=0;x<bwidth;x++){
                System.out.printf("%3d",aves[x][y]);
            }
            System.out.println();
        }      
    }
}
