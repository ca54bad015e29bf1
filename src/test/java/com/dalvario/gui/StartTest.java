/*
 * Checks the program start in two ways. One runs main in a forked JVM with a home whose language
 * is already chosen and checks the printed menu labels and home text. The other starts from an
 * empty home and goes through the notice, the language choice, the splash screen and the main
 * window. The forked run prints "MENUS" and "HOME" lines that the parent test searches, and it
 * must end with exit code 0.
 */
package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.gui.custom.Splash;
import com.dalvario.properties.HMProperties;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** J1: the start shows the splash, the menus with their labels and the home page. */
class StartTest {

	@Test
	void startShowsLabelledMenusAndHomePage() throws Exception {
		// Prepares a home with English (UK) chosen and passes its path to main below, which runs
		// in a new JVM.
		final String l_out = Ui.fork(StartTest.class, Ui.newHome("en_GB").getPath());
		assertTrue(l_out.contains("MENUS File, New account,"), l_out);
		// No run of letters, digits, dots or underscores may sit between two exclamation marks
		// anywhere in the output.
		assertFalse(l_out.matches("(?s).*![A-Za-z_.0-9]+!.*"), l_out);
		assertTrue(l_out.contains("HOME No account yet"), l_out);
	}

	/** A start with the language already chosen: prints every menu label and the home page text. */
	public static void main(final String[] args) throws Exception {
		// Uses the home that the parent test prepared, so the language prompt is skipped.
		Ui.useHome(new File(args[0]));
		Ui.start();
		final List<String> l_labels = new ArrayList<>();
		for (JMenuItem l_item : Ui.all(MainWindow.menuBar, JMenuItem.class)) {
			l_labels.add(l_item.getText());
		}
		System.out.println("MENUS " + String.join(", ", l_labels));
		// Drops everything up to the h1 tag and any line breaks after it, so the printed text
		// starts with the home message.
		System.out.println("HOME " + Ui.get(() -> Ui.find(MainWindow.summaryHtmlPanel, JEditorPane.class).getText())
				.replaceAll("(?s).*<h1>\\s*(<br>\\s*)*", ""));
		// The fork waits for the process to end and checks that the code is 0; with its windows
		// open, the JVM would not end on its own.
		System.exit(0);
	}

	/** The first start also tells where the files go and asks for the language. */
	@Test
	void firstStartShowsNoticeLanguageSplashAndHomePage() throws Exception {
		// A home with no properties file, so the start shows the notice and asks for the language.
		Ui.newHome(null);
		new Thread(() -> MainWindow.main(new String[0])).start();

		// The notice must name the data folder where the files go.
		assertTrue(Ui.answer("OK").contains(Ui.data().getPath()));
		Ui.input("English GB - en_GB");
		Ui.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Splash && w.isShowing()) {
					return true;
				}
			}
			return false;
		});
		Ui.waitFor(() -> MainWindow.getFrame() != null && MainWindow.getFrame().isShowing());
		Ui.idle();

		// The chosen language was saved, and the data folder received its first file.
		assertEquals("en_GB", HMProperties.getStringProperty("hmy.locale"));
		assertTrue(new File(Ui.data(), "saveloc.dalvario").exists());
		final List<String> l_menus = new ArrayList<>();
		for (int i = 0; i < MainWindow.menuBar.getMenuCount(); i++) {
			final JMenu l_m = MainWindow.menuBar.getMenu(i);
			l_menus.add(l_m.getText());
		}
		assertEquals(List.of("File", "Edit", "Accounts", "Bills", "Options"), l_menus);
		final String l_home = Ui.get(() -> Ui.find(MainWindow.summaryHtmlPanel, JEditorPane.class).getText());
		assertTrue(l_home.contains("No account yet"), l_home);
		// The splash screen must close once the main window is shown.
		Ui.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Splash && w.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}
}
