/*
 * Panel that draws balances over time as a chart, either for one list of daily balances or for
 * several accounts' future balances. The constructor used picks the mode or sets a fixed message.
 * paintComponent redoes all the layout on every repaint, unless it shows a message instead. It
 * fixes min and max and from them derives y0, xInc and scale, which drawDataLines and all later
 * drawing share. drawDataLines plots each point-to-point segment and records in dateList the
 * indexes that get date labels. paintComponent then draws those labels, the axes, the zero line
 * and tick lines at round steps.
 */
package com.dalvario.gui.custom;

import com.dalvario.data.AccountFuturBalance;
import com.dalvario.data.AccountsFuturData;
import com.dalvario.data.DayBalance;
import com.dalvario.data.Util;
import com.dalvario.gui.Constants;
import com.dalvario.gui.DisplayedAccount;
import com.dalvario.messages.Messages;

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

@SuppressWarnings("serial")
public class HMGraphRenderer extends JPanel {

	/**
	 * Set by the list constructor; in multi-account mode each paint overwrites it with the first
	 * account's balances, which then drive x spacing and every date label.
	 */
	List<DayBalance> mdayBalances = null;
	AccountsFuturData accountsFuturData = null;

	String message = null;
	final int LEFT_PAD = 70; // Space for Y axis labels
	final int OTHER_PAD = 10; // Padding on the other sides
	private long min, max;
	/**
	 * Upper bound on how many tick intervals may span max - min. Multi-account painting raises it
	 * to 12, and it keeps that value afterwards.
	 */
	private int valuesScaleLines = 6;
	/**
	 * y0 is the zero line's height in pixels above the bottom padding, xInc is the pixels between
	 * consecutive days, and scale is the pixels per balance unit.
	 */
	double y0, xInc, scale;
	int width, height;
	float lineWidth = 3;
	/**
	 * Indexes into mdayBalances whose dates get a label and a vertical bar; it is cleared on each
	 * paint before any early return.
	 */
	List<Integer> dateList = new ArrayList<Integer>();

	public HMGraphRenderer() {
		setBackground(Color.white);
	}

	public HMGraphRenderer(final String message) {
		this();
		this.message = message;
	}

	public HMGraphRenderer(final List<DayBalance> dayBalances) {
		this();
		mdayBalances = dayBalances;
	}

