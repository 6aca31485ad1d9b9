/*
 * Solves a grid puzzle in which each hint cell (a peg) carrying a number must own one rectangle of
 * that many cells, and rates how hard the deductions were. eval builds Peg, Cell and Island
 * objects on the shared cellboard, then runs rounds in which peg, cell, region and common-area
 * checks each propose deductions through bidForNext. Only the lowest-level proposal of a round is
 * applied by applyOne, which writes levels into difficultylevel and records the step through
 * setLevelRectangle. The inner classes read and change the outer fields directly, so eval must run
 * before applySequence, getCellIds or the rectangle getters return useful data.
 */
package numarea;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Stack;

public class Solver {
int width;
int height;
/**
 * Indexed [x][y]; true marks a peg cell, and a Peg is created for each such cell in
 * solveInitSetup.
 */
boolean[][] hinttbl;
/**
 * Indexed [x][y]; only read at peg cells, where it gives the peg's number.
 */
int[][] areatbl;
/**
 * Indexed [x][y]; rebuilt by every solveInitSetup, so each eval or replay starts from a fresh
 * board.
 */
private Cell[][] cellboard;
private ArrayList<Peg> allpegs;
/**  found areas of each peg except when peg fixes. common area of each peg */
private ArrayList<Island> allislands;
/** fixable object with highest priority */
private Fixable nextfixable;
/**
 * Source of Island ids; reset per setup, so ids run 1, 2, 3... within one solve.
 */
private int islandcnt;
private boolean success;
/**
 * Score of the current round: bidForNext adds 1/level per proposal and eval adds the chosen step's
 * level.
 */
private double currentdiffpoint;
private double totaldiffpoint;
public Fixable currentstep;
public ArrayList<Fixable> answersequence;
public ArrayList<Rectangle> answerrecs;
/** true while an answer sequence is replayed */
private boolean isreplay;
/**
 * Unit steps +x, +y, -x, -y, shared by countNeighborWall and the region flood fill.
 */
final int[][] direction = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };
/** level assigned to each cell. -1: peg, 0: not determined yet */
int[][] difficultylevel;
/** peg fixation level */
static final int INIT_FIX_FULL = 2;
static final int INIT_FIX_HALF = 4;
static final int PEG_FIX_FULL = 3;
static final int PEG_FIX_HALF = 5;
/** cell level */
static final int CELL_UNIQPEG_PLUG = 1;
static final int CELL_UNIQPEG_FULL = 8;
static final int CELL_UNIQPEG = 6;
static final int CELL_COMMON = 7;
/** region level */
static final int REGION_DIVIDE = 9;
static final int UNKNOWN_FILL = 99;
/** difficulty point of each type of fixation */
static final int POINT_PEG_FIX_FULL = 2;
static final int POINT_PEG_FIX_HALF = 3;
static final int POINT_CELL_UNIQPEG_FULL = 4;
static final int POINT_CELL_UNIQPEG = 10;
static final int POINT_CELL_UNIQPEG_SP1A = 1;
static final int POINT_CELL_UNIQPEG_SP1B = 2;
static final int POINT_CELL_UNIQPEG_SP2 = 15;
static final int POINT_CELL_COMMON = 20;
static final int POINT_REGION_DIVIDE_BASE = 10;
static final int POINT_REGION_DIVIDE_STEP = 10;
/** avaliable difficulty level of solver */
public Difficulty usedifficulty;
private ArrayList<Rectangle> sequencerecs;

public boolean isSuccess() {
	return success;
}

/**
 * Board arrays and peg lists are not built here; eval or applySequence builds them through
 * solveInitSetup.
 */
Solver(int w, int h) {
	usedifficulty = new Difficulty();
	width = w;
	height = h;
	answerrecs = new ArrayList<Rectangle>();
}

