package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.dalvario.data.Account;
import com.dalvario.messages.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives the program as a user does: menus, dialogs and file choosers, from the test thread. */
public final class Ui {

	public static File home;

	/** A temporary user.home; with a locale, the first start (notice and language) is already done. */
	public static File newHome(final String locale) throws Exception {
		useHome(Files.createTempDirectory("dalvario-home").toFile());
		if (locale != null) {
			data().mkdirs();
			Files.writeString(new File(data(), "dalvario.properties").toPath(), "hmy.locale=" + locale
					+ "\ndate.day_first=" + !locale.endsWith("US")
					+ "\nframe.left=0\nframe.top=0\nframe.width=1200\nframe.height=800\nframe.state=0\n");
		}
		return home;
	}

	public static void useHome(final File dir) {
		home = dir;
		System.setProperty("user.home", home.getPath());
	}

	/** Runs a test class's main in a new JVM with the same class path; returns what it printed. */
	public static String fork(final Class<?> main, final String... args) throws Exception {
		final List<String> l_cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName()));
		l_cmd.addAll(List.of(args));
		final File l_log = File.createTempFile("fork", ".log");
		final Process l_p = new ProcessBuilder(l_cmd).redirectErrorStream(true).redirectOutput(l_log).start();
		if (!l_p.waitFor(60, TimeUnit.SECONDS)) {
			l_p.destroyForcibly().waitFor();
		}
		final String l_out = Files.readString(l_log.toPath());
		assertEquals(0, l_p.exitValue(), l_out);
		return l_out;
	}

	public static File data() {
		return new File(home, ".dalvario");
	}

	/** Starts the program in a new home whose language is already chosen. */
	public static void start(final String locale) throws Exception {
		newHome(locale);
		start();
	}

	/** Starts the program as its main class does and waits for the accounts to be loaded. */
	public static void start() throws Exception {
		final Thread l_main = new Thread(() -> MainWindow.main(new String[0]));
		l_main.start();
		l_main.join(20000);
		waitFor(() -> MainWindow.getFrame() != null && MainWindow.getFrame().isShowing());
		idle();
	}

	public static void idle() throws Exception {
		for (int i = 0; i < 4; i++) {
			EventQueue.invokeAndWait(() -> { });
		}
	}

	public static void edt(final Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
		idle();
	}

	public static <T> T get(final Callable<T> c) throws Exception {
		final AtomicReference<T> l_res = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				l_res.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return l_res.get();
	}

	/** Clicks as the user does; a modal dialog the click opens stays open, and the call returns. */
	public static void click(final AbstractButton b) throws Exception {
		EventQueue.invokeLater(b::doClick);
		idle();
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(final Check c) throws Exception {
		final long l_end = System.currentTimeMillis() + 15000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > l_end) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** The newest showing dialog holding a component of the given type. */
	public static Dialog dialog(final Class<? extends Component> holding) throws Exception {
		final AtomicReference<Dialog> l_res = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog && (holding.isInstance(w) || !all(w, holding).isEmpty())) {
					l_res.set((Dialog) w);
				}
			}
			return l_res.get() != null;
		});
		return l_res.get();
	}

	public static <T extends Component> List<T> all(final Container c, final Class<T> type) {
		final List<T> l_res = new ArrayList<>();
		for (Component l_c : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(l_c)) {
				l_res.add(type.cast(l_c));
			}
			if (l_c instanceof Container) {
				l_res.addAll(all((Container) l_c, type));
			}
		}
		return l_res;
	}

	public static <T extends Component> T find(final Container c, final Class<T> type) {
		return all(c, type).get(0);
	}

	public static AbstractButton button(final Container c, final String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText()) || ("<html>" + text + "</html>").equals(b.getText())) {
				return b;
			}
		}
		fail("no button " + text);
		return null;
	}

	public static JMenuItem menu(final String... path) {
		Container l_c = MainWindow.menuBar;
		JMenuItem l_item = null;
		for (String l_text : path) {
			l_item = (JMenuItem) button(l_c, l_text);
			l_c = l_item;
		}
		return l_item;
	}

	/** Types a text into a field as the keyboard does: its key listeners see the last key typed and released. */
	public static void type(final JTextField field, final String text) throws Exception {
		edt(() -> {
			field.setText(text.substring(0, text.length() - 1));
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.getExtendedKeyCodeForChar(text.charAt(text.length() - 1)), text.charAt(text.length() - 1)));
		});
	}

	/** Answers the open dialog with one of its buttons. */
	public static String answer(final String buttonText) throws Exception {
		final Dialog l_d = dialog(JOptionPane.class);
		final String l_text = get(() -> {
			final StringBuilder l_sb = new StringBuilder();
			for (JOptionPane p : all(l_d, JOptionPane.class)) {
				l_sb.append(p.getMessage());
			}
			return l_sb.toString();
		});
		click(button(l_d, buttonText));
		waitFor(() -> !l_d.isShowing());
		return l_text;
	}

	/** Fills the text field or picks the choice of the open input dialog, then OK. */
	public static void input(final String value) throws Exception {
		final Dialog l_d = dialog(JOptionPane.class);
		edt(() -> {
			final List<JComboBox> l_combos = all(l_d, JComboBox.class);
			if (l_combos.isEmpty()) {
				find(l_d, JTextField.class).setText(value);
			} else {
				l_combos.get(0).setSelectedItem(value);
			}
		});
		click(button(l_d, "OK"));
	}

	/** Picks a file in the open file chooser and approves it. */
	public static JFileChooser chooseFile(final File file, final boolean invertDates) throws Exception {
		final JFileChooser l_fc = find(dialog(JFileChooser.class), JFileChooser.class);
		edt(() -> {
			if (invertDates) {
				((AbstractButton) l_fc.getAccessory()).setSelected(true);
			}
			l_fc.setSelectedFile(file);
			l_fc.approveSelection();
		});
		return l_fc;
	}

	/** Creates an account through File, New account; its register opens. */
	public static Account newAccount(final String name, final String type, final String amount, final String date)
			throws Exception {
		click(MainWindow.newAccountMenuItem);
		final AccountDialog l_ad = (AccountDialog) dialog(AccountDialog.class);
		edt(() -> {
			l_ad.accountName.setText(name);
			l_ad.accountTypeChoice.setSelectedItem(Account.getAccountTypeLabel(type));
			l_ad.initialAmount.setText(amount);
			l_ad.txtOpeningDate.setText(date);
		});
		click(button(l_ad, Messages.getString("AccountDialog.5")));
		return Account.getAccountByName(name);
	}

	/** The register as the user sees it: date, payee, category and amount of each row. */
	public static List<String> rows() throws Exception {
		return get(() -> {
			final List<String> l_rows = new ArrayList<>();
			final AItemTable t = MainWindow.aItemTable;
			for (int r = 0; r < t.getRowCount(); r++) {
				l_rows.add(t.getValueAt(r, AItemTable.COLUMN_INDEX_DATE) + "|" + t.getValueAt(r, AItemTable.COLUMN_INDEX_PAYEE)
						+ "|" + t.getValueAt(r, AItemTable.COLUMN_INDEX_CATEGORY) + "|" + t.getValueAt(r, AItemTable.COLUMN_INDEX_AMOUNT));
			}
			return l_rows;
		});
	}

	/** Opens a register cell's editor as the second click on it does; returns the editor component. */
	public static Component edit(final int row, final int col) throws Exception {
		return edit(MainWindow.aItemTable, row, col);
	}

	public static Component edit(final JTable t, final int row, final int col) throws Exception {
		return get(() -> {
			t.changeSelection(row, col, false, false);
			t.editCellAt(row, col);
			t.editCellAt(row, col);
			return t.getEditorComponent();
		});
	}

	/** Types a text into a register cell's editor, or the text field it holds, and ends the edit. */
	public static void editCell(final int row, final int col, final String text) throws Exception {
		editCell(MainWindow.aItemTable, row, col, text);
	}

	public static void editCell(final JTable t, final int row, final int col, final String text) throws Exception {
		final Component l_c = edit(t, row, col);
		final JTextField l_f = l_c instanceof JTextField ? (JTextField) l_c : find((Container) l_c, JTextField.class);
		edt(() -> l_f.setText(text));
		commit(t);
	}

	/** Ends the edit as clicking elsewhere does. */
	public static void commit() throws Exception {
		commit(MainWindow.aItemTable);
	}

	public static void commit(final JTable t) throws Exception {
		edt(() -> t.getCellEditor().stopCellEditing());
	}

	/** Presses a key as the keyboard does, on the table or dialog that has the focus. */
	public static void key(final Component target, final int keyCode) throws Exception {
		edt(() -> {
			SwingUtilities.getWindowAncestor(target).toFront();
			target.requestFocus();
		});
		waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		idle();
	}

	/** The popup menu on screen, such as the category popup. */
	public static JPopupMenu shownPopup() throws Exception {
		final AtomicReference<JPopupMenu> l_res = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				for (JPopupMenu l_p : all(w, JPopupMenu.class)) {
					if (l_p.isShowing()) {
						l_res.set(l_p);
					}
				}
			}
			return l_res.get() != null;
		});
		return l_res.get();
	}

	/** Opens the account's register from the Accounts menu. */
	public static void open(final String name) throws Exception {
		click(menu("Accounts", name));
	}
}
