/*
 * Checks the bills view: the future-balance graph for the chosen accounts and durations, adding
 * planned operations from the view and from an operation, editing and deleting them in their
 * table, and skipping or reconciling late occurrences. The helpers create planned operations
 * straight in the data on the event thread and refresh the table, then read the table or the graph
 * back. The graph is read through a private field of its renderer. All tests share one program
 * start, so each uses its own account names.
 */
package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.data.ACategory;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.AccountFuturBalance;
import com.dalvario.data.AccountsFuturData;
import com.dalvario.data.Util;
import com.dalvario.gui.custom.HMGraphRenderer;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J23 to J26: the bills view, its graph and the planned operations. */
class PlannedTest {

	@BeforeAll
	static void start() throws Exception {
		// Starts the program once for the whole class; the "Rent" category exists before any
		// planned operation is given it.
		Ui.start("en_GB");
		ACategory.addIfDontExist("Rent");
	}

	/** Each test starts from the home page, where the File menu is enabled. */
	@BeforeEach
	void home() throws Exception {
		// Clicking this button in the planned panel returns to the home page before each test.
		Ui.click(MainWindow.plannedItemsMainPanel.homepageButton);
	}

	/**
	 * Midnight today, moved by whole months and then by days. Months come first: adding a month to
	 * 31 January gives the last day of February before the days are added.
	 */
	static Date day(final int months, final int days) {
		final GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.set(Calendar.HOUR_OF_DAY, 0);
		l_gc.set(Calendar.MINUTE, 0);
		l_gc.set(Calendar.SECOND, 0);
		l_gc.set(Calendar.MILLISECOND, 0);
		l_gc.add(Calendar.MONTH, months);
		l_gc.add(Calendar.DATE, days);
		return l_gc.getTime();
	}

	/**
	 * Formats with the program's own date format, so the strings match table cells and menu
	 * labels.
	 */
	static String text(final Date date) {
		return Util.getSimpleDateFormatter().format(date);
	}

	/**
	 * Builds a monthly planned operation with an amount in cents, e.g. -10000 for -100.00, and
	 * adds it on the event thread. It then sorts the planned list and tells the table model that
	 * its data changed, so the table shows the new row.
	 */
	static APlannedItem planned(final String account, final String payee, final long amount, final Date date) throws Exception {
		final APlannedItem l_p = new APlannedItem();
		Ui.edt(() -> {
			l_p.setAccountName(account);
			l_p.setPayee(payee);
			l_p.setPeriodicity(APlannedItem.PERIODICITY_MONTH);
			l_p.setLongAmount(amount);
			l_p.setDate(date);
			APlannedItem.addItem(l_p);
			APlannedItem.sort(0, true);
			MainWindow.aPlannedItemTable.getTableModel().fireTableDataChanged();
		});
		return l_p;
	}

	static void billsView() throws Exception {
		Ui.click(Ui.menu("Bills", "Planned operations"));
	}

	/**
	 * Each table row as its cell values joined by "|". An empty cell shows as "null", which the
	 * expected strings in the tests include.
	 */
	static List<String> plannedRows() throws Exception {
		return Ui.get(() -> {
			final List<String> l_rows = new ArrayList<>();
			final APlannedItemTable t = MainWindow.aPlannedItemTable;
			for (int r = 0; r < t.getRowCount(); r++) {
				final StringBuilder l_sb = new StringBuilder();
				for (int c = 0; c < t.getColumnCount(); c++) {
					l_sb.append(c == 0 ? "" : "|").append(t.getValueAt(r, c));
				}
				l_rows.add(l_sb.toString());
			}
			return l_rows;
		});
	}

	/**
	 * Index of the first planned operation with this payee in the data list, or -1 if none. The
	 * tests use it as the table row.
	 */
	static int rowOf(final String payee) {
		for (int r = 0; r < APlannedItem.getItemListSize(); r++) {
			if (payee.equals(APlannedItem.getItem(r).getPayee())) {
				return r;
			}
		}
		return -1;
	}

	/**
	 * Selects the row first, as a right click does, then builds that row's popup menu on the event
	 * thread.
	 */
	static JPopupMenu plannedPopup(final int row) throws Exception {
		return Ui.get(() -> {
			MainWindow.aPlannedItemTable.changeSelection(row, 0, false, false);
			return PlannedItemTablePopupListener.getPlannedItemMenuPopup(row, 0);
		});
	}

	static AccountsFuturData graph() throws Exception {
		// Lets pending events run so that the graph has been rebuilt before its private data is
		// read.
		Ui.idle();
		final HMGraphRenderer l_g = Ui.find(MainWindow.plannedItemsMainPanel.splitPaneBottomPanel, HMGraphRenderer.class);
		final Field l_f = HMGraphRenderer.class.getDeclaredField("accountsFuturData");
		l_f.setAccessible(true);
		return (AccountsFuturData) l_f.get(l_g);
	}

