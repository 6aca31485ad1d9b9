package numarea;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Random;

public class Util {

	/**
	 * A single shared generator seeded from the clock, so all callers draw from one sequence.
	 */
	public static Random rand = new Random(System.currentTimeMillis());
	
	/**
	 * Pointから矩形を求める
	 * @param p1 始点
	 * @param p2 終点
	 * @return 矩形
	 */
	public static Rectangle makeRectangle(Point p1, Point p2) {
		// 左上座標
		int x = Math.min(p1.x, p2.x); 
		int y = Math.min(p1.y, p2.y);
		// 幅高さ
		int w = Math.abs(p1.x - p2.x) + 1; 
		int h = Math.abs(p1.y - p2.y) + 1;
		
		return new Rectangle(x, y, w, h);
	}

	public static Rectangle makeRectangle(Rectangle r, Point p) {
		// A 1x1 cell, so the union grows r just enough to cover p.
		Rectangle pr = new Rectangle(p.x, p.y, 1, 1);
		return r.union(pr);
	}

	/**
	 * 数字部分か判定
	 * @param p セル座標
	 * @param w 幅
	 * @param h 高さ
	 * @return 外周を除いた内側ならtrue
	 */
	public static boolean isInside(Point p, int w, int h) {
		// Excludes the outer ring of cells: valid x is 1..w-2, so w=5 allows 1..3.
		if (!((p.x>0) && ((w-2)>=p.x))) return false;
		if (!((p.y>0) && ((h-2)>=p.y))) return false;
		
		return true;
	}

	/**
	 * 範囲内に含まれるかを判定
	 * @param p セル座標
	 * @param w 幅
	 * @param h 高さ
	 * @return 範囲内ならtrue
	 */
	public static boolean isOn(Point p, int w, int h) {
		// Any cell of the w by h grid, from 0 to w-1 and 0 to h-1.
		if (!((p.x>=0) && (w>p.x))) return false;
		if (!((p.y>=0) && (h>p.y))) return false;
		
		return true;
	}

	/**
	 * 積がnumになる幅高さの組み合わせ
	 * @param num
	 * @return 組み合わせ一覧
	 */
	public static ArrayList<Dimension> getCombinations(int num) {
		ArrayList<Dimension> comb = new ArrayList<Dimension>();
		// Lists ordered pairs, so 6 gives 1x6, 2x3, 3x2, 6x1. Zero or a negative num gives an
		// empty list.
		for (int i=1; i<=num; i++) {
			int j = num / i;
			if (i * j == num)
				comb.add(new Dimension(i, j));
		}
		return comb;
	}

	/**
	 * 複数の矩形の重複範囲
	 */
	public static Rectangle getCommonRectangle(ArrayList<Rectangle> recs) {
		if (recs == null) return null;
		if (recs.size() == 0) return null;
		
		// Copies the first rectangle so the list's own element is never replaced. Disjoint inputs
		// yield an empty Rectangle, not null.
		Rectangle common = new Rectangle(recs.get(0));
		for (int i=1; i<recs.size(); i++)
			common = getCommonRectangle(common, recs.get(i));
		
		return common;
	}

	/**
	 * 2つの矩形の重複範囲
	 */
	public static Rectangle getCommonRectangle(Rectangle r1, Rectangle r2) {
		if (r1 == null || r2 == null) return null;
		
		return r1.intersection(r2);
	}

	public static boolean[][] deepcopy(boolean[][] org) {
		// Needs at least one row, and every row is taken to be as long as the first.
		boolean[][] cpy = new boolean[org.length][org[0].length];
		for (int i=0; i<org.length; i++)
			for (int j=0; j<org[0].length; j++)
				cpy[i][j] = org[i][j];
		
		return cpy;
	}
	
}
