/*
 * Plots the genetic algorithm's history from gridfield.ga.geneinfo, one point per list entry:
 * selectmax and selectmin in black, average in red, and mutatecount in blue when "Mutate Count" is
 * ticked. The constructor registers the panel as grid.graphpanel. Ticking a checkbox or calling
 * update() only repaints the inner Sheet, which reads the checkboxes and the list again on every
 * paint. The vertical scale is linear or logarithmic, depending on "Log".
 */
package numarea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GraphPanel extends JPanel implements ChangeListener {

	private GridField gridfield;

	private Sheet canvas;
	
	JCheckBox logCheck = new JCheckBox("Log");
	JCheckBox mutateCheck = new JCheckBox("Mutate Count");
	
	GraphPanel(GridField grid)
	{
		gridfield = grid;
		
		grid.graphpanel = this;
		
		setLayout(new BorderLayout());
		
		JPanel npanel = new JPanel();
		npanel.add(logCheck);
		logCheck.addChangeListener(this);
		npanel.add(mutateCheck);
		mutateCheck.addChangeListener(this);
		add(npanel,BorderLayout.NORTH);

		canvas = new Sheet();

		add(canvas,BorderLayout.CENTER);
		
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		canvas.repaint();
	}

	public void update(){
		canvas.repaint();
	}

	/**
	 * Its fields are recomputed on every paint. grheight and grtime rely on drawGraph setting
	 * bylog, max, len, inheight and inwidth before they run.
	 */
	class Sheet extends JPanel {
		
		boolean bylog;
		boolean mclog;
		int w,h;
		int inheight;
		int inwidth;
		int vgap=30;
		int hgap=30;
		int len, max;
		
		Sheet()
		{
			setBackground(Color.WHITE);
		}
		
		@Override
		public void paint(Graphics g)
		{
			w = this.getWidth();
			h = this.getHeight();
			
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);
			
			g.setColor(Color.black);
			
			drawGraph(g);
			
		}
		
		private void drawGraph(Graphics g)
		{
			bylog = logCheck.isSelected();
			mclog = mutateCheck.isSelected();
			
			if (gridfield.ga==null) return;
			ArrayList<GA.GeneticPoolInfo> gilist = gridfield.ga.geneinfo;
			
			// At least two entries are needed to draw one segment.
			if (gilist==null ||gilist.size()<2) return;

			// The scale maximum is the first entry's selectmax, not the largest value in the list,
			// so later values above it are drawn over the top margin.
			max = gilist.get(0).selectmax;
			len = gilist.size();
			
			inheight = h-2*vgap;
			inwidth = w-2*hgap;
			
			drawAxis(g);
			
			for (int i=1;i<len;i++) {
				
				g.setColor(Color.black);
				
				int pv = gilist.get(i-1).selectmax;
				int cv = gilist.get(i).selectmax;
				
				// Screen y grows downward, so the plotted height is subtracted from the baseline
				// at h-vgap.
				int py = -grheight(pv)+h-vgap;
				int cy = -grheight(cv)+h-vgap;
				
				// Entry i-1 sits at time i and entry i at time i+1, so the first entry is drawn at
				// grtime(1), one slot right of the axis.
				int px = grtime(i)+hgap;
				int cx = grtime(i+1)+hgap;

				// 収束のグラフ(黒)
				g.drawLine(px, py, cx, cy);

				pv = gilist.get(i-1).selectmin;
				cv = gilist.get(i).selectmin;
				
				py = -grheight(pv)+h-vgap;
				cy = -grheight(cv)+h-vgap;
				
				px = grtime(i)+hgap;
				cx = grtime(i+1)+hgap;

				// 収束のグラフ(黒)
				g.drawLine(px, py, cx, cy);

				g.setColor(Color.red);

				double pa = gilist.get(i-1).average;
				double ca = gilist.get(i).average;
				
				py = -grheight(pa)+h-vgap;
				cy = -grheight(ca)+h-vgap;
				
				px = grtime(i)+hgap;
				cx = grtime(i+1)+hgap;

				g.drawLine(px, py, cx, cy);
				
				if (mclog) {
					g.setColor(Color.blue);
					
					pv = gilist.get(i-1).mutatecount;
					cv = gilist.get(i).mutatecount;
					
					py = -grheight(pv)+h-vgap;
					cy = -grheight(cv)+h-vgap;
					
					px = grtime(i)+hgap;
					cx = grtime(i+1)+hgap;

					// 収束のグラフ(青)
					g.drawLine(px, py, cx, cy);
				}
			}
			
			
		}
		
		private void drawAxis(Graphics g)
		{
			
			// 軸の線
			g.drawLine(hgap/2, h-vgap, w-hgap/2, h-vgap);
			g.drawLine(hgap, vgap/2, hgap, h-vgap/2);
			g.drawLine(w-hgap, vgap/2, w-hgap, h-vgap/2);
			
			// 目盛(横)
			// 表示が50以上にならないように
			int hresolution[] = {1,5,10,50,100,500,1000};
			int hticklength= 3;
			// Every resolution with at most 50 ticks is drawn, and each step adds 3 px of tick
			// length whether it draws or not. For len=120, r=1 is skipped, r=5 draws 24 ticks of 6
			// px, r=10 draws 9 px ticks, r=50 draws 12 px and r=100 draws 15 px, so coarser ticks
			// overdraw finer ones.
			for (int r:hresolution) {
				if (len/r<=50) {
					for (int t=r;t<=len;t+=r) {
						int x = grtime(t)+hgap;
						g.drawLine(x, h-vgap, x, h-vgap+hticklength);
					}
				}
				hticklength += 3;
			}
			
			// 目盛(縦)
			if (bylog) {
				// Ticks go at 1–9 times each power of ten up to max. Multiples 1 and 5 get 10 px
				// ticks and the rest 5 px; ticks above the top margin are skipped.
				for (int i=1;i<=max;i*=10) {
					for (int r=1;r<10;r++) {
						int v = r*i;
						int y = -grheight(v)+h-vgap;
						if (y<vgap/2) continue;
						int ticklen = (r==1||r==5)?10:5;
						g.drawLine(hgap, y, hgap-ticklen, y);
						g.drawLine(w-hgap, y, w-hgap+ticklen, y);
					}
				}
			}
			
		}

		private int grheight(double val)
		{
			// Using log(val+1)/log(max+1) puts 0 on the baseline and max at the top. For max=99,
			// val=9 gives log 10 / log 100 = 0.5, which is half the height.
			if (bylog) return (int)(Math.log(val+1)*inheight/Math.log(max+1));
			// With max=200 and inheight=400, a value of 50 rises 100 px.
			return (int)(val*inheight/max);
		}
		
		private int grtime(int t)
		{
			// The width is split into len+1 slots, so the last point stays inside. For len=9 and
			// inwidth=500, t=9 maps to 450.
			return t*inwidth/(len+1);
		}

	}
}
