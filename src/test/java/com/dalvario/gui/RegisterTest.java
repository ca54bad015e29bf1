/*
 * Checks an account's register: opening it from the home page with its graph, adding operations
 * through the dialog, editing each kind of cell in place, and the actions of the popup and Edit
 * menus. These cover delete, move and copy, transfer counterparts, marks, sorting, searches,
 * selection totals and attached documents. Each test builds its own account with the account
 * helper, which adds the operations on the event thread and opens the register. The tests then
 * read the table through column and Ui.rows, or the graph through reflection. All tests share one
 * program start.
 */
package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.data.ACategory;
import com.dalvario.data.AItem;
import com.dalvario.data.Account;
import com.dalvario.data.DayBalance;
import com.dalvario.gui.custom.DateChooser;
import com.dalvario.gui.custom.HMGraphRenderer;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J5 to J14: the register of an account, its table, editor, popup and graph. */
class RegisterTest {

	@BeforeAll
	static void start() throws Exception {
		// Creates the categories once and sorts them, so that the category combo boxes and popups
		// list "Food", "Food : Lunch" and "Rent".
		Ui.start("en_GB");
		for (String l_cat : new String[] { "Food", "Food : Lunch", "Rent" }) {
			ACategory.addIfDontExist(l_cat);
		}
		ACategory.sort();
	}

	/** An account with operations "Payee 0", "Payee 1"... of the given amounts, dated 1, 2... March 2024, in its register. */
	static Account account(final String name, final long... amounts) throws Exception {
		// The opening date, 28/02/2024, is before the operations, so row 0 is always the opening
		// balance of 0.00 and operation i is row i + 1.
		final Account l_a = Ui.newAccount(name, "Bank", "0", "28/02/2024");
		Ui.edt(() -> {
			for (int i = 0; i < amounts.length; i++) {
				final AItem l_ai = new AItem(amounts[i]);
				l_ai.setPayee("Payee " + i);
				// Month 2 is March, since months count from zero: operation 0 is dated 1 March
				// 2024.
				l_ai.setDate(new GregorianCalendar(2024, 2, i + 1).getTime());
				l_a.addItem(l_ai);
			}
		});
		Ui.open(name);
		return l_a;
	}

	/**
	 * The values of one column, from top to bottom, read on the event thread.
	 */
	static List<Object> column(final int col) throws Exception {
		return Ui.get(() -> {
			final List<Object> l_res = new ArrayList<>();
			for (int r = 0; r < MainWindow.aItemTable.getRowCount(); r++) {
				l_res.add(MainWindow.aItemTable.getValueAt(r, col));
			}
			return l_res;
		});
	}

	/** The row's popup menu, as a right click on the selected cell opens it. */
	static JPopupMenu popup(final int row) throws Exception {
		return Ui.get(() -> {
			MainWindow.aItemTable.changeSelection(row, AItemTable.COLUMN_INDEX_PAYEE, false, false);
			return ItemTablePopupListener.getItemMenuPopup(row, AItemTable.COLUMN_INDEX_PAYEE);
		});
	}

	/**
	 * Reads a private field of the register's graph renderer by reflection.
	 */
	static Object graphField(final String name) throws Exception {
		final HMGraphRenderer l_g = Ui.find(MainWindow.itemsMainPanel.splitPaneBottomPanel, HMGraphRenderer.class);
		final Field l_f = HMGraphRenderer.class.getDeclaredField(name);
		l_f.setAccessible(true);
		return l_f.get(l_g);
	}

	static void setText(final java.awt.Component field, final String text) throws Exception {
		Ui.edt(() -> ((JTextField) field).setText(text));
	}

