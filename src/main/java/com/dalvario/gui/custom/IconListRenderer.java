/*
 * Decorates the label made by Swing's default list renderer. The superclass sets the text, colours
 * and selection look, and the map given to the constructor supplies the icon.
 */
package com.dalvario.gui.custom;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * List renderer showing each entry's text with the icon the map holds for that entry.
 */
@SuppressWarnings("serial")
public class IconListRenderer extends DefaultListCellRenderer {

	private final Map<Object, Icon> icons;

	public IconListRenderer(final Map<Object, Icon> icons) {
		this.icons = icons;
	}

	@Override
	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {
		final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The default renderer hands back one label for every cell, so the icon is set on each
		// call. A value with no entry in the map gets null, which means no icon.
		label.setIcon(icons.get(value));
		return label;
	}
}