/** solves the board and evaluates its difficulty */
void eval(boolean[][] hint, int[][] area, boolean quick) throws ConflictException {
	// Both tables must be width by height and indexed [x][y]; nothing here checks their size.
	hinttbl = hint;
	areatbl = area;
	answersequence = new ArrayList<Fixable>();
	answerrecs = new ArrayList<Rectangle>();
	success = false;
	isreplay = false;
	difficultylevel = new int[width][height];
	totaldiffpoint = 0;
	solveInitSetup();
	// Each candidate rectangle of every numbered peg adds one point, so boards with more
	// placements start harder.
	totaldiffpoint += initialPossiblePoint();
	while (!isAllFinished()) {
		// Each round starts with no candidate and a zero round score; bids made during setup are
		// cleared here as well.
		nextfixable = null;
		currentdiffpoint = 0;
		checkPegs();
		// The body runs at most once; in quick mode it is skipped when checkPegs already found a
		// step, and each later check is skipped once any bid exists.
		for (int i = 0; i < 1 && (!quick || nextfixable == null); i++) {
			if (usedifficulty.deadend) {
				checkCells(true, quick);
			}
			if (quick && nextfixable != null) {
				break;
			}
			if (usedifficulty.celluniqpeg) {
				checkCells(false, quick);
			}
			if (quick && nextfixable != null) {
				break;
			}
			// Region splitting is costly, so it runs only when no earlier check in the round
			// produced a bid, even outside quick mode.
			if (usedifficulty.regiondivide && nextfixable == null) {
				checkRegionBreak(quick);
			}
			if (quick && nextfixable != null) {
				break;
			}
			if (usedifficulty.cellcommon) {
				checkCellCommonIslands(quick);
			}
		}
		// A round without any bid ends the solve, leaving unsolved pegs for checkSuccess to
		// report.
		if (nextfixable == null) {
			// no more fixation found
			break;
		}
		applyOne(nextfixable);
		currentdiffpoint += nextfixable.level;
		// getCurrentStep returns the last recorded step, and its diff is overwritten with this
		// round's total.
		currentstep = getCurrentStep();
		currentstep.diff = currentdiffpoint;
		totaldiffpoint += currentdiffpoint;
	}
	// Must come before hardpoints, so island cells that were never levelled are scored as
	// UNKNOWN_FILL.
	fillRestLevels();
	totaldiffpoint += hardpoints();
	checkSuccess();
	if (success) {
		// Answer rectangles are collected only for a full solution, taken from each finished peg's
		// island.
		for (Peg p : allpegs) {
			if (p.finished) {
				answerrecs.add(p.island.rec);
			}
		}
	}
	double npeg = countPegs();
	// Scales by e / ln(cells per peg), e.g. 100 cells and 20 pegs give ln 5 ≈ 1.609 and a factor ≈
	// 1.69. With no pegs the ratio is infinite and the factor 0; with a peg on every cell ln 1 is
	// 0 and the factor infinite.
	totaldiffpoint *= Math.E / Math.log(width * height / npeg);
}

/** cells with level higher than 3 are calculated as hard cells */
int hardpoints() {
	int pnt = 0;
	for (int j = 0; j < height; j++) {
		for (int i = 0; i < width; i++) {
			int p = difficultylevel[i][j];
			if (p > 3) {
				// Squared, so hard cells dominate, e.g. level 10 adds 100 and UNKNOWN_FILL adds
				// 9801. Peg cells (-1) are skipped.
				pnt += p * p;
			}
		}
	}
	return pnt;
}

void solveInitSetup() throws ConflictException {
	cellboard = new Cell[width][height];
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			cellboard[i][j] = new Cell(i, j);
		}
	}
	allpegs = new ArrayList<Peg>();
	allislands = new ArrayList<Island>();
	islandcnt = 0;
	int id = 0;
	// Pegs get ids 1, 2, 3... in column-major order, x outer, so ids are stable for the same hint
	// table.
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			if (hinttbl[i][j]) {
				id++;
				difficultylevel[i][j] = -1;
				Peg pg = new Peg(id, i, j, areatbl[i][j]);
				allpegs.add(pg);
				Cell cell = cellboard[i][j];
				cell.peg = pg;
				cell.ispeg = true;
				pg.initPossibles();
				pg.initEval();
			}
		}
	}
	// Runs after every peg exists, because initBelong scans allpegs and each peg's candidate list.
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			Cell cell = cellboard[i][j];
			if (!cell.ispeg) {
				cell.initBelong();
			}
		}
	}
}

private int initialPossiblePoint() {
	int point = 0;
	for (Peg p : allpegs) {
		if (p.possibles != null) {
			point += p.possibles.size();
		}
	}
	return point;
}

/** applies selected fixation to the board */
private void applyOne(Fixable f) {
	// Cell-based types act through the Fixable's cell, peg-based types through its peg; an unknown
	// type changes nothing.
	switch (f.type) {
		case CELL_UNIQPEG_PLUG:
		case CELL_UNIQPEG:
		case CELL_UNIQPEG_FULL:
			f.cell.applyBelong(f.type, f.level);
			break;
		case INIT_FIX_FULL:
		case PEG_FIX_FULL:
		case INIT_FIX_HALF:
		case PEG_FIX_HALF:
			f.peg.apply(f.type, f.level, f.rec);
			break;
		case CELL_COMMON:
			f.cell.applyCommonPossibles(f.type, f.level, f.rec);
			break;
		case REGION_DIVIDE:
			f.peg.applyRemoveRec(f.type, f.level, f.rec);
			break;
		default:
			break;
	}
}

/** adds fixation unless its rectangle is already covered by a recorded one */
void addAnswerSequence(Fixable fnew) {
	// Skips a step whose rectangle lies inside an earlier recorded one, e.g. (1,0,2,2) after
	// (0,0,3,2), because the intersection equals the new rectangle. Steps with a null rectangle
	// are never skipped.
	for (Fixable f : answersequence) {
		if (f.rec != null && fnew.rec != null) {
			Rectangle com = f.rec.intersection(fnew.rec);
			if (fnew.rec.equals(com)) {
				return;
			}
		}
	}
	answersequence.add(fnew);
}