	@Test
	void registerOpensFromTheHomePageWithItsBalanceGraph() throws Exception {
		account("Graph", 10000, -2500);
		Ui.click(MainWindow.itemsMainPanel.homepageButton);
		final JEditorPane l_home = Ui.find(MainWindow.summaryHtmlPanel, JEditorPane.class);
		Ui.edt(() -> {
			try {
				// Activates a "showAccount" link on the home page as a click on it would.
				l_home.fireHyperlinkUpdate(new HyperlinkEvent(l_home, HyperlinkEvent.EventType.ACTIVATED,
						new URL("http://showAccount/Graph")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("Graph", DisplayedAccount.getDisplayedAccount().accountName);
		assertEquals(3, MainWindow.aItemTable.getRowCount());
		@SuppressWarnings("unchecked")
		final List<DayBalance> l_points = (List<DayBalance>) graphField("mdayBalances");
		// The graph holds at least 89 daily points, and the last one is 10000 - 2500 = 7500 cents.
		assertTrue(l_points.size() >= 89, "" + l_points.size());
		assertEquals(7500, l_points.get(l_points.size() - 1).balance);
		Ui.edt(() -> {
			final HMGraphRenderer l_g = Ui.find(MainWindow.itemsMainPanel.splitPaneBottomPanel, HMGraphRenderer.class);
			// Paints into an off-screen image, so the drawing code runs without a screen; the test
			// passes if nothing is thrown.
			l_g.paint(new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		});
	}

	@Test
	void newOperationDialogAddsAnOperation() throws Exception {
		account("Adds");
		Ui.click(Ui.button(MainWindow.itemsMainPanel, "New operation"));
		final NewOperationDialog l_dlg = (NewOperationDialog) Ui.dialog(NewOperationDialog.class);
		final List<JTextField> l_fields = Ui.all(l_dlg, JTextField.class);
		// Text fields 0 to 4 are date, number, payee, memo and amount; "12,5x" is refused before
		// anything is added.
		setText(l_fields.get(4), "12,5x");
		Ui.click(Ui.button(l_dlg, "OK"));
		assertEquals("The amount is not a valid number", Ui.answer("OK"));
		setText(l_fields.get(0), "05/03/2024");
		setText(l_fields.get(1), "7");
		setText(l_fields.get(2), "Bakery");
		setText(l_fields.get(3), "bread");
		setText(l_fields.get(4), "12.50");
		Ui.edt(() -> Ui.find(l_dlg, JComboBox.class).setSelectedItem("Food : Lunch"));
		// The second radio button makes the amount a debit: 12.50 becomes -12.50.
		Ui.click(Ui.all(l_dlg, JRadioButton.class).get(1));
		Ui.click(Ui.button(l_dlg, "OK"));
		assertEquals(List.of("28/02/2024|null|null|0.00", "05/03/2024|Bakery|Food : Lunch|-12.50"), Ui.rows());
		Ui.click(MainWindow.mnSave);
		// Saving and then reloading the account from its file shows that memo and number were
		// written.
		final AItem l_saved = AccountsTest.reload("Adds").getItem(1);
		assertEquals("bread", l_saved.getMemo());
		assertEquals("7", l_saved.getNum());
	}

	@Test
	void cellsAreEditedInPlace() throws Exception {
		account("Edits", -1000);
		// The date editor is a panel whose button opens the date chooser; picking 15 gives
		// 15/03/2024.
		final JPanel l_datePanel = (JPanel) Ui.edit(1, AItemTable.COLUMN_INDEX_DATE);
		Ui.click(Ui.find(l_datePanel, JButton.class));
		final DateChooser l_chooser = (DateChooser) Ui.dialog(DateChooser.class);
		Ui.click(Ui.button(l_chooser, "15"));
		Ui.commit();
		Ui.editCell(1, AItemTable.COLUMN_INDEX_PAYEE, "Baker");
		Ui.editCell(1, AItemTable.COLUMN_INDEX_MEMO, "cake");
		Ui.editCell(1, AItemTable.COLUMN_INDEX_NUM, "42");
		Ui.editCell(1, AItemTable.COLUMN_INDEX_AMOUNT, "-15.25");
		final JPanel l_catPanel = (JPanel) Ui.edit(1, AItemTable.COLUMN_INDEX_CATEGORY);
		Ui.edt(() -> Ui.find(l_catPanel, JComboBox.class).setSelectedItem("Rent"));
		Ui.commit();
		assertEquals(List.of("28/02/2024|null|null|0.00", "15/03/2024|Baker|Rent|-15.25"), Ui.rows());

		final JPanel l_popupPanel = (JPanel) Ui.edit(1, AItemTable.COLUMN_INDEX_CATEGORY);
		final List<JButton> l_buttons = Ui.all(l_popupPanel, JButton.class);
		// The last button of the category editor opens the category popup, where "Food" then
		// "Lunch" gives "Food : Lunch".
		Ui.click(l_buttons.get(l_buttons.size() - 1));
		Ui.click(Ui.button(Ui.button(Ui.shownPopup(), "Food"), "Lunch"));
		Ui.commit();
		assertEquals("15/03/2024|Baker|Food : Lunch|-15.25", Ui.rows().get(1));
		// The balance equals the amount because the opening balance is 0.00.
		assertEquals("-15.25", MainWindow.aItemTable.getValueAt(1, AItemTable.COLUMN_INDEX_BALANCE));
		assertEquals("42", MainWindow.aItemTable.getValueAt(1, AItemTable.COLUMN_INDEX_NUM));
		assertEquals("cake", MainWindow.aItemTable.getValueAt(1, AItemTable.COLUMN_INDEX_MEMO));
	}

	@Test
	void clearedEditorLeavesAnUnmarkedRowUnmarked() throws Exception {
		account("Marks", -1000, -2000);
		final JComboBox<?> l_cr = (JComboBox<?>) Ui.edit(1, AItemTable.COLUMN_INDEX_CR);
		Ui.edt(() -> l_cr.setSelectedItem("C"));
		Ui.commit();
		// Row 2's mark editor is opened and committed without a choice, and the row must stay
		// unmarked.
		Ui.edit(2, AItemTable.COLUMN_INDEX_CR);
		Ui.commit();
		assertEquals(List.of("", "C", ""), column(AItemTable.COLUMN_INDEX_CR));
	}

	@Test
	void popupAndDeleteKeyRemoveOperations() throws Exception {
		account("Deletes", -100, -200, -300);
		// Deleting row 1 (-1.00) leaves the opening row and the -2.00 and -3.00 operations.
		Ui.click(ItemTablePopupListener.mnuIDelete = (JMenuItem) Ui.button(popup(1), "Delete"));
		Ui.answer("OK");
		assertEquals(List.of("0.00", "-2.00", "-3.00"), column(AItemTable.COLUMN_INDEX_AMOUNT));
		Ui.edt(() -> MainWindow.aItemTable.changeSelection(2, AItemTable.COLUMN_INDEX_PAYEE, false, false));
		Ui.key(MainWindow.aItemTable, KeyEvent.VK_DELETE);
		Ui.answer("OK");
		assertEquals(List.of("0.00", "-2.00"), column(AItemTable.COLUMN_INDEX_AMOUNT));
	}

	/** Moves or copies the second row through its popup and the account dialog it opens. */
	static void sendTo(final String item, final String account) throws Exception {
		Ui.click((JMenuItem) Ui.button(popup(1), item));
		final TransferOperationToAccountDialog l_dlg = (TransferOperationToAccountDialog) Ui.dialog(TransferOperationToAccountDialog.class);
		Ui.edt(() -> l_dlg.accountComboBox.setSelectedItem(account));
		Ui.click(Ui.button(l_dlg, "OK"));
	}

	@Test
	void operationsMoveOrCopyToAnotherAccount() throws Exception {
		final Account l_target = Ui.newAccount("Target", "Bank", "0", "28/02/2024");
		final Account l_source = account("Source", -100, -200);
		sendTo("Move to another account", "Target");
		// Moving the second row takes it out of Source (three rows become two) and into Target
		// (one row becomes two).
		assertEquals(2, l_source.getItemListSize());
		assertEquals(2, l_target.getItemListSize());
		sendTo("Copy to another account", "Target");
		// Copying leaves Source unchanged; the row now at index 1 is "Payee 1", which is the one
		// copied.
		assertEquals(2, l_source.getItemListSize());
		assertEquals(3, l_target.getItemListSize());
		assertEquals("Payee 1", l_source.getItem(1).getPayee());
		// Target's amounts sum to the moved -100 plus the copied -200, with the opening 0.
		assertEquals(-300, l_target.calculateBalance().stream().mapToLong(AItem::getLongAmount).sum());
	}

	@Test
	void transferCategoryKeepsACounterpartInTheOtherAccount() throws Exception {
		final Account l_other = Ui.newAccount("Other", "Bank", "0", "28/02/2024");
		account("Main", -5000);
		final JPanel l_panel = (JPanel) Ui.edit(1, AItemTable.COLUMN_INDEX_CATEGORY);
		// The transfer category creates in "Other" a counterpart with the opposite amount, here
		// 5000, and the category "[Main]".
		Ui.edt(() -> Ui.find(l_panel, JComboBox.class).setSelectedItem("Transfer : Other"));
		Ui.commit();
		assertEquals("Transfer : Other", MainWindow.aItemTable.getValueAt(1, AItemTable.COLUMN_INDEX_CATEGORY));
		assertEquals(2, l_other.getItemListSize());
		assertEquals("[Main]", l_other.getItem(1).getCategory());
		assertEquals(5000, l_other.getItem(1).getLongAmount());
		// Changing amount or date in Main updates the counterpart; removing the category deletes
		// it.
		Ui.editCell(1, AItemTable.COLUMN_INDEX_AMOUNT, "-70.00");
		assertEquals(7000, l_other.getItem(1).getLongAmount());
		Ui.editCell(1, AItemTable.COLUMN_INDEX_DATE, "20/03/2024");
		assertEquals(new GregorianCalendar(2024, 2, 20).getTime(), l_other.getItem(1).getDate());
		final JPanel l_again = (JPanel) Ui.edit(1, AItemTable.COLUMN_INDEX_CATEGORY);
		Ui.edt(() -> Ui.find(l_again, JComboBox.class).setSelectedItem("no category"));
		Ui.commit();
		assertEquals(1, l_other.getItemListSize());
	}

	@Test
	void operationsAreMarkedValidatedClearedAndReconciled() throws Exception {
		final Account l_a = account("Flags", -100, -200);
		// Unvalidates one operation so that "Mark all as validated" has something to change.
		Ui.edt(() -> l_a.getItem(2).setUserValidated(false, l_a));
		Ui.click(Ui.menu("Edit", "Mark all as validated"));
		Ui.answer("OK");
		assertEquals(0, l_a.getNotValidatedOperationCount());
		Ui.click(Ui.menu("Edit", "Mark all as cleared"));
		Ui.answer("OK");
		// Marking all as cleared marks the opening row too.
		assertEquals(List.of("C", "C", "C"), column(AItemTable.COLUMN_INDEX_CR));
		Ui.click(Ui.button(Ui.button(popup(1), "Mark as"), "Reconciled"));
		Ui.click(Ui.button(Ui.button(popup(2), "Mark as"), "Neither cleared nor reconciled"));
		assertEquals(List.of("C", "R", ""), column(AItemTable.COLUMN_INDEX_CR));
	}

	@Test
	void headerClicksSortAndReverse() throws Exception {
		account("Sorts", -300, -100, -200);
		final Rectangle l_amount = MainWindow.aItemTable.getTableHeader().getHeaderRect(AItemTable.COLUMN_INDEX_AMOUNT);
		// A click event 5 pixels inside the amount header, dispatched straight to the header.
		final Runnable l_clickAmount = () -> MainWindow.aItemTable.getTableHeader().dispatchEvent(new MouseEvent(
				MainWindow.aItemTable.getTableHeader(), MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				l_amount.x + 5, l_amount.y + 5, 1, false));
		Ui.edt(l_clickAmount);
		// The first click orders by amount ascending and the second click reverses it.
		assertEquals(List.of("-3.00", "-2.00", "-1.00", "0.00"), column(AItemTable.COLUMN_INDEX_AMOUNT));
		Ui.edt(l_clickAmount);
		assertEquals(List.of("0.00", "-1.00", "-2.00", "-3.00"), column(AItemTable.COLUMN_INDEX_AMOUNT));
		assertTrue(MainWindow.aItemTable.getTableHeader().getColumnModel().getColumn(AItemTable.COLUMN_INDEX_AMOUNT)
				.getHeaderValue().toString().endsWith("▲"));
	}

	@Test
	void searchesShowTheirMatchesUntilCleared() throws Exception {
		final Account l_other = Ui.newAccount("Elsewhere", "Bank", "0", "28/02/2024");
		Ui.edt(() -> {
			final AItem l_ai = new AItem(-900);
			l_ai.setPayee("Cafe Rio");
			l_other.addItem(l_ai);
		});
		final Account l_a = account("Finds", -100, -200);
		Ui.edt(() -> l_a.getItem(1).setPayee("Cafe Rio"));
		Ui.click(Ui.menu("Edit", "Search in this account..."));
		// The match ignores case: "cafe" finds "Cafe Rio", only in this account while this search
		// is active.
		Ui.input("cafe");
		assertEquals(List.of("-1.00"), column(AItemTable.COLUMN_INDEX_AMOUNT));
		// The full-search menu item is disabled while a search is shown.
		assertFalse(MainWindow.mntmSearchFull.isEnabled());
		Ui.click(Ui.menu("Edit", "Clear the search"));
		assertEquals(3, MainWindow.aItemTable.getRowCount());
		Ui.click(Ui.menu("Edit", "Search in all accounts..."));
		Ui.input("rio");
		// Searching all accounts also finds the -9.00 operation of "Elsewhere".
		assertEquals(List.of("-1.00", "-9.00"), column(AItemTable.COLUMN_INDEX_AMOUNT));
		Ui.click(Ui.menu("Edit", "Clear the search"));
		Ui.click((JMenuItem) Ui.button(Ui.button(popup(2), "Search"), "Search the payee 'Payee 1'"));
		assertEquals(List.of("-2.00"), column(AItemTable.COLUMN_INDEX_AMOUNT));
		// The search is cleared inside the same event-thread task that reads the balance. Row 2's
		// balance already reads -1.00 - 2.00 = -3.00 there, and the register still shows "Finds".
		assertEquals("-3.00", Ui.get(() -> {
			MainWindow.mntmClearSearch.doClick();
			return MainWindow.aItemTable.getValueAt(2, AItemTable.COLUMN_INDEX_BALANCE);
		}));
		assertEquals(l_a, DisplayedAccount.getDisplayedAccount());
	}

	@Test
	void selectionShowsItsCountAndTotal() throws Exception {
		account("Selects", -1000, -2500);
		Ui.edt(() -> MainWindow.aItemTable.setRowSelectionInterval(1, 2));
		// Two rows give the message (-10.00 - 25.00 = -35.00); a single row clears it.
		assertEquals("2 operations selected, total: -35.00", graphField("message"));
		Ui.edt(() -> MainWindow.aItemTable.setRowSelectionInterval(1, 1));
		assertNull(graphField("message"));
	}

	@Test
	void documentsAreAttachedOpenedAndRemoved() throws Exception {
		final Account l_a = account("Docs", -100);
		final File l_doc = new File(Ui.home, "receipt.pdf");
		Files.writeString(l_doc.toPath(), "scan");
		// Attaches the same file twice. The second copy gets a new name, "receipt-" plus
		// hexadecimal digits and dashes.
		for (int i = 0; i < 2; i++) {
			Ui.click((JMenuItem) Ui.button(popup(1), "Attach a document..."));
			Ui.chooseFile(l_doc, false);
		}
		final String[] l_docs = l_a.getItem(1).getDocuments();
		assertEquals("receipt.pdf", l_docs[0]);
		assertTrue(l_docs[1].matches("receipt-[-0-9a-f]+\\.pdf"), l_docs[1]);
		final File l_dir = new File(Ui.data(), "docsAttached");
		assertTrue(new File(l_dir, l_docs[1]).exists());
		// Deleting the first stored copy makes opening it fail with the message checked below.
		assertTrue(new File(l_dir, l_docs[0]).delete());
		Ui.click((JMenuItem) Ui.button(Ui.button(popup(1), "Open a document"), "receipt.pdf"));
		assertEquals("Unable to open the document: receipt.pdf", Ui.answer("OK"));
		Ui.click((JMenuItem) Ui.button(Ui.button(popup(1), "Remove a document"), "receipt.pdf"));
		Ui.click((JMenuItem) Ui.button(Ui.button(popup(1), "Remove a document"), l_docs[1]));
		// Once both documents are removed, the list is null and the stored file is deleted.
		assertNull(l_a.getItem(1).getDocuments());
		assertFalse(new File(l_dir, l_docs[1]).exists());
	}
}
