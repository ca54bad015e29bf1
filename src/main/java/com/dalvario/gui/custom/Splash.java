package com.dalvario.gui.custom;

import java.awt.Frame;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Start-up window showing one image, sized to it and centred on the screen. The caller hides and
 * disposes it.
 */
@SuppressWarnings("serial")
public class Splash extends JWindow {

	public Splash(final Frame owner, final Image image) {
		super(owner);
		getContentPane().add(new JLabel(new ImageIcon(image)));
		pack();
		setLocationRelativeTo(null);
	}
}
