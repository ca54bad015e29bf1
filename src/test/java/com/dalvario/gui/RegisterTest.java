package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvario.data.AItem;
import com.dalvario.data.Account;

import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J5 to J14: the register of an account, its table, editor, popup and graph. */
class RegisterTest {

	@BeforeAll
	static void start() throws Exception {
		Ui.newHome("en_GB");
		Ui.start();
	}

	/** An account with operations of the given amounts, dated 1, 2, 3... March 2024, shown in its register. */
	static Account account(final String name, final long... amounts) throws Exception {
		final Account l_a = Ui.newAccount(name, "Bank", "0", "28/02/2024");
		Ui.edt(() -> {
			for (int i = 0; i < amounts.length; i++) {
				final AItem l_ai = new AItem(amounts[i]);
				l_ai.setPayee("Payee " + i);
				l_ai.setDate(new java.util.GregorianCalendar(2024, 2, i + 1).getTime());
				l_a.addItem(l_ai);
			}
		});
		Ui.open(name);
		return l_a;
	}

	static List<Object> column(final int col) throws Exception {
		return Ui.get(() -> {
			final List<Object> l_res = new java.util.ArrayList<>();
			for (int r = 0; r < MainWindow.aItemTable.getRowCount(); r++) {
				l_res.add(MainWindow.aItemTable.getValueAt(r, col));
			}
			return l_res;
		});
	}

	@Test
	void clearedEditorLeavesAnUnmarkedRowUnmarked() throws Exception {
		account("Marks", -1000, -2000);
		final JComboBox<?> l_cr = (JComboBox<?>) Ui.edit(1, AItemTable.COLUMN_INDEX_CR);
		Ui.edt(() -> l_cr.setSelectedItem("C"));
		Ui.commit();
		Ui.edit(2, AItemTable.COLUMN_INDEX_CR);
		Ui.commit();
		assertEquals(List.of("", "C", ""), column(AItemTable.COLUMN_INDEX_CR));
	}
}
