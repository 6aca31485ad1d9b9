/*
 * Uses a genetic algorithm to tile the grid with rectangles, each holding exactly one peg cell and
 * at least two cells, while keeping the difficulty point inside a wanted range and several
 * weighted penalties low. An Individual stores one rectangle per peg, indexed by the peg's
 * column-major id. Its score adds the weighted penalties to the point's distance from the range,
 * so zero marks a finished layout. execMain builds a first pool from random cuts and then repeats
 * selection, crossover and mutation; every new tiling is grown by the inner Cutting class, one
 * island per peg. Each candidate is pushed onto the shared GridField and switched through its
 * SOLVE and EVAL modes to read blank counts and the point, so candidates are built and scored
 * strictly one at a time.
 */
package numarea;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GA {
  private GridField gridfield;
  private DifficultyPanel difficultypanel;
  private int width, height;
  /**
   * Peg table, true at peg cells. Cutting.precutexec overwrites this same field with whatever
   * table it receives, which is why freecut saves and restores it. count2x2MultiDiv and
   * whereisHint read it with whole-grid coordinates.
   */
  private boolean[][] pattern;
  /**
   * Target shape table, or null when no cell is set. While it is null, preshapeeval returns 0 and
   * prefixOKrecs keeps the whole gene.
   */
  private boolean[][] preshapepattern;
  /**
   * Per-cell cost: a cell on the wrong side of the target shape adds this value plus 1.
   */
  private int[][] preshapeweight;
  /**
   * Wanted rectangle area keyed by peg cell, 0 meaning no wish. It is null when every entry is 0.
   */
  private int[][] prenumtbl;
  /**
   * Peg id per cell, or -1 for a cell without a peg. Ids follow the same x-outer, y-inner scan as
   * Cutting.initIslands, so island order matches sequence order when the whole grid is cut.
   */
  private int[][] pegids;
  /**
   * Number of pegs. Every Individual's sequence and every tiling accepted by check must have
   * exactly this many rectangles.
   */
  private int peglength;
  private ArrayList<Point> pegs;
  /**
   * For each non-peg cell, the pegs that could reach it with a rectangle free of other pegs.
   * Entries for peg cells stay null.
   */
  private ArrayList<Point>[][] coverpegs;

  /**
   * Candidate tiling plus its cached measures. Raw counts are turned into weighted ...G terms by
   * reeval, and eval sums only those terms, so changing a raw count has no effect on ranking until
   * reeval runs.
   */
  class Individual implements Comparable<Individual> {
    Rectangle[] sequence;
    /**
     * How the individual was made: 'I' for an initial random cut, 'C' for crossover, 'M' for
     * mutation. The letter is shown in toString.
     */
    char operation;
    int point;
    /**
     * Generation number at birth. evalwithage and the compareTo tie-break use it.
     */
    int age;
    /**
     * Difficulty point read from the solver before estimate scales it up for blank cells. It is
     * left at 0 when the tiling leaves no blanks after mix or mutation.
     */
    int orgpoint;
    /**
     * Signed distance of point from the wanted range: negative below lowerlimit, positive at or
     * above upperlimit, 0 inside. It holds -100 until updatecmprange first runs.
     */
    int cmprange = -100;
    int restcount;
    int restG;
    int mdivcount;
    int mdivG;
    int rectshapeeval;
    int rectshapeG;
    int prefixeval;
    int prefixG;
    int prenumeval;
    int prenumG;
    int uneveneval;
    int unevenG;
    double time;

    /**
     * A list of the wrong length leaves sequence null, and check rejects a null sequence, so such
     * an individual is never accepted.
     */
    Individual(ArrayList<Rectangle> reclist, char ope) {
      if (reclist.size() != peglength) {
        System.out.println("============= Gene, !!! Fatal error !!! length error");
        return;
      }
      sequence = reclist.toArray(new Rectangle[reclist.size()]);
      operation = ope;
    }

    Individual(Rectangle[] recarray) {
      sequence = recarray;
    }

    /**
     * Returns a fresh list each call, so callers can reorder or grow it without touching sequence.
     */
    public ArrayList<Rectangle> getRectList() {
      return new ArrayList<>(Arrays.asList(sequence));
    }

    private int eval() {
      return evalbase();
    }

    /**
     * Ranking score used only for sorting. (generation - age) grows by one for each generation the
     * individual survives. For example, generation 5, age 2 and agingfactor 0.5 add 1.5, so with a
     * positive factor older individuals drift down the sorted pool.
     */
    private double evalwithage() {
      double base = evalbase();
      double agepart = (generation - age) * agingfactor;
      return base + agepart;
    }

    /**
     * Lower is better. Every term is non-negative, so 0 means no blanks, no penalties and a point
     * inside the range.
     */
    private int evalbase() {
      return restG + mdivG + rectshapeG + unevenG + prenumG + prefixG + Math.abs(cmprange);
    }

    @Override
    public int compareTo(Individual that) {
      double diff = this.evalwithage() - that.evalwithage();
      if (diff < 0)
        return -1;
      else if (diff > 0)
        return 1;
      // On equal aged scores, the later-born individual (larger age) sorts first.
      return that.age - this.age;
    }

    /**
     * Rebuilds the grid's areas from this tiling. mutateProcessing calls it before asking the grid
     * for fixed or shape-error rectangles.
     */
    public void restore() {
      gridfield.clearRect();
      gridfield.clearAllArea();
      ArrayList<Rectangle> list = new ArrayList<>();
      for (Rectangle rec : this.sequence)
        list.add(rec);
      gridfield.setAreas(list);
    }

    // push individual recs on the gridfield.
    public void pushRecsonGrid() {
      // Hands the grid this individual's own array, not a copy.
      gridfield.genrecs = this.sequence;
    }

    /**
     * Marker for the log. "**" means the new child beats the worst-is-best bound minselect of the
     * current selection, "*" means it beats maxselect.
     */
    public String getInovMark() {
      int val = eval();
      if (val < minselect)
        return "**";
      if (val < maxselect)
        return "*";
      return "";
    }

    /**
     * Example with limitweight 1: lowerlimit 1000 and point 500 give ln(0.5)·√500 ≈ -0.693·22.4 ≈
     * -15.5, cast to -15, so val is -16. upperlimit 2000 and point 4000 give 0.693·63.2 ≈ 43.8, so
     * val is 44. The square-root factor makes misses on large points cost more.
     */
    public void updatecmprange() {
      int val = 0;

      double ptlog = Math.log(point);
      double ptroot = Math.sqrt(point);

      // The lower bound is tested first. A point equal to lowerlimit and below upperlimit scores
      // 0, while a point equal to upperlimit is already out of range.
      if (lowerlimit > point) {
        double lowlog = Math.log(lowerlimit);
        double diff = ptlog - lowlog;
        val = -1 + (int) (diff * ptroot * limitweight);
      } else if (upperlimit <= point) {
        double uplog = Math.log(upperlimit);
        double diff = ptlog - uplog;
        val = +1 + (int) (diff * ptroot * limitweight);
      }
      cmprange = val;
    }

    // after estimate point updated
    private void reeval() {
      // Also refreshes cmprange, because the range limits may have changed when readgacount ran.
      updatecmprange();
      // Every weighted term is floored at 1 when its raw count is non-zero, so a small defect
      // never rounds away. For example, restcount 3 with weight 0.1 gives 0.3, cast to 0, and the
      // floor raises it to 1.
      restG = (restcount == 0) ? 0 : Math.max((int) (restcount * restcountweight), 1);
      // A zero weight switches this penalty off entirely, and toString then hides its column.
      mdivG = (mdivcount != 0 && mdivcountweight != 0) ? Math.max((int) (mdivcount * mdivcountweight), 1) : 0;
      rectshapeG = (rectshapeeval == 0) ? 0 : Math.max((int) (rectshapeeval * rectweight), 1);
      unevenG=(uneveneval==0)? 0: Math.max((int)(uneveneval*unevenweight),1);
      prenumG=(prenumeval==0)? 0 : Math.max((int)(prenumweight*prenumeval),1);
      prefixG=(prefixeval==0)? 0 : Math.max((int)(prefixweight*prefixeval),1);
      // Tells the difficulty panel the latest excess lump count, so the panel always shows the
      // last individual re-evaluated.
      gridfield.difficultypanel.setunevencount(uneveneval);
    }

    public String toString() {
      String strmdiv = (mdivcountweight != 0) ? String.format("%4d ", mdivG) : "";
      String strrect = isrectprint ? String.format("%4d ", rectshapeG) : "";
      String strsuneven = isunevenprint? String.format("%4d ", unevenG):"";
      String strnum = isnumprint?String.format("%4d ",prenumG):"";
      String strhid = ishidprint?String.format("%6d ",prefixG):"";
      // Without the range column, the log shows the scaled point only for a tiling with no blanks
      // and the raw solver point otherwise.
      String strrng = isrngprint ? String.format("%4d : %6d %6d ", cmprange, point, orgpoint) : String.format(" : %6d ", (restcount == 0) ? point : orgpoint);
      String strtm = istimeprint ? String.format(" : %6.3f", time) : "";
      // Column order: age, operation letter, total score, blank penalty, the optional columns,
      // then the point part and time.
      return String.format("%4d%c %6d : %4d %s%s%s%s%s%s%s", age, operation, eval(), restG, strmdiv, strrect, strsuneven, strnum, strhid, strrng, strtm);
    }
  }

  /**
   * Most recent Cutting. mix, mutateProcessing and freecut1 replace it for every attempt.
   */
  private Cutting cutting = null;
  /**
   * Current phase. Cutting reads it: Pre shortens the search in expandNearOne, and Cross enables
   * checkMultiDiv.
   */
  private GAstage stage;
  private long starttime;
  /**
   * The values from here on are copied from the panels by readgacount and hold only until the next
   * call.
   */
  private boolean isrecdivyon;
  private int recdivlimit;
  private int recdivtry;
  private double selectrate;
  private double agingfactor;
  private double parentcurve;
  private double parentcut;
  private int maxmutation;
  private int maxgeneration;
  private int lowerlimit;
  private int upperlimit;
  private double limitweight;
  private boolean isuneven;
  private double uneventhreshold;
  private int unevenstep;
  private int unevenmaxcount;
  private double unevenweight;
  private double rectweight;
  private double restcountweight;
  private double mdivcountweight;
  private double prenumweight;
  private double prefixweight;
  private int uniquedistance;
  private boolean isrectprint;
  private boolean isunevenprint;
  private boolean isnumprint;
  private boolean ishidprint;
  private boolean isrngprint;
  private boolean istimeprint;
  private boolean nomoregeneration;
  
  /**
   * Each getter re-reads all panel settings first, so the value it returns is current even outside
   * a run.
   */
  public double getuneventhreshold() {
    readgacount();
    return uneventhreshold;
  }

  public int getunevenstep() {
    readgacount();
    return unevenstep;
  }

  /**
   * setupPegs must come before setupCoverPegs, because the cover lists are built from pegs and
   * pegids.
   */
  public GA(GridField gf) {
    gridfield = gf;
    difficultypanel = gridfield.difficultypanel;
    width = gridfield.getGridSize().width;
    height = gridfield.getGridSize().height;
    pattern = gridfield.getPattern();
    setupPegs();
    setupCoverPegs();
  }

  /**
   * Example: on a 2×2 grid with pegs at (0,1) and (1,0), the scan gives (0,1) id 0 and (1,0) id 1.
   */
  private void setupPegs() {
    pegs = new ArrayList<Point>();
    pegids = new int[width][height];
    int id = 0;
    for (int x = 0; x < width; x++)
      for (int y = 0; y < height; y++) {
        if (pattern[x][y]) {
          pegs.add(new Point(x, y));
          pegids[x][y] = id++;
        } else {
          pegids[x][y] = -1;
        }
      }
    peglength = id;
  }

  /**
   * Each non-peg cell is tested against every peg, so this costs cells × pegs × pegs, paid once
   * per GA instance.
   */
  private void setupCoverPegs() {
    coverpegs = new ArrayList[width][height];
    for (int x = 0; x < width; x++)
      for (int y = 0; y < height; y++) {
        coverpegs[x][y] = null;
        if (pegids[x][y] >= 0)
          continue;
        Point cur = new Point(x, y);
        coverpegs[x][y] = new ArrayList<Point>();
        for (Point peg : pegs) {
          if (iscoverablePeg(cur, peg))
            coverpegs[x][y].add(peg);
        }
      }
  }

  /**
   * Builds the bounding box of the cell and the peg, and rejects it if any other peg lies inside.
   * For example, cell (0,0) and peg (2,1) span (0,0,3,2); a peg at (1,0) inside that box excludes
   * the pair.
   */
  private boolean iscoverablePeg(Point cur, Point peg) {
    int x0 = Math.min(cur.x, peg.x);
    int x1 = Math.max(cur.x, peg.x);
    int y0 = Math.min(cur.y, peg.y);
    int y1 = Math.max(cur.y, peg.y);
    Rectangle rec = new Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
    for (Point p : pegs) {
      if (rec.contains(p) && !p.equals(peg))
        return false;
    }
    return true;
  }

  /**
   * Pool size per generation is selectcount + crosscount + mutatecount; the defaults give 30.
   * readgacount replaces these values from the make panel.
   */
  public int selectcount = 10;
  public int crosscount = 18;
  public int mutatecount = 2;
  /**
   * Number of mutated children in the last generation. It is stored with each GeneticPoolInfo.
   */
  private int realmutatecount;
  /**
   * Consecutive generations without a lower top-group score. It adds extra mutations and allows
   * the run to stop.
   */
  private int badloopcount = 0;
  private int generation;
  /**
   * Failed random cuts for the current initial slot. In the Pre stage, more failures make
   * expandNearOne stop its scans sooner.
   */
  int cuttrycount;
  /**
   * Best and worst score among the latest selected individuals, used by getInovMark.
   */
  private int minselect;
  private int maxselect;
  private int totalspaces;
  /**
   * Set only to an individual that scores 0. It stays null when the run ends without a solution.
   */
  private Individual individual;
  public ArrayList<GeneticPoolInfo> geneinfo;

  public void initgacount() {
    selectcount = 10;
    crosscount = 18;
    mutatecount = 2;
  }

  /**
   * Called at the start of a run, once per generation and by the getters, so panel edits take
   * effect on the next generation.
   */
  private void readgacount() {
    MakePanel mp = gridfield.makepanel;
    DifficultyPanel dp = gridfield.difficultypanel;
    DesignPanel dsp = gridfield.designpanel;

    isrecdivyon=dsp.isrecdivyon();
    recdivlimit = dsp.getrecdivlimit();
    recdivtry = dsp.getrecdivtry();
    restcountweight = dsp.getrestcountweight();
    mdivcountweight = dsp.getmdivcountweight();
    prenumweight=dsp.getprenumweight();
    prefixweight=dsp.getprefixweight();
    
    lowerlimit = dp.getlowerlimit();
    upperlimit = dp.getupperlimit();
    limitweight = dp.getlimitweight();
    isuneven = dp.isuneven();
    uneventhreshold = dp.getuneventhreshold();
    unevenstep = dp.getunevenstep();
    unevenmaxcount = dp.getunevenmaxcount();
    unevenweight = dp.getunevenweight();
    rectweight = dp.getrectweight();

    selectcount = mp.getselectcount();
    crosscount = mp.getcrosscount();
    mutatecount = mp.getmutatecount();
    selectrate = mp.getselectrate();
    agingfactor = mp.getagingfactor();
    parentcurve = mp.getparentcurve();
    parentcut = mp.getparentcut();
    maxmutation = mp.getmaxmutation();
    maxgeneration = mp.getmaxgeneration();
    uniquedistance = mp.getuniquedistance();
    isrectprint = mp.isrectprint();
    isunevenprint=mp.isunevenprint();
    isnumprint=mp.isnumprint();
    ishidprint=mp.ishidprint();
    isrngprint = mp.isrngprint();
    istimeprint = mp.istimeprint();
  }

  /**
   * Grid painting is suppressed for the whole run. A final stats entry of zeros is added only when
   * a solution was found.
   */
  public void exec() {
    gridfield.setskippaint(true);
    execMain();
    gridfield.setskippaint(false);
    if (individual != null)
      addGeneInfo(0, 0, 0.0);
  }

  private void execMain() {
    // Resets grid flags, the log, the stats list and the result, so a run never carries state from
    // the previous one.
    gridfield.makepanel.clearprepost();
    gridfield.setBreak(false);
    gridfield.generating = true;
    gridfield.genrecs = null;
    totalspaces = width * height;
    geneinfo = new ArrayList<GeneticPoolInfo>();
    individual = null;
    nomoregeneration = false;
    
    starttime = System.currentTimeMillis();
    updateexectime();

    clearlog();
    readgacount();

    realmutatecount = mutatecount;
    boolean found = false;
    indivs = new ArrayList<Individual>();
    nexts = new ArrayList<Individual>();
    generation = 0;
    badloopcount = 0;

    gridfield.setMode(GridField.MODE.CUTTING, true);

    // Inactive tables are set to null so the shape and size penalties cost nothing when the user
    // set no targets.
    preshapepattern = gridfield.getPreShapeTable();
    if (!isactivepreshape())
      preshapepattern = null;
    preshapeweight = gridfield.getPreShapeWeight();
    prenumtbl = gridfield.getPreNumTable();
    if (!isactiveprenum())
      prenumtbl = null;
    // init generation
    stage = GAstage.Pre;
    int i = 0;
    // Fills the first pool. The slot counter i advances only for an accepted individual, so
    // rejected or duplicate cuts retry the same slot.
    INITLOOP: while (i < selectcount + crosscount + mutatecount) {
      long starttime = System.currentTimeMillis();
      Individual indv = null;
      // Starts at zero for each slot and rises with each failed cut.
      cuttrycount = 0;
      while (true) {
        if (gridfield.isBreak())
          return;

        gridfield.clearRect();
        gridfield.clearAllArea();
        ArrayList<Rectangle> recs = freecut();
        if (recs != null) {
          gridfield.setAreas(recs);
          indv = new Individual(recs, 'I');
          indv.mdivcount = countMultiDiv(recs);
          // Invalid cuts fall through to cuttrycount++ and the inner loop tries again.
          if (check(indv.sequence)) {
            gridfield.setMode(GridField.MODE.SOLVE);
            shortsleep();
            gridfield.setMode(GridField.MODE.CUTTING);
            // A duplicate restarts the slot through INITLOOP, which resets its timer and
            // cuttrycount.
            if (sameInPool(indv, indivs))
              continue INITLOOP;
            // The blank count is read after the SOLVE pass. The rectangles are then pushed, shape
            // and size penalties computed, and the point read in EVAL mode; reeval must run last
            // so the weighted terms reflect all of these.
            indv.restcount = gridfield.getBlankCount();
            indv.age = generation;
            indv.pushRecsonGrid();
            indv.rectshapeeval = difficultypanel.shapeeval(indv.getRectList());
            indv.prenumeval=prefixnumbereval(indv.getRectList());
            indv.prefixeval=prefixshapeeval(indv.getRectList());
            gridfield.setMode(GridField.MODE.EVAL);
            gridfield.forcedrefresh();
            shortsleep();
            indv.orgpoint = gridfield.solver.getDiffPoint();
            indv.point = estimate(indv.restcount, indv.orgpoint);
            indv.updatecmprange();
            indv.uneveneval=getexcessuneven();
            indv.reeval();
            difficultypanel.setCurrentPointLabel(indv.point);
            long current = System.currentTimeMillis();
            indv.time = (current - starttime) / 1000.0;
            indivs.add(indv);
            updateexectime();
            String str = String.format("%2dI   %s%n", i, indv.toString());
            appendlog(str);
            // A perfect first individual ends the run before any generation is bred.
            if (indv.eval() == 0) {
              individual = indv;
              break INITLOOP;
            }
            i++;
            continue INITLOOP;
          }
        }
        cuttrycount++;
      }
    }
    appendlog(String.format("%n"));

    // execute generation
    ALLLOOP: while (!found && !nomoregeneration) {
      readgacount();
      // Weights may have changed in the panels and the generation number will rise, so every
      // stored score is recomputed before sorting.
      for (Individual indv : indivs)
        indv.reeval();
      Collections.sort(indivs);
      generation++;
      stage = GAstage.Select;

      // selection
      int evaluation, nextevaluation;
      if (selectcount > 0) {
        // Selected individuals go straight into the next pool, and crossover and mutation append
        // to it.
        nexts = getSelection(indivs, selectcount);
        int idx = 0;
        for (Individual id : nexts) {
          if (id.eval() == 0) {
            found = true;
            individual = id;
          }
          updateexectime();
          String str = String.format("%2dS   %s%n", idx++, id.toString());
          appendlog(str);
        }
        if (found == true) {
          indivs = nexts;
          break ALLLOOP;
        }

        // Sum of the best selectcount scores in the sorted old pool, used later to judge whether
        // the generation improved.
        evaluation = getEvalSum(indivs, selectcount);
        minselect = maxselect = nexts.get(0).eval();
        double sumselect = 0;
        for (Individual sid : nexts) {
          sumselect += sid.eval();
          int v = sid.eval();
          if (minselect > v)
            minselect = v;
          if (maxselect < v)
            maxselect = v;
        }
        addGeneInfo(minselect, maxselect, sumselect / nexts.size());
      } else {// no selection
        // Without selection, the next pool starts empty and the stats come from the best
        // crosscount/2 individuals of the old pool.
        int evcount = crosscount / 2;
        evaluation = getEvalSum(indivs, evcount);
        minselect = maxselect = indivs.get(0).eval();
        double sumselect = 0;
        for (int idx = 0; idx < evcount; idx++) {
          Individual sid = indivs.get(idx);
          sumselect += sid.eval();
          int v = sid.eval();
          if (minselect > v)
            minselect = v;
          if (maxselect < v)
            maxselect = v;
        }
        nexts = new ArrayList<Individual>();
        addGeneInfo(minselect, maxselect, sumselect / evcount);
      }
      updatemininfo();

      // cross processing
      stage = GAstage.Cross;
      // Parents are drawn from the old pool indivs while children go to nexts.
      found = crossProcessing();
      if (found) {
        indivs = nexts;
        break ALLLOOP;
      }
      if (gridfield.isBreak())
        return;

      // mutate processing
      stage = GAstage.Mutate;
      // Each unimproved generation adds one mutation, up to maxmutation. For example, mutatecount
      // 2, badloopcount 5 and maxmutation 6 give 6.
      int mutateloopcount = mutatecount + badloopcount;
      if (mutateloopcount > maxmutation)
        mutateloopcount = maxmutation;
      found = mutateProcessing(mutateloopcount);
      if (found) {
        indivs = nexts;
        break ALLLOOP;
      }

      // The new pool replaces the old one wholesale; only selected individuals survive.
      indivs = nexts;
      if (gridfield.isBreak())
        return;
      // loop checking
      Collections.sort(indivs);
      if (selectcount > 0) {
        nextevaluation = getEvalSum(indivs, selectcount);
      } else {
        nextevaluation = getEvalSum(indivs, (crosscount + mutatecount) / 2);
      }
      // Only a strictly lower sum counts as improvement, so an equal sum still increases
      // badloopcount.
      if (evaluation > nextevaluation)
        badloopcount = 0;
      else
        badloopcount++;
      String str = String.format("%d -> %d   %d/%d %n%n", evaluation, nextevaluation, badloopcount, generation);
      appendlog(str);
      gridfield.makepanel.setprepost(evaluation, nextevaluation, badloopcount, generation);
      // The run passes maxgeneration as long as each generation improves, and stops at the first
      // non-improving generation after that.
      if (badloopcount != 0 && generation >= maxgeneration)
        break ALLLOOP;
    }

    // end generation
    if (individual != null) {
      String str = String.format("%nGeneration end%n%s%n", individual.toString());
      appendlog(str);
      // Puts the solution back on the grid and re-runs the shape evaluation, so the display
      // matches the final tiling.
      individual.restore();
      difficultypanel.shapeeval(individual.getRectList());
    } else {
      String str = String.format("Generation end!%n");
      appendlog(str);
    }
    gridfield.setMode(GridField.MODE.EVAL);
    gridfield.forcedrefresh();
    gridfield.generating = false;
  }
  
  private boolean isactiveprenum() {
    for (int x = 0; x < width; x++)
      for (int y = 0; y < height; y++) {
        if (prenumtbl[x][y] != 0)
          return true;
      }
    return false;
  }

  private boolean isactivepreshape() {
    for (int x = 0; x < width; x++)
      for (int y = 0; y < height; y++) {
        if (preshapepattern[x][y])
          return true;
      }
    return false;
  }

  /**
   * Reports the best score in the new pool, how many individuals share it, and the worst score.
   */
  private void updatemininfo() {
    int min = Integer.MAX_VALUE;
    int max = 0;
    for (Individual id : nexts) {
      int v = id.eval();
      if (v < min)
        min = v;
      if (v > max)
        max = v;
    }
    int cnt = 0;
    for (Individual id : nexts) {
      if (id.eval() == min)
        cnt++;
    }
    gridfield.makepanel.setselectinfo(min, cnt, max);
  }

  /**
   * Each child slot retries until a crossover yields a valid tiling not already in nexts. A STOP
   * request returns false with the pool partly filled.
   */
  boolean crossProcessing() {
    for (int k = 0; k < crosscount; k++) {
      Individual indv = null;

      long starttime = System.currentTimeMillis();
      while (true) {
        if (gridfield.isBreak())
          return false;
        int idx1, idx2;
        int poolsize = indivs.size();
        do {
          // Parents are biased toward the front of the sorted pool, and the two must differ.
          idx1 = nextSqInt(poolsize, parentcurve, parentcut);
          idx2 = nextSqInt(poolsize, parentcurve, parentcut);
        } while (idx1 == idx2);
        Individual indv1 = indivs.get(idx1);
        Individual indv2 = indivs.get(idx2);
        indv = mix(indv1, indv2);
        if (indv == null)
          continue;
        if (sameInPool(indv, nexts))
          continue;
        if (!check(indv.sequence))
          continue;
        break;
      }
      long current = System.currentTimeMillis();
      indv.time = (current - starttime) / 1000.0;
      nexts.add(indv);
      updateexectime();
      String str = String.format("%2dC %2s%s%n", k, indv.getInovMark(), indv.toString());
      appendlog(str);
      gridfield.refresh();
      if (indv.eval() == 0) {
        individual = indv;
        return true;
      }
    }
    return false;
  }

  /**
   * Keeps every rectangle both parents agree on, then splits the grid once across the region where
   * they differ. Parent 1 supplies rectangles lying wholly on one side and parent 2 those on the
   * other, and Cutting grows the rest. The seeds never overlap, because each parent's rectangles
   * are disjoint and the two halves are too. The result is null if Cutting cannot make a valid
   * tiling.
   */
  Individual mix(Individual indv1, Individual indv2) {
    Rectangle[] seq1 = indv1.sequence;
    Rectangle[] seq2 = indv2.sequence;
    Rectangle newseq[] = new Rectangle[peglength];
    for (int i = 0; i < peglength; i++) {
      Rectangle r1 = seq1[i];
      Rectangle r2 = seq2[i];
      if (r1 == null || r2 == null)
        continue;
      if (seq1[i].equals(seq2[i]))
        newseq[i] = seq1[i];
    }
    // Bounding box of parent 1's disagreeing rectangles. When the parents are identical, the whole
    // grid is used instead.
    Rectangle bigrec = null;
    for (int i = 0; i < peglength; i++) {
      if (newseq[i] == null) {
        if (bigrec == null)
          bigrec = seq1[i];
        else
          bigrec=bigrec.union(seq1[i]);
      }
    }
    if(bigrec==null){
      bigrec=new Rectangle(0, 0, width, height);
    }

    // Chooses a split point roughly in the middle half of that box. For a width of 8, nextInt(5) +
    // 2 gives an offset of 2..6 from its left edge.
    int deltax = Util.rand.nextInt((bigrec.width + 2) / 2) + bigrec.width / 4;
    int deltay = Util.rand.nextInt((bigrec.height + 2) / 2) + bigrec.height / 4;
    Point center = new Point(bigrec.x + deltax, bigrec.y + deltay);
    Rectangle big1 = null;
    Rectangle big2 = null;
    if (Util.rand.nextDouble() < 0.5) {
      big1 = new Rectangle(0, 0, width, center.y);
      big2 = new Rectangle(0, center.y, width, height - center.y);
    } else {
      big1 = new Rectangle(0, 0, center.x, height);
      big2 = new Rectangle(center.x, 0, width - center.x, height);
    }
    // A rectangle crossing the split line matches neither half and is left for Cutting to regrow.
    for (int i = 0; i < peglength; i++) {
      if (newseq[i] != null)
        continue;
      if (big1.contains(seq1[i])) {
        newseq[i] = seq1[i];
        continue;
      }
      if (big2.contains(seq2[i]))
        newseq[i] = seq2[i];
    }
    cutting = new Cutting(width, height);
    cutting.precut(gridfield.getPatternTable(), newseq, false);
    ArrayList<Rectangle> rectangles = cutting.getRects();
    if (!check(rectangles))
      return null;

    // The grid gets its own copies, so the Rectangle objects it holds are separate from the
    // child's sequence.
    gridfield.setAreas(safeclone(rectangles));

    Individual indv = new Individual(rectangles, 'C');

    // No pause follows the SOLVE pass here, unlike in the initial loop.
    gridfield.setMode(GridField.MODE.SOLVE);
    gridfield.setMode(GridField.MODE.CUTTING);
    indv.restcount = gridfield.getBlankCount();
    indv.mdivcount = countMultiDiv(rectangles);

    indv.age = generation;
    indv.pushRecsonGrid();
    indv.rectshapeeval = difficultypanel.shapeeval(indv.getRectList());
    indv.prenumeval=prefixnumbereval(indv.getRectList());
    indv.prefixeval=prefixshapeeval(indv.getRectList());
    // With no blanks, the solver point is used as is and orgpoint stays 0; otherwise it is scaled
    // by estimate.
    if (indv.restcount == 0) {
      gridfield.setMode(GridField.MODE.EVAL);
      indv.point = gridfield.solver.getDiffPoint();
      indv.updatecmprange();
    } else {
      gridfield.setMode(GridField.MODE.EVAL);
      indv.orgpoint = gridfield.solver.getDiffPoint();
      indv.point = estimate(indv.restcount, indv.orgpoint);
      indv.updatecmprange();
    }
    indv.uneveneval=getexcessuneven();
    indv.reeval();
    difficultypanel.setCurrentPointLabel(indv.point);
    gridfield.forcedrefresh();
    shortsleep();
    return indv;
  }

  /**
   * Makes maxloopcount mutated children. Each one breaks one rectangle of a parent and its
   * neighbours, then regrows from the kept rectangles. A mutatecount of 0 disables mutation even
   * when badloopcount is high.
   */
  boolean mutateProcessing(int maxloopcount) {
    realmutatecount = 0;
    if (mutatecount == 0)
      return false;
    for (int k = 0; k < maxloopcount; k++) {
      if (gridfield.isBreak())
        return false;

      long starttime = System.currentTimeMillis();
      Individual indv;
      while (true) {
        int idx = nextSqInt(indivs.size(), parentcurve, parentcut);
        indv = indivs.get(idx);
        // The parent is shown and run through SOLVE so the grid can report fixed or shape-error
        // rectangles, then restored again before those rectangles are read.
        indv.restore();
        gridfield.setMode(GridField.MODE.SOLVE);
        shortsleep();
        gridfield.setMode(GridField.MODE.CUTTING);
        indv.restore();

        ArrayList<Rectangle> recs = null;
        Rectangle[] recseq;
        // A parent with a target-shape penalty is usually (80%) mutated at a rectangle that
        // straddles the shape border.
        if (indv.prefixeval>0 && Util.rand.nextDouble() < 0.8) {
          Rectangle[] okrecs = prefixOKrecs(indv.sequence);
          recseq = removeSomeRecs(okrecs, indv.sequence, 1, true);
        } else {
          // A complete tiling with a shape penalty is mutated away from the grid's shape-error
          // rectangles; otherwise the grid's fixed rectangles are protected.
          if (indv.restcount == 0 && indv.rectshapeeval > 0) {
            recs = gridfield.shapeerrorrecs(new ArrayList<>(Arrays.asList(indv.sequence)));
          } else {
            recs = gridfield.getFixRectangles();
          }
          Rectangle[] reca = convtoArray(recs);
          recseq = removeSomeRecs(reca, indv.sequence, 1, false);
        }
        // cutting and setup individual
        cutting = new Cutting(width, height);
        // The true flag also drops up to four random seeds on each Cutting retry, adding variety
        // beyond the broken area.
        cutting.precut(gridfield.getPatternTable(), recseq, true);
        ArrayList<Rectangle> rectangles = cutting.getRects();
        gridfield.setAreas(safeclone(rectangles));
        indv = new Individual(rectangles, 'M');
        indv.mdivcount = countMultiDiv(rectangles);
        // The duplicate test comes before check, and the blank count is read only for an accepted
        // child.
        if (sameInPool(indv, nexts))
          continue;
        if (check(indv.sequence)) {
          gridfield.setMode(GridField.MODE.SOLVE);
          gridfield.setMode(GridField.MODE.CUTTING);
          indv.restcount = gridfield.getBlankCount();
          break;
        }
      }
      indv.age = generation;
      indv.pushRecsonGrid();
      indv.rectshapeeval = difficultypanel.shapeeval(indv.getRectList());
      indv.prenumeval = prefixnumbereval(indv.getRectList());
      indv.prefixeval = prefixshapeeval(indv.getRectList());
      if (indv.restcount == 0) {
        gridfield.setMode(GridField.MODE.EVAL);
        indv.point = gridfield.solver.getDiffPoint();
        indv.updatecmprange();
      } else {
        gridfield.setMode(GridField.MODE.EVAL);
        indv.orgpoint = gridfield.solver.getDiffPoint();
        indv.point = estimate(indv.restcount, indv.orgpoint);
        indv.updatecmprange();
      }
      indv.uneveneval=getexcessuneven();
      indv.reeval();
      difficultypanel.setCurrentPointLabel(indv.point);
      long current = System.currentTimeMillis();
      indv.time = (current - starttime) / 1000.0;

      gridfield.forcedrefresh();
      shortsleep();
      nexts.add(indv);
      updateexectime();
      String str = String.format("%2dM %2s%s%n", k, indv.getInovMark(), indv.toString());
      appendlog(str);
      realmutatecount++;
      gridfield.refresh();
      if(indv.eval() == 0 && indv.cmprange==0){
        individual = indv;
        return true;
      }
    }
    return false;
  }

  /**
   * Scales the point to the full grid by the share of cells that got filled. For example, 100
   * cells, 20 blanks and a raw point of 400 give 400·100/80 = 500. An all-blank grid or a zero
   * point returns cells × 10000, which pushes cmprange far above the range.
   */
  private int estimate(int rcnt, int val) {
    if (rcnt == totalspaces || val == 0)
      return width * height * 10000;
    int rval = (int) ((double) val * totalspaces / (totalspaces - rcnt));
    if (rval < 0) {
      System.out.printf("rcnt=%d, val=%d  -> %d%n", rcnt, val, rval);
    }
    return rval;
  }

  /**
   * Places each rectangle at the index of the first peg it contains, leaving pegs without one as
   * null. Any rectangle without a peg makes the whole result null.
   */
  private Rectangle[] convtoArray(ArrayList<Rectangle> recs) {
    Rectangle[] array = new Rectangle[peglength];
    for (int i = 0; i < recs.size(); i++) {
      Rectangle rec = recs.get(i);
      int idx = getId(rec);
      if (idx < 0)
        return null;
      array[idx] = rec;
    }
    return array;
  }

  private ArrayList<Rectangle> safeclone(ArrayList<Rectangle> recs) {
    ArrayList<Rectangle> list = new ArrayList<>();
    for (Rectangle rec : recs)
      list.add(new Rectangle(rec));
    return list;
  }


  /**
   * Returns floor(n·cut·r^pw) for uniform r in [0,1). With n 28, cut 1 and pw 2, r = 0.5 gives 7.
   * A larger pw favours low indices, i.e. better individuals, and cut < 1 limits draws to the
   * front share of the pool.
   */
  private int nextSqInt(int n, double pw, double cut) {
    double r = Util.rand.nextFloat();
    return (int) (n * cut * Math.exp(pw * Math.log(r)));
  }

  /**
   * indivs is the current generation's pool, and nexts is the pool being built for the next one.
   */
  private ArrayList<Individual> indivs;
  private ArrayList<Individual> nexts;

  /**
   * The head of the sorted list is always taken first. Each further slot scans the rest in order,
   * taking each individual with probability selectrate, and repeats the scan until one is taken.
   * Earlier entries are therefore favoured geometrically: with rate 0.3, the first is taken 30% of
   * the time and the second 21%. The loop ends early when the pool runs out.
   */
  private ArrayList<Individual> getSelection(ArrayList<Individual> indvs, int count) {
    ArrayList<Individual> next = new ArrayList<Individual>();
    ArrayList<Individual> srcs = new ArrayList<Individual>(indvs);
    int i = 0;
    while (i < count) {
      Individual picked = null;
      if (i == 0)
        picked = srcs.get(0);
      else {
        for (Individual id : srcs) {
          if (Util.rand.nextDouble() < selectrate) {
            picked = id;
            break;
          }
        }
      }
      // retry the same slot until one is picked
      if (picked == null)
        continue;
      srcs.remove(picked);
      next.add(picked);
      if (srcs.size() == 0)
        break;
      i++;
    }
    Collections.sort(next);
    return next;
  }

  /**
   * Stops at the list's end, so asking for more than its size just sums everything.
   */
  private int getEvalSum(ArrayList<Individual> indvs, int cnt) {
    int sum = 0;
    for (int i = 0; i < cnt && i < indvs.size(); i++) {
      Individual indv = indvs.get(i);
      sum += indv.eval();
    }
    return sum;
  }

  /**
   * Cutting overwrites the shared pattern field with sub-tables during recursion, so it is
   * restored afterwards.
   */
  private ArrayList<Rectangle> freecut() {
    boolean[][] backup = Util.deepcopy(pattern);
    ArrayList<Rectangle> rectangles = freecutsub(0, 0, width, height, gridfield.getPatternTable());
    pattern = backup;
    return rectangles;
  }

  /**
   * Up to ten unguided attempts on a region. The returned rectangles are in the region's local
   * coordinates, and null means no attempt covered every cell.
   */
  private ArrayList<Rectangle> freecut1(int x, int y, int w, int h, boolean[][] pat) {
    for (int i = 0; i < 10; i++) {
      cutting = new Cutting(x, y, w, h);
      cutting.precut(pat, null, false);
      if (cutting.countNoBelong() == 0) {
        return cutting.getRects();
      }
    }
    return null;
  }

  /**
   * Large regions are cut in two across their longer side and solved separately, so no rectangle
   * crosses the cut. Each try re-splits at random, and null comes back only after recdivtry failed
   * tries. Leaf results are shifted by the region's origin, so every returned rectangle uses grid
   * coordinates.
   */
  private ArrayList<Rectangle> freecutsub(int x, int y, int w, int h, boolean[][] pat) {
    int pegn = countpegs(w, h, pat);
    if (isrecdivyon && pegn >= recdivlimit) {
      ArrayList<Rectangle> recs = null;
      for (int i = 0; i < recdivtry; i++) {
        // Split fraction in [1/3, 2/3). For example, width 12 with r = 0.5 gives halves of 6 and
        // 6.
        double r = (1 + Util.rand.nextDouble()) / 3;
        ArrayList<Rectangle> subprobs = new ArrayList<Rectangle>();
        if (w >= h) {
          int nw = (int) (w * r);
          Rectangle wr = new Rectangle(x, y, nw, h);
          subprobs.add(wr);
          Rectangle er = new Rectangle(x + nw, y, w - nw, h);
          subprobs.add(er);
        } else {
          int nh = (int) (h * r);
          Rectangle nr = new Rectangle(x, y, w, nh);
          subprobs.add(nr);
          Rectangle sr = new Rectangle(x, y + nh, w, h - nh);
          subprobs.add(sr);
        }
        recs = new ArrayList<Rectangle>();
        for (Rectangle subprob : subprobs) {
          int offsetx = subprob.x;
          int offsety = subprob.y;
          int neww = subprob.width;
          int newh = subprob.height;
          boolean[][] newpat = getsubpat(pat, subprob);
          ArrayList<Rectangle> cuts = freecutsub(offsetx, offsety, neww, newh, newpat);

          if (cuts == null) {
            recs = null;
            break;
          }
          for (Rectangle cr : cuts)
            recs.add(cr);
        }
        if (recs != null)
          return recs;
      }
      return null;
    } else {
      ArrayList<Rectangle> list = freecut1(x, y, w, h, pat);
      if (list == null)
        return null;
      ArrayList<Rectangle> divided = new ArrayList<>();
      for (Rectangle r : list) {
        Rectangle mr = new Rectangle(r.x + x, r.y + y, r.width, r.height);
        divided.add(mr);
      }
      return divided;
    }
  }

  /**
   * Counts pegs in a local table of the region's size.
   */
  private int countpegs(int w, int h, boolean[][] pat) {
    int count = 0;
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        if (pat[x][y])
          count++;
      }
    }
    return count;
  }

  /**
   * Copies from the grid's full pattern rather than from pat, since rec is given in grid
   * coordinates.
   */
  private boolean[][] getsubpat(boolean[][] pat, Rectangle rec) {
    boolean[][] newpat = new boolean[rec.width][rec.height];
    boolean[][] orgpat = gridfield.getPattern();
    for (int dx = 0; dx < rec.width; dx++)
      for (int dy = 0; dy < rec.height; dy++) {
        newpat[dx][dy] = orgpat[rec.x + dx][rec.y + dy];
      }
    return newpat;
  }

  /**
   * Scans x-outer, y-inner and returns the first peg id found; a valid rectangle holds exactly
   * one.
   */
  private int getId(Rectangle rec) {
    for (int dx = 0; dx < rec.width; dx++)
      for (int dy = 0; dy < rec.height; dy++) {
        int id = pegids[rec.x + dx][rec.y + dy];
        if (id >= 0)
          return id;
      }
    return -1;
  }

  /**
   * A negative uniquedistance turns duplicate rejection off.
   */
  boolean sameInPool(Individual indv, ArrayList<Individual> list) {
    if (uniquedistance < 0)
      return false;
    boolean same = false;
    for (Individual id : list) {
      same = samecheck(indv, id, uniquedistance);
      if (same)
        break;
    }
    return same;
  }

  /**
   * Two individuals count as the same when at most limit positions hold different rectangles. With
   * limit 2, three differences mean different, and limit 0 rejects only exact copies.
   */
  private boolean samecheck(Individual indv1, Individual indv2, int limit) {
    if (limit < 0)
      return false;
    int dist = 0;
    for (int i = 0; i < indv1.sequence.length; i++) {
      if (!indv1.sequence[i].equals(indv2.sequence[i]))
        dist++;
      if (dist > limit)
        return false;
    }
    return true;
  }

  boolean check(ArrayList<Rectangle> list) {
    if (list == null || list.size() == 0)
      return false;
    Rectangle[] recs = new Rectangle[list.size()];
    for (int i = 0; i < list.size(); i++) {
      recs[i] = list.get(i);
    }
    return check(recs);
  }

  /**
   * Accepts only a tiling where rectangle i holds peg i, every rectangle has at least two cells,
   * no cell is covered twice, and the areas add up to the grid. Together these rule out a second
   * peg in any rectangle, because that peg's own rectangle would overlap it.
   */
  private boolean check(Rectangle[] sequence) {
    if (sequence == null || sequence.length != peglength)
      return false;
    boolean[][] tbl = new boolean[width][height];
    int sum = 0;
    for (int i = 0; i < sequence.length; i++) {
      Rectangle rec = sequence[i];
      if (rec == null)
        return false;
      if (rec.width * rec.height <= 1)
        return false;
      if (!rec.contains(pegs.get(i)))
        return false;
      for (int dx = 0; dx < rec.width; dx++)
        for (int dy = 0; dy < rec.height; dy++) {
          int u = rec.x + dx;
          int v = rec.y + dy;
          if (tbl[u][v])
            return false;
          tbl[u][v] = true;
        }
      sum += rec.width * rec.height;
    }
    if (sum != width * height)
      return false;
    return true;
  }

  /**
   * Break candidates are qrecs entries that differ from arecs at the same index. For each of brcnt
   * random candidates, a break area one cell wider on both sides, horizontally or vertically at
   * random, is built. Every rectangle touching it, the candidate included, is reset to its bare
   * peg. For example, (3,4,2,1) widened horizontally becomes (2,4,4,1), freeing its left and right
   * neighbours.
   */
  private Rectangle[] removeSomeRecs(Rectangle[] arecs, Rectangle[] qrecs, int brcnt, boolean brkwide) {
    Rectangle[] recs = qrecs.clone();
    Rectangle[] brkareas = new Rectangle[brcnt];
    ArrayList<Rectangle> candidates = new ArrayList<>();
    for (int i = 0; i < peglength; i++) {
      Rectangle ar = arecs[i];
      Rectangle qr = qrecs[i];
      if (ar == null || !ar.equals(qr))
        candidates.add(qr);
    }
    for (int j = 0; j < brcnt; j++) {
      if (candidates.size() == 0)
        break;
      int idx = Util.rand.nextInt(candidates.size());
      Rectangle brrec = candidates.get(idx);
      candidates.remove(idx);
      int len = 1;
      if (Util.rand.nextInt(2) < 1) {
        brkareas[j] = new Rectangle(brrec.x - len, brrec.y, brrec.width + 2 * len, brrec.height);
      } else {
        brkareas[j] = new Rectangle(brrec.x, brrec.y - len, brrec.width, brrec.height + 2 * len);
      }
    }
    for (int i = 0; i < peglength; i++) {
      Rectangle rec = qrecs[i];
      boolean overlap = false;
      for (int j = 0; j < brcnt; j++) {
        Rectangle brec = brkareas[j];
        if (brec == null)
          continue;
        if (rec.intersects(brec)) {
          overlap = true;
          break;
        }
      }
      if (overlap) {
        Point p = pegs.get(i);
        recs[i] = new Rectangle(p.x, p.y, 1, 1);
      }
    }
    return recs;
  }

  /**
   * The pause grows with grid size: 20×20 gives 100 + 8 = 108 ms. An interrupt just ends it early.
   */
  private void shortsleep() {
    long t = 100 + width * height / 50;
    try {
      Thread.sleep(t);
    } catch (InterruptedException e) {

    }
  }

  private int countMultiDiv(ArrayList<Rectangle> rects) {
    int count = 0;
    count += count2x2MultiDiv(rects);
    return count;
  }

  /**
   * Counts pairs of two-cell rectangles whose union is a 2×2 block with pegs on a diagonal; such a
   * block can also be cut the other way, into two dominoes that each still hold one peg. For
   * example, (0,0,1,2) and (1,0,1,2) with pegs at (0,0) and (1,1) count once.
   */
  private int count2x2MultiDiv(ArrayList<Rectangle> rects) {
    int count = 0;
    for (Rectangle rec1 : rects) {
      if (rec1.width * rec1.height != 2)
        continue;
      for (Rectangle rec2 : rects) {
        if (rec2.width * rec2.height != 2)
          continue;
        // Orders each pair so it is counted once. A rectangle paired with itself fails the 2×2
        // test.
        if (rec2.x < rec1.x || (rec2.x == rec1.x && rec2.y < rec1.y))
          continue;
        Rectangle rec = rec1.union(rec2);
        if (rec.width != 2 || rec.height != 2)
          continue;
        if ((pattern[rec.x][rec.y] && pattern[rec.x + 1][rec.y + 1]) || (pattern[rec.x][rec.y + 1] && pattern[rec.x + 1][rec.y]))
          count++;
      }
    }
    return count;
  }

  public int prefixnumbereval(ArrayList<Rectangle> reclist){
    if(reclist==null || reclist.size()<=0)
      return 0;
    return prenumbereval(reclist);
  }

  /**
   * Adds the size miss for each rectangle whose peg has a wanted area; a wanted 4 on a 6-cell
   * rectangle adds 2.
   */
  public int prenumbereval(ArrayList<Rectangle> reclist){
    int val=0;
    if(prenumtbl==null)
      return 0;
    for(Rectangle rec:reclist){
      Point p=whereisHint(rec);
      if(p==null)
        continue;
      int sz=prenumtbl[p.x][p.y];
      if(sz==0)
        continue;
      int rsize=rec.width*rec.height;
      if(sz==rsize)
        continue;
      val+=Math.abs(sz-rsize);
    }
    return val;
  }
  
  public int prefixshapeeval(ArrayList<Rectangle> reclist){
    if(reclist==null || reclist.size()<=0)
      return 0;
    return preshapeeval(reclist);
  }
  
  /**
   * For each rectangle, counts cells on the other side of the target shape from its peg, weighted
   * by 1 + preshapeweight, and squares the count. Two mismatching cells of weight 0 add 4, which
   * makes one badly straddling rectangle cost more than several slight ones.
   */
  public int preshapeeval(ArrayList<Rectangle> reclist){
    int val=0;
    if(preshapepattern==null)
      return 0;
    for(Rectangle rec:reclist){
      Point peg=whereisHint(rec);
      boolean isinside=preshapepattern[peg.x][peg.y];
      int v=0;
      for(int dx=0;dx<rec.width;dx++)
        for(int dy=0;dy<rec.height;dy++){
          if(isinside!=preshapepattern[rec.x+dx][rec.y+dy]){        
            v+=preshapeweight[rec.x+dx][rec.y+dy]+1;
          }
        }
      val+=v*v;
    }
    return val;
  }
  
  /**
   * Keeps only rectangles lying wholly inside or wholly outside the target shape. Straddling ones
   * become null and thus become break candidates in removeSomeRecs.
   */
  private Rectangle[] prefixOKrecs(Rectangle[] gene){
    if(preshapepattern==null)
      return gene;
    Rectangle[] recs=new Rectangle[gene.length];
    for(int i=0;i<gene.length;i++){
      Rectangle rec=gene[i];
      int incount=0;
      for(int dx=0;dx<rec.width;dx++)
        for(int dy=0;dy<rec.height;dy++)
          incount+=(preshapepattern[rec.x+dx][rec.y+dy])?1:0;
      int rsize=rec.width*rec.height;
      if(incount==0 || rsize==incount)
        recs[i]=rec;
    }
    return recs;
  }
  
  private Point whereisHint(Rectangle r){
    for(int i=0;i<r.width;i++)
      for(int j=0;j<r.height;j++){
        if(pattern[r.x+i][r.y+j])
          return new Point(r.x+i,r.y+j);
      }
    return null;
  }
  
  /**
   * Counts lumps beyond the allowed number: 5 lumps with unevenmaxcount 3 gives 2. It is always 0
   * when the uneven check is off.
   */
  private int getexcessuneven(){
    int n=isuneven?gridfield.getlumpcount(uneventhreshold, unevenstep, false):0;
    return Math.max(n-unevenmaxcount, 0);
  }

  /**
   * Grows one island per peg inside a region until every cell belongs to some island. Seeds come
   * from given rectangles, and growth alternates forced moves with random moves. Islands that
   * border leftover blank cells are shrunk back to their peg and regrown, for a bounded number of
   * rounds.
   */
  class Cutting {
    private Rectangle area;
    private int offsetx;
    private int offsety;
    private int width, height;
    /**
     * Island owning each local cell, or null while unassigned.
     */
    private Island[][] belong;
    private boolean[][] blank;
    /**
     * Unassigned cells next to a non-preset island, i.e. the frontier expandNearAll works through.
     */
    private boolean[][] near;
    private ArrayList<Point> nearlist;
    private Island[] islands;

    public Cutting(int w, int h) {
      offsetx = offsety = 0;
      width = w;
      height = h;
      area = new Rectangle(offsetx, offsety, width, height);
    }

    /**
     * The offset maps local cells to grid cells when reading coverpegs; everything else stays
     * local.
     */
    public Cutting(int x, int y, int w, int h) {
      offsetx = x;
      offsety = y;
      width = w;
      height = h;
      area = new Rectangle(offsetx, offsety, width, height);
    }

    /**
     * Clones are returned in island order, which is peg scan order, so a whole-grid cut yields
     * rectangles indexed by peg id.
     */
    public ArrayList<Rectangle> getRects() {
      ArrayList<Rectangle> recs = new ArrayList<Rectangle>();
      for (Island is : islands)
        recs.add((Rectangle) is.rec.clone());
      return recs;
    }

    /**
     * Retries from scratch with the same seeds while each failed attempt leaves fewer unassigned
     * cells. It stops on success, on full coverage, or when the count stops changing, so the
     * result may still be incomplete for check to reject.
     */
    void precut(boolean[][] pat, Rectangle[] recs, boolean ismutate) {
      int prepegn = width * height;
      while (true) {
        precutexec(pat);

        if (recs != null) {
          Rectangle[] currecs = new Rectangle[recs.length];
          for (int i = 0; i < recs.length; i++)
            currecs[i] = recs[i];
          if (ismutate) {
            // The same index can be drawn twice, so up to four seeds are dropped.
            for (int i = 0; i < 4; i++) {// drop 4 random recs
              int r = Util.rand.nextInt(recs.length);
              currecs[r] = null;
            }
          }
          for (Rectangle rec:currecs)
            if(rec!=null)
              prefit(rec, false);
        }
        boolean st = expandRecs(ismutate);
        if (st)
          return;
        int pegn = countNoBelong();
        if (pegn == 0 || pegn == prepegn)
          return;
        prepegn = pegn;
      }
    }

    /**
     * Adopts rec for the island owning a cell inside it (the last one found), even though rec may
     * be far larger than the island.
     */
    void prefit(Rectangle rec, boolean pre) {
      if (rec == null)
        return;

      // consider rec is right!
      Island il = null;
      for (int dx = 0; dx < rec.width; dx++) {
        for (int dy = 0; dy < rec.height; dy++) {
          Island wk = belong[rec.x + dx][rec.y + dy];
          if (wk != null)
            il = wk;
        }
      }
      if (il == null)
        return;
      if (pre)
        il.preset = true;
      finishOneRect(il, rec);
    }

    /**
     * Every attempt starts over with one single-cell island per peg.
     */
    void precutexec(boolean[][] pat) {
      pattern = pat;
      belong = new Island[width][height];
      int pegn = pegcount();
      islands = new Island[pegn];
      initIslands();
    }

    /**
     * Returns true only when no cell is left unassigned. A false result from expand2, due to STOP
     * or a lone peg with no free neighbour, aborts at once.
     */
    private boolean expandRecs(boolean ismutate) {
      expandMust();
      if (!expand2())
        return false;
      expand2after();
      setupNear();
      int n = 0;
      for (int i = 0; i < 10; i++) {
        expandMust();
        expandNear();
        // During crossover, the first round also breaks up regions that could be cut more than one
        // way and gives their pegs a second cell again.
        if (stage == GAstage.Cross && i < 1) {
          checkMultiDiv();
          expand2();
          expand2after();
        }
        setupBlank();
        // Islands touching a blank cell shrink to their peg so the next round can regrow them
        // differently.
        breakNearBlank();
        n = countNoBelong();
        if (n == 0)
          break;
      }
      return n == 0;
    }

    private int pegcount() {
      int cnt = 0;
      for (int x = 0; x < width; x++)
        for (int y = 0; y < height; y++) {
          if (pattern[x][y])
            cnt++;
        }
      return cnt;
    }

    private void initIslands() {
      int cnt = 0;
      for (int x = 0; x < width; x++)
        for (int y = 0; y < height; y++) {
          if (pattern[x][y])
            belong[x][y] = islands[cnt++] = new Island(x, y);
        }
    }

    /**
     * Gives every peg a second cell, taking a free neighbour or stealing from a two-cell island,
     * which then drops back to its peg and is handled on the next pass. After each move,
     * expandMust claims any cells now forced. Returns false when some peg has no usable neighbour.
     */
    private boolean expand2() {
      while (true) {
        // Stealing can go round for ever when some peg must stay alone; STOP ends it.
        if (gridfield.isBreak())
          return false;
        for (Island is : islands) {
          if (is.size > 1)
            continue;
          int initr = Util.rand.nextInt(4);
          boolean found = false;
          for (int i = 0; i < 4; i++) {
            Point dir = getDirection((initr + i) % 4);
            int x = is.peg.x + dir.x;
            int y = is.peg.y + dir.y;
            // Only non-peg cells qualify, and only free cells or cells of two-cell islands, so
            // larger islands are never robbed.
            if (ison(x, y) && pattern[x][y] == false && (belong[x][y] == null || belong[x][y].size == 2)) {
              found = true;
              if (belong[x][y] != null && belong[x][y].size == 2) {
                Island bi = belong[x][y];
                bi.rec = new Rectangle(bi.peg.x, bi.peg.y, 1, 1);
                bi.size = 1;
                belong[x][y] = null;
              }
              belong[x][y] = is;
              is.rec = Util.makeRectangle(is.peg, new Point(x, y));
              is.size = 2;
              break;
            }
          }
          if (!found)
            return false;
          expandMust();
        }

        boolean all2 = true;
        for (Island is : islands)
          if (is.size < 2) {
            all2 = false;
            break;
          }
        if (all2)
          return true;
      }
    }

    /**
     * Up to ten passes over two-cell islands in random order. When two of them with diagonally
     * adjacent pegs together form a 2×2 block, the current one is widened by a row or column,
     * breaking the block that count2x2MultiDiv would penalise.
     */
    private void expand2after() {
      for (int i = 0; i < 10; i++) {
        ArrayList<Island> list = new ArrayList<Island>();
        for (Island is : islands)
          if (is.size == 2)
            list.add(is);
        if (list.size() == 0)
          return;

        while (list.size() > 0) {
          int idx = Util.rand.nextInt(list.size());
          Island target = list.get(idx);
          list.remove(idx);
          Point tp = target.peg;
          for (Island iq : list) {
            if (iq.preset)
              continue;
            Point tq = iq.peg;
            if (Math.abs(tp.x - tq.x) != 1 || Math.abs(tp.y - tq.y) != 1)
              continue;
            Rectangle unirec = target.rec.union(iq.rec);
            if (unirec.width != 2 || unirec.height != 2)
              continue;
            expand2bit(target);
          }
        }
      }
    }

    /**
     * Tries the four directions from a random start and takes the first one where the widened
     * rectangle stays on the grid and meets no other island. For example, (2,3,1,2) widened
     * leftwards becomes (1,3,2,2).
     */
    void expand2bit(Island target) {
      int r = Util.rand.nextInt(4);
      for (int i = 0; i < 4; i++) {
        Point dir = getDirection((r + i) % 4);
        Rectangle widenrec = new Rectangle(target.rec);
        if (dir.x == 0) {
          if (dir.y == -1)
            widenrec.y--;
          widenrec.height++;
        }
        if (dir.y == 0) {
          if (dir.x == -1)
            widenrec.x--;
          widenrec.width++;
        }
        if (widenrec.x < 0 || widenrec.y < 0)
          continue;
        if (widenrec.x + widenrec.width > width || widenrec.y + widenrec.height > height)
          continue;
        boolean ok = true;
        for (int dx = 0; dx < widenrec.width; dx++) {
          for (int dy = 0; dy < widenrec.height; dy++) {
            int x = widenrec.x + dx;
            int y = widenrec.y + dy;
            Island bi = belong[x][y];
            if (bi != null && bi != target)
              ok = false;
          }
        }
        if (!ok)
          continue;

        target.rec = widenrec;
        target.size = target.rec.width * target.rec.height;
        for (int dx = 0; dx < widenrec.width; dx++) {
          for (int dy = 0; dy < widenrec.height; dy++) {
            belong[widenrec.x + dx][widenrec.y + dy] = target;
          }
        }
        return;
      }
    }

    /**
     * Preset islands do not count as neighbours, so they never grow.
     */
    void setupNear() {
      near = new boolean[width][height];
      for (int x = 0; x < width; x++)
        for (int y = 0; y < height; y++) {
          if (belong[x][y] != null)
            continue;
          boolean neighbor = false;
          for (int i = 0; i < 4; i++) {
            Point dir = getDirection(i);
            int u = x + dir.x;
            int v = y + dir.y;
            if (ison(u, v)) {
              Island ild = belong[u][v];
              if (ild != null && !ild.preset) {
                neighbor = true;
                break;
              }
            }
          }
          if (neighbor)
            near[x][y] = true;
        }
      setupNearList();
    }

    private void setupNearList() {
      nearlist = new ArrayList<Point>();
      for (int x = 0; x < width; x++)
        for (int y = 0; y < height; y++) {
          if (near[x][y])
            nearlist.add(new Point(x, y));
        }
    }

    /**
     * A blank cell that exactly one non-preset peg can reach through free cells must belong to
     * that peg's island. That island is then grown toward it, and the growth fails silently if the
     * bigger rectangle would hit another island.
     */
    private void expandMust() {
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          Island is = belong[x][y];
          if (is != null)
            continue;
          int covercount = 0;
          Point c = new Point(x, y);
          Island pgis = null;
          // coverpegs is indexed by grid cell, hence the region offset.
          if (coverpegs[x + area.x][y + area.y] == null) {
            System.out.printf(" (%d,%d) offset(%d,%d)%n", x, y, area.x, area.y);
            continue;
          }
          for (Point pg0 : coverpegs[x + area.x][y + area.y]) {
            // convert the global peg position to local
            if (!area.contains(pg0))
              continue;
            Point pg = new Point(pg0.x - area.x, pg0.y - area.y);
            Rectangle rec = Util.makeRectangle(c, pg);
            if (belong[pg.x][pg.y] == null || belong[pg.x][pg.y].preset || !checkCover(rec, pg))
              continue;
            covercount++;
            pgis = belong[pg.x][pg.y];
          }
          // Zero reachable pegs leave the cell for breakNearBlank. Two or more leave it to the
          // random expandNear.
          if (covercount == 1) {
            expandOneRect(c, pgis);
          }
        }
      }
    }

    /**
     * True when every cell of rec is free or already owned by pg's island.
     */
    private boolean checkCover(Rectangle rec, Point pg) {
      Island pgis = belong[pg.x][pg.y];
      for (int dx = 0; dx < rec.width; dx++) {
        for (int dy = 0; dy < rec.height; dy++) {
          int x = rec.x + dx;
          int y = rec.y + dy;
          Island be = belong[x][y];
          if (be != null && be != pgis)
            return false;
        }
      }
      return true;
    }

    /**
     * Each pattern check adds at most one area. Every island overlapping any area is shrunk to its
     * peg in random order, so expand2 and later growth rebuild that part of the grid.
     */
    private void checkMultiDiv() {
      ArrayList<Rectangle> destareas = new ArrayList<Rectangle>();
      check2x4MultiDiv(destareas);
      check342MultiDiv(destareas);
      check333MultiDiv(destareas);

      ArrayList<Island> destislands = new ArrayList<Island>();
      for (Rectangle area : destareas) {
        for (Island is : islands) {
          Rectangle sec = area.intersection(is.rec);
          if (sec.width > 0 && sec.height > 0 && destislands.indexOf(is) < 0)
            destislands.add(is);
        }
      }
      while (destislands.size() > 0) {
        int idx = Util.rand.nextInt(destislands.size());
        Island is = destislands.get(idx);
        destislands.remove(idx);
        is.minimize();
      }
    }

    /**
     * Example: islands (0,0,2,2) with peg (0,0) and (2,0,2,2) with peg (3,1) unite to (0,0,4,2) of
     * area 8. The left half (0,0,2,2) holds only p1, so the area becomes (0,-1,4,4), one row above
     * and below; a negative row is harmless since only intersections are used.
     */
    private void check2x4MultiDiv(ArrayList<Rectangle> destareas) {
      if (destareas.size() > 1)
        return;
      for (Island is1 : islands) {
        if (is1.size != 4)
          continue;
        Point p1 = is1.peg;
        for (Island is2 : islands) {
          if (is2.size != 4)
            continue;
          Point p2 = is2.peg;
          if (p2.x <= p1.x || p2.y == p1.y)
            continue;// to reduce loop
          Rectangle runi = is1.rec.union(is2.rec);
          if (runi.width * runi.height != 8) // union must cover exactly 8 cells
            continue;
          Rectangle half = new Rectangle(runi);
          if (half.width == 4)
            half.width = 2;
          else
            half.height = 2;
          int cnt = (half.contains(p1) ? 1 : 0) + (half.contains(p2) ? 1 : 0);
          if (cnt != 1)
            continue; // ignore. it is not multi-div
          // found!
          if (runi.width == 4) {
            runi.y -= 1;
            runi.height = 4;
          } else {
            runi.x -= 1;
            runi.width = 4;
          }
          destareas.add(runi);
          return;
        }
      }
    }

    /**
     * A four-cell and a three-cell island with diagonally adjacent pegs filling a 3×3 box, plus a
     * two-cell island inside it, tile that box exactly (4+3+2 = 9). The area is then widened by
     * one row or one column on each side, at random.
     */
    private void check342MultiDiv(ArrayList<Rectangle> destareas) {
      if (destareas.size() > 1)
        return;
      for (Island is1 : islands) {
        if (is1.size != 4)
          continue;
        Point p1 = is1.peg;
        for (Island is2 : islands) {
          if (is2.size != 3)
            continue;
          Point p2 = is2.peg;
          if (Math.abs(p1.x - p2.x) != 1 || Math.abs(p1.y - p2.y) != 1)
            continue;
          Rectangle runi = is1.rec.union(is2.rec);
          if (runi.width != 3 || runi.height != 3)
            continue;
          for (Island is3 : islands) {
            if (is3.size != 2)
              continue;
            Rectangle r3 = runi.union(is3.rec);
            if (!runi.equals(r3))
              continue;
            // found!
            if (Util.rand.nextDouble() < 0.5) {
              runi.y -= 1;
              runi.height = 5;
            } else {
              runi.x -= 1;
              runi.width = 5;
            }
            destareas.add(runi);
            return;
          }
        }
      }
    }

    /**
     * Three three-cell islands with pegs in consecutive columns, each in a different row from
     * those before it, that together fill a 3×3 box. The area is widened as in check342MultiDiv.
     */
    private void check333MultiDiv(ArrayList<Rectangle> destareas) {
      if (destareas.size() > 1)
        return;
      for (Island is1 : islands) {
        if (is1.size != 3)
          continue;
        Point p1 = is1.peg;
        for (Island is2 : islands) {
          if (is2.size != 3)
            continue;
          Point p2 = is2.peg;
          if (p2.x != p1.x + 1 || p2.y == p1.y)
            continue;
          Rectangle runi = is1.rec.union(is2.rec);
          if (runi.width * runi.height > 9)
            continue;
          for (Island is3 : islands) {
            if (is3.size != 3)
              continue;
            Point p3 = is3.peg;
            if (p3.x != p1.x + 2 || p3.y == p1.y || p3.y == p2.y)
              continue;
            Rectangle r3 = runi.union(is3.rec);
            if (r3.width != 3 || r3.height != 3)
              continue;
            runi = r3;
            // found!
            if (Util.rand.nextDouble() < 0.5) {
              runi.y -= 1;
              runi.height = 5;
            } else {
              runi.x -= 1;
              runi.width = 5;
            }
            destareas.add(runi);
            return;
          }
        }
      }
    }

    /**
     * Repeats passes while they keep lowering the blank count. The reset to 0 is followed by the
     * loop increment, so after an improving pass one failing pass ends the loop, while at the
     * start two failing passes are allowed.
     */
    private void expandNear() {
      int prev = countNoBelong();
      for (int lpn = 0; lpn < 2; lpn++) {
        expandNearAll();
        int current = countNoBelong();
        if (current == 0)
          break;
        if (current < prev) {
          prev = current;
          lpn = 0;
        }
        setupNear();
      }
    }

    /**
     * Shuffles the frontier by random removal so no direction or corner is favoured.
     */
    private void expandNearAll() {
      ArrayList<Point> list = new ArrayList<Point>();
      while (nearlist.size() > 0) {
        int idx = Util.rand.nextInt(nearlist.size());
        list.add(nearlist.get(idx));
        nearlist.remove(idx);
      }
      nearlist = list;
      for (Point p : nearlist)
        expandNearOne(p);
    }

    /**
     * Looks outward in each direction past blank or preset cells to the first non-preset island,
     * then tries those islands from a random start. The first one that can absorb p wins, and
     * expandMust follows up on the cells that become forced.
     */
    private void expandNearOne(Point p) {
      ArrayList<Island> isls = new ArrayList<Island>();
      for (int i = 0; i < 4; i++) {
        Point dir = getDirection(i);
        int u = p.x + dir.x;
        int v = p.y + dir.y;
        for (;;) {
          if (!ison(u, v))
            break;
          Island isl = belong[u][v];
          if (isl == null || isl.preset) {// null is not belong.
            u += dir.x;
            v += dir.y;
            // In the initial stage after failed cuts, each step past a blank cell stops with
            // probability 1 − 5/(6 + cuttrycount); at cuttrycount 4 that is 0.5, so repeated
            // failures keep growth local.
            if (stage == GAstage.Pre && cuttrycount != 0 && Util.rand.nextFloat() > 5.0 / (6 + cuttrycount))
              break;
            continue;
          }
          isls.add(isl);
          break;
        }
      }
      int n = isls.size();
      if (n == 0)
        return;
      int rnd = Util.rand.nextInt(n);
      for (int i = 0; i < n; i++) {
        Island is = isls.get((rnd + i) % n);

        if (expandOneRect(p, is)) {
          expandMust();
          break;
        }
      }
    }

    /**
     * Rejects the growth if the rectangle Util.makeRectangle builds from the island and p contains
     * any cell of another island.
     */
    private boolean expandOneRect(Point p, Island is) {
      Rectangle rec = Util.makeRectangle(is.rec, p);
      ArrayList<Island> cross = new ArrayList<Island>();
      for (int dx = 0; dx < rec.width; dx++) {
        for (int dy = 0; dy < rec.height; dy++) {
          Island cis = belong[rec.x + dx][rec.y + dy];
          if (cis == null || cis == is)
            continue;
          if (cross.indexOf(cis) < 0)
            cross.add(cis);
        }
      }
      if (cross.size() != 0)
        return false;

      finishOneRect(is, rec);
      return true;
    }

    /**
     * Claims every cell of rec for the island; callers pass only rectangles that contain its
     * current cells or free cells.
     */
    private void finishOneRect(Island is, Rectangle rec) {
      is.rec = rec;
      is.size = rec.width * rec.height;
      for (int dx = 0; dx < rec.width; dx++)
        for (int dy = 0; dy < rec.height; dy++) {
          belong[rec.x + dx][rec.y + dy] = is;
          // near is null until setupNear first runs, e.g. while seeds are placed on the first
          // attempt.
          if (near != null)
            near[rec.x + dx][rec.y + dy] = false;
        }
    }

    private void setupBlank() {
      blank = new boolean[width][height];
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          if (belong[x][y] == null)
            blank[x][y] = true;
        }
      }
    }

    /**
     * Collects the islands first, so each is shrunk once even if it borders several blank cells.
     */
    private void breakNearBlank() {
      ArrayList<Island> list = new ArrayList<Island>();
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          if (!blank[x][y])
            continue;
          for (int i = 0; i < 4; i++) {
            Point dir = getDirection(i);
            int u = x + dir.x;
            int v = y + dir.y;
            if (!ison(u, v))
              continue;
            Island is = belong[u][v];
            if (is != null && !is.preset && list.indexOf(is) < 0)
              list.add(is);
          }
        }
      }
      for (Island is : list) {
        is.minimize();
      }
    }

    private int countNoBelong() {
      int cnt = 0;
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          if (belong[x][y] == null)
            cnt++;
        }
      }
      return cnt;
    }

    boolean ison(int x, int y) {
      if (x < 0 || x >= width || y < 0 || y >= height)
        return false;
      return true;
    }

    /**
     * 0 is right (+x), 1 is down (+y), 2 is left, 3 is up.
     */
    Point getDirection(int i) {
      int[] xdir = new int[4];
      xdir[0] = 1;
      xdir[2] = -1;
      int[] ydir = new int[4];
      ydir[1] = 1;
      ydir[3] = -1;
      return new Point(xdir[i], ydir[i]);
    }

    /**
     * One peg's growing rectangle; size always equals the rectangle's area.
     */
    class Island {
      Rectangle rec;
      Point peg;
      int size;
      /**
       * A preset island keeps its rectangle: it is skipped as a neighbour by setupNear, expandMust
       * and expandNearOne, and is never shrunk by breakNearBlank.
       */
      boolean preset;

      Island(int x, int y) {
        peg = new Point(x, y);
        rec = new Rectangle(x, y, 1, 1);
        size = 1;
      }

      /**
       * Frees all its cells and then re-claims the peg cell, so the peg is never left unowned.
       */
      void minimize() {
        for (int dx = 0; dx < rec.width; dx++) {
          for (int dy = 0; dy < rec.height; dy++) {
            int u = rec.x + dx;
            int v = rec.y + dy;
            belong[u][v] = null;
          }
        }
        belong[peg.x][peg.y] = this;
        rec = new Rectangle(peg.x, peg.y, 1, 1);
        size = 1;
      }
    }
  }

  private void clearlog() {
    gridfield.makepanel.clearlog();
  }

  private void appendlog(String str) {
    gridfield.makepanel.appendlog(str);
  }

  /**
   * Whole seconds since the run began, shown on the make panel.
   */
  private void updateexectime() {
    long currenttime = System.currentTimeMillis();
    int sec = (int) (currenttime - starttime) / 1000;
    gridfield.makepanel.setexectime(sec);
  }

  /**
   * Statistics for one generation: the best, worst and average score of the selected individuals
   * and the mutations made. The final entry of a solved run is all zeros.
   */
  public class GeneticPoolInfo {
    int selectmin;
    int selectmax;
    double average;
    int mutatecount;

    GeneticPoolInfo() {
    }

    GeneticPoolInfo(int min, int max, double av, int mc) {
      selectmin = min;
      selectmax = max;
      average = av;
      mutatecount = mc;
    }
  }

  /**
   * Records the stats with the latest mutation count and redraws the graph, so the graph gains one
   * point per call.
   */
  private void addGeneInfo(int min, int max, double av) {
    GeneticPoolInfo gi = new GeneticPoolInfo(min, max, av, realmutatecount);
    geneinfo.add(gi);
    gridfield.graphpanel.update();
  }

}
