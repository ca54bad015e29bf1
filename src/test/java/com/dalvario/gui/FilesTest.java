/*
 * Each test starts the program several times as separate processes through Ui.fork, on a fresh
 * home from Ui.newHome, so data and window state must survive a real exit. main is the forked
 * side: it runs the named steps in order, prints BOUNDS, ACCOUNTS, HISTORY and ANSWER lines, and
 * exits once the frame is disposed. The tests then check that output and the files in Ui.data().
 */
package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.data.AItem;
import com.dalvario.data.Account;
import com.dalvario.properties.HMProperties;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

/** J27 to J29: save, exit, archives and the save location, each across real starts of the program. */
class FilesTest {

	static String run(final File home, final String... steps) throws Exception {
		// main reads the home path as args[0], so it goes first and the steps follow.
		final String[] l_args = new String[steps.length + 1];
		l_args[0] = home.getPath();
		System.arraycopy(steps, 0, l_args, 1, steps.length);
		return Ui.fork(FilesTest.class, l_args);
	}

	static String read(final File dir, final String name) throws Exception {
		return Files.readString(new File(dir, name).toPath());
	}

	@Test
	void windowCloseAndExitSaveAndTheWindowComesBackWhereItWas() throws Exception {
		final File l_home = Ui.newHome("en_GB");
		// The first start moves the window and closes it. The second must find the same bounds and
		// the account at 10.00, and after exit the added operation must be in the file.
		run(l_home, "create", "move", "close");
		final String l_out = run(l_home, "show", "add", "exit");
		assertTrue(l_out.contains("BOUNDS 50,60,900,700"), l_out);
		assertTrue(l_out.contains("ACCOUNTS [Kept 10.00]"), l_out);
		assertTrue(read(Ui.data(), "Kept.hmy").contains("PAdded"));
	}

	@Test
	void exitWithoutSavingWritesNothing() throws Exception {
		final File l_home = Ui.newHome("en_GB");
		run(l_home, "create", "exit");
		final String l_before = read(Ui.data(), "Kept.hmy");
		// The second start exits without saving, so the file text must equal what the earlier exit
		// wrote.
		run(l_home, "add", "nosave");
		assertEquals(l_before, read(Ui.data(), "Kept.hmy"));
	}

	@Test
	void archiveIsSavedAndLoadedBack() throws Exception {
		final File l_home = Ui.newHome("en_GB");
		// The archive holds only Kept. Later is created after it, and the restore brings the data
		// back to the archived state, so Later's file is gone.
		run(l_home, "create", "archive", "later", "restore");
		assertTrue(new File(Ui.data(), "Kept.hmy").exists());
		assertFalse(new File(Ui.data(), "Later.hmy").exists());
		assertTrue(run(l_home, "show", "exit").contains("ACCOUNTS [Kept 10.00]"));
	}

	@Test
	void archiveFailuresAreShownAndLeaveTheDataAsItWas() throws Exception {
		final File l_home = Ui.newHome("en_GB");
		// A backup.zip that is not a zip makes the restore fail, and the unwritable step aims the
		// save at a folder that does not exist.
		Files.writeString(new File(l_home, "backup.zip").toPath(), "not a zip");
		final String l_out = run(l_home, "create", "unwritable", "restore", "nosave");
		assertTrue(l_out.contains("ANSWER The archive could not be saved: "), l_out);
		assertTrue(l_out.contains("ANSWER The archive could not be loaded: "), l_out);
		assertTrue(new File(Ui.data(), "Kept.hmy").exists());
	}

	@Test
	void archiveWithFolderEntriesIsLoaded() throws Exception {
		final File l_home = Ui.newHome("en_GB");
		run(l_home, "create", "exit");
		try (ZipOutputStream l_zos = new ZipOutputStream(new FileOutputStream(new File(l_home, "backup.zip")))) {
			// Directory entries ending in "/" are written empty, and the restore must create
			// docsAttached and its note from them.
			for (String l_name : new String[] { "dalvario.properties", "Kept.hmy", "docsAttached/", "docsAttached/note.txt" }) {
				l_zos.putNextEntry(new ZipEntry(l_name));
				l_zos.write(l_name.endsWith("/") ? new byte[0]
						: l_name.endsWith(".txt") ? "note".getBytes() : Files.readAllBytes(new File(Ui.data(), l_name).toPath()));
			}
		}
		run(l_home, "restore");
		assertEquals("note", read(new File(Ui.data(), "docsAttached"), "note.txt"));
		assertTrue(run(l_home, "show", "exit").contains("ACCOUNTS [Kept 10.00]"));
	}