	@Test
	void billsGraphShowsTheChosenAccountsOverTheChosenDuration() throws Exception {
		Ui.newAccount("Checking", "Bank", "1000", text(day(0, 0)));
		Ui.newAccount("Spare", "Cash", "20", text(day(0, 0)));
		// Checking opens at 1000, which is 100000 cents; Phone takes 10000 cents on the tenth day
		// from today.
		planned("Checking", "Phone", -10000, day(0, 10));
		billsView();
		assertTrue(MainWindow.contentPanel.isAncestorOf(MainWindow.plannedItemsMainPanel));
		Ui.click(Ui.menu("Bills", "Checking"));
		// Each menu label paired with the days it must give: 6 months counts as 182 days and 1
		// year as 365.
		final String[][] l_durations = { { "Graph over 30 days", "30" }, { "Graph over 90 days", "90" },
				{ "Graph over 6 months", "182" }, { "Graph over 1 year", "365" } };
		for (String[] l_d : l_durations) {
			Ui.click(Ui.menu("Bills", l_d[0]));
			assertEquals(Integer.parseInt(l_d[1]), APlannedItem.getGraphDays());
			assertEquals(Integer.parseInt(l_d[1]), graph().accountsFuturBalances.get(0).dayBalances.size());
		}
		final AccountFuturBalance l_checking = graph().accountsFuturBalances.get(0);
		assertEquals("Checking", l_checking.accountName);
		// Index 0 of the balance list is today, so index 10 is the Phone day and index 9 the day
		// before it: 100000 - 10000 = 90000.
		assertEquals(100000, l_checking.dayBalances.get(9).balance);
		assertEquals(90000, l_checking.dayBalances.get(10).balance);
		// Each click on an account's menu item toggles it in the graph: the first click adds Spare
		// and the next one removes it.
		Ui.click(Ui.menu("Bills", "Spare"));
		assertEquals(2, graph().accountsFuturBalances.size());
		assertEquals("Spare", Ui.all(MainWindow.plannedItemsMainPanel.graphAccountsPanel, JLabel.class).get(2).getText());
		Ui.click(Ui.menu("Bills", "Spare"));
		assertEquals(1, graph().accountsFuturBalances.size());

		Ui.click(Ui.menu("Bills", "Graph over 6 months"));
		Ui.click(MainWindow.mnSave);
		// Saving writes the chosen duration into the planned-operations file and stores the graph
		// flag of each account.
		assertTrue(Files.readString(new File(Ui.data(), APlannedItem.PLANNED_ITEMS_FILENAME).toPath()).contains("graphDays=182"));
		assertTrue(AccountsTest.reload("Checking").isGraphBills());
		assertFalse(AccountsTest.reload("Spare").isGraphBills());
		// Setting 30 in memory and then reloading shows that 182 comes back from the saved file.
		APlannedItem.setGraphDays(30);
		APlannedItem.loadItems();
		assertEquals(182, APlannedItem.getGraphDays());
	}

	@Test
	void plannedOperationsAreAddedFromTheBillsViewAndFromAnOperation() throws Exception {
		Ui.newAccount("Home", "Bank", "0", "01/01/2025");
		billsView();
		Ui.click(Ui.button(MainWindow.plannedItemsMainPanel, "New planned operation"));
		final NewPlannedOperationDialog l_dlg = (NewPlannedOperationDialog) Ui.dialog(NewPlannedOperationDialog.class);
		final List<JTextField> l_fields = Ui.all(l_dlg, JTextField.class);
		final List<JComboBox> l_combos = Ui.all(l_dlg, JComboBox.class);
		Ui.edt(() -> {
			// Text fields 0, 1 and 3 hold date, payee and amount; the combo boxes hold
			// periodicity, category and account.
			l_fields.get(0).setText("05/01/2025");
			l_fields.get(1).setText("Landlord");
			l_fields.get(3).setText("750");
			l_combos.get(0).setSelectedItem("Every three months");
			l_combos.get(1).setSelectedItem("Rent");
			l_combos.get(2).setSelectedItem("Home");
		});
		// The second radio button makes the amount a debit, which is why the row shows -750.00.
		Ui.click(Ui.all(l_dlg, JRadioButton.class).get(1));
		Ui.click(Ui.button(l_dlg, "OK"));
		assertTrue(plannedRows().contains("Landlord|Home|05/01/2025|Every three months|Rent|null|-750.00"), plannedRows().toString());

		Ui.open("Home");
		// Row 0 is the opening balance row. The copy takes its account and amount, and its date
		// falls one month after the opening date, 01/01/2025.
		Ui.click((JMenuItem) Ui.button(RegisterTest.popup(0), "New planned operation from this one"));
		final NewPlannedOperationDialog l_copy = (NewPlannedOperationDialog) Ui.dialog(NewPlannedOperationDialog.class);
		Ui.edt(() -> Ui.all(l_copy, JTextField.class).get(1).setText("Opening again"));
		Ui.click(Ui.button(l_copy, "OK"));
		assertTrue(plannedRows().contains("Opening again|Home|01/02/2025|Monthly|null|Opening balance|0.00"), plannedRows().toString());
	}

