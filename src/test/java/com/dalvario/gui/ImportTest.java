/*
 * Imports sample statements from the test resources into accounts of the running program and
 * checks the register rows, each shown as date|payee|category|amount. importFile goes through the
 * File menu, the chooser with its date-order flag, and the account prompt. accountWithCafe gives
 * an account one categorised payee, so categories guessed from earlier operations become visible.
 */
package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.data.ACategory;
import com.dalvario.data.AItem;
import com.dalvario.data.Account;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18 to J22: QIF, OFX and migration imports, drops, duplicates and guessed categories. */
class ImportTest {

	@BeforeAll
	static void start() throws Exception {
		Ui.start("en_GB");
	}

	static File sample(final String name) throws Exception {
		// Samples live under /samples on the test classpath and are turned into a File through
		// their URI.
		return new File(ImportTest.class.getResource("/samples/" + name).toURI());
	}

	/** Imports a file into an account through a File menu item, as a user does. */
	static void importFile(final JMenuItem item, final String file, final String account, final boolean invertDates)
			throws Exception {
		Ui.click(item);
		// Only the migration item shows a message before the chooser, and it must be accepted
		// first.
		if (item == MainWindow.msMoneyImportMenuItem) {
			Ui.answer("OK");
		}
		Ui.chooseFile(sample(file), invertDates);
		Ui.input(account);
		// Lets the import finish on the event thread before any row is read.
		Ui.idle();
	}