	public HMGraphRenderer(final AccountsFuturData accountsFuturData) {
		this();
		this.accountsFuturData = accountsFuturData;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		width = getWidth();
		height = getHeight();
		dateList.clear();
		if (message != null) {
			g2.setFont(Constants.arialBold20Font);
			g2.drawString(message, width / 2 - 200, height / 2);
			return;
		}
		if (DisplayedAccount.isThereAStackedAccount()) {
			g2.setFont(Constants.arialBold20Font);
			g2.drawString(Messages.getString("HMGraphRenderer.0"), width / 2 - 200, height / 2); //$NON-NLS-1$
			return;
		}
		if (accountsFuturData != null) {
			if (accountsFuturData.accountsFuturBalances.size() == 0) {
				g2.setFont(Constants.arialBold20Font);
				g2.drawString(Messages.getString("HMGraphRenderer.1"), width / 2 - 200, height / 2); //$NON-NLS-1$
				return;
			}
			// Min and max come precomputed with the data, so calculateMinAndMax is not used in
			// this mode.
			mdayBalances = accountsFuturData.accountsFuturBalances.get(0).dayBalances;
			min = accountsFuturData.afbMin;
			max = accountsFuturData.afbMax;
			valuesScaleLines = 12;
		} else {
			if (mdayBalances.size() == 0) {
				g2.setFont(Constants.arialBold20Font);
				g2.drawString(Messages.getString("HMGraphRenderer.2"), width / 2 - 200, height / 2); //$NON-NLS-1$
				return;
			}
			calculateMinAndMax();
		}
		final AffineTransform originTransform = g2.getTransform();
		g2.setFont(new Font("Arial", Font.PLAIN, 10)); //$NON-NLS-1$
		final Font font = g2.getFont();
		final FontRenderContext frc = g2.getFontRenderContext();
		final LineMetrics lm = font.getLineMetrics("0", frc); //$NON-NLS-1$
		final float sh = lm.getAscent() + lm.getDescent();
		// hypothese : min < 0
		y0 = -(((double) height - 20) / (max - min) * min);
		// Spreads the points evenly over the plot width: width 580 with 52 points gives 500 / 51,
		// about 9.8 px per day.
		xInc = (double) (width - LEFT_PAD - OTHER_PAD) / (mdayBalances.size() - 1);
		// lineWidth is taken out of the height so that a thick line at max stays inside the plot.
		scale = (double) (height - 20 - lineWidth) / (max - min);

		// Displays the grey background shades
		g2.setPaint(Constants.graphUpBackgroundColor);
		g2.fillRect(LEFT_PAD, OTHER_PAD, width - LEFT_PAD - OTHER_PAD, height - 2 * OTHER_PAD);
		g2.setPaint(Constants.graphDownBackgroundColor);
		// The lower shade runs from the zero line down to the x axis and is y0 pixels tall.
		g2.fillRect(LEFT_PAD, height - (int) y0 - OTHER_PAD, width - LEFT_PAD - OTHER_PAD, (int) y0);

		// draw graph
		if (accountsFuturData != null) {
			boolean storeDateLines = true;
			int i = 0;
			for (final AccountFuturBalance l_afb : accountsFuturData.accountsFuturBalances) {
				// Displays the shade-like effect
				drawDataLines(l_afb.dayBalances, g2, false, Color.gray, storeDateLines, 2);
				// Displays the data
				drawDataLines(l_afb.dayBalances, g2, false,
						Constants.graphColors[i++ % Constants.graphColors.length], false, 0);
				// Only the first account fills the date list
				storeDateLines = false;
			}
		} else {
			// Displays the filled area
			drawDataLines(mdayBalances, g2, true, Constants.graphColors[0], true, 0);

			// Displays the data line
			drawDataLines(mdayBalances, g2, false, Color.gray, false, 0);
		}

		// Displays the dates
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		final Color dateLinesColor = new Color(186, 172, 116);
		final Color dateLabelsColor = new Color(96, 77, 0);
		g2.setPaint(dateLabelsColor);
		for (int i = 0; i < dateList.size(); i++) {
			final double y1 = OTHER_PAD;
			// Same x formula as drawDataLines, so each label lines up with its data point.
			final double x2 = LEFT_PAD + dateList.get(i) * xInc;
			final String s = Util.getSimpleDateFormatter().format(mdayBalances.get(dateList.get(i)).date);
			g2.translate(x2, height - OTHER_PAD - sh);
			// Rotation is about the point just translated to, so each date reads diagonally upward
			// from its x position; the original transform is restored right after.
			g2.transform(AffineTransform.getRotateInstance(-Math.PI / 4));
			g2.setPaint(dateLabelsColor);
			g2.drawString(s, 0, -4);
			g2.setTransform(originTransform);
			// Draw date bars
			g2.setPaint(dateLinesColor);
			g2.drawLine((int) x2 - 1, height - OTHER_PAD, (int) x2 - 1, (int) y1);
		}

		// draw axes
		g2.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setPaint(Color.black);
		g2.draw(new Line2D.Double(LEFT_PAD, OTHER_PAD, LEFT_PAD, height - OTHER_PAD)); // Y
		g2.draw(new Line2D.Double(LEFT_PAD, height - OTHER_PAD, width - OTHER_PAD, height - OTHER_PAD)); // X

		// Display X axis info
		String s = Util.getSimpleDateFormatter().format(mdayBalances.get(0).date);
		float sw = (float) font.getStringBounds(s, frc).getWidth();
		g2.translate(sh, height - OTHER_PAD - sh);
		// Rotating by -90 degrees turns the first date sideways, running up along the left side.
		g2.transform(AffineTransform.getRotateInstance(-Math.PI / 2));
		g2.drawString(s, (height / 2) - sw, LEFT_PAD);
		g2.setTransform(originTransform);

		s = Util.getSimpleDateFormatter().format(mdayBalances.get(mdayBalances.size() - 1).date);
		sw = (float) font.getStringBounds(s, frc).getWidth();
		// The last date is drawn rotated at the right edge of the panel.
		g2.translate(width, height - OTHER_PAD - sh);
		g2.transform(AffineTransform.getRotateInstance(-Math.PI / 2));
		g2.drawString(s, 0, 0);

		g2.setTransform(originTransform);

		// Display "0" on Y axis
		s = Util.longAmountToString(0L);
		sw = (float) font.getStringBounds(s, frc).getWidth();
		// Zero sits y0 pixels above the bottom padding, which gives the same y that drawDataLines
		// uses for a zero balance.
		g2.drawString(s, LEFT_PAD - sw - 4, (float) -y0 + height - OTHER_PAD);
		g2.drawLine(LEFT_PAD - 3, (int) -y0 + height - OTHER_PAD, width - OTHER_PAD, (int) -y0 + height - OTHER_PAD);

		// Display max on Y axis
		s = Util.longAmountToString(max);
		sw = (float) font.getStringBounds(s, frc).getWidth();
		g2.drawString(s, LEFT_PAD - sw - 4, OTHER_PAD);
		g2.drawLine(LEFT_PAD - 3, OTHER_PAD, width - OTHER_PAD, OTHER_PAD);

		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setPaint(Color.black);

		// Display Max - min scale lines
		final int[] l_baseFactors = new int[] { 1, 2, 5 };
		int l_baseFactorIndex = 0;
		final double l_minMaxDelta = max - min;
		double l_factor = 1.0;
		// Picks the smallest step of the form 1, 2 or 5 times a power of ten that splits max - min
		// into fewer than valuesScaleLines parts. With a delta of 400000 and a limit of 6, step
		// 50000 gives 8 parts, so the search goes on; 100000 gives 4, so it stops.
		while (l_minMaxDelta / (l_baseFactors[l_baseFactorIndex] * l_factor) >= valuesScaleLines) {
			if (++l_baseFactorIndex > 2) {
				l_factor *= 10;
				l_baseFactorIndex = 0;
			}
		}
		// l_factor held only the power of ten during the search; this makes it the full step.
		l_factor *= l_baseFactors[l_baseFactorIndex];

		// Display Max scale lines
		int i = 1;
		// Only multiples strictly below max are drawn, because max has its own label. With a step
		// of 100000 and max 200000, only 100000 is drawn.
		for (; (i * l_factor) < max; ++i) {
			s = Util.longAmountToString(Math.round(i * l_factor));
			sw = (float) font.getStringBounds(s, frc).getWidth();
			final float l_y = (float) (-y0 + height - OTHER_PAD - scale * Math.round(i * l_factor));
			g2.drawString(s, LEFT_PAD - sw - 4, l_y);
			g2.drawLine(LEFT_PAD - 3, Math.round(l_y), width - OTHER_PAD, Math.round(l_y));
		}
		// Display Min scale lines
		for (i = -1; (i * l_factor) > min; --i) {
			s = Util.longAmountToString(Math.round(i * l_factor));
			sw = (float) font.getStringBounds(s, frc).getWidth();
			final float l_y = (float) (-y0 + height - OTHER_PAD - scale * Math.round(i * l_factor));
			g2.drawString(s, LEFT_PAD - sw - 4, l_y);
			g2.drawLine(LEFT_PAD - 3, Math.round(l_y), width - OTHER_PAD, Math.round(l_y));
		}
	}

