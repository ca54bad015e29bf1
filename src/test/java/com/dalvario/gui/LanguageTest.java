package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.data.Util;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** J30: the language chosen in Options applies at the next start, with its own date order. */
class LanguageTest {

	@ParameterizedTest
	@CsvSource({ "en_GB, File, 25/12/2026", "en_US, File, 12/25/2026", "fr_FR, Fichier, 25/12/2026" })
	void chosenLanguageAppliesAtNextStart(final String locale, final String fileMenu, final String date) throws Exception {
		final File l_home = Ui.newHome("en_GB");
		Ui.fork(LanguageTest.class, l_home.getPath(), "choose", locale);
		final String l_out = Ui.fork(LanguageTest.class, l_home.getPath(), "check", locale);
		assertTrue(l_out.contains("RESULT " + fileMenu + " " + date + " 25 11 " + date), l_out);
	}

	/** One start of the program: choose the language and exit, or check the labels and dates. */
	public static void main(final String[] args) throws Exception {
		Ui.useHome(new File(args[0]));
		// A French machine: a chosen English must not fall back to the machine's language.
		Locale.setDefault(Locale.FRANCE);
		Ui.start();
		if (args[1].equals("choose")) {
			for (JCheckBoxMenuItem l_item : Ui.all(Ui.menu("Options", "Language"), JCheckBoxMenuItem.class)) {
				if (l_item.getText().endsWith(args[2])) {
					Ui.click(l_item);
				}
			}
			Ui.answer("OK");
			Ui.click(MainWindow.mntmExit);
		} else {
			final String l_date = Util.getSimpleDateFormatter().format(new GregorianCalendar(2026, 11, 25).getTime());
			Ui.newAccount("Main", "Bank", "10", l_date);
			final Calendar l_cal = Calendar.getInstance();
			l_cal.setTime(Util.parseDate(l_date, Util.getDateDayFirst()));
			System.out.println("RESULT " + MainWindow.menuBar.getMenu(0).getText() + " " + l_date + " "
					+ l_cal.get(Calendar.DAY_OF_MONTH) + " " + l_cal.get(Calendar.MONTH) + " "
					+ Ui.get(() -> MainWindow.aItemTable.getValueAt(0, AItemTable.COLUMN_INDEX_DATE)));
		}
		System.exit(0);
	}
}