/** replays first n steps of the answer sequence */
public void applySequence(int n) {
	// With isreplay set, setLevelRectangle stops recording, so the replay cannot grow
	// answersequence; the flag stays set until the next eval.
	isreplay = true;
	sequencerecs = new ArrayList<Rectangle>();
	difficultylevel = new int[width][height];
	try {
		// A conflict during setup is ignored, so the replay continues with whatever setup built.
		solveInitSetup();
	} catch (ConflictException e) {
	}
	// Replay only restores difficulty levels from recorded rectangles; region steps add a null to
	// sequencerecs.
	for (int i = 0; i < n && i < answersequence.size(); i++) {
		Fixable f = answersequence.get(i);
		applyOneHistory(f);
		sequencerecs.add(f.rec);
	}
}

ArrayList<Rectangle> getSequenceRectangles() {
	return sequencerecs;
}

private void applyOneHistory(Fixable f) {
	if (f.rec != null) {
		setLevelRectangle(f.rec, f.type, f.level);
	}
}

private void checkPegs() throws ConflictException {
	for (Peg pg : allpegs) {
		if (pg.finished) {
			continue;
		}
		pg.checkPossibles();
	}
}

/**
 * With deadend true only plug deductions are bid, otherwise only non-plug ones, as filtered in
 * Cell.checkBelong.
 */
private void checkCells(boolean deadend, boolean quick) throws ConflictException {
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			Cell c = cellboard[i][j];
			c.checkBelong(deadend);
			if (quick && nextfixable != null) {
				return;
			}
		}
	}
}

private void checkCellCommonIslands(boolean quick) {
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			Cell c = cellboard[i][j];
			// Only cells with neither an owning peg nor an island can yield a new common area.
			if (c.peg == null && c.island == null) {
				c.checkCommonPossibles();
			}
			if (quick && nextfixable != null) {
				return;
			}
		}
	}
}

/** removes possible rectangles that would divide the rest into unsolvable regions */
private void checkRegionBreak(boolean quick) {
	// The Region snapshot is taken once per call, so every candidate is tested against the same
	// board state.
	Region reg = new Region();
	for (Peg pg : allpegs) {
		// Zero-number pegs have no candidate list and finished pegs have cleared theirs, so both
		// are skipped.
		if (pg.num == 0 || pg.finished) {
			continue;
		}
		for (Rectangle r : pg.possibles) {
			boolean possible = reg.checkRectangle(r);
			if (!possible) {
				// The fewer pegs in the failing region, the cheaper the step, e.g. a failing
				// region with 2 pegs gives 10 + 10 * 2 = 30.
				int pnt = POINT_REGION_DIVIDE_BASE + POINT_REGION_DIVIDE_STEP * reg.minpegcnterr;
				bidForNext(new Fixable(REGION_DIVIDE, pnt, pg, r));
			}
		}
		if (quick && nextfixable != null) {
			return;
		}
	}
}

private int countPegs() {
	int cnt = 0;
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			if (hinttbl[i][j]) {
				cnt++;
			}
		}
	}
	return cnt;
}

/** peg id of each cell. positive: finished peg, negative: unfinished peg, 0: none */
int[][] getCellIds() {
	// Island cells also carry their peg, so non-hint cells inside a peg's island get that peg's
	// signed id too.
	int[][] ids = new int[width][height];
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			Peg p = cellboard[i][j].peg;
			if (p != null) {
				ids[i][j] = p.finished ? p.id : -p.id;
			}
		}
	}
	return ids;
}

ArrayList<Rectangle> getIslandRectangles() {
	ArrayList<Rectangle> recs = new ArrayList<Rectangle>();
	for (Island il : allislands) {
		recs.add(il.rec);
	}
	return recs;
}

private void checkSuccess() {
	success = false;
	for (Peg p : allpegs) {
		if (!p.finished) {
			return;
		}
	}
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			Cell c = cellboard[i][j];
			// Peg ids start at 1, so this fails only on a cell that no peg has claimed.
			if (c.peg == null || c.peg.id <= 0) {
				return;
			}
		}
	}
	success = true;
}

void fillRestLevels() {
	for (int i = 0; i < width; i++) {
		for (int j = 0; j < height; j++) {
			Cell c = cellboard[i][j];
			// Cells outside every island keep level 0 and add nothing in hardpoints.
			if (c.island != null && difficultylevel[i][j] == 0) {
				difficultylevel[i][j] = UNKNOWN_FILL;
			}
		}
	}
}

void setLevelRectangle(Rectangle rec, int tp, int lev) {
	if (rec != null) {
		for (int i = 0; i < rec.width; i++) {
			for (int j = 0; j < rec.height; j++) {
				int x = rec.x + i;
				int y = rec.y + j;
				// The first level set on a cell stays; both unset (0) and peg (-1) marks can be
				// overwritten.
				if (difficultylevel[x][y] <= 0) {
					difficultylevel[x][y] = lev;
				}
			}
		}
	}
	// Outside replay, each levelled rectangle, or a null for region steps, becomes a candidate
	// answer step.
	if (!isreplay) {
		addAnswerSequence(new Fixable(tp, lev, rec));
	}
}