	/** An account holding one validated operation, so that imported payees have something to match. */
	static Account accountWithCafe(final String name) throws Exception {
		final Account l_a = Ui.newAccount(name, "Bank", "0", "01/01/2024");
		Ui.edt(() -> {
			try {
				final AItem l_ai = new AItem(-2000);
				l_ai.setPayee("CAFE DU COIN");
				ACategory.addIfDontExist("Food : Dining out");
				l_ai.setCategory("Food : Dining out", l_a);
				l_a.addItem(l_ai);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return l_a;
	}

	@Test
	void ofxStatementsImportOnTheirDates() throws Exception {
		Ui.newAccount("Sgml", "Bank", "0", "01/01/2024");
		importFile(MainWindow.ofxFileImportMenuItem, "statement-sgml.ofx", "Sgml", false);
		// Thousands are split by a space, as in 1 500.00, and the opening row stays first.
		assertEquals(List.of("01/01/2024|null|null|0.00", "10/01/2024|GROCERY STORE|null|-42.50", "15/01/2024|SALARY|null|1 500.00",
				"20/01/2024|PLUMBER|null|-60.00"), Ui.rows());

		Ui.newAccount("Xml", "Bank", "0", "01/01/2024");
		importFile(MainWindow.ofxFileImportMenuItem, "statement-xml.ofx", "Xml", false);
		assertEquals(List.of("01/01/2024|null|null|0.00", "12/02/2024|BAKERY|null|-12.00", "18/02/2024|FUEL STATION|null|-80.25",
				"25/02/2024|REFUND|null|300.00"), Ui.rows());
	}

	@Test
	void migrationKeepsTheFileCategoriesWhereThePlainImportGuesses() throws Exception {
		accountWithCafe("Migrated");
		importFile(MainWindow.msMoneyImportMenuItem, "migration.qif", "Migrated", false);
		// The migration keeps each category written in the file, so the three CAFE DU COIN rows
		// differ.
		assertEquals(List.of("01/01/2024|null|null|0.00", "10/01/2024|CAFE DU COIN|Food : Dining out|-25.00",
				"12/01/2024|CAFE DU COIN|Gifts/Donations : Gifts|-30.00", "15/01/2024|CAFE DU COIN|Healthcare : Dental|-27.00"),
				Ui.rows().subList(0, 4));

		accountWithCafe("Plain");
		// The plain QIF import gives every CAFE DU COIN row the category of the account's earlier
		// operation with that payee.
		importFile(MainWindow.qifFileImportMenuItem, "migration.qif", "Plain", false);
		assertEquals(List.of("01/01/2024|null|null|0.00", "10/01/2024|CAFE DU COIN|Food : Dining out|-25.00",
				"12/01/2024|CAFE DU COIN|Food : Dining out|-30.00", "15/01/2024|CAFE DU COIN|Food : Dining out|-27.00"),
				Ui.rows().subList(0, 4));
	}

	@Test
	void qifImportReadsSwappedDatesWithTheTickBoxOrByItself() throws Exception {
		Ui.newAccount("Qif", "Bank", "0", "01/01/2024");
		// The first file is read with the swap flag set. The second is read as month-first without
		// it. The third fails, and its message is answered below.
		importFile(MainWindow.qifFileImportMenuItem, "us-ambiguous.qif", "Qif", true);
		importFile(MainWindow.qifFileImportMenuItem, "us-dates.qif", "Qif", false);
		importFile(MainWindow.qifFileImportMenuItem, "bad-date.qif", "Qif", false);
		assertEquals("The import failed: Date is in french format", Ui.answer("OK"));
		assertEquals(List.of("01/01/2024|null|null|0.00", "03/02/2024|KIOSK|null|-15.00", "03/02/2024|SHOP C|null|-30.00",
				"25/02/2024|SHOP D|null|-40.00"), Ui.rows());
		Ui.click(MainWindow.mnSave);
		// After saving, the account is read back from disk, so SHOP C's split categories and
		// amounts in hundredths must survive the file.
		final AItem l_shop = AccountsTest.reload("Qif").calculateBalance().stream()
				.filter(a -> "SHOP C".equals(a.getPayee())).findFirst().get();
		assertEquals(List.of("Food : Groceries -2000", "Household -1000"), l_shop.getSplits().stream()
				.map(s -> s.category + " " + s.amount).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	void droppedFilesAreImportedByTheirExtension() throws Exception {
		Ui.newAccount("Dropped", "Bank", "0", "01/01/2024");
		final List<File> l_files = List.of(sample("us-ambiguous.qif"), sample("statement-sgml.ofx"), sample("notes.txt"));
		// A minimal transfer offering only a Java file list, so the frame's drop handler receives
		// three files just as from a desktop drag.
		final Transferable l_drag = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(final DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(final DataFlavor flavor) {
				return l_files;
			}
		};
		final DropTarget l_target = MainWindow.getFrame().getDropTarget();
		final DropTargetDropEvent l_drop = new DropTargetDropEvent(l_target.getDropTargetContext(), new Point(20, 20),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public Transferable getTransferable() {
				return l_drag;
			}
		};
		// The drop runs later on the event thread, which leaves this thread free to answer one
		// account prompt for each of the two importable files. The .txt file is refused with a
		// message.
		EventQueue.invokeLater(() -> l_target.drop(l_drop));
		Ui.input("Dropped");
		Ui.input("Dropped");
		assertEquals("Only .qif and .ofx files can be imported.", Ui.answer("OK"));
		// Both files land in one account. Without the swap flag the kiosk row reads as 2 March
		// rather than 3 February.
		assertEquals(List.of("01/01/2024|null|null|0.00", "10/01/2024|GROCERY STORE|null|-42.50",
				"15/01/2024|SALARY|null|1 500.00", "20/01/2024|PLUMBER|null|-60.00", "02/03/2024|KIOSK|null|-15.00"), Ui.rows());
	}

	/** Opens the payee cell's editor of an imported row and clicks one of its choices. */
	static void choose(final int row, final String choice) throws Exception {
		final java.awt.Container l_editor = (java.awt.Container) Ui.edit(row, AItemTable.COLUMN_INDEX_PAYEE);
		// Gives the editor's buttons time to appear before one is clicked.
		Thread.sleep(600);
		Ui.click(Ui.button(l_editor, choice));
	}

	@Test
	void reimportLinksDuplicatesAndGuessesCategories() throws Exception {
		final Account l_a = Ui.newAccount("Dups", "Bank", "0", "01/01/2024");
		Ui.edt(() -> {
			try {
				final AItem l_fuel = new AItem(-5000);
				l_fuel.setPayee("FUEL STATION NORTH");
				l_fuel.setDate(l_a.getItem(0).getDate());
				ACategory.addIfDontExist("Transport");
				l_fuel.setCategory("Transport", l_a);
				l_a.addItem(l_fuel);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		importFile(MainWindow.ofxFileImportMenuItem, "statement-xml.ofx", "Dups", false);
		// The imported FUEL STATION row takes Transport from the earlier FUEL STATION NORTH
		// operation, even though the payees differ.
		assertEquals("18/02/2024|FUEL STATION|Transport|-80.25", Ui.rows().get(3));
		Ui.editCell(2, AItemTable.COLUMN_INDEX_PAYEE, "My bakery");
		Ui.editCell(4, AItemTable.COLUMN_INDEX_PAYEE, "My refund");

		importFile(MainWindow.ofxFileImportMenuItem, "statement-xml.ofx", "Dups", false);
		// The second import adds no rows: 5 is the opening row, the seeded operation and three
		// imports. Each imported row holds its new copy as a duplicate with the same amount, even
		// where its payee was renamed.
		assertEquals(5, l_a.getItemListSize());
		for (int i = 2; i < 5; i++) {
			assertEquals(l_a.getItem(i).getLongAmount(), l_a.getItem(i).getDup().getLongAmount());
		}
		choose(2, "Keep downloaded");
		choose(3, "Keep existing");
		choose(4, "Keep both");
		// Keep downloaded puts BAKERY back, Keep existing leaves FUEL STATION, and Keep both adds
		// the downloaded REFUND beside My refund.
		assertEquals(List.of("BAKERY", "FUEL STATION", "My refund", "REFUND"), Ui.rows().subList(2, 6).stream()
				.map(r -> r.split("\\|")[1]).collect(java.util.stream.Collectors.toList()));
		// Every choice clears the duplicate link, including on the row that Keep both added.
		for (int i = 0; i < 6; i++) {
			assertEquals(null, l_a.getItem(i).getDup());
		}
		choose(2, "Accept");
		assertTrue(l_a.getItem(2).isUserValidated());
		// Reject removes the REFUND row that Keep both added, bringing the count back to 5, and
		// two rows are still not validated.
		choose(5, "Reject");
		assertEquals(5, l_a.getItemListSize());
		assertEquals(2, l_a.getNotValidatedOperationCount());
	}
}
