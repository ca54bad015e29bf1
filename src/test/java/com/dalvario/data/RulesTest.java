/*
 * Calls the data and properties classes directly, with no window. day() turns dates into plain
 * yyyy-MM-dd strings so they compare simply. The lateness test pins the default time zone and
 * restores it in finally, and the history test points user.home at a temporary folder.
 */
package com.dalvario.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.properties.HMProperties;
import com.dalvario.properties.Versions;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: typed dates, versions of saved files, periodicities, save location history. */
class RulesTest {

	static String day(final java.util.Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	@Test
	void datesInTheOtherOrderAreReportedAsSwapped() throws Exception {
		assertThrows(DayAndMonthInvertedException.class, () -> Util.parseDate("01/25/2024", true));
		assertThrows(DayAndMonthInvertedException.class, () -> Util.parseDate("25/01/2024", false));
		// The exact class check tells an impossible day 32, which raises a plain Exception, apart
		// from the swapped-order subclass expected on the lines above.
		final Exception l_bad = assertThrows(Exception.class, () -> Util.parseDate("32/01/2024", true));
		assertEquals(Exception.class, l_bad.getClass());
		assertThrows(Exception.class, () -> Util.parseDate("1/2", true));
		// A two-digit year written after an apostrophe reads as 2024, and a one-digit month is
		// accepted in month-first order.
		assertEquals("2024-01-25", day(Util.parseDate("25/01/'24", true)));
		assertEquals("2024-01-25", day(Util.parseDate("1/25/2024", false)));
	}

	@Test
	void versionsCompareNumberByNumber() {
		// When the second version is newer the result is exactly -9999. When the first is newer
		// only the sign is checked, and a -beta suffix is ignored.
		assertEquals(-9999, Versions.versionsDiff("2.0.1", "2.1"));
		assertTrue(Versions.versionsDiff("1.2.1", "1.2.0") > 0);
		assertEquals(0, Versions.versionsDiff("2.0.1", "2.0.1"));
		assertEquals(0, Versions.versionsDiff("2.0.1-beta", "2.0.1"));
	}

	@Test
	void eachPeriodicityAdvancesToItsNextDate() {
		// Nine next dates from 31 January, indexed by periodicity minus one. The loop relies on
		// the constants running consecutively from DAY up to 2xYEARS. Month-based steps clamp the
		// day to the month's length, giving 29 February and 30 April.
		final String[] l_next = { "2024-02-01", "2024-02-07", "2024-02-14", "2024-02-29", "2024-03-31", "2024-04-30",
				"2024-07-31", "2025-01-31", "2026-01-31" };
		for (int p = APlannedItem.PERIODICITY_DAY; p <= APlannedItem.PERIODICITY_2xYEARS; p++) {
			final APlannedItem l_item = new APlannedItem();
			l_item.setPeriodicity(p);
			final GregorianCalendar l_gc = new GregorianCalendar(2024, 0, 31);
			l_item.addPeriod(l_gc);
			assertEquals(l_next[p - 1], day(l_gc.getTime()), "periodicity " + p);
		}
	}

	@Test
	void lateOccurrencesCountEachDayBeforeTheTargetAcrossASummerTimeChange() {
		final TimeZone l_zone = TimeZone.getDefault();
		// The switch to summer time falls between the planned date and the target, so one day in
		// the span is an hour short.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			final APlannedItem l_item = new APlannedItem();
			l_item.setPeriodicity(APlannedItem.PERIODICITY_MONTH);
			l_item.setDate(new GregorianCalendar(2024, 2, 10).getTime());
			final java.util.Date l_target = new GregorianCalendar(2024, 3, 11, 9, 30).getTime();
			// From 10 March to 11 April 9:30 the occurrences on 10 March and 10 April are late,
			// which gives 2. The span is 21 + 11 = 32 days, even with the short day.
			assertEquals(2, l_item.getLateOccurrencesCountAtDate(l_target));
			assertEquals(32, l_item.getAtDateLatenessInDays(l_target));
		} finally {
			TimeZone.setDefault(l_zone);
		}
	}

	@Test
	void chosenSaveLocationGoesFirstInTheHistory() throws Exception {
		final File l_home = Files.createTempDirectory("dalvario-rules").toFile();
		System.setProperty("user.home", l_home.getPath());
		new File(l_home, ".dalvario").mkdir();
		// Setting B a second time moves it to the front instead of adding it again. Four calls
		// therefore leave three distinct locations, newest first.
		for (String l_dir : new String[] { "A", "B", "C", "B" }) {
			HMProperties.setSaveLocation(l_dir);
		}
		assertEquals(List.of("B", "C", "A"), HMProperties.getSaveLocationHistory());
		assertEquals("B", HMProperties.getSaveLocation());
	}
}
