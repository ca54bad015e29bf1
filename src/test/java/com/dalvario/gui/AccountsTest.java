/*
 * Drives the real main window through the Ui helper, started once in en_GB, and checks both the
 * screen and the files on disk. Accounts come from Ui.newAccount, dialogs open by clicking menu
 * items, and Ui.answer reads each confirmation and answers it. Every test runs in the same started
 * program, so each uses its own account names.
 */
package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.data.AItem;
import com.dalvario.data.Account;
import com.dalvario.data.Util;
import com.dalvario.properties.HMProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2 to J4: create, edit and delete accounts. */
class AccountsTest {

	@BeforeAll
	static void start() throws Exception {
		Ui.start("en_GB");
	}

	/** An account as the next start reads it from its file. */
	static Account reload(final String name) throws Exception {
		// Reading into a new object, rather than looking at the open account, proves the data
		// reached the file.
		final Account l_a = new Account(true);
		l_a.loadFile(name);
		return l_a;
	}

	@Test
	void newAccountIsSavedAndItsRegisterOpens() throws Exception {
		final Account l_a = Ui.newAccount("Savings", "Oth A", "250.75", "01/02/2024");
		// The only row is the opening balance, shown as date|payee|category|amount, with null for
		// the empty payee and category.
		assertEquals(List.of("01/02/2024|null|null|250.75"), Ui.rows());
		assertEquals("  Savings", MainWindow.itemsMainPanel.accountLabel.getText());
		// Balances are held in hundredths, so 250.75 becomes 25075.
		assertEquals(25075, l_a.balance);
		assertEquals("Oth A", reload("Savings").accountType);
		assertEquals("Savings", Ui.menu("Accounts", "Savings").getText());
		assertEquals("Savings", Ui.menu("Bills", "Savings").getText());
		assertTrue(HMProperties.getStringProperty("hmy.account_files").contains("Savings"));
	}

	@Test
	void accountDialogShowsTypeIconsAndRefusesAnEmptyName() throws Exception {
		Ui.click(MainWindow.newAccountMenuItem);
		final AccountDialog l_ad = (AccountDialog) Ui.dialog(AccountDialog.class);
		final JLabel l_cell = Ui.get(() -> (JLabel) l_ad.accountTypeChoice.getRenderer()
				.getListCellRendererComponent(new JList<>(), "Credit card", 1, false, false));
		assertNotNull(l_cell.getIcon());
		assertEquals("Credit card", l_cell.getText());
		Ui.edt(() -> l_ad.accountName.setText(""));
		Ui.click(Ui.button(l_ad, "OK"));
		assertEquals("Please enter an account name", Ui.answer("OK"));
		Ui.click(Ui.button(l_ad, "Cancel"));
		assertFalse(l_ad.okSelected);
	}

	@Test
	void renameCarriesTransfersIntoTheOtherAccountsFile() throws Exception {
		final Account l_a = Ui.newAccount("Alpha", "Bank", "100", "01/02/2024");
		final Account l_b = Ui.newAccount("Beta", "Bank", "0", "01/02/2024");
		Ui.edt(() -> {
			final AItem l_transfer = new AItem(-5000);
			l_a.addItem(l_transfer);
			// The category is set after addItem and names the owning account, which makes this
			// operation a transfer to Beta.
			l_transfer.setCategory("Transfer : Beta", l_a);
		});
		Ui.click(MainWindow.mnSave);

		Ui.click(Ui.menu("File", "Account properties", "Beta"));
		final AccountDialog l_ad = (AccountDialog) Ui.dialog(AccountDialog.class);
		Ui.edt(() -> {
			l_ad.accountName.setText("Gamma");
			l_ad.accountTypeChoice.setSelectedItem("Cash");
		});
		Ui.click(Ui.button(l_ad, "OK"));
		assertEquals("Rename the account 'Beta' to 'Gamma'", Ui.answer("OK"));
		// Writes the renamed files before they are read back below.
		Util.saveAll(false);

		// Each side of the transfer now shows the other account's new name in brackets. So the
		// rename rewrote Alpha's file as well as Beta's.
		assertEquals("[Gamma]", reload("Alpha").getItem(1).getCategory());
		assertEquals("[Alpha]", reload("Gamma").getItem(1).getCategory());
		assertEquals("Cash", reload("Gamma").accountType);
		// The old file must be gone, not left beside the new one.
		assertFalse(new File(Ui.data(), "Beta.hmy").exists());
		assertEquals("Gamma", Ui.menu("Accounts", "Gamma").getText());
		assertNull(Account.getAccountByName("Beta"));
		assertEquals(l_b, Account.getAccountByName("Gamma"));
	}

	@Test
	void deleteRemovesTheAccountItsFileAndItsMenus() throws Exception {
		Ui.newAccount("Old", "Bank", "5", "01/02/2024");
		assertTrue(new File(Ui.data(), "Old.hmy").exists());
		Ui.click(MainWindow.deleteAccountMenuItem);
		// Picks the account in the chooser that the delete item opens.
		Ui.input("Old");
		assertEquals("Delete the account 'Old'", Ui.answer("OK"));
		assertNull(Account.getAccountByName("Old"));
		assertFalse(new File(Ui.data(), "Old.hmy").exists());
		for (javax.swing.JMenuItem l_mi : MainWindow.accountMenuItems) {
			assertFalse(l_mi.getText().equals("Old"));
		}
		assertFalse(HMProperties.getStringProperty("hmy.account_files").contains("Old"));
		// Reads the properties file on disk as well as the property in memory, so the removal was
		// also written out.
		assertFalse(Files.readString(new File(Ui.data(), "dalvario.properties").toPath()).contains("Old"));
	}
}
