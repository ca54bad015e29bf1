/*
 * Drives the running program through the Ui helper to check the About box text, the web-site error
 * dialog and the column-width command, then how the Delete, Escape and Enter keys act on whichever
 * dialog, cell editor or table is on top. Both tests share one program start and one "Keys"
 * register, so the row counts of the second test rely on the first adding no operation.
 */
package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J31 and J32: the About box, the web site, column widths, and the Enter, Escape and Delete keys. */
class OptionsTest {

	@BeforeAll
	static void start() throws Exception {
		// Starts the program in a new temporary home where English (UK) is already chosen, so no
		// language prompt appears.
		Ui.start("en_GB");
		// Leaves the "Keys" register open with two rows: the opening balance and one operation of
		// -10.00.
		RegisterTest.account("Keys", -1000);
	}

	@Test
	void aboutBoxWebSiteAndColumnWidths() throws Exception {
		Ui.click(Ui.menu("Options", "About"));
		final String l_about = Ui.answer("OK");
		assertTrue(l_about.startsWith("<html><center><h2>DalvaRio</h2>Version 2.0.1<br><br>Java: "), l_about);
		assertTrue(l_about.contains(System.getProperty("java.version")));
		// Fails if any run of letters, digits, dots or underscores sits between two exclamation
		// marks; (?s) lets .* cross line breaks.
		assertFalse(l_about.matches("(?s).*![A-Za-z_.0-9]+!.*"), l_about);
		Ui.click(Ui.menu("Options", "Web site"));
		// The test expects opening the site to fail here, so the error dialog is what gets
		// checked.
		assertTrue(Ui.answer("OK").startsWith("Unable to open the web site: "));
		Ui.click(Ui.menu("Edit", "Adjust column widths"));
		final int l_width = MainWindow.aItemTable.getWidth();
		assertTrue(l_width > 0);
		// The payee column takes 34% of the table width, with integer division: a width of 1000
		// gives 340.
		assertEquals(l_width * 34 / 100, MainWindow.aItemTable.getColumnModel().getColumn(AItemTable.COLUMN_INDEX_PAYEE)
				.getPreferredWidth());
	}

	@Test
	void keysReachTheDialogOrTableOnTop() throws Exception {
		Ui.click(Ui.button(MainWindow.itemsMainPanel, "New operation"));
		final NewOperationDialog l_dlg = (NewOperationDialog) Ui.dialog(NewOperationDialog.class);
		// The third text field of the dialog gets Delete first: the operation count checked below
		// shows it did not delete a table row; Escape then closes the dialog.
		Ui.key(Ui.all(l_dlg, JTextField.class).get(2), KeyEvent.VK_DELETE);
		Ui.key(Ui.all(l_dlg, JTextField.class).get(2), KeyEvent.VK_ESCAPE);
		Ui.waitFor(() -> !l_dlg.isShowing());
		assertEquals(2, MainWindow.aItemTable.getRowCount());

		final JTextField l_cancelled = (JTextField) Ui.edit(1, AItemTable.COLUMN_INDEX_MEMO);
		Ui.edt(() -> l_cancelled.setText("typed"));
		// Escape cancels the cell edit, so the typed text is dropped and the memo stays null.
		Ui.key(l_cancelled, KeyEvent.VK_ESCAPE);
		assertFalse(MainWindow.aItemTable.isEditing());
		assertEquals(null, MainWindow.aItemTable.getValueAt(1, AItemTable.COLUMN_INDEX_MEMO));
		final JTextField l_kept = (JTextField) Ui.edit(1, AItemTable.COLUMN_INDEX_MEMO);
		Ui.edt(() -> l_kept.setText("kept"));
		// Enter commits the edit, unlike Escape above.
		Ui.key(l_kept, KeyEvent.VK_ENTER);
		assertEquals("kept", MainWindow.aItemTable.getValueAt(1, AItemTable.COLUMN_INDEX_MEMO));

		Ui.click(MainWindow.categoryDlgMenuItem);
		final CategoriesDialog l_closed = (CategoriesDialog) Ui.dialog(CategoriesDialog.class);
		// Sends the same closing event that the title-bar close button sends.
		Ui.edt(() -> l_closed.dispatchEvent(new WindowEvent(l_closed, WindowEvent.WINDOW_CLOSING)));
		Ui.waitFor(() -> !l_closed.isShowing());
		// Selects the operation row so that Delete targets it; answering Cancel to the
		// confirmation keeps both rows.
		Ui.edt(() -> MainWindow.aItemTable.changeSelection(1, AItemTable.COLUMN_INDEX_PAYEE, false, false));
		Ui.key(MainWindow.aItemTable, KeyEvent.VK_DELETE);
		Ui.answer("Cancel");
		assertEquals(2, MainWindow.aItemTable.getRowCount());
	}
}
