package com.dalvario.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvario.gui.custom.Splash;
import com.dalvario.properties.HMProperties;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/** J1: the first start asks where files go and which language, then shows the splash and the home page. */
class StartTest {

	@Test
	void firstStartShowsNoticeLanguageSplashAndHomePage() throws Exception {
		Ui.newHome(null);
		new Thread(() -> MainWindow.main(new String[0])).start();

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