	@Test
	void saveLocationChangesAndComesBackFromItsHistory() throws Exception {
		final File l_home = Ui.newHome("en_GB");
		final File l_other = new File(l_home, "other");
		l_other.mkdir();
		// The relocation stores the new folder as entry 0 of saveloc.dalvario. The next start
		// answers a language prompt, finds no accounts, lists both folders newest first, and then
		// switches back.
		run(l_home, "create", "relocate");
		assertTrue(read(Ui.data(), "saveloc.dalvario").contains("save.dir_location_0=" + l_other.getPath()));
		final String l_out = run(l_home, "language", "show", "back");
		assertTrue(l_out.contains("ACCOUNTS []"), l_out);
		assertTrue(l_out.contains("HISTORY [" + l_other.getPath() + ", " + Ui.data().getPath() + "]"), l_out);
		assertTrue(read(Ui.data(), "saveloc.dalvario").contains("save.dir_location_0=" + Ui.data().getPath()));
		assertTrue(run(l_home, "show", "exit").contains("ACCOUNTS [Kept 10.00]"));
	}

	/** One start of the program, doing the given steps in order. */
	public static void main(final String[] args) throws Exception {
		Ui.useHome(new File(args[0]));
		if (args[1].equals("language")) {
			// The language prompt needs an answer, so MainWindow.main runs on its own thread while
			// this one picks the language. It then waits for the frame to show and the event queue
			// to settle.
			new Thread(() -> MainWindow.main(new String[0])).start();
			Ui.input("English GB - en_GB");
			Ui.waitFor(() -> MainWindow.getFrame() != null && MainWindow.getFrame().isShowing());
			Ui.idle();
		} else {
			Ui.start();
		}
		// Every argument is walked, the home path and "language" included. They match no case and
		// fall to default.
		for (String l_step : args) {
			switch (l_step) {
			case "create":
				Ui.newAccount("Kept", "Bank", "10", "01/02/2024");
				break;
			case "later":
				Ui.click(MainWindow.itemsMainPanel.homepageButton);
				Ui.newAccount("Later", "Cash", "1", "01/02/2024");
				break;
			case "add":
				Ui.edt(() -> {
					final AItem l_ai = new AItem(0);
					l_ai.setPayee("Added");
					Account.getAccountByName("Kept").addItem(l_ai);
				});
				break;
			case "move":
				Ui.edt(() -> MainWindow.getFrame().setBounds(50, 60, 900, 700));
				// The pause and idle let the new bounds settle before a later step reads or saves
				// them.
				Thread.sleep(500);
				Ui.idle();
				break;
			case "show":
				final StringBuilder l_sb = new StringBuilder();
				for (Account l_a : Account.openAccounts) {
					l_sb.append(l_sb.length() == 0 ? "" : ", ").append(l_a.accountName).append(" ")
							.append(com.dalvario.data.Util.longAmountToString(l_a.balance));
				}
				final java.awt.Rectangle l_b = MainWindow.getFrame().getBounds();
				System.out.println("BOUNDS " + l_b.x + "," + l_b.y + "," + l_b.width + "," + l_b.height);
				System.out.println("ACCOUNTS [" + l_sb + "]");
				System.out.println("HISTORY " + HMProperties.getSaveLocationHistory());
				break;
			case "close":
				// Sends the same event as the window's close button. The test then expects the
				// bounds and the data to have been saved.
				Ui.edt(() -> MainWindow.getFrame().dispatchEvent(new WindowEvent(MainWindow.getFrame(), WindowEvent.WINDOW_CLOSING)));
				break;
			case "exit":
				Ui.click(MainWindow.mntmExit);
				break;
			case "nosave":
				Ui.click(MainWindow.mntmExitWithoutSaving);
				Ui.answer("OK");
				break;
			case "archive":
				Ui.click(MainWindow.saveArchiveFileMenuItem);
				final JFileChooser l_fc = Ui.find(Ui.dialog(JFileChooser.class), JFileChooser.class);
				// The proposed name holds the date and time as eight and four digits before
				// -hmy.zip.
				assertTrue(l_fc.getSelectedFile().getName().matches("DalvaRio_archive_\\d{8}-\\d{4}-hmy\\.zip"));
				Ui.chooseFile(new File(Ui.home, "backup.zip"), false);
				break;
			case "unwritable":
				Ui.click(MainWindow.saveArchiveFileMenuItem);
				Ui.chooseFile(new File(Ui.home, "missing/backup.zip"), false);
				// The forked process reports back only through stdout, so the error message is
				// printed for the test to check.
				System.out.println("ANSWER " + Ui.answer("OK"));
				break;
			case "restore":
				Ui.click(MainWindow.loadArchiveFileMenuItem);
				Ui.chooseFile(new File(Ui.home, "backup.zip"), false);
				// The first message is accepted, and the second one, the outcome, is printed.
				Ui.answer("OK");
				System.out.println("ANSWER " + Ui.answer("OK"));
				break;
			case "relocate":
				Ui.click(Ui.menu("Options", "Save location", "Choose a new save location..."));
				Ui.chooseFile(new File(Ui.home, "other"), false);
				Ui.answer("OK");
				break;
			case "back":
				Ui.click(Ui.menu("Options", "Save location", Ui.data().getPath()));
				Ui.answer("OK");
				break;
			default:
				break;
			}
		}
		// Waits until a step has disposed of the frame, then ends this process so that fork
		// returns.
		Ui.waitFor(() -> !MainWindow.getFrame().isDisplayable());
		System.exit(0);
	}
}