boolean isOnBoard(Rectangle r) {
	if (r.x < 0 || r.y < 0) {
		return false;
	}
	// Checks the last covered cell, e.g. width 5 with x 3 and rect width 2 gives 4 < 5, so on
	// board.
	return r.x + r.width - 1 < width && r.y + r.height - 1 < height;
}

boolean isOnBoard(Point p) {
	if (p.x < 0 || p.y < 0) {
		return false;
	}
	return p.x < width && p.y < height;
}

/**
 * Returns true when there are no pegs, so eval then skips its rounds.
 */
boolean isAllFinished() {
	for (Peg pg : allpegs) {
		if (!pg.finished) {
			return false;
		}
	}
	return true;
}

/** ************************************************** */
/** Solver body */
/** ************************************************** */

class Peg {
	int id;
	Point pos;
	/**
	 * 0 means the peg has no number; such pegs never get candidate rectangles.
	 */
	int num;
	/** possible areas */
	ArrayList<Rectangle> possibles;
	/** found area. equal to rect of possibles when peg is fixed */
	Island island;
	/** peg is fixed. cleared  possibles  */
	boolean finished;
	/** finished peg that have selected region */
	boolean wait;

	Peg(int i, int x, int y, int pn) {
		id = i;
		pos = new Point(x, y);
		num = pn;
		possibles = null;
		island = null;
		finished = false;
		wait = false;
	}

	/**
	 * For each size from Util.getCombinations(num), every placement covering the peg is tried,
	 * shifting the top-left corner by i, j. E.g. a 2x1 size at peg (3,4) gives (3,4) and (2,4) as
	 * corners.
	 */
	void initPossibles() {
		if (num == 0) {
			return;
		}
		ArrayList<Dimension> combinations = Util.getCombinations(num);
		possibles = new ArrayList<Rectangle>();
		for (Dimension comb : combinations) {
			for (int i = 0; i < comb.width; i++) {
				for (int j = 0; j < comb.height; j++) {
					Rectangle rec = new Rectangle(pos.x - i, pos.y - j, comb.width, comb.height);
					// isOnBoard must be tested first, because anyOtherPegs indexes hinttbl without
					// bounds checks.
					if (isOnBoard(rec) && !anyOtherPegs(rec)) {
						possibles.add(rec);
					}
				}
			}
		}
	}

	void initEval() throws ConflictException {
		if (num == 0 || possibles == null) {
			return;
		}
		// The shared part of all candidates must be non-empty; otherwise the hint has no
		// consistent area and the board is rejected.
		Rectangle com = Util.getCommonRectangle(possibles);
		if (com == null) {
			String s = String.format("Peg.initEval no common rectangle area.\nPeg %d(%d,%d)", num, pos.x, pos.y);
			throw new ConflictException(s);
		}
		int sz = com.width * com.height;
		// A shared part of one cell is only the peg itself and proves nothing new.
		if (sz == 1) {
			return;
		}
		int t;
		if (possibles.size() == 1) {
			// common area is the only area. area is unique.
			t = Solver.INIT_FIX_FULL;
		} else {
			// common part of possible areas of this peg is found.
			t = Solver.INIT_FIX_HALF;
		}
		// Level grows with the number of candidates, e.g. a half fix with 3 candidates is 4 + 2 =
		// 6, and a unique area is 2.
		int lev = t + possibles.size() - 1;
		if (usedifficulty.initfixhalf == false && t == Solver.INIT_FIX_HALF) {
			return;
		}
		bidForNext(new Fixable(t, lev, this, com));
	}

