/*
 * Shows a context menu on the item table when a popup-trigger mouse event lands on a selected
 * cell, and carries out the entries chosen from it. getItemMenuPopup builds a fresh menu for the
 * clicked row each time and reassigns the static menu-item fields. The shared
 * popupItemMenuActionListener compares the event source against those fields to pick an action.
 * Planned-occurrence and document entries get their own anonymous listeners, which capture the
 * item and row. The shared listener re-reads the selected row from MainWindow.aItemTable, and on
 * every exit it refreshes that row, the viewport and the graph.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.AItem;
import com.dalvario.data.AItemComparators;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Account;
import com.dalvario.data.Util;
import com.dalvario.messages.Messages;
import com.dalvario.properties.HMProperties;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

class ItemTablePopupListener extends MouseAdapter {

	private static final String TAG = ItemTablePopupListener.class
			.getSimpleName();
	
	/**
	 * The trigger test runs on both press and release because Swing platforms differ on which of
	 * the two events reports isPopupTrigger().
	 */
	@Override
	public void mousePressed(final MouseEvent e) {
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		// On release the menu is offered only when the table has a selection; getSelectedRow()
		// returns -1 when nothing is selected.
		if (MainWindow.aItemTable.getSelectedRow() != -1)
			maybeShowPopup(e);
	}

	/**
	 * Shows the popup only if both the row and the column under the pointer are selected. A click
	 * on an unselected cell therefore shows nothing, even if another row is selected.
	 */
	private void maybeShowPopup(final MouseEvent e) {
		if (e.isPopupTrigger()) {
			final int l_row = MainWindow.aItemTable.rowAtPoint(e.getPoint());
			final int l_col = MainWindow.aItemTable.columnAtPoint(e.getPoint());
			if (MainWindow.aItemTable.isRowSelected(l_row)
					&& MainWindow.aItemTable.isColumnSelected(l_col)) {
				getItemMenuPopup(l_row, l_col).show(e.getComponent(), e.getX(),
						e.getY());
			}
		}
	}

	// Items menu buttons
	static JMenuItem mnuIDelete = null;
	/**
	 * These fields are overwritten every time getItemMenuPopup runs, so they always identify the
	 * entries of the most recently built menu. The shared listener relies on that identity to
	 * dispatch.
	 */
	static JMenuItem mnuIDuplicateTo = null;
	static JMenuItem mnuITransferTo = null;
	static JMenu mnuPlannedOccurrenceFromItemMenu = null;
	static JMenuItem mnuIPlannedFromItem = null;
	static JMenuItem mnuIAttachDocumentItem = null;
	static JMenuItem mnuIOpenDocumentMenu = null;
	static JMenuItem mnuIRemoveDocumentMenu = null;
	static JMenu mnuSearch = null;
	static JMenuItem mnuSearchPayee = null;
	static JMenuItem mnuSearchSubCategory = null;
	static JMenuItem mnuSearchCategory = null;
	static JMenu mnuMarkAs = null;
	static JMenuItem mnuICR_RAZ = null;
	static JMenuItem mnuICR_C = null;
	static JMenuItem mnuICR_R = null;
	/**
	 * Subdirectory of HMProperties.getSaveLocation() holding attached files. Attach, open and
	 * remove all build the path as save location + separator + this name + separator + document
	 * name.
	 */
	private static final String ATTACHEMENTS_SAVE_SUBDIR="docsAttached";

	/**
	 * Builds the whole menu for the given table row of the displayed account. The entries, in
	 * order, are: marking, optional search, planned occurrences, new planned item,
	 * open/remove/attach document, duplicate, transfer and delete.
	 */
	public static JPopupMenu getItemMenuPopup(int row, int column) {
		Logger.debug(TAG, "getItemMenuPopup()");
		final AItem l_ai = DisplayedAccount.getDisplayedAccount().getItem(row);
		// A final copy of the row, captured by the anonymous listeners so they refresh the same
		// row the menu was built for.
		final int l_row = row;
		// Create the popup menu.
		JPopupMenu popup = new JPopupMenu();
		// Marking submenu with three entries. Judging by the shared listener, they clear both
		// flags, set cleared while unsetting reconciled, and set reconciled.
		mnuMarkAs = new JMenu(Messages.getString("ItemTablePopupListener.2")); //$NON-NLS-1$
		mnuMarkAs.addActionListener(popupItemMenuActionListener);
		popup.add(mnuMarkAs);

		mnuICR_RAZ = new JMenuItem(Messages.getString("ItemTablePopupListener.3")); //$NON-NLS-1$
		mnuICR_RAZ.addActionListener(popupItemMenuActionListener);
		mnuMarkAs.add(mnuICR_RAZ);

		mnuICR_C = new JMenuItem(Messages.getString("ItemTablePopupListener.4")); //$NON-NLS-1$
		mnuICR_C.addActionListener(popupItemMenuActionListener);
		mnuMarkAs.add(mnuICR_C);

		mnuICR_R = new JMenuItem(Messages.getString("ItemTablePopupListener.5")); //$NON-NLS-1$
		mnuICR_R.addActionListener(popupItemMenuActionListener);
		mnuMarkAs.add(mnuICR_R);

		// The search submenu appears only when the item has a payee or a valid category. Each
		// entry below is then added under its own stricter test.
		if (l_ai != null
				&& (l_ai.getPayee() != null || Util.isValidCategory(l_ai
						.getCategory()))) {
			popup.addSeparator();
			mnuSearch = new JMenu(Messages.getString("ItemTablePopupListener.6")); //$NON-NLS-1$
			mnuSearch.addActionListener(popupItemMenuActionListener);
			popup.add(mnuSearch);
			// A payee that is only spaces gets no payee-search entry, because trim() leaves it
			// empty.
			if (l_ai.getPayee() != null && l_ai.getPayee().trim().length() > 0) {
				mnuSearchPayee = new JMenuItem(Messages.getString("ItemTablePopupListener.7") //$NON-NLS-1$
						+ l_ai.getPayee() + "'"); //$NON-NLS-1$
				mnuSearchPayee.addActionListener(popupItemMenuActionListener);
				mnuSearch.add(mnuSearchPayee);
			}
			// A valid category yields two entries. One searches the full category and one searches
			// GuiUtil.getParentCategory of it; the labels append these strings to the localized
			// prefixes.
			if (Util.isValidCategory(l_ai.getCategory())) {
				mnuSearchSubCategory = new JMenuItem(Messages.getString("ItemTablePopupListener.9") //$NON-NLS-1$
						+ l_ai.getCategory());
				mnuSearchSubCategory
						.addActionListener(popupItemMenuActionListener);
				mnuSearch.add(mnuSearchSubCategory);
				mnuSearchCategory = new JMenuItem(Messages.getString("ItemTablePopupListener.10") //$NON-NLS-1$
						+ GuiUtil.getParentCategory(l_ai.getCategory()));
				mnuSearchCategory
						.addActionListener(popupItemMenuActionListener);
				mnuSearch.add(mnuSearchCategory);
			}
		}

		popup.addSeparator();

		// add the planned occurrences menu
		List<APlannedItem> l_plannedItemListForAccount = APlannedItem
				.getNextOccurrencesOnAccount(
						DisplayedAccount.getDisplayedAccount().accountName,
						l_ai.getLongAmount(), l_ai.getDate());
		// The candidate planned occurrences come from the list fetched just above, matched on the
		// displayed account name and the item's amount and date. The submenu is disabled when that
		// list is empty.
		mnuPlannedOccurrenceFromItemMenu = new JMenu(Messages.getString("ItemTablePopupListener.11")); //$NON-NLS-1$
		mnuPlannedOccurrenceFromItemMenu
				.setForeground(Constants.plannedTableFontColor);
		mnuPlannedOccurrenceFromItemMenu
				.setBackground(Constants.plannedOddRowColor);

		if (l_plannedItemListForAccount.size() >= 1) {
			// The counter drives the alternating backgrounds. It continues into the trailing
			// ignore entry, so with two occurrences the colors run odd, white, odd (i = 1, 2, 3).
			int i = 0;
			for (APlannedItem l_api : l_plannedItemListForAccount) {
				final APlannedItem l_finalAPlannedItem = l_api;
				JMenuItem l_mi = new JMenuItem(l_api.getPayee() + " , " //$NON-NLS-1$
						+ Util.longAmountToString(l_api.getLongAmount()) + " , " //$NON-NLS-1$
						+ Util.getSimpleDateFormatter().format(l_api.getDate()));
				l_mi.setForeground(Constants.plannedTableFontColor);
				// apply alternate color to this line
				i++;
				if (i % 2 > 0)
					l_mi.setBackground(Constants.plannedOddRowColor);
				else
					l_mi.setBackground(Color.white);

				// Choosing an occurrence reconciles the item with that planned occurrence. The
				// finally block refreshes the row, viewport and graph even if one of the updates
				// throws.
				l_mi.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						try {
							// The planned item skips its next occurrence first. Its category is
							// then copied onto the item, resolved against the displayed account,
							// before the item is flagged.
							l_finalAPlannedItem.ignoreNextOccurrence();
							// transfer planned category to operation
							l_ai.setCategory(
									l_finalAPlannedItem.getCategory(),
									DisplayedAccount.getDisplayedAccount());
							// flag operation as reconciliated
							l_ai.setReconciliatedWithPlanned(true);
						} finally {
							// update item table
							MainWindow.aItemTable.getTableModel()
									.fireTableRowsUpdated(l_row, l_row);
							// repaint item table
							MainWindow.aItemTable
									.updateViewPort(
											l_ai,
											MainWindow.aItemTable
													.getSelectedColumn());
							// refresh graph
							MainWindow.itemsMainPanel.updateGraph(null);
						}
					}
				});
				mnuPlannedOccurrenceFromItemMenu.add(l_mi);
			}

			// add "ignore" menu item
			JMenuItem l_mi = new JMenuItem(Messages.getString("ItemTablePopupListener.14")); //$NON-NLS-1$
			l_mi.setForeground(Constants.plannedTableFontColor);
			// apply alternate color to this line
			i++;
			if (i % 2 > 0)
				l_mi.setBackground(Constants.plannedOddRowColor);
			else
				l_mi.setBackground(Color.white);

			// The ignore entry only flags the item as reconciled with planned. It leaves the
			// planned items and the item's category untouched.
			l_mi.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					try {
						// flag operation as reconciliated
						l_ai.setReconciliatedWithPlanned(true);
					} finally {
						// update item table
						MainWindow.aItemTable.getTableModel()
								.fireTableRowsUpdated(l_row, l_row);
						// repaint item table
						MainWindow.aItemTable
								.updateViewPort(l_ai, MainWindow.aItemTable
										.getSelectedColumn());
						// refresh graph
						MainWindow.itemsMainPanel.updateGraph(null);
					}
				}
			});
			mnuPlannedOccurrenceFromItemMenu.add(l_mi);

		} else
			mnuPlannedOccurrenceFromItemMenu.setEnabled(false);
		popup.add(mnuPlannedOccurrenceFromItemMenu);

		mnuIPlannedFromItem = new JMenuItem(Messages.getString("ItemTablePopupListener.15")); //$NON-NLS-1$
		mnuIPlannedFromItem.addActionListener(popupItemMenuActionListener);
		popup.add(mnuIPlannedFromItem);

		mnuIOpenDocumentMenu = new JMenu(Messages.getString("ItemTablePopupListener.16")); //$NON-NLS-1$
		mnuIOpenDocumentMenu.addActionListener(popupItemMenuActionListener);
		popup.add(mnuIOpenDocumentMenu);
		mnuIOpenDocumentMenu.setEnabled(false);

		// The open menu stays disabled unless the loop runs at least once, so a null or empty
		// document array leaves it greyed out.
		if (l_ai.getDocuments() != null) {
			for (int i = 0; i < l_ai.getDocuments().length; i++) {
				mnuIOpenDocumentMenu.setEnabled(true);
				final int l_finalI = i;
				JMenuItem l_mi = new JMenuItem(l_ai.getDocuments()[i] + "");
				l_mi.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {

						try {
							// The path is rebuilt at click time from the item's current document
							// array. Desktop.open failures, for example a missing file or no
							// associated application, show a warning naming the document.
							Desktop.getDesktop().open(
									new java.io.File(HMProperties.getSaveLocation()+File.separator + ATTACHEMENTS_SAVE_SUBDIR + File.separator
											+ l_ai.getDocuments()[l_finalI]));
						} catch (Exception e2) {
							JOptionPane
									.showMessageDialog(
											null,
											(Messages.getString("ItemTablePopupListener.17") + l_ai  //$NON-NLS-1$
													.getDocuments()[l_finalI]),
											Messages.getString("WINDOW_TITLE_ERROR"), //$NON-NLS-1$
											JOptionPane.WARNING_MESSAGE, null);
						}
					}
				});
				mnuIOpenDocumentMenu.add(l_mi);
			}

		}
		mnuIRemoveDocumentMenu = new JMenu(Messages.getString("ItemTablePopupListener.19")); //$NON-NLS-1$
		mnuIRemoveDocumentMenu.addActionListener(popupItemMenuActionListener);
		popup.add(mnuIRemoveDocumentMenu);
		mnuIRemoveDocumentMenu.setEnabled(false);

		// The remove submenu mirrors the open submenu: one entry per document, enabled only when
		// at least one exists.
		if (l_ai.getDocuments() != null) {
			for (int i = 0; i < l_ai.getDocuments().length; i++) {
				mnuIRemoveDocumentMenu.setEnabled(true);
				final int l_finalI = i;
				JMenuItem l_mi = new JMenuItem(l_ai.getDocuments()[i] + "");
				l_mi.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The index is checked again at click time because the item's document
						// array is read afresh and may be null or shorter than when the menu was
						// built.
						if (l_ai.getDocuments() != null
								&& l_finalI < l_ai.getDocuments().length) {
							File l_removeFile = new File(HMProperties.getSaveLocation()+File.separator + ATTACHEMENTS_SAVE_SUBDIR
									+ File.separator
									+ l_ai.getDocuments()[l_finalI]);
							// The file on disk is deleted first, when present, and the name is
							// then dropped from the item. A document whose file is already gone
							// can still be removed from the item.
							if (l_removeFile.exists()) {
								l_removeFile.delete();
							}
							l_ai.removeDocument(l_ai.getDocuments()[l_finalI]);
						}
					}
				});
				mnuIRemoveDocumentMenu.add(l_mi);
			}
		}

		// Attaching is handled by the shared listener, which copies the chosen file into the
		// attachments directory.
		mnuIAttachDocumentItem = new JMenuItem(Messages.getString("ItemTablePopupListener.20")); //$NON-NLS-1$
		mnuIAttachDocumentItem.addActionListener(popupItemMenuActionListener);
		popup.add(mnuIAttachDocumentItem);

		popup.addSeparator();

		mnuIDuplicateTo = new JMenuItem(Messages.getString("ItemTablePopupListener.21")); //$NON-NLS-1$
		mnuIDuplicateTo.addActionListener(popupItemMenuActionListener);
		// Both entries are enabled explicitly. The transfer dialog decides whether a target
		// account is actually chosen.
		mnuIDuplicateTo.setEnabled(true);
		popup.add(mnuIDuplicateTo);

		mnuITransferTo = new JMenuItem(Messages.getString("ItemTablePopupListener.22")); //$NON-NLS-1$
		mnuITransferTo.addActionListener(popupItemMenuActionListener);
		mnuITransferTo.setEnabled(true);
		popup.add(mnuITransferTo);

		mnuIDelete = new JMenuItem(Messages.getString("ItemTablePopupListener.23")); //$NON-NLS-1$
		mnuIDelete.addActionListener(popupItemMenuActionListener);
		popup.add(mnuIDelete);
		return popup;
	}

	/**
	 * Shared handler for every entry that has no listener of its own. Because the finally block
	 * runs on every path out of the try, including the early returns, each action ends with the
	 * row, viewport and graph refreshed.
	 */
	private static ActionListener popupItemMenuActionListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			String l_action = e.getActionCommand();
			Logger.info(
					TAG,
					"popupItemMenuActionListener.actionPerformed : action=" + l_action); //$NON-NLS-1$

			// The row is taken from the current table selection, not from the row the menu was
			// built for. Nothing happens when no row is selected.
			final int l_row = MainWindow.aItemTable.getSelectedRow();
			if (l_row < 0)
				return;

			AItem l_ai = DisplayedAccount.getDisplayedAccount().getItem(l_row);
			try {
				// Delete hands the row to the table; the true argument differs from the false used
				// by transfer.
				if (e.getSource().equals(mnuIDelete)) {

					MainWindow.aItemTable.removeRow(l_row, true);
					return;
				} else if (e.getSource().equals(mnuIDuplicateTo)) {

					// Duplicate opens the account-choice dialog and does nothing unless OK was
					// pressed and the chosen name resolves to an account.
					TransferOperationToAccountDialog l_tota = new TransferOperationToAccountDialog(
							MainWindow.getFrame(), Messages.getString("ItemTablePopupListener.21"), true, l_ai); //$NON-NLS-1$

					l_tota.setVisible(true);
					if (!l_tota.okSelected)
						return;
					Account l_targetAccount = Account
							.getAccountByName(l_tota.selectedAccount);
					if (l_targetAccount != null) {
						AItem l_aiSrc = l_ai;
						// The copy gets a new UUID so it is distinct from the source. It is added
						// to the target before its category is set, and that category is resolved
						// against the target account.
						AItem l_aiCopy = new AItem(l_aiSrc, false);
						l_aiCopy.setNewUuid();
						l_targetAccount.addItem(l_aiCopy);
						l_aiCopy.setCategory(l_aiSrc.getCategory(),
								l_targetAccount);
					}
					return;
				} else if (e.getSource().equals(mnuITransferTo)) {
					// Transfer moves the same AItem instance: the row is removed from the
					// displayed account and the object is then added to the target account.
					TransferOperationToAccountDialog l_tota = new TransferOperationToAccountDialog(
							MainWindow.getFrame(), Messages.getString("ItemTablePopupListener.22"), false, l_ai); //$NON-NLS-1$

					l_tota.setVisible(true);
					if (!l_tota.okSelected)
						return;
					Account l_targetAccount = Account
							.getAccountByName(l_tota.selectedAccount);
					if (l_targetAccount != null) {

						// backup category
						String l_cat = l_ai.getCategory();

						MainWindow.aItemTable.removeRow(l_row, false);

						// link to another account
						l_targetAccount.addItem(l_ai);
						l_ai.setCategory(l_cat, l_targetAccount);
					}
					return;
				} else if (e.getSource().equals(mnuIPlannedFromItem)) {
					// Creates a planned item from this operation in a dialog, adds it to the
					// planned list and sorts the list by date. The planned table model is notified
					// of a full data change.
					NewPlannedOperationDialog l_newOpDlg = new NewPlannedOperationDialog(
							MainWindow.getFrame(), Messages.getString("ItemTablePopupListener.27"), //$NON-NLS-1$
							true, l_ai, DisplayedAccount.getDisplayedAccount().accountName);
					l_newOpDlg.setVisible(true);
					if (!l_newOpDlg.okSelected)
						return;
					// add new planned item
					APlannedItem.addItem(l_newOpDlg.aPlannedItem);
					// sort the list
					APlannedItem.sort(AItemComparators.DATE, true);
					// refresh planned table display
					MainWindow.aPlannedItemTable.getTableModel()
							.fireTableDataChanged();
					// display in viewport
					int l_rowSel = APlannedItem
							.indexOf(l_newOpDlg.aPlannedItem);
					// The new item's index is looked up after sorting, so the planned table
					// scrolls to where the item actually landed.
					GuiUtil.showTableElementInViewPort(MainWindow.aPlannedItemTable,
							l_rowSel, 0);
					return;

				} else if (e.getSource().equals(mnuIAttachDocumentItem)) {
					// Attach flow: the user picks a single file, which is copied into the
					// attachments directory under a free name. The item then records only that
					// bare file name.
					JFileChooser l_jfc = new JFileChooser();
					l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					int l_jfRes = l_jfc.showDialog(null, Messages.getString("ItemTablePopupListener.28")); //$NON-NLS-1$
					if (l_jfRes == JFileChooser.APPROVE_OPTION) {
						File l_inFile = l_jfc.getSelectedFile();
						String l_inName = l_inFile.getName();
						Logger.debug(
								TAG,
								"actionPerformed: input document file is: " //$NON-NLS-1$
										+ l_inName + " (" + l_inFile.getPath() //$NON-NLS-1$
										+ ")"); //$NON-NLS-1$
						// determine new file name
						int l_dotIndex = l_inName.lastIndexOf("."); //$NON-NLS-1$
						// The name needs a dot after its first character. For example, "scan.pdf"
						// (dot at 4) passes, while ".profile" (0) and "README" (-1) are rejected
						// with a warning.
						if (l_dotIndex < 1) {
							JOptionPane.showMessageDialog(null,
									(Messages.getString("ItemTablePopupListener.33") + l_inName), //$NON-NLS-1$
									Messages.getString("WINDOW_TITLE_ERROR"), //$NON-NLS-1$
									JOptionPane.WARNING_MESSAGE, null);
							return;
						}
						// test presence of dalvario attachments directory
						File l_dalvarioAttachDocsDir = new File(HMProperties.getSaveLocation()
								+ File.separator + ATTACHEMENTS_SAVE_SUBDIR);
						// mkdir creates only the last path level, so this relies on the save
						// location itself already existing.
						if (!l_dalvarioAttachDocsDir.exists()) {
							// create attachments directory in dalvario after
							// verifying it doesn't already exist
							l_dalvarioAttachDocsDir.mkdir();
						}

						File l_outFile = new File(HMProperties.getSaveLocation()+File.separator + ATTACHEMENTS_SAVE_SUBDIR + File.separator
								+ l_inName);
						// When the name is taken, a random UUID goes before the extension, so
						// "scan.pdf" becomes "scan-<uuid>.pdf". The result is not rechecked for
						// existence.
						if (l_outFile.exists()) {
							// file already exists: insert a unique identifier
							// before the file extension
							String l_fileExt = l_inName.substring(l_dotIndex);
							String l_outName = l_inName.substring(0, l_dotIndex)
									+ "-" + UUID.randomUUID() + l_fileExt; //$NON-NLS-1$
							l_outFile = new File(HMProperties.getSaveLocation()+File.separator + ATTACHEMENTS_SAVE_SUBDIR
									+ File.separator + l_outName);
						}
						Logger.debug(TAG,
								"actionPerformed: output document file is: " //$NON-NLS-1$
										+ l_outFile.getPath());
						// copy file
						try {
							// The document is recorded only after the copy succeeds. On failure a
							// warning names the input file and the item is left unchanged.
							Util.copyFile(l_inFile, l_outFile);
							// file copy successful : flag item with
							// attachment
							// filename
							l_ai.addDocument(l_outFile.getName());
						} catch (Exception e3) {

							JOptionPane
									.showMessageDialog(
											null,
											(Messages.getString("ItemTablePopupListener.37") + l_inName), //$NON-NLS-1$
											Messages.getString("WINDOW_TITLE_ERROR"), //$NON-NLS-1$
											JOptionPane.WARNING_MESSAGE, null);
							return;
						}
					}
				} else if (e.getSource().equals(mnuICR_R)) {
					// Reconciled is set alone here, so an item's cleared flag keeps whatever value
					// it had.
					l_ai.setReconciled(true);
				} else if (e.getSource().equals(mnuICR_C)) {
					l_ai.setCleared(true);
					l_ai.setReconciled(false);
				} else if (e.getSource().equals(mnuICR_RAZ)) {
					l_ai.setCleared(false);
					l_ai.setReconciled(false);
				} else if (e.getSource().equals(mnuSearchPayee)) {
					// The payee search passes mode 1 and both category searches pass mode 2. The
					// parent-category search sends GuiUtil.getParentCategory of the item's
					// category, matching its menu label.
					MainWindow.searchOperations(l_ai.getPayee(), 1);
				} else if (e.getSource().equals(mnuSearchSubCategory)) {
					MainWindow.searchOperations(
							l_ai.getCategory(),
							2);
				} else if (e.getSource().equals(mnuSearchCategory)) {
					MainWindow.searchOperations(
							GuiUtil.getParentCategory(l_ai.getCategory()), 2);
				}

			} finally {
				// update item table
				MainWindow.aItemTable.getTableModel()
						.fireTableRowsUpdated(l_row, l_row);
				// repaint item table
				MainWindow.aItemTable.updateViewPort(l_ai,
						MainWindow.aItemTable.getSelectedColumn());
				// refresh graph
				MainWindow.itemsMainPanel.updateGraph(null);
			}
		}
	};

}
