/*
 * Shows a modal dialog that either creates an account (editAccount null) or edits an existing one,
 * using absolutely placed Swing fields. In create mode, OK checks the name, the initial amount and
 * the opening date, then sets okSelected and closes; the values stay in the public text fields. In
 * edit mode the amount and date fields are locked. OK then saves a changed type and, after the
 * user confirms, renames the account across stored data and planned items. It also updates three
 * parallel menus that share an index and refreshes the main window. The static checkAccountName is
 * shared validation that returns a numeric error code.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Account;
import com.dalvario.data.Util;
import com.dalvario.gui.custom.DateChooser;
import com.dalvario.gui.custom.IconListRenderer;
import com.dalvario.gui.custom.KeyboardMainListener;
import com.dalvario.messages.Messages;
import com.dalvario.properties.HMProperties;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class AccountDialog extends JDialog implements IKeyboardListener {
	/**
	 * Prefix for Logger messages written by the OK handler.
	 */
	private static final String TAG = AccountDialog.class.getSimpleName();
	public JTextField accountName;
	public JTextField initialAmount;
	JComboBox<Object> accountTypeChoice;
	/**
	 * Set to true just before OK closes the dialog; it stays false on Cancel, Escape or the close
	 * button.
	 */
	public boolean okSelected = false;
	public JTextField txtOpeningDate;
	/**
	 * Null means create mode; otherwise the dialog edits this account in place.
	 */
	Account editAccount;
	
	/**
	 * Showing the dialog makes it the current keyboard target; the added windowClosed handler
	 * unregisters it once the dialog is disposed.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			KeyboardMainListener.addCurrentListener(this);
			final AccountDialog thisAccountDialog = this;
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					KeyboardMainListener.removeListener(thisAccountDialog);
				}
			});
		}
		super.setVisible(visible);
	}
	
	/**
	 * Enter is ignored, so OK must be clicked to run validation.
	 */
	@Override
	public void enterKeyTyped() {}
	@Override
	public void escapeKeyTyped() {
		// Disposing fires windowClosed, which removes this dialog from KeyboardMainListener.
		dispose();
	}
	@Override
	public void deleteKeyTyped() {
	}
	
	/**
	 * Create the dialog.
	 */
	public AccountDialog(Frame frame, String title, Account editAccount) {
		// The third argument makes the dialog modal, so the code that opens it blocks until it
		// closes.
		super(frame, title, true);
		// The close button disposes too, so windowClosed removes the keyboard listener.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(false);
		// Fixed 262 by 359 pixels, placed 300 pixels right of and below the main frame's corner.
		this.setSize(278 - 16, 359);
		this.setLocation(MainWindow.getFrame().getX() + 300, MainWindow.getFrame().getY() + 300);
		// With a null layout, every component below needs explicit setBounds coordinates.
		getContentPane().setLayout(null);
		this.editAccount = editAccount;

		JLabel lblAccountName = new JLabel(Messages.getString("AccountDialog.0")); //$NON-NLS-1$
		lblAccountName.setBounds(35, 89, 134, 14);
		getContentPane().add(lblAccountName);
		
		JLabel lblInitialAmount = new JLabel(Messages.getString("AccountDialog.1")); //$NON-NLS-1$
		lblInitialAmount.setBounds(35, 151, 134, 14);
		getContentPane().add(lblInitialAmount);
		
		accountName = new JTextField();
		accountName.setBounds(35, 109, 179, 27);
		getContentPane().add(accountName);
		accountName.setColumns(10);
		if(this.editAccount != null)
			accountName.setText(this.editAccount.accountName);
		
		initialAmount = new JTextField();
		initialAmount.setText("0");
		initialAmount.setBounds(35, 170, 179, 27);
		getContentPane().add(initialAmount);
		initialAmount.setColumns(10);
		if(this.editAccount != null) {
			initialAmount.setText(Util.longAmountToString(this.editAccount.initialAmount));
			// The initial amount cannot be changed for an existing account, so the field only
			// shows it.
			initialAmount.setEnabled(false);
		}
		
		JLabel lblAccountType = new JLabel(Messages.getString("AccountDialog.3")); //$NON-NLS-1$
		lblAccountType.setBounds(35, 11, 134, 14);
		getContentPane().add(lblAccountType);
		
		accountTypeChoice = new JComboBox<Object>();
		accountTypeChoice.setBounds(35, 33, 179, 36);
		// Combo items are display labels, not type codes; iconMap below is keyed by the same
		// labels so IconListRenderer can find each item's 32x32 icon.
		accountTypeChoice.addItem(Account.getAccountTypeLabel("Bank"));
		accountTypeChoice.addItem(Account.getAccountTypeLabel("CCard"));
		accountTypeChoice.addItem(Account.getAccountTypeLabel("Cash"));
		accountTypeChoice.addItem(Account.getAccountTypeLabel("Oth A"));
		accountTypeChoice.addItem(Account.getAccountTypeLabel("Oth L"));
		HashMap<Object, Icon> iconMap = new HashMap<Object, Icon>();
		iconMap.put(Account.getAccountTypeLabel("Bank"),
				new ImageIcon(//
						GuiUtil.getAccountImageIcon("Bank")//
								.getImage()//
								.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
		iconMap.put(Account.getAccountTypeLabel("CCard"),
				new ImageIcon(//
						GuiUtil.getAccountImageIcon("CCard")//
								.getImage()//
								.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
		iconMap.put(Account.getAccountTypeLabel("Cash"),
				new ImageIcon(//
						GuiUtil.getAccountImageIcon("Cash")//
								.getImage()//
								.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
		iconMap.put(Account.getAccountTypeLabel("Oth A"),
				new ImageIcon(//
						GuiUtil.getAccountImageIcon("Oth A")//
								.getImage()//
								.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
		iconMap.put(Account.getAccountTypeLabel("Oth L"),
				new ImageIcon(//
						GuiUtil.getAccountImageIcon("Oth L")//
								.getImage()//
								.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
		accountTypeChoice.setRenderer(new IconListRenderer(iconMap));
		getContentPane().add(accountTypeChoice);
		if(this.editAccount != null) {
			// Selection works by label, so the stored type is first turned into its label.
			accountTypeChoice.setSelectedItem(Account.getAccountTypeLabel(this.editAccount.accountType));
		}
		
		JLabel lblOpeningDate = new JLabel(Messages.getString("AccountDialog.4")); //$NON-NLS-1$
		lblOpeningDate.setBounds(34, 207, 134, 20);
		getContentPane().add(lblOpeningDate);
		
		txtOpeningDate = new JTextField();
		txtOpeningDate.setText(Util.getSimpleDateFormatter().format(new Date()));
		txtOpeningDate.setBounds(34, 229, 152, 27);
		getContentPane().add(txtOpeningDate);
		txtOpeningDate.setColumns(10);
		
		if(this.editAccount != null) {
			// the opening date is taken from the first item of the balance
			txtOpeningDate.setText(Util.getSimpleDateFormatter().format(this.editAccount.calculateBalance().get(0).getDate()));
			txtOpeningDate.setEnabled(false);
		}

		JButton btnOk = new JButton(Messages.getString("AccountDialog.5")); //$NON-NLS-1$
		// The anonymous listener captures this final local copy of the account being edited.
		final Account finalEditAccount = this.editAccount;
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(finalEditAccount != null) {
					try {
						// editing account properties
						if (!finalEditAccount.accountType.equals(accountTypeChoice.getSelectedItem().toString())) {
							finalEditAccount.accountType = Account.getAccountTypeFromLabel(accountTypeChoice.getSelectedItem().toString());
							finalEditAccount.save();
						}
						String newAccName = accountName.getText();
						String oldAccountName = finalEditAccount.accountName;
						if (!finalEditAccount.accountName.equals(newAccName)) {
							// account name has been changed, we need to update it everywhere
							if(checkAccountName(newAccName, null) > 0) {
								// invalid name
								return;
							}
							// The rename only goes ahead if the user picks OK; Cancel or closing
							// the confirmation leaves the dialog open.
							int result = JOptionPane.showConfirmDialog(null, Messages.getString("AccountDialog.9") + finalEditAccount.accountName + Messages.getString("AccountDialog.11") + newAccName + "'", "", JOptionPane.OK_CANCEL_OPTION);
							if(result != JOptionPane.OK_OPTION) {
								return;
							}
							Account.renameAccount(oldAccountName, newAccName);

							// update planned items
                            APlannedItem.changeAccountNameOnPlannedItems(oldAccountName, newAccName);
                            // Runs after the stored account and planned items are renamed, so the
                            // property list picks up the new name.
                            HMProperties.updateAccountList();

							// go back to the homepage if the renamed account is displayed
                            if (DisplayedAccount.getDisplayedAccount() != null
									&& DisplayedAccount.getDisplayedAccount().accountName != null
									&& DisplayedAccount.getDisplayedAccount().accountName.equals(newAccName)
									&& MainWindow.itemsMainPanel.homepageButton != null) {
								MainWindow.itemsMainPanel.homepageButton.doClick();
							}
						}
						// update menus
						for(int i = 0; i < MainWindow.accountMenuItems.size(); i++) {
							JMenuItem menuItem = MainWindow.accountMenuItems.get(i);
							if(menuItem.getText().equals(oldAccountName)) {
								menuItem.setText(newAccName);
								menuItem.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon(finalEditAccount.accountType).getImage().//
										getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
								JCheckBoxMenuItem graphMenuItem = (JCheckBoxMenuItem) MainWindow.mnBillsGraphAccountsMenu.getItem(i
										+ MainWindow.mnBillsGraphAccountsMenuAccountsIndexGap);
								graphMenuItem.setText(newAccName);
								JMenuItem propertiesMenuItem = MainWindow.mnAccountPropertiesMenu.getItem(i);
								propertiesMenuItem.setText(newAccName);
								propertiesMenuItem.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon(finalEditAccount.accountType).getImage().//
										getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
								break;
							}
						}
						MainWindow.summaryHtmlPanel.displayAccounts();
						if(MainWindow.itemsMainPanel != null
								&& MainWindow.itemsMainPanel.homepageButton != null) {
							MainWindow.itemsMainPanel.homepageButton.doClick();
						}
					}
					catch (Exception exc) {
						Logger.error(TAG, "btnOk.actionPerformed(): " + exc);
						JOptionPane.showMessageDialog(getContentPane(), exc.toString(), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				else {
					// account-name validation
					if(checkAccountName(accountName.getText(), getContentPane()) > 0) {
						return;
					}
					try {
						// Only checks that the text parses as a float; the value is not kept here.
						Float.parseFloat(initialAmount.getText());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(getContentPane(), Messages.getString("AccountDialog.10"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						return;
					}
					try {
						Util.parseDate(txtOpeningDate.getText(), Util.getDateDayFirst());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(getContentPane(), Messages.getString("AccountDialog.12"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						// After a bad date, the field is reset to the expected input template as a
						// hint.
						txtOpeningDate.setText(Util.getDateUserInputTemplate());
						return;
					}
				}
				// Reached only when no check returned early and, in edit mode, no exception was
				// caught.
				okSelected = true;
				dispose();
			}
		});
		btnOk.setBounds(134, 292, 89, 28);
		getContentPane().add(btnOk);

		JButton btnCancel = new JButton(Messages.getString("AccountDialog.14")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		btnCancel.setBounds(35, 292, 89, 28);
		getContentPane().add(btnCancel);
		
		JLabel label = new JLabel(Util.getDateUserInputTemplate()); //$NON-NLS-1$
		label.setBounds(34, 260, 180, 16);
		getContentPane().add(label);
		
		JButton dateButton = GuiUtil.getChooseDateButton(28, 23);
		dateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the field's text cannot be parsed, the chooser opens at today's date.
				Date inDate = new Date();
				try {
					inDate = Util.parseDate(txtOpeningDate.getText(), Util.getDateDayFirst());
				}
				catch(Exception ex) {
					// unparsable text: start the chooser at today's date
				}
				String chosenDate = new DateChooser(MainWindow.getFrame(), inDate).getPickedDate();
				// A null or empty result, meaning no date was picked, leaves the field unchanged.
				if(chosenDate != null && chosenDate.length() > 0) {
					txtOpeningDate.setText(chosenDate);
				}
			}
		});
		dateButton.setBounds(189, 228, 28, 27);
		getContentPane().add(dateButton);
	}
	
	
	/**
	 * @return 0 if account name is ok or >0 if contains error
	 */
	public static int checkAccountName(String accountName, Container container) {
		// Checks run in a fixed order and the first failure wins, shows its own message and
		// returns its code. An empty name returns 1; a 31-character name returns 2; a name already
		// used returns 3; one containing a reserved keyword returns 4; one containing "[", "]",
		// ",", ":", ";" or "|" returns 5.
		if(accountName.length() < 1) {
			JOptionPane.showMessageDialog(container, Messages.getString("AccountDialog.6"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return 1;
		}
		else if(accountName.length() > 30) {
			JOptionPane.showMessageDialog(container, Messages.getString("AccountDialog.7"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return 2;
		}
		if(Account.getAccountByName(accountName) != null) {
			// This popup is always shown without a parent, whatever container was passed.
			JOptionPane.showMessageDialog(null, Messages.getString("AccountDialog.8"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return 3;
		}
		// A substring match is enough, so a reserved keyword anywhere inside the name rejects it.
		for(String reserved : Messages.reservedKeywords) {
			if(accountName.contains(reserved)) {
				JOptionPane.showMessageDialog(container, "\"" + reserved + Messages.getString("AccountDialog.13"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
				return 4;
			}
		}
		if(accountName.indexOf("[") > -1//
				|| accountName.indexOf("]") > -1//
				|| accountName.indexOf(",") > -1//
				|| accountName.indexOf(":") > -1//
				|| accountName.indexOf(";") > -1//
				|| accountName.indexOf("|") > -1) {
			JOptionPane.showMessageDialog(container, Messages.getString("AccountDialog.15") + "[" + Messages.getString("AccountDialog.16") + "]" + Messages.getString("AccountDialog.17"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
			return 5;
		}
		return 0;
	}
}
