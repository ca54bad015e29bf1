/*
 * Check box labelled with the message-bundle text for swapping day and month, constructed from a
 * file chooser.
 */
package com.dalvario.gui.custom;

import com.dalvario.messages.Messages;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

public class DateFormatCheckboxAccessory extends JCheckBox {

	public DateFormatCheckboxAccessory(final JFileChooser jfc) {
		setText(Messages.getString("invertDayAndMonthCheckLabel")); //$NON-NLS-1$
	}

}
