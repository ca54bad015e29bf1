package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvario.data.ACategory;
import com.dalvario.data.AItem;
import com.dalvario.data.Account;

import java.io.File;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18 to J22: QIF, OFX and migration imports, drops, duplicates and guessed categories. */
class ImportTest {

	@BeforeAll
	static void start() throws Exception {
		Ui.newHome("en_GB");
		Ui.start();
	}

	static File sample(final String name) throws Exception {
		return new File(ImportTest.class.getResource("/samples/" + name).toURI());
	}

	/** Imports a file into an account through a File menu item, as a user does. */
	static void importFile(final JMenuItem item, final String file, final String account, final boolean invertDates)
			throws Exception {
		Ui.click(item);
		if (item == MainWindow.msMoneyImportMenuItem) {
			Ui.answer("OK");
		}
		Ui.chooseFile(sample(file), invertDates);
		Ui.input(account);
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
		assertEquals(List.of("01/01/2024|null|null|0.00", "10/01/2024|CAFE DU COIN|Food : Dining out|-25.00",
				"12/01/2024|CAFE DU COIN|Gifts/Donations : Gifts|-30.00", "15/01/2024|CAFE DU COIN|Healthcare : Dental|-27.00"),
				Ui.rows().subList(0, 4));

		accountWithCafe("Plain");
		importFile(MainWindow.qifFileImportMenuItem, "migration.qif", "Plain", false);
		assertEquals(List.of("01/01/2024|null|null|0.00", "10/01/2024|CAFE DU COIN|Food : Dining out|-25.00",
				"12/01/2024|CAFE DU COIN|Food : Dining out|-30.00", "15/01/2024|CAFE DU COIN|Food : Dining out|-27.00"),
				Ui.rows().subList(0, 4));
	}
}
