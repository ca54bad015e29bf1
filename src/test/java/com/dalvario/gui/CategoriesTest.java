/*
 * Works on the category list through the categories dialog and the Edit menu. One Bank account,
 * Main, receives operations filed under the categories being changed. operationIn adds a small
 * expense with its category, so renames, merges and removals have an operation to carry along or
 * to be blocked by.
 */
package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.data.ACategory;
import com.dalvario.data.AItem;
import com.dalvario.data.Account;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J16 and J17: the categories dialog and the default categories. */
class CategoriesTest {

	/**
	 * Created once before all tests, so operations added by one test stay in use in the next.
	 */
	static Account account;

	@BeforeAll
	static void start() throws Exception {
		Ui.start("en_GB");
		account = Ui.newAccount("Main", "Bank", "0", "01/03/2024");
	}

	static AItem operationIn(final String category) throws Exception {
		final AItem l_ai = new AItem(-100);
		Ui.edt(() -> {
			account.addItem(l_ai);
			l_ai.setCategory(category, account);
		});
		return l_ai;
	}

	/** The top level entries of the category popup. */
	static List<String> popupEntries() throws Exception {
		return Ui.get(() -> {
			final List<String> l_res = new ArrayList<>();
			final JPopupMenu l_popup = GuiUtil.getCategoryPopup(e -> { }, null);
			for (Component l_c : l_popup.getComponents()) {
				if (l_c instanceof JMenuItem) {
					l_res.add(((JMenuItem) l_c).getText());
				}
			}
			return l_res;
		});
	}

	@Test
	void categoriesDialogAddsRenamesMergesAndRemoves() throws Exception {
		Ui.click(MainWindow.categoryDlgMenuItem);
		final CategoriesDialog l_dlg = (CategoriesDialog) Ui.dialog(CategoriesDialog.class);
		final JList<?> l_list = Ui.find(l_dlg, JList.class);
		Ui.type(Ui.find(l_dlg, JTextField.class), "Tx");
		// The add button is enabled as soon as the field holds text.
		assertTrue(Ui.button(l_dlg, "Add this category").isEnabled());

		Ui.type(Ui.find(l_dlg, JTextField.class), "Travel:Trains");
		Ui.click(Ui.button(l_dlg, "Add this category"));
		// Typed without spaces, the name is stored in the "Parent : Child" form, and the duplicate
		// check below matches that form.
		assertTrue(ACategory.contains("Travel : Trains"));
		assertEquals("Travel : Trains", Ui.get(l_list::getSelectedValue));

		Ui.type(Ui.find(l_dlg, JTextField.class), "Travel : Trains");
		Ui.click(Ui.button(l_dlg, "Add this category"));
		assertEquals("This category already exists", Ui.answer("OK"));

		final AItem l_ai = operationIn("Travel : Trains");
		Ui.click(Ui.button(l_dlg, "Rename the selected category"));
		// The new name goes through the same spacing rule, and the rename also moves the existing
		// operation onto it.
		Ui.input("Travel:Railway");
		assertEquals("Rename the category 'Travel : Trains' to 'Travel : Railway'", Ui.answer("OK"));
		assertEquals("Travel : Railway", l_ai.getCategory());
		assertFalse(ACategory.contains("Travel : Trains"));

		Ui.click(Ui.button(l_dlg, "Remove the selected category"));
		// Removal is refused while an operation uses the category, and the message names the
		// accounts that use it.
		assertEquals("This category is still used by the accounts: Main", Ui.answer("OK"));
		assertTrue(ACategory.contains("Travel : Railway"));

		Ui.type(Ui.find(l_dlg, JTextField.class), "Transport");
		Ui.click(Ui.button(l_dlg, "Add this category"));
		Ui.edt(() -> l_list.setSelectedValue("Travel : Railway", true));
		// Transport was added first as the target. The move asks for the target, then shows two
		// messages, each accepted with OK.
		Ui.click(Ui.button(l_dlg, "Move its operations to another category"));
		Ui.input("Transport");
		Ui.answer("OK");
		Ui.answer("OK");
		assertEquals("Transport", l_ai.getCategory());

		Ui.edt(() -> l_list.setSelectedValue("Travel : Railway", true));
		// With no operations left, removal now asks for confirmation instead of refusing.
		Ui.click(Ui.button(l_dlg, "Remove the selected category"));
		assertEquals("Remove the category 'Travel : Railway'?", Ui.answer("OK"));
		assertFalse(ACategory.contains("Travel : Railway"));
		Ui.click(Ui.button(l_dlg, "OK"));
		Ui.click(MainWindow.mnSave);
		assertTrue(ACategory.getSaved());
		// Saving writes the categories to the properties file, where the merge target appears as a
		// value at the end of its line.
		assertTrue(Files.readString(new File(Ui.data(), "dalvario.properties").toPath()).contains("=Transport\n"));
	}

	@Test
	void defaultCategoriesAreAddedSortedAndUnusedOnesRemoved() throws Exception {
		// Added and used before the defaults arrive, so the later removal of unused defaults must
		// leave it.
		ACategory.addIfDontExist("Food : Takeaway");
		operationIn("Food : Takeaway");
		Ui.click(Ui.menu("Edit", "Add default categories"));
		Ui.answer("OK");
		operationIn("Food : Groceries");
		assertTrue(ACategory.contains("Wages & Salary : Overtime"));
		final List<String> l_entries = popupEntries();
		final Set<String> l_unique = new HashSet<>(l_entries);
		// Defaults and user categories share the Food parent, yet it must appear once at the
		// popup's top level.
		assertEquals(l_unique.size(), l_entries.size(), l_entries.toString());
		assertTrue(l_entries.contains("Food"));

		Ui.click(Ui.menu("Edit", "Remove unused default categories"));
		Ui.answer("OK");
		// Overtime had no operation, so it goes. Groceries was used after the defaults were added
		// and stays, as does Takeaway.
		assertFalse(ACategory.contains("Wages & Salary : Overtime"));
		assertTrue(ACategory.contains("Food : Groceries"));
		assertTrue(ACategory.contains("Food : Takeaway"));
	}
}
