/*
 * Right-click context menu for the planned-items table. On a popup trigger over a selected cell it
 * builds a menu that offers to ignore occurrences of the selected planned item or to delete it.
 * Enabling of the ignore entries depends on how many occurrences are late at the current time. The
 * menu items are held in static fields, and one shared static listener identifies the clicked
 * entry by comparing the event source with them. Each build replaces those fields. After any
 * action, a finally block re-sorts the items by date and refreshes the table row, the viewport and
 * the graph.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.AItemComparators;
import com.dalvario.data.APlannedItem;
import com.dalvario.messages.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class PlannedItemTablePopupListener extends MouseAdapter {
	private static final String 	TAG = PlannedItemTablePopupListener.class.getSimpleName();

	/// Right-click planned items table menu popup listener
	@Override
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Whether a press or a release is the popup trigger depends on the platform, so both are
		// checked. On release, the menu only opens when a row is selected.
		if(MainWindow.aPlannedItemTable.getSelectedRow() != -1) { // discard empty rows
			maybeShowPopup(e);
		}
	}

	private void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// build menu
			int l_row = MainWindow.aPlannedItemTable.rowAtPoint(e.getPoint()) ;
			int l_col = MainWindow.aPlannedItemTable.columnAtPoint(e.getPoint());
			// The menu only opens when the clicked cell lies inside the current selection.
			if (MainWindow.aPlannedItemTable.isRowSelected(l_row) && MainWindow.aPlannedItemTable.isColumnSelected(l_col)) {
				// row and column are passed in, but the menu is built from the table's selected
				// row.
				getPlannedItemMenuPopup(l_row, l_col).show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}


	/**
	 * These fields are recreated on every popup build. The listener matches the event source
	 * against the latest instances only.
	 */
	static JMenu mnuIgnore = null;
	static JMenuItem mnuiIgnoreOldestPassed = null;
	static JMenuItem mnuiIgnoreAllPassed = null;
	static JMenuItem mnuiIgnoreOneNotPassed = null;
	static JMenuItem mnuIDeletePlanned = null; 

	public static JPopupMenu getPlannedItemMenuPopup(int row, int column) {
		Logger.debug(TAG,"getPlannedItemMenuPopup()"); //$NON-NLS-1$
		int l_row = MainWindow.aPlannedItemTable.getSelectedRow();
		if (l_row < 0)
			return null;
		APlannedItem l_api = APlannedItem.getItem(l_row);
		Date l_now = new Date();
		JPopupMenu popup = new JPopupMenu();
		mnuIgnore = new JMenu(Messages.getString("PlannedItemTablePopupListener.1")); //$NON-NLS-1$
		mnuIgnore.addActionListener(popupPlannedItemMenuActionListener);
		popup.add(mnuIgnore);

		mnuiIgnoreOldestPassed = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.2")); //$NON-NLS-1$
		mnuiIgnoreOldestPassed.addActionListener(popupPlannedItemMenuActionListener);
		mnuIgnore.add(mnuiIgnoreOldestPassed);
		// With n late occurrences: oldest-passed needs n > 0, all-passed needs n > 1, and
		// one-not-passed needs n = 0. For n = 1 only oldest-passed is enabled; for n = 3 the first
		// two are; for n = 0 only the last is.
		mnuiIgnoreOldestPassed.setEnabled(l_api.getLateOccurrencesCountAtDate(l_now) > 0);

		mnuiIgnoreAllPassed = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.3")); //$NON-NLS-1$
		mnuiIgnoreAllPassed.addActionListener(popupPlannedItemMenuActionListener);
		mnuIgnore.add(mnuiIgnoreAllPassed);
		mnuiIgnoreAllPassed.setEnabled(l_api.getLateOccurrencesCountAtDate(l_now) > 1);

		mnuiIgnoreOneNotPassed = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.4")); //$NON-NLS-1$
		mnuiIgnoreOneNotPassed.addActionListener(popupPlannedItemMenuActionListener);
		mnuIgnore.add(mnuiIgnoreOneNotPassed);
		mnuiIgnoreOneNotPassed.setEnabled(l_api.getLateOccurrencesCountAtDate(l_now) < 1);

		mnuIDeletePlanned = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.5")); //$NON-NLS-1$
		mnuIDeletePlanned.addActionListener(popupPlannedItemMenuActionListener);
		popup.add(mnuIDeletePlanned);
		return popup;
	}

	/** POPUP LISTENER */

	private static ActionListener popupPlannedItemMenuActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String l_action = e.getActionCommand();
			Logger.info(TAG,"popupPlannedItemMenuActionListener.actionPerformed : action="+l_action); //$NON-NLS-1$
			int l_row = MainWindow.aPlannedItemTable.getSelectedRow();
			if (l_row < 0)
				return;
			APlannedItem l_api = APlannedItem.getItem(l_row);
			try {
				// Both "oldest passed" and "one not passed" call ignoreNextOccurrence. The
				// difference between them lies only in when each is enabled.
				if (e.getSource().equals(mnuIDeletePlanned)) {
					MainWindow.aPlannedItemTable.removeRow(l_row, true);
					return;
				} 
				else if (e.getSource().equals(mnuiIgnoreOldestPassed) || e.getSource().equals(mnuiIgnoreOneNotPassed)) {
					l_api.ignoreNextOccurrence();
					return;
				} 
				else if (e.getSource().equals(mnuiIgnoreAllPassed)) {
					l_api.ignoreAllPassedOccurrences();
					return;
				}
			}
			finally {
				// update everything
				APlannedItem.sort(AItemComparators.DATE, true);
				MainWindow.aPlannedItemTable.getTableModel().fireTableRowsUpdated(l_row,  l_row);
				MainWindow.aPlannedItemTable.updateViewPort(l_api, MainWindow.aPlannedItemTable.getSelectedColumn(), true);
				// The graph is redrawn last, after the table and viewport have been updated.
				MainWindow.plannedItemsMainPanel.updateGraph();
			}
		}
	};
}
