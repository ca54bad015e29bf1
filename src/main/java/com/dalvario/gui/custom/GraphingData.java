/*
 * Draws a balance-over-time line chart in a Swing panel, either for one list of day balances or
 * for several accounts whose curves share one value range. paintComponent shows a message for the
 * stacked-account and empty cases. Otherwise it sets min and max, then derives the shared fields
 * y0, xInc and scale, which drawDataLines reads to map each point to pixels. drawDataLines also
 * records in dateList which point indexes get a date label, and paintComponent reads that list
 * afterwards, so the data lines must be drawn before the date lines. Axes, first and last dates,
 * and a 1-2-5 step amount scale are drawn last.
 */
package com.dalvario.gui.custom;

import com.dalvario.data.AccountFuturBalance;
import com.dalvario.data.AccountsFuturData;
import com.dalvario.data.DayBalance;
import com.dalvario.data.Util;
import com.dalvario.gui.Constants;
import com.dalvario.gui.DisplayedAccount;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class GraphingData extends JPanel {

	/**
	 * Points being plotted; in multi-account mode it is replaced at each paint by the first
	 * account's list, whose indexes and dates drive the x axis and date labels.
	 */
	List<DayBalance> mdayBalances = null;
	AccountsFuturData accountsFuturData = null; // used in case of stack accounts display 

	/**
	 * LEFT_PAD leaves room for the amount labels left of the vertical axis; OTHER_PAD is the
	 * margin on the other sides, so the plot area is height - 20 pixels tall.
	 */
	final int LEFT_PAD = 70;
	final int OTHER_PAD = 10;

	private long min, max;
	/**
	 * Scale steps across max - min must stay below this count; raised to 12 in multi-account mode.
	 */
	private int valuesScaleLines = 6;

	/**
	 * Recomputed at each paint before any point is drawn; drawDataLines depends on them.
	 */
	double y0, xInc, scale;
	int width, height;
	/**
	 * Used as the curve stroke width and as the dot radius.
	 */
	float lineWidth = 3;
	
	/**
	 * Indexes into mdayBalances of the points that get a vertical date line, rebuilt at each
	 * paint.
	 */
	List<Integer> dateList = new ArrayList<Integer>();


	public GraphingData(List<DayBalance> dayBalances) {
		mdayBalances = dayBalances;
		setBackground(Color.white);
	}
	
	public GraphingData(AccountsFuturData accountsFuturData) {
		this.accountsFuturData = accountsFuturData;
		setBackground(Color.white);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		width = getWidth();
		height = getHeight();

		dateList.clear();

		// While a stacked account is displayed, only a message is drawn.
		if (DisplayedAccount.isThereAStackedAccount()) {
			g2.setFont(new Font("Arial", Font.BOLD, 20));
			g2.drawString("Pas de données pour le graphe", width / 2 - 200, height / 2);
			return;
		}
		
		if (accountsFuturData != null) {
			if (accountsFuturData.accountsFuturBalances.size() == 0) {
				g2.setFont(new Font("Arial", Font.BOLD, 20));
				g2.drawString("Pas de compte sélectionné pour le graphe", width / 2 - 200, height / 2);
				return;
			} 
			// Min and max come precomputed from the accounts data, so every curve shares one
			// vertical scale.
			mdayBalances = accountsFuturData.accountsFuturBalances.get(0).dayBalances; 
			min = accountsFuturData.afbMin;
			max = accountsFuturData.afbMax;
			valuesScaleLines = 12;
		} else {
			// An empty list stops here, which also keeps the later reads of element 0 and the last
			// element valid.
			if (mdayBalances.size() == 0) {
				g2.setFont(new Font("Arial", Font.BOLD, 20));
				g2.drawString("Pas d'opération pour ce compte", width / 2 - 200, height / 2);
				return;
			}
			calculateMinAndMax();
		}
		AffineTransform originTransform = g2.getTransform();
		
		g2.setFont(new Font("Arial", Font.PLAIN, 10));
		Font font = g2.getFont();
		FontRenderContext frc = g2.getFontRenderContext();
		LineMetrics lm = font.getLineMetrics("0", frc);
		float sh = lm.getAscent() + lm.getDescent();


		// Distance in pixels from the bottom of the graph area to the zero line
		y0 = - (height - 20) / (double)(max - min) * min; 

		// Find the horizontal step between two points, taking into account the padding
		xInc = (double)(width - LEFT_PAD - OTHER_PAD) / (mdayBalances.size() - 1);

		// Find the scale of the 'Y' axe
		scale = (double)(height - 20 - lineWidth) / (max - min);

		// Draw the backgrounds of the graph
		g2.setPaint(Constants.graphUpBackgroundColor);
		// Example: height 220, min -200000, max 200000 give y0 100 and scale 197/400000, so zero
		// lands at y 110 and max at y 11.5, inside the plot area running from 10 to 210.
		g2.fillRect(LEFT_PAD, OTHER_PAD, width - LEFT_PAD - 10, height - 20);

		g2.setPaint(Constants.graphDownBackgroundColor);
		// Painted over the upper background, covering only the y0 pixels below the zero line.
		g2.fillRect(LEFT_PAD, height - (int)y0 - 10, width - LEFT_PAD - 10, (int)y0);

		// Draw the lines of the graph; put a dot at each point
		if (accountsFuturData != null) {
			// Only the first account records date indexes, matching mdayBalances, which is that
			// same list.
			boolean storeDateLines = true;
			int i = 0;
			for (AccountFuturBalance l_afb:accountsFuturData.accountsFuturBalances) {
				// A gray copy shifted 2 pixels down acts as a shadow under each colored curve;
				// colors cycle through graphColors.
				drawDataLines(l_afb.dayBalances, g2, false, Color.gray, storeDateLines, 2);
				drawDataLines(l_afb.dayBalances, g2, false, Constants.graphColors[i++ % Constants.graphColors.length], false, 0);
				storeDateLines = false;
			}
		} else {
			// The area between each segment and the zero line is filled first, then the gray line
			// and dots are drawn on top.
			drawDataLines(mdayBalances, g2, true, Constants.graphColors[0], true, 0);
			drawDataLines(mdayBalances, g2, false, Color.gray, false, 0);
		}

		// Vertical date lines 
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Color dateLinesColor = new Color(186, 172, 116);
		Color dateLabelsColor = new Color(96, 77, 0);
		g2.setPaint(new Color(96, 77, 0));
		for (int i = 0; i < dateList.size(); i++) {
			double y1 = - y0 + height-10 - scale * mdayBalances.get(dateList.get(i)).balance;
			// Date lines run from the bottom axis up to the top padding.
			y1 = 10;
			double x2 = LEFT_PAD + dateList.get(i) * xInc;

			String s = Util.getSimpleDateFormatter().format(mdayBalances.get(dateList.get(i)).date);

			// The label is drawn rotated 45 degrees upward from just above the bottom axis at the
			// point's x; the transform is restored so the line and later drawing use plain
			// coordinates.
			g2.translate(x2, height - 10 - sh);
			g2.transform(AffineTransform.getRotateInstance(-Math.PI/4d));
			g2.setPaint(dateLabelsColor);
			g2.drawString(s, 0, -4);
			g2.setTransform(originTransform);

			g2.setPaint(dateLinesColor); 			
			g2.drawLine((int)x2 - 1, height - 10, (int)x2 - 1, (int)y1);
		}

		// Draw the axis
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND) );
		g2.setPaint(Color.black);

		g2.draw(new Line2D.Double(LEFT_PAD, OTHER_PAD, LEFT_PAD, height - OTHER_PAD));  //vertical
		g2.draw(new Line2D.Double(LEFT_PAD, height - OTHER_PAD, width - OTHER_PAD, height - OTHER_PAD)); //horizontal

		String s = Util.getSimpleDateFormatter().format(mdayBalances.get(0).date);
		float sw = (float)font.getStringBounds(s, frc).getWidth();
		// Rotated a quarter turn so the first date reads upward beside the left axis.
		g2.translate(sh, height - 10 - sh);
		g2.transform(AffineTransform.getRotateInstance(-Math.PI/2d));
		g2.drawString(s, height/2 - sw, LEFT_PAD);
		g2.setTransform(originTransform);
		
		// and last date
		s = Util.getSimpleDateFormatter().format(mdayBalances.get(mdayBalances.size() - 1).date);
		sw = (float)font.getStringBounds(s, frc).getWidth();
		// The last date is anchored at the right edge and reads upward from just above the bottom
		// axis.
		g2.translate(width,  height - 10 - sh);
		g2.transform(AffineTransform.getRotateInstance(-Math.PI/2d));
		g2.drawString(s, 0, 0);
		g2.setTransform(originTransform);

		// Draw the amount values at left; start with zero
		float sy = OTHER_PAD + (height - 20 - s.length() * sh)/2 + lm.getAscent();
		s = "" + Util.longAmountToString(0L);
		sw = (float)font.getStringBounds(s, frc).getWidth();
		// Labels are right-aligned 4 pixels left of the axis; the line starts 3 pixels left of the
		// axis as a tick.
		g2.drawString(s, LEFT_PAD - sw - 4, 	(float)(-(double)y0+height-10));
		g2.drawLine(LEFT_PAD-3, (int)-(double)y0+height-10, width - 10, (int)-(double)y0+height-10);	

		// max 
		s = "" + Util.longAmountToString(max);
		sw = (float)font.getStringBounds(s, frc).getWidth();
		// Max maps to the top of the plot area, so its label sits at OTHER_PAD.
		g2.drawString(s, LEFT_PAD - sw - 4, OTHER_PAD);
		g2.drawLine(LEFT_PAD-3, OTHER_PAD, width - 10, OTHER_PAD);	

		// Now do the values scale

		// First, thin lines
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND) );
		g2.setPaint(Color.black);

		// Find a good step between two 'Y' scale values. Prefered sequence of steps is 1, 2, 5, 10, 20, 50, 100...
		int l_baseFactors[] = {1, 2, 5};
		int l_baseFactorIndex = 0;
		double l_minMaxDelta = max - min;
		double l_factor = 1.0;
		// Example: range 400000 with 6 lines: step 50000 gives 8 steps, too many, step 100000
		// gives 4, so the loop stops with factor 10000 and base 5... then 10, ending at 100000.
		while ( l_minMaxDelta / (l_baseFactors[l_baseFactorIndex] * l_factor) >= valuesScaleLines) {
			if (++l_baseFactorIndex > 2) {
				l_factor *= 10.0;
				l_baseFactorIndex = 0;
			}
		}
		l_factor *= l_baseFactors[l_baseFactorIndex];

		// Zero and max were labeled above, so only steps strictly between them are drawn; the next
		// loop likewise stops before min. With step 100000 and range ±200000 this draws 100000 and
		// -100000.
		for (int i = 1; i * l_factor < max; i++) {
			s = "" + Util.longAmountToString(Math.round(i * l_factor));
			sw = (float)font.getStringBounds(s, frc).getWidth();
			float l_y = (float)(-(double)y0+height-10 - scale * Math.round(i * l_factor));
			g2.drawString(s,LEFT_PAD - sw - 4, l_y);
			g2.drawLine(LEFT_PAD-3, Math.round(l_y), width - 10, Math.round(l_y));
		}
		for (int i = -1; i * l_factor > min; i--) {
			s = "" + Util.longAmountToString(Math.round(i * l_factor));
			sw = (float)font.getStringBounds(s, frc).getWidth();
			float l_y = (float)(-(double)y0+height-10 - scale * Math.round(i * l_factor));
			g2.drawString(s,LEFT_PAD - sw - 4, l_y);
			g2.drawLine(LEFT_PAD-3, Math.round(l_y), width - 10, Math.round(l_y));
		}
	}

	/**
	 * Draws one segment per pair of consecutive points, either as a filled area down to the zero
	 * line or as a line with a dot, using y0, xInc and scale from paintComponent.
	 */
	private void drawDataLines(List<DayBalance> dayBalances, Graphics2D g2, boolean drawPolygon, Color color, boolean populateDateList, int lineYDelta) {

		int[] l_x4 = new int[4];
		int[] l_y4 = new int[4];

		g2.setPaint(color);
		g2.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND) );
		// Threshold in pixels that the next date label's x must pass; grows by 100 per stored
		// label.
		int l_nextDatePrint = 100;  // we print days every 100 pixels

		for (int i = 1; i < dayBalances.size(); i++) {
			double x1 = LEFT_PAD + (i-1) * xInc;
			double y1 = - y0 + height - OTHER_PAD - scale * dayBalances.get(i-1).balance;
			double x2 = LEFT_PAD + i * xInc;
			double y2 = - y0 + height - OTHER_PAD - scale * dayBalances.get(i).balance;

			l_x4[0] = (int)x1;
			l_y4[0] = (int)y1;
			l_x4[1] = (int)x2;
			l_y4[1] = (int)y2;
			l_x4[2] = (int)x2;
			// The two bottom corners sit on the zero line, so the polygon fills between the
			// segment and zero.
			l_y4[2] =(int)- y0 + height - OTHER_PAD;
			l_x4[3] = (int)x1;
			l_y4[3] = (int)- y0 + height - OTHER_PAD;

			if (drawPolygon) {
				// The sign of the segment's starting balance picks the fill color.
				if (dayBalances.get(i-1).balance < 0) {
					g2.setPaint(Constants.graphColors[3]); 
					g2.fillPolygon(l_x4, l_y4, 4); // trace le polygone rempli
					g2.setPaint(color);
				} else {
					g2.fillPolygon(l_x4, l_y4, 4); // trace le polygone rempli
				}
			} else {
				g2.drawLine((int)l_x4[0], (int)l_y4[0] + lineYDelta, (int)l_x4[1], (int)l_y4[1] + lineYDelta);
				// A dot marks the start point of each segment, so the last point gets none.
				g2.drawArc((int)(l_x4[0] - lineWidth), (int)(l_y4[0]+lineYDelta - lineWidth), (int)(lineWidth * 2), (int)(lineWidth * 2), 0, 360);
			}

			// Store the point indexes where a date is printed
			if (populateDateList && x2 > l_nextDatePrint && x2 < width - 50) {
				dateList.add(i);
				l_nextDatePrint += 100;
			}				
		}

	}


	/**
	 * Starting from ±200000 keeps the range at least that wide and always containing zero, so y0
	 * stays within the plot height; paintComponent ignores the returned max and reads the fields.
	 */
	private long calculateMinAndMax() {
		max = 200000;
		min = -200000;

		for (int i = 0; i < mdayBalances.size(); i++) {
			if (mdayBalances.get(i).balance > max)
				max = mdayBalances.get(i).balance;
			if (mdayBalances.get(i).balance < min)
				min = mdayBalances.get(i).balance;
		}
		return max;
	}



}