	@Test
	void plannedOperationsAreEditedAndDeletedInTheirTable() throws Exception {
		Ui.newAccount("Bills1", "Bank", "0", "01/01/2025");
		Ui.newAccount("Bills2", "Bank", "0", "01/01/2025");
		planned("Bills1", "Water", -3000, day(1, 0));
		planned("Bills1", "Gas", -4000, day(1, 1));
		billsView();
		// Each edit finds the row again by its current payee, so the steps hit the right row even
		// if the list order changes.
		Ui.editCell(MainWindow.aPlannedItemTable, rowOf("Water"), 0, "Water board");
		final JComboBox<?> l_account = (JComboBox<?>) Ui.edit(MainWindow.aPlannedItemTable, rowOf("Water board"), 1);
		Ui.edt(() -> l_account.setSelectedItem("Bills2"));
		Ui.commit(MainWindow.aPlannedItemTable);
		// Account and periodicity are combo-box editors, so each one is committed explicitly after
		// its choice.
		final JComboBox<?> l_period = (JComboBox<?>) Ui.edit(MainWindow.aPlannedItemTable, rowOf("Water board"), 3);
		Ui.edt(() -> l_period.setSelectedItem("Weekly"));
		Ui.commit(MainWindow.aPlannedItemTable);
		Ui.editCell(MainWindow.aPlannedItemTable, rowOf("Water board"), 6, "-31.50");
		Ui.editCell(MainWindow.aPlannedItemTable, rowOf("Water board"), 2, text(day(2, 0)));
		assertTrue(plannedRows().contains("Water board|Bills2|" + text(day(2, 0)) + "|Weekly|null|null|-31.50"), plannedRows().toString());

		// Deletion works both from the popup and from the Delete key; each asks for confirmation,
		// answered with OK.
		Ui.click((JMenuItem) Ui.button(plannedPopup(rowOf("Gas")), "Delete"));
		Ui.answer("OK");
		assertEquals(-1, rowOf("Gas"));
		Ui.edt(() -> MainWindow.aPlannedItemTable.changeSelection(rowOf("Water board"), 0, false, false));
		Ui.key(MainWindow.aPlannedItemTable, KeyEvent.VK_DELETE);
		Ui.answer("OK");
		assertEquals(-1, rowOf("Water board"));
	}

	@Test
	void lateOccurrencesAreSkippedOrReconciledWithAnOperation() throws Exception {
		Ui.newAccount("Late", "Bank", "0", "01/01/2025");
		// Dated three months ago, so the occurrences of three, two and one months back are late;
		// the one falling today is not counted.
		final APlannedItem l_p = planned("Late", "Insurance", -5000, day(-3, 0));
		Ui.edt(() -> l_p.setCategory("Rent"));
		billsView();
		assertEquals(3, l_p.getLateOccurrencesCountAtDate(new Date()));
		final int l_row = rowOf("Insurance");
		final JLabel l_cell = Ui.get(() -> (JLabel) MainWindow.aPlannedItemTable.prepareRenderer(
				MainWindow.aPlannedItemTable.getCellRenderer(l_row, 0), l_row, 0));
		assertTrue(l_cell.getText().contains("(3 occurrences)"), l_cell.getText());

		final JPopupMenu l_menu = plannedPopup(rowOf("Insurance"));
		// Skipping the next occurrence is disabled while late occurrences remain.
		assertFalse(Ui.button(l_menu, "Skip the next occurrence").isEnabled());
		// Skipping the oldest late occurrence moves the date on one month, from three months ago
		// to two.
		Ui.click(Ui.button(l_menu, "Skip the oldest late occurrence"));
		assertEquals(text(day(-2, 0)), text(l_p.getDate()));
		Ui.click(Ui.button(plannedPopup(rowOf("Insurance")), "Skip all late occurrences"));
		assertEquals(text(day(0, 0)), text(l_p.getDate()));
		Ui.click(Ui.button(plannedPopup(rowOf("Insurance")), "Skip the next occurrence"));
		assertEquals(text(day(1, 0)), text(l_p.getDate()));

		final com.dalvario.data.Account l_a = com.dalvario.data.Account.getAccountByName("Late");
		Ui.edt(() -> {
			// An operation of -52.00 dated three days before the next occurrence, added straight
			// to the account data.
			final com.dalvario.data.AItem l_op = new com.dalvario.data.AItem(-5200);
			l_op.setPayee("Insurer");
			l_op.setDate(day(1, -3));
			l_a.addItem(l_op);
		});
		Ui.open("Late");
		Ui.click((JMenuItem) Ui.button(Ui.button(RegisterTest.popup(1), "Reconcile with a planned operation"),
				"Insurance , -50.00 , " + text(day(1, 0))));
		assertEquals(text(day(2, 0)), text(l_p.getDate()));
		assertEquals("Rent", l_a.getItem(1).getCategory());
		assertTrue(l_a.getItem(1).isReconciliatedWithPlanned());
	}
}