	private boolean anyOtherPegs(Rectangle rec) {
		for (int i = 0; i < rec.width; i++) {
			for (int j = 0; j < rec.height; j++) {
				int px = rec.x + i;
				int py = rec.y + j;
				if (hinttbl[px][py]) {
					if (px != pos.x || py != pos.y) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** peg checks its possible areas still exist.
	 * rectangles touching interfering peg are removed. */
	boolean checkPossibles() throws ConflictException {
		if (possibles == null) {
			return false;
		}
		// Counting down lets remove(i) run without shifting entries not yet visited.
		int i = possibles.size();
		//down count important
		while (--i >= 0) {
			Rectangle r = possibles.get(i);
			if (checkInterfered(r)) {
				possibles.remove(i);
			}
		}
		Rectangle newcom = Util.getCommonRectangle(possibles);
		if (newcom == null) {
			String s = String.format("checkPossibles no common rectangle area.\nPeg %d(%d,%d)", num, pos.x, pos.y);
			throw new ConflictException(s);
		} else if (island != null) {
			//area was found. check common part isn't changed
			Rectangle oldcom = island.rec;
			// An island whose rectangle already equals the shared part means this peg has nothing
			// new to offer.
			if (newcom.equals(oldcom)) {
				return false;
			}
		}

		int sz = newcom.width * newcom.height;
		if (sz == 1) {
			return false;
		} else {
			int t;
			int lev;
			if (newcom.width * newcom.height == num) {
				t = Solver.PEG_FIX_FULL;
				lev = Solver.POINT_PEG_FIX_FULL;
			} else {
				t = Solver.PEG_FIX_HALF;
				// The cheaper full fix applies when the shared part already has num cells;
				// otherwise each missing cell adds a point, e.g. num 6 with a 2x2 shared part
				// gives 3 + 2 = 5.
				lev = Solver.POINT_PEG_FIX_HALF + (num - newcom.width * newcom.height);
			}
			if (usedifficulty.pegfixhalf == false && t == Solver.PEG_FIX_HALF) {
				return false;
			}
			bidForNext(new Fixable(t, lev, this, newcom));
			return true;
		}
	}

	/** peg applys Fixable that has been selected as the most accessible area ,
	 * rectangle is to be added to found area */
	void apply(int tp, int lev, Rectangle rec) {
		if (finished) {
			return;
		}
		// The first fix creates the island; later fixes replace its rectangle with the new one.
		if (island == null) {
			island = new Island(rec, this);
			allislands.add(island);
		} else {
			island.expandTo(rec);
		}
		setLevelRectangle(rec, tp, lev);
		// Finishing depends on the candidate list at this moment; finished pegs drop their list
		// and ignore later fixes.
		if (possibles.size() == 1) {
			finished = true;
			possibles = null;
		}
	}

	/** used in region fix. A possible rectangle is removed from the list etc. */
	void applyRemoveRec(int tp, int lev, Rectangle rec) {
		if (finished) {
			return;
		}
		// The break is required because removing during a for-each would make the next iteration
		// throw.
		for (Rectangle r : possibles) {
			if (rec.equals(r)) {
				possibles.remove(r);
				break;
			}
		}
		// A region step marks no cells; it only records a step with a null rectangle.
		setLevelRectangle(null, tp, lev);
	}

	/** possible rectangles that doesn't include target cell are removed from
	 * the list etc */
	void checkPossiblesCell(int tp, int lev, Cell c) {
		if (possibles == null) {
			return;
		}
		// Keeps only candidates containing the claimed cell that are still free of interference,
		// counting down so removal is safe.
		int i = possibles.size();
		while (--i >= 0) {
			Rectangle r = possibles.get(i);
			if (r.contains(c.pos) == false) {
				possibles.remove(i);
			} else if (checkInterfered(r)) {
				possibles.remove(i);
			}
		}
		// If no shared part remains, the peg is left unchanged.
		Rectangle newcom = Util.getCommonRectangle(possibles);
		if (newcom == null) {
			// belongs is known but there's no area
			return;
		}
		if (island != null) {
			Rectangle oldcom = island.rec;
			if (newcom.equals(oldcom)) {
				return;
			} else {
				island.expandTo(newcom);
			}
		} else {
			island = new Island(newcom, this);
			allislands.add(island);
		}
		setLevelRectangle(newcom, tp, lev);
		if (possibles.size() == 1) {
			finished = true;
			possibles = null;
		}
	}

	/** checks possible rectangle contains little island made by another peg */
	private boolean checkInterfered(Rectangle rec) {
		for (int i = 0; i < rec.width; i++) {
			for (int j = 0; j < rec.height; j++) {
				int px = rec.x + i;
				int py = rec.y + j;
				// The peg's own cell is skipped, so any other hint cell inside marks the candidate
				// unusable.
				if (px == pos.x && py == pos.y) {
					continue;
				}
				if (hinttbl[px][py]) {
					return true;
				}
				Cell c = cellboard[px][py];
				if (c.peg == null) {
					// A cell with an island but no peg is inside a common area; the candidate
					// fails when it covers that area only in part.
					if (c.island != null) {
						Rectangle uni = Util.getCommonRectangle(rec, c.island.rec);
						if (uni != null) {
							if (uni.equals(c.island.rec) == false) {
								return true;
							}
						}
					}
				} else {
					// A cell already owned by another peg rules the candidate out.
					if (c.peg != this) {
						return true;
					}
				}
			}
		}
		return false;
	}

	int countPossibles(Cell c) {
		int cnt = 0;
		if (possibles != null) {
			for (Rectangle r : possibles) {
				if (r.contains(c.pos)) {
					cnt++;
				}
			}
		}
		return cnt;
	}
}

class Island {
	int id;
	/** former possible rectangle of finished peg that sits on */
	Rectangle rec;
	int size;
	boolean finished;
	/** parent peg when this island made */
	Peg peg;

	Island(Rectangle rc, Peg pg) {
		// Each island takes the next islandcnt value, so ids are unique within one setup.
		id = ++islandcnt;
		rec = rc;
		peg = pg;
		finished = false;
		if (rec != null) {
			setInsideCells();
		}
	}

	private void expandTo(Rectangle com) {
		rec = com;
		setInsideCells();
	}

	private void setInsideCells() {
		size = rec.width * rec.height;
		for (int i = 0; i < rec.width; i++) {
			for (int j = 0; j < rec.height; j++) {
				int x = rec.x + i;
				int y = rec.y + j;
				Cell c = cellboard[x][y];
				// The island's peg, which is null for common-area islands, is written onto every
				// covered cell.
				c.peg = peg;
				// A cell with an owner no longer needs its list of possible pegs.
				if (c.peg != null) {
					c.belongs = null;
				}
				// A cell taken over from another island makes that island leave allislands, so the
				// list holds only islands that still own cells.
				if (c.island != null && c.island != this) {
					//overwite parent
					allislands.remove(c.island);
				}
				c.island = this;
			}
		}
	}
}

class Cell {
	Point pos;
	boolean ispeg;
	/** possible belonging pegs. Cell belongs to the parent peg. this
	 * also be used as priority for checking */
	ArrayList<Peg> belongs;
	/** belonging peg is determined */
	Peg peg;
	/** temp island. needs all belonged cells know it. */
	Island island;

	Cell(int x, int y) {
		pos = new Point(x, y);
		ispeg = false;
		belongs = new ArrayList<Peg>();
		peg = null; //yet
		island = null;
	}

	private void fixPeg(Peg p, Island land) {
		peg = p;
		belongs = null;
		island = land;
	}

	/** collects pegs whose possible areas can reach this cell */
	private void initBelong() {
		if (peg != null) {
			return;
		}
		for (Peg p : allpegs) {
			// A zero-number peg may reach the cell if the box spanned by the two positions holds
			// no other peg.
			if (p.num == 0) {
				Rectangle r = Util.makeRectangle(pos, p.pos);
				boolean find = false;
				for (Peg q : allpegs) {
					if (p == q) {
						continue;
					}
					if (r.contains(q.pos)) {
						find = true;
						break;
					}
				}
				if (!find) {
					belongs.add(p);
				}
			} else {
				// A numbered peg may reach the cell if any remaining candidate contains it.
				boolean inc = false;
				if (p.possibles == null) {
					continue;
				}
				for (Rectangle r : p.possibles) {
					if (r.contains(pos)) {
						inc = true;
					}
				}
				if (inc) {
					belongs.add(p);
				}
			}
		}
	}

	private void checkBelong(boolean deadend) throws ConflictException {
		if (ispeg || peg != null || belongs == null) {
			return;
		}
		// Counting down keeps removal safe while pegs that can no longer reach the cell are
		// dropped.
		int i = belongs.size();
		while (--i >= 0) {
			Peg p = belongs.get(i);
			Rectangle r = Util.makeRectangle(pos, p.pos);
			boolean ckb = checkBelongPeg(p);
			if (ckb == false || blocked(r, p) == true) {
				belongs.remove(i);
			}
		}

		// An empty list means the board is contradictory; one peg left means the cell's owner is
		// known.
		if (belongs.size() == 0) {
			throw new ConflictException("Cell.checkBelong   No peg reaches this cell.");
		} else if (belongs.size() == 1) {
			Peg p = belongs.get(0);
			//determined auromatically

			/** last neighbors to be completed */
			int n = p.countPossibles(this);
			int tp = CELL_UNIQPEG;
			int lv = POINT_CELL_UNIQPEG;
			if (n == 1) {
				tp = CELL_UNIQPEG_FULL;
				lv = POINT_CELL_UNIQPEG_FULL;
				Rectangle only = null;
				for (Rectangle r : p.possibles) {
					if (r.contains(pos)) {
						only = r;
					}
				}
				// When one candidate fits, walls around the cell decide the plug case, e.g. 2
				// walls give level 2, and 3 or 4 give level 1.
				int wallcount = countNeighborWall(only);
				switch (wallcount) {
					case 2:
						tp = CELL_UNIQPEG_PLUG;
						lv = POINT_CELL_UNIQPEG_SP1B;
						break;
					case 3:
					case 4:
						tp = CELL_UNIQPEG_PLUG;
						lv = POINT_CELL_UNIQPEG_SP1A;
						break;
				}

			} else if (n == 2) {
				lv = POINT_CELL_UNIQPEG_SP2;
			}
			// The exclusive-or passes plug steps only in the dead-end pass and non-plug steps only
			// in the normal pass.
			if (deadend ^ (tp == CELL_UNIQPEG_PLUG)) {
				//when deadend prioritized, plug only
				//otherwise, non-plug only
				return;
			}
			Rectangle r = Util.makeRectangle(p.pos, pos);
			bidForNext(new Fixable(tp, lv, this, r));
		}
	}

	/** returns number of neighbor walls around cell surrounded by given area.
	 * cannot enter wall cells. */
	private int countNeighborWall(Rectangle r) {
		//this cells have to be determined. so no neighbor peg.
		int cnt = 0;
		// In each direction the walk skips cells inside r and counts a wall at the board edge or
		// at a cell already owned by a peg.
		for (int di = 0; di < direction.length; di++) {
			Cell cur = this;
			while (true) {
				cur = cur.getCellRelative(direction[di][0], direction[di][1]);
				if (cur == null) {
					cnt++;
					break;
				} else if (r.contains(cur.pos)) {
					continue;
				} else if (cur.peg != null) {
					cnt++;
					break;
				}
				break;//nothing
			}
		}
		return cnt;
	}

	/** cell fixes its belong peg that is one and only */
	private void applyBelong(int tp, int lev) {
		if (belongs == null) {
			return;
		}
		// Only called after checkBelong has left one peg, so the first entry is the owner.
		peg = belongs.get(0);//only one
		belongs = null;
		// The box spanned by this cell and the peg is given to the peg before its candidates are
		// narrowed to those containing the cell.
		Rectangle r = Util.makeRectangle(pos, peg.pos);

		for (int i = 0; i < r.width; i++) {
			for (int j = 0; j < r.height; j++) {
				Cell c = cellboard[r.x + i][r.y + j];
				if (c.peg != peg) {
					c.peg = peg;
				}
			}
		}
		peg.checkPossiblesCell(tp, lev, this);
		setLevelRectangle(r, tp, lev);
	}

	/** checks possible rectangle that have this cell in it
	 * is stil available */
	private boolean checkBelongPeg(Peg p) {
		// A finished peg reaches the cell only through its island rectangle.
		if (p.finished) {
			return p.island.rec.contains(pos);
		} else if (p.num == 0) {
			return true;//never cul-de-sac
		}
		// The peg still fits if at least one candidate containing this cell has no cell owned by
		// another peg.
		for (Rectangle r : p.possibles) {
			if (r.contains(pos) == false) {
				continue;
			}
			boolean bkd = false;
			for (int i = 0; i < r.width; i++) {
				for (int j = 0; j < r.height; j++) {
					int x = r.x + i;
					int y = r.y + j;
					Cell c = cellboard[x][y];
					if (c.peg != null && c.peg != p) {
						bkd = true;
						break;
					}
				}
				if (bkd) {
					break;
				}
			}
			if (bkd == false) {
				return true;
			}
		}
		return false;
	}

	/** checks area between the cell and peg are cleary connected */
	private boolean blocked(Rectangle r, Peg p) {
		// The box between the cell and the peg must contain no other hint cell and no cell owned
		// by another peg; the peg's own position is skipped.
		for (int i = 0; i < r.width; i++) {
			for (int j = 0; j < r.height; j++) {
				int x = r.x + i;
				int y = r.y + j;
				if (p.pos.x == x && p.pos.y == y || p.pos.x == pos.x && p.pos.y == pos.y) {
					continue;
				}
				Cell c = cellboard[x][y];
				if (c.ispeg) {
					return true;
				}
				if (c.peg != null && c.peg != p) {
					return true;
				}
			}
		}
		return false;
	}

	/** checks all possible areas that are belonged to this cell
	 * has common part besides bound */
	private void checkCommonPossibles() {
		if (belongs == null) {
			return;
		}
		Rectangle common = null;
		for (Peg p : belongs) {
			// Any zero-number peg among the owners leaves the area open, so no common area is
			// proposed.
			if (p.num == 0) {
				return;
			}
			if (p.possibles == null) {
				continue;
			}
			for (Rectangle rec : p.possibles) {
				if (rec.contains(pos) == false) {
					continue;
				}
				if (common == null) {
					common = rec;
				} else {
					// Intersecting every candidate of every possible owner that contains this cell
					// gives the area that must belong to one peg whichever wins.
					common = common.intersection(rec);
				}
			}
		}
		if (common == null) {
			return; //possible area doesn't exist. will be checked alone checkPossiblesCell
		}
		// A shared area of one cell adds nothing beyond this cell itself.
		if (common.width * common.height == 1) {
			return; //this cell can be belong to the peg but not determined.
		}
		bidForNext(new Fixable(CELL_COMMON, POINT_CELL_COMMON, this, common));
	}

	private void applyCommonPossibles(int tp, int lev, Rectangle common) {
		// A common area already inside this cell's island is not applied again.
		if (island != null) {
			//area was found. check common part isn't changed
			Rectangle andrec = island.rec.intersection(common);
			if (common.equals(andrec)) {
				return;
			}
		}
		// A peg-less island is started on this cell and then widened to the whole common area.
		Island ild = new Island(new Rectangle(pos.x, pos.y, 1, 1), null);
		ild.expandTo(common);
		setLevelRectangle(common, tp, lev);
	}

	private Cell getCellRelative(int x, int y) {
		Point p = new Point(pos.x + x, pos.y + y);
		// Off-board neighbours come back as null, which countNeighborWall counts as a wall.
		if (isOnBoard(p) == false) {
			return null;
		}
		return cellboard[p.x][p.y];
	}
}

/** ************************************************** */
/** Solve main */
/** ************************************************** */

class Fixable {
	int type;
	int level;
	Peg peg;
	Cell cell;
	Rectangle rec;
	/**
	 * Starts equal to level; eval overwrites it with the round total for the last recorded step.
	 */
	double diff;

	Fixable(int t, int l, Peg p, Rectangle r) {
		type = t;
		level = l;
		peg = p;
		rec = r;
		diff = level;
		// Marks the peg as having a pending proposal.
		peg.wait = true;
	}

	Fixable(int t, int l, Cell c, Rectangle r) {
		type = t;
		level = l;
		cell = c;
		rec = r;
		diff = level;
	}

	Fixable(int t, int l, Rectangle r) {
		type = t;
		level = l;
		rec = r;
		diff = level;
	}
}

void bidForNext(Fixable f) {
	// Strictly lower levels win, so on a tie the first bid of the round stays.
	if (nextfixable == null || f.level < nextfixable.level) {
		nextfixable = f;
	}
	// Every proposal adds 1/level, e.g. bids of 2 and 5 add 0.5 + 0.2 = 0.7 to the round.
	currentdiffpoint += 1d / f.level;
}

Fixable getCurrentStep() {
	return answersequence.get(answersequence.size() - 1);
}

int getDiffPoint() {
	// The fraction is dropped.
	return (int) totaldiffpoint;
}

/** **Difficulty evaluation** ****************************************** */

class Region {
	/**
	 * orgfix marks cells not yet in a finished peg's area; wrkfix is that set minus one candidate.
	 */
	boolean[][] orgfix;
	boolean[][] wrkfix;
	int[][] orgregion;
	int[][] wrkregion;
	int regcount;
	/**
	 * After a failing check, the fewest pegs found in any failing region; it starts at 1000000 and
	 * stays there when every region passes.
	 */
	int minpegcnterr;

	Region() {
		getNonfixArea();
		orgregion = findRegion(orgfix);
	}

	private boolean checkRectangle(Rectangle rec) {
		getWrkfix(rec);
		wrkregion = findRegion(wrkfix);
		//region 1-N available. 0 is sea
		int[] regsizes = new int[regcount + 1];
		int[] regnumsum = new int[regcount + 1];
		int[] regpegcnt = new int[regcount + 1];
		boolean[] incunknown = new boolean[regcount + 1];

		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int rnum = wrkregion[i][j];
				if (rnum > 0) {
					regsizes[rnum]++;
				}
				Cell c = cellboard[i][j];
				// Hint cells are counted in the region they lie in; zero-number pegs exempt their
				// region, since its size is unknown.
				if (c.ispeg) {
					Peg p = c.peg;
					if (p.num == 0) {
						incunknown[rnum] = true;
					} else {
						regnumsum[rnum] += p.num;
						regpegcnt[rnum]++;
					}
				}
			}
		}


		boolean possible = true;
		minpegcnterr = 1000000;
		for (int rn = 1; rn <= regcount; rn++) {
			// A region passes only when its cell count equals the sum of its peg numbers, e.g. 5
			// cells with pegs 2 and 2 fail.
			if (regsizes[rn] != regnumsum[rn]) {
				if (incunknown[rn] == false) {
					possible = false;
					if (minpegcnterr > regpegcnt[rn]) {
						minpegcnterr = regpegcnt[rn];
					}
				}
			}
		}

		return possible;
	}

	private void getNonfixArea() {
		int[][] bd = getCellIds();
		orgfix = new boolean[width][height];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Unowned cells and cells of unfinished pegs (ids 0 or negative) stay open.
				orgfix[i][j] = bd[i][j] <= 0;
			}
		}
	}