	/**
	 * For each pair of consecutive points, it either fills the quadrilateral between the segment
	 * and the zero line or draws the segment plus a circle at its left end. lineYDelta shifts
	 * lines down, which the multi-account shadow pass uses with 2 px.
	 */
	private void drawDataLines(final List<DayBalance> dayBalances, final Graphics2D g2, final boolean drawPolygon,
			final Color graphColor, final boolean populateDateList, final int lineYDelta) {
		final int[] l_x4 = new int[4];
		final int[] l_y4 = new int[4];
		g2.setPaint(graphColor);
		g2.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Date labels are spaced at least about 100 px apart: the first goes on the first point
		// past x = 100, then the next past 200, and so on.
		int l_nextDatePrint = 100;
		for (int i = 1; i < dayBalances.size(); i++) {
			final double x1 = LEFT_PAD + (i - 1) * xInc;
			final double y1 = -y0 + height - OTHER_PAD - scale * dayBalances.get(i - 1).balance;
			final double x2 = LEFT_PAD + (i) * xInc;
			final double y2 = -y0 + height - OTHER_PAD - scale * dayBalances.get(i).balance;
			l_x4[0] = (int) x1;
			l_y4[0] = (int) y1;
			l_x4[1] = (int) x2;
			l_y4[1] = (int) y2;
			l_x4[2] = (int) x2;
			l_y4[2] = (int) -y0 + height - OTHER_PAD;
			l_x4[3] = (int) x1;
			l_y4[3] = (int) -y0 + height - OTHER_PAD;
			if (drawPolygon) {
				// The colour is chosen from the left point only, so a segment that crosses zero
				// takes the colour of where it starts.
				if (dayBalances.get(i - 1).balance < 0) {
					g2.setPaint(Constants.graphColors[3]);
					g2.fillPolygon(l_x4, l_y4, 4);
					g2.setPaint(graphColor);
				} else {
					g2.fillPolygon(l_x4, l_y4, 4);
				}
			} else {
				g2.drawLine(l_x4[0], l_y4[0] + lineYDelta, l_x4[1], l_y4[1] + lineYDelta);
				g2.drawArc((int) (l_x4[0] - lineWidth), (int) (l_y4[0] + lineYDelta - lineWidth), (int) (2 * lineWidth),
						(int) (2 * lineWidth), 0, 360);
			}
			// Points in the last 50 px are skipped so that their labels do not run into the last
			// date drawn at the right edge.
			if (populateDateList && x2 > l_nextDatePrint && x2 < width - 50) {
				dateList.add(i);
				l_nextDatePrint += 100;
			}
		}
	}

	/**
	 * Finds the min and max values, starting from -200000 and 200000.
	 *
	 * @return The max value.
	 */
	private long calculateMinAndMax() {
		// The ±200000 floor keeps max - min nonzero and makes min negative, so the zero line
		// always falls inside the plot in single-list mode.
		max = 200000;
		min = -200000;
		for (int i = 0; i < mdayBalances.size(); i++) {
			if (mdayBalances.get(i).balance > max) {
				max = mdayBalances.get(i).balance;
			}
			if (mdayBalances.get(i).balance < min) {
				min = mdayBalances.get(i).balance;
			}
		}
		return max;
	}

}
