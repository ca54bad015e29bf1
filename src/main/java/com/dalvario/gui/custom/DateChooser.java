/*
 * Modal month-grid date picker that opens itself from its constructor and blocks there until a day
 * is clicked or the dialog is dismissed. A 7x7 button grid puts weekday headings in the first row
 * and day numbers in the six rows below. The previous and next buttons shift the shared
 * currentMonthAndYear calendar by one month and call displayDate to relabel and recolour the
 * cells. Clicking a numbered cell stores its text in chosenDate and disposes the dialog. The
 * caller then reads getPickedDate, which rebuilds the date from the displayed year and month plus
 * that day number.
 */
package com.dalvario.gui.custom;

import com.dalvario.data.Util;
import com.dalvario.gui.Constants;
import com.dalvario.gui.GuiUtil;
import com.dalvario.gui.IKeyboardListener;
import com.dalvario.messages.Messages;
import com.dalvario.properties.HMProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DateChooser extends JDialog implements IKeyboardListener {

	private static final String TAG = DateChooser.class.getSimpleName(); //$NON-NLS-1$
	final public static String DialogTitlePrefix = Messages.getString("DateChooser.0"); //$NON-NLS-1$

	/**
	 * Day of the initial date, highlighted with the selected-cell colour whenever its month is
	 * displayed.
	 */
	int initMonth, initYear, initDay;
	/**
	 * Current date, read once at construction, highlighted with the today colour.
	 */
	int todayMonth, todayYear, todayDay;
	/**
	 * Month being shown; moved by the arrow buttons and read by displayDate and getPickedDate, so
	 * the picked day always belongs to the month on screen.
	 */
	Calendar currentMonthAndYear = null;
	JLabel label = new JLabel("", SwingConstants.CENTER); //$NON-NLS-1$
	/**
	 * Stays empty until a numbered cell is clicked; getPickedDate treats empty as no choice.
	 */
	String chosenDate = ""; //$NON-NLS-1$
	/**
	 * 49 cells = 7 columns x 7 rows; indices 0-6 are weekday headings and 7-48 hold day numbers.
	 */
	JButton[] button = new JButton[49];
	Locale locale = Util.getLocaleFromString(HMProperties.getStringProperty(HMProperties.HMY_LOCALE)); //$NON-NLS-1$
	KeyEventDispatcher keyEventDispatcher;

	@Override
	public void setVisible(final boolean visible) {
		if (visible) {
			KeyboardMainListener.addCurrentListener(this);
			final DateChooser thisDateChooser = this;
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(final WindowEvent e) {
					KeyboardMainListener.removeListener(thisDateChooser);
				}
			});
		}
		super.setVisible(visible);
	}

	public DateChooser(final JFrame parent, final Date initDate) {
		super(parent, DialogTitlePrefix, true);
		// The close button disposes too, so windowClosed removes the keyboard listener.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		setIconImage(GuiUtil.getImageIcon("calendar.png").getImage()); //$NON-NLS-1$

		currentMonthAndYear = Calendar.getInstance();
		currentMonthAndYear.setTime(initDate);
		initMonth = currentMonthAndYear.get(Calendar.MONTH);
		initYear = currentMonthAndYear.get(Calendar.YEAR);
		initDay = currentMonthAndYear.get(Calendar.DAY_OF_MONTH);
		final Calendar l_cal = Calendar.getInstance();
		l_cal.setTime(new Date());
		todayMonth = l_cal.get(Calendar.MONTH);
		todayYear = l_cal.get(Calendar.YEAR);
		todayDay = l_cal.get(Calendar.DAY_OF_MONTH);

		final String[] namesOfDays = DateFormatSymbols.getInstance(locale).getShortWeekdays();
		final JPanel p1 = new JPanel(new GridLayout(7, 7));
		p1.setPreferredSize(new Dimension(480, 160));
		p1.setBackground(Color.lightGray);
		for (int x = 0; x < button.length; x++) {
			final int selection = x;
			button[x] = new JButton();
			button[x].setFocusPainted(false);
			// Only day cells react to clicks. A blank cell's action command is its empty text, so
			// clicking it does not close the dialog.
			if (x > 6) {
				button[x].setBackground(Color.gray);
				button[x].addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent ae) {
						chosenDate = button[selection].getActionCommand();
						if ((chosenDate != null) && (chosenDate.length() > 0)) {
							dispose();
						}
					}
				});
			}
			if (x < 7) {
				button[x].setBackground(Color.white);
				button[x].setForeground(Color.red);
				button[x].setFont(Constants.tahomaBold11Font);
				// getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7) with slot 0
				// unused, hence x + 1. The columns therefore always start on Sunday, whatever the
				// locale.
				button[x].setText(namesOfDays[x + 1]);
			}
			p1.add(button[x]);
		}
		final JPanel p2 = new JPanel(new GridLayout(1, 3));
		final JButton previous = new JButton("   \u25c4   "); //$NON-NLS-1$
		previous.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				currentMonthAndYear.add(Calendar.MONTH, -1);
				displayDate();
			}
		});
		p2.add(previous);
		p2.add(label);
		final JButton next = new JButton("   \u25ba   "); //$NON-NLS-1$
		next.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				currentMonthAndYear.add(Calendar.MONTH, 1);
				displayDate();
			}
		});
		p2.add(next);
		add(p1, BorderLayout.CENTER);
		add(p2, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		displayDate();
		// The dialog is modal, so the constructor returns only after the dialog is disposed.
		setVisible(true);
	}

	@Override
	public void escapeKeyTyped() {
		dispose();
	}

	@Override
	public void enterKeyTyped() {
	}

	@Override
	public void deleteKeyTyped() {
	}

	public void displayDate() {
		// Every day cell is blanked first, so cells left over from a longer or differently aligned
		// month do not stay numbered.
		for (int x = 7; x < button.length; x++) {
			button[x].setText(""); //$NON-NLS-1$
			button[x].setBackground(Color.gray);
		}
		final SimpleDateFormat sdf = new SimpleDateFormat(Messages.getString("DateChooser.7"), locale); //$NON-NLS-1$
		final Calendar cal = Calendar.getInstance();
		// cal is set to the first day of the displayed month so that DAY_OF_WEEK gives that day's
		// column.
		cal.set(currentMonthAndYear.get(Calendar.YEAR), currentMonthAndYear.get(Calendar.MONTH), 1);
		final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		final int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Sunday is 1, so a month starting on Sunday puts day 1 at index 7, the first cell under
		// the headings. A month starting on Wednesday (4) puts day 1 at index 10. The furthest
		// cell reached is 6 + 7 + 30 = 43, inside the 49-cell array.
		for (int x = 6 + dayOfWeek, day = 1; day <= daysInMonth; x++, day++) {
			button[x].setText("" + day); //$NON-NLS-1$
			// Today's colour is checked first, so it wins when today is also the initial date.
			if ((currentMonthAndYear.get(Calendar.YEAR) == todayYear)
					&& (currentMonthAndYear.get(Calendar.MONTH) == todayMonth) && (day == todayDay)) {
				button[x].setBackground(Constants.todayDateButtonBgColor);
			} else if ((currentMonthAndYear.get(Calendar.YEAR) == initYear)
					&& (currentMonthAndYear.get(Calendar.MONTH) == initMonth) && (day == initDay)) {
				button[x].setBackground(Constants.selectedCellBgColor);
			} else {
				button[x].setBackground(Color.lightGray);
			}
		}
		label.setFont(Constants.tahomaBold12Font);
		label.setText(sdf.format(cal.getTime()));
		setTitle(DialogTitlePrefix + " : " + sdf.format(cal.getTime())); //$NON-NLS-1$
	}

	/**
	 * Returns null when nothing was picked. Otherwise it combines the displayed year and month
	 * with the clicked day number and formats the result with the shared simple date formatter.
	 */
	public String getPickedDate() {
		if (chosenDate.equals("")) { //$NON-NLS-1$
			return null;
		}

		final Calendar cal = Calendar.getInstance();
		cal.set(currentMonthAndYear.get(Calendar.YEAR), currentMonthAndYear.get(Calendar.MONTH),
				Integer.parseInt(chosenDate));
		return Util.getSimpleDateFormatter().format(cal.getTime());
	}
}