	private int[][] findRegion(boolean[][] fix) {
		int[][] reg = new int[width][height];
		int regnum = 0;//region range will be 1-
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (fix[i][j]) {
					if (reg[i][j] == 0) {
						regnum++;
						Stack<Point> wt = new Stack<Point>();
						wt.push(new Point(i, j));
						// Flood fill with an explicit stack labels 4-connected open cells; bounds
						// and visited checks happen on pop, so neighbours can be pushed unchecked.
						while (wt.size() > 0) {
							Point pos = wt.pop();
							if (pos.x < 0 || pos.x >= width) {
								continue;
							} else if (pos.y < 0 || pos.y >= height) {
								continue;
							} else if (fix[pos.x][pos.y] == false) {
								continue;
							} else if (reg[pos.x][pos.y] != 0) {
								continue;
							}
							reg[pos.x][pos.y] = regnum;
							for (int k = 0; k < direction.length; k++) {
								wt.push(new Point(pos.x + direction[k][0], pos.y + direction[k][1]));
							}
						}
					}
				}
			}
		}
		// Shared field, so after checkRectangle it holds the working region count, not the one
		// from the constructor.
		regcount = regnum;
		return reg;
	}

	/** removes possible rectangle from non-fix area */
	void getWrkfix(Rectangle rec) {
		wrkfix = new boolean[width][height];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				wrkfix[i][j] = orgfix[i][j];
			}
		}
		// Candidate cells are taken out, as if the peg had claimed them, before regions are
		// relabelled.
		for (int i = 0; i < rec.width; i++) {
			for (int j = 0; j < rec.height; j++) {
				wrkfix[rec.x + i][rec.y + j] = false;
			}
		}

	}
}
}
