/*
 * Lets the user list, add, rename, remove and merge the categories kept by ACategory, using a
 * Swing form with pixel-placed components. Every change goes through ACategory, is followed by
 * ACategory.sort(), and then the list model is rebuilt from ACategory.getCategories(), so the
 * JList mirrors that collection. Rename and migrate also rewrite category references in accounts
 * and planned items through Account and APlannedItem, update the displayed account when one is
 * stacked, and make the main window's item and planned-item tables redraw. The remove, edit and
 * migrate buttons are enabled only while the selected label is longer than one character, and the
 * add button only while the text field holds more than one character. While shown, the dialog is
 * registered with KeyboardMainListener, and it unregisters when the window is closed.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.ACategory;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Account;
import com.dalvario.data.CategoryStrings;
import com.dalvario.gui.custom.KeyboardMainListener;
import com.dalvario.messages.Messages;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CategoriesDialog extends JDialog implements IKeyboardListener {
	private static final String TAG = CategoriesDialog.class.getSimpleName();

	private JList<String> catList = new JList<>();
	private JTextField catTextField;
	private DefaultListModel<String> listModel; // The model for the catList list
	private JButton btnAddNewCategory;
	private JButton btnRemoveSelectedCategory;
	private JButton btnEditSelectedCategory;
	private JButton btnMigrateCategory;

	/**
	 * Redefine the "setVisible" method, in order to add a new listener to the
	 * "KeyboardMainListener", and to remove it when the window is closed.
	 */

	@Override
	public void setVisible(boolean bValue) {
		// Registration happens before super.setVisible, so the listener is in place once the
		// window appears; calling with false does not unregister, only windowClosed does.
		if (bValue) {
			KeyboardMainListener.addCurrentListener(this);
			// Add a listener to the window close button
			final CategoriesDialog thisCategoriesDialog = this;
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					KeyboardMainListener.removeListener(thisCategoriesDialog);
				}
			});
		}
		super.setVisible(bValue);
	}

	/**
	 * The dialog takes part in keyboard registration but ignores Escape, Enter and Delete.
	 */
	@Override
	public void escapeKeyTyped() {
		// Do nothing here
	}

	@Override
	public void enterKeyTyped() {
		// Do nothing here
	}

	@Override
	public void deleteKeyTyped() {
		// Do nothing here
	}

	public CategoriesDialog(Frame parent, String title) {
		super(parent, title);
		// The close button disposes too, so windowClosed removes the keyboard listener.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setSize(644, 562);
		// Places the dialog 300 pixels right of and below the main frame's origin; a frame at
		// (100, 50) puts it at (400, 350).
		setLocation(MainWindow.getFrame().getX() + 300, MainWindow.getFrame().getY() + 300);
		// With no layout manager, every component below is positioned by setBounds in pixels, so
		// resizing the dialog means moving the bounds by hand.
		getContentPane().setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(0, 0, 638, 285);
		getContentPane().add(scrollPane);

		// The buttons this listener toggles are assigned later in the constructor, so nothing
		// before them may select a list entry; a null or one-character selection disables all
		// three.
		catList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				String l_selcat = catList.getSelectedValue();
				boolean l_bCatOK = (l_selcat != null && l_selcat.length() > 1);
				btnRemoveSelectedCategory.setEnabled(l_bCatOK);
				btnEditSelectedCategory.setEnabled(l_bCatOK);
				btnMigrateCategory.setEnabled(l_bCatOK);
			}
		});
		scrollPane.setViewportView(catList);
		// The model is attached before the first fill so the list shows the categories as soon as
		// it is built.
		listModel = new DefaultListModel<>();
		catList.setModel(listModel);
		refillCategoryList(listModel);

		catTextField = new JTextField();
		catTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				// On release the typed character is already in the field.
				String l_inText = catTextField.getText();
				// Same more-than-one-character rule as the list: typing "a" leaves Add disabled,
				// "ab" enables it.
				boolean l_bCatOK = (l_inText != null && l_inText.length() > 1);
				btnAddNewCategory.setEnabled(l_bCatOK);
			}
		});
		catTextField.setBounds(10, 386, 386, 27);
		getContentPane().add(catTextField);
		catTextField.setColumns(10);

		// Wrapping the message in html tags lets Swing render the text as HTML, including line
		// wrapping.
		JButton btnOk = new JButton("<html>" + Messages.getString("CategoriesDialog.1") + "</html>");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Disposing closes the window, which fires windowClosed and removes the keyboard
				// listener.
				dispose();
			}
		});
		btnOk.setBounds(251, 487, 135, 36);
		getContentPane().add(btnOk);

		btnAddNewCategory = new JButton("<html>" + Messages.getString("CategoriesDialog.4") + "</html>");
		btnAddNewCategory.setEnabled(false);
		btnAddNewCategory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String l_newCat = catTextField.getText();
				// checkNewCategory shows its own message on rejection, so a failed check just
				// returns.
				if (checkNewCategory(l_newCat) == false) {
					return;
				}
				CategoryStrings l_addedCatS = null;
				try {
					// A failure here is only logged, with no dialog, and the list is left
					// untouched.
					l_addedCatS = ACategory.addIfDontExist(l_newCat);
				} catch (Exception x) {
					Logger.error(TAG, "btnAddNewCategory.actionPerformed()" + ": adding category '" + l_newCat + "': " + x.getMessage());
					return;
				}
				// Sorting before the refill makes the list appear in ACategory's order.
				ACategory.sort();
				refillCategoryList(listModel);
				// Selects by the normalized label rather than the raw typed text; the true
				// argument scrolls the entry into view.
				catList.setSelectedValue(l_addedCatS.getNormalizedLabel(), true);
				catTextField.setText(Constants.emptyString);
				return;
			}
		});
		btnAddNewCategory.setBounds(406, 386, 203, 27);
		getContentPane().add(btnAddNewCategory);

		JLabel lblNote = new JLabel("<html>" + Messages.getString("CategoriesDialog.8") + Messages.getString("CategoriesDialog.9") + "</html>");
		lblNote.setBounds(10, 420, 599, 36);
		getContentPane().add(lblNote);

		btnRemoveSelectedCategory = new JButton("<html>" + Messages.getString("CategoriesDialog.12") + "</html>");
		btnRemoveSelectedCategory.setEnabled(false);
		btnRemoveSelectedCategory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String l_removeCat = catList.getSelectedValue();
				// Guards against a click with no selection.
				if (l_removeCat == null || l_removeCat.length() < 1) {
					return;
				}
				// A label that ACategory does not contain is ignored without any message.
				if (ACategory.contains(l_removeCat)) {

					/* Check if category is referenced by an account and complain */
					List<Account> l_accList = Account.checkIfCategoryIsReferenced(l_removeCat);
					// Names are joined with commas, so accounts "A" and "B" give "A, B".
					if (!l_accList.isEmpty()) {
						String l_accountNames = Constants.emptyString;
						for (Account l_a : l_accList) {
							if (l_accountNames.length() > 0) {
								l_accountNames += ", ";
							}
							l_accountNames += l_a.accountName;
						}
						JOptionPane.showMessageDialog(getContentPane(), Messages.getString("CategoriesDialog.16") + l_accountNames, Messages.getString("WINDOW_TITLE_ERROR"),
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					/* Check if category is referenced by a plannedItem and complain */
					if (APlannedItem.checkIfCategoryIsReferenced(l_removeCat)) {
						JOptionPane.showMessageDialog(getContentPane(), Messages.getString("CategoriesDialog.18"), Messages.getString("WINDOW_TITLE_ERROR"),
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					/* Ask for confirmation */
					int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("CategoriesDialog.20") + l_removeCat + Messages.getString("CategoriesDialog.21"), "",
							JOptionPane.OK_CANCEL_OPTION);
					if (l_res != JOptionPane.OK_OPTION) {
						return;
					}

					/* Ok, let's do it */
					ACategory.removeIfExists(l_removeCat);
					ACategory.sort();
					refillCategoryList(listModel);
				}
				return;
			}
		});
		btnRemoveSelectedCategory.setBounds(433, 307, 182, 44);
		getContentPane().add(btnRemoveSelectedCategory);

		btnEditSelectedCategory = new JButton("<html>" + Messages.getString("CategoriesDialog.24") + "</html>");
		btnEditSelectedCategory.setEnabled(false);
		btnEditSelectedCategory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String l_newCat;
				// The input box is prefilled with the current selection; a null result means the
				// user cancelled.
				l_newCat = (String) JOptionPane.showInputDialog(null, Messages.getString("CategoriesDialog.26"), Messages.getString("WINDOW_TITLE_INPUT"),
						JOptionPane.QUESTION_MESSAGE, null, null, catList.getSelectedValue());
				if (l_newCat == null) {
					return;
				}
				// Just make CategoryStrings to reuse the cleansing algorithm
				CategoryStrings l_catS = null;
				try {
					// The constructor can throw on unusable input, which is logged and stops the
					// rename.
					l_catS = new CategoryStrings(l_newCat);
				} catch (Exception x) {
					Logger.error(TAG, "btnEditSelectedCategory.actionPerformed()" + ": making CategoryStrings for '" + l_newCat + "': " + x.getMessage());
					return;
				}
				// Validation runs on the normalized form, so the keyword and ACategory checks see
				// the label that would be stored.
				if (checkNewCategory(l_catS.getNormalizedLabel()) == false) {
					return;
				}
				l_newCat = l_catS.getNormalizedLabel();

				/* Ask for confirmation */
				String l_oldCat = catList.getSelectedValue();
				int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("CategoriesDialog.28") + l_oldCat + Messages.getString("CategoriesDialog.29") + l_newCat + "'", "",
						JOptionPane.OK_CANCEL_OPTION);
				if (l_res != JOptionPane.OK_OPTION) {
					return;
				}

				/* Ok, let's do all the migrations */
				Account.changeCategoryOnAllAccounts(l_oldCat, l_newCat);
				APlannedItem.changeCategoryOnPlannedItems(l_oldCat, l_newCat);
				ACategory.removeIfExists(l_oldCat);
				CategoryStrings l_addedCatS = null;
				try {
					l_addedCatS = ACategory.addIfDontExist(l_newCat);
				} catch (Exception x) {
					Logger.error(TAG, "btnEditSelectedCategory.actionPerformed()(2)" + ": adding category '" + l_newCat + "': " + x.getMessage());
					return;
				}
				ACategory.sort();
				refillCategoryList(listModel);
				catList.setSelectedValue(l_addedCatS.getNormalizedLabel(), true);

				// Change all occurrences on the displayed accounts
				if (DisplayedAccount.isThereAStackedAccount()) {
					DisplayedAccount.getDisplayedAccount().changeCategoryOnAccount(l_oldCat, l_newCat);
				}
				// Both tables are told their data changed so rows show the new category name.
				MainWindow.aItemTable.getTableModel().fireTableDataChanged();
				MainWindow.aPlannedItemTable.getTableModel().fireTableDataChanged();
				return;
			}
		});
		btnEditSelectedCategory.setBounds(23, 307, 182, 44);
		getContentPane().add(btnEditSelectedCategory);

		btnMigrateCategory = new JButton("<html>" + Messages.getString("CategoriesDialog.33") + "</html>");
		btnMigrateCategory.setEnabled(false);
		btnMigrateCategory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String l_origCat = catList.getSelectedValue();
				if (l_origCat == null || l_origCat.length() < 1) {
					return;
				}

				/* Get category list to build a chooser choice */
				String[] l_choiceValues = new String[ACategory.getCategories().size()];
				int index = 0;
				for (String l_cat : ACategory.getCategories()) {
					l_choiceValues[index++] = l_cat;
				}
				String l_targetCat = (String) JOptionPane.showInputDialog(null, Messages.getString("CategoriesDialog.35") + l_origCat + "'.",
						Messages.getString("WINDOW_TITLE_SELECT"), JOptionPane.QUESTION_MESSAGE, null, l_choiceValues, l_choiceValues[0]);
				if (l_targetCat == null) {
					return;
				}

				/* Ask for confirmation */
				int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("CategoriesDialog.38") + l_origCat + Messages.getString("CategoriesDialog.39") + l_targetCat + "'",
						"", JOptionPane.OK_CANCEL_OPTION);
				if (l_res != JOptionPane.OK_OPTION) {
					return;
				}

				/* Ok, let's do all the migrations */
				Account.changeCategoryOnAllAccounts(l_origCat, l_targetCat);
				APlannedItem.changeCategoryOnPlannedItems(l_origCat, l_targetCat);

				// Change all occurrences on the displayed accounts
				if (DisplayedAccount.isThereAStackedAccount()) {
					DisplayedAccount.getDisplayedAccount().changeCategoryOnAccount(l_origCat, l_targetCat);
				}
				MainWindow.aItemTable.getTableModel().fireTableDataChanged();
				MainWindow.aPlannedItemTable.getTableModel().fireTableDataChanged();

				// Confirms the migration after both tables have been refreshed.
				JOptionPane.showMessageDialog(getContentPane(), Messages.getString("CategoriesDialog.42") + l_origCat + Messages.getString("CategoriesDialog.43"), "INFO",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		});
		btnMigrateCategory.setBounds(228, 307, 182, 44);
		getContentPane().add(btnMigrateCategory);

		// The two separators split the list-and-button area from the add area, and the add area
		// from the OK button.
		JSeparator separator = new JSeparator();
		separator.setBounds(10, 373, 618, 2);
		getContentPane().add(separator);

		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(10, 467, 618, 2);
		getContentPane().add(separator_1);
	}

	// Fill the "listModel" with every known category
	private void refillCategoryList(DefaultListModel<String> listModel) {
		// Clearing drops any selection, which through the selection listener disables the three
		// selection buttons until something is selected again.
		listModel.clear();
		for (String l_cat : ACategory.getCategories()) {
			listModel.addElement(l_cat);
		}
		return;
	}

	/**
	 * Check that the category contains no reserved keyword and is accepted by ACategory
	 */
	private boolean checkNewCategory(String newCategory) {
		// Matching is by substring, so a label containing a reserved keyword anywhere is rejected,
		// and only the first match found is reported.
		for (String reserved : Messages.reservedKeywords) {
			if (newCategory.contains(reserved)) {
				JOptionPane.showMessageDialog(getContentPane(), "\"" + reserved + Messages.getString("CategoriesDialog.46"), "INFO", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		try {
			// ACategory signals rejection by throwing; its message is shown to the user and also
			// logged.
			ACategory.checkNewCategoryBeforeAddind(newCategory);
		} catch (Exception x) {
			JOptionPane.showMessageDialog(getContentPane(), x.getMessage(), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.INFORMATION_MESSAGE);
			Logger.error(TAG, "checkNewCategory" + ": checking category '" + newCategory + "': " + x.getMessage());
			return false;
		}
		return true;
	}

}
