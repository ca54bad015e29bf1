/*
 * Modal dialog that lets the user pick a target account for an item, from the open accounts, by
 * name. While shown, it is registered with KeyboardMainListener so that Escape closes it. It
 * unregisters when the window-closed event fires after dispose. Because the dialog is modal,
 * setVisible(true) blocks until it is disposed. After that, okSelected and selectedAccount hold
 * the outcome: only the OK button sets them, while Cancel, Escape and the close button leave them
 * unchanged.
 */
package com.dalvario.gui;

import com.dalvario.data.AItem;
import com.dalvario.data.Account;
import com.dalvario.gui.custom.KeyboardMainListener;
import com.dalvario.messages.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class TransferOperationToAccountDialog extends JDialog implements IKeyboardListener {

	/**
	 * Stays false unless OK was pressed; Cancel, Escape and the window close button all dispose
	 * without touching it.
	 */
	public boolean okSelected = false;
	/**
	 * Null unless OK was pressed. It can still be null after OK when no account passed the filter,
	 * because an empty combo box has no selected item.
	 */
	public String selectedAccount = null;
	JComboBox<String> accountComboBox = new JComboBox<String>();

	@Override
	public void setVisible(final boolean visible) {
		// Registration happens on show and removal on windowClosed, which only fires once the
		// dialog is disposed.
		if (visible) {
			KeyboardMainListener.addCurrentListener(this);
			final TransferOperationToAccountDialog thisTransferOperationToAccountDialog = this;
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(final WindowEvent e) {
					KeyboardMainListener.removeListener(thisTransferOperationToAccountDialog);
				}
			});
		}
		super.setVisible(visible);
	}

	@Override
	public void escapeKeyTyped() {
		dispose();
	}

	@Override
	public void enterKeyTyped() {
	}

	@Override
	public void deleteKeyTyped() {
	}

	public TransferOperationToAccountDialog(final JFrame frame, final String title, final boolean isCopying,
			final AItem aItem) {
		super(frame, title, true);
		// The close button disposes too, so windowClosed removes the keyboard listener.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setSize(390, 202);
		setLocation(frame.getX() + 300, frame.getY() + 300);
		getContentPane().setLayout(null);

		accountComboBox.setBounds(33, 46, 320, 33);
		getContentPane().add(accountComboBox);

		// When moving (isCopying false), the account currently displayed is left out. In every
		// case, an account is left out when the item's category is its name in brackets: category
		// "[Savings]" hides account "Savings".
		for (final Account l_a : Account.openAccounts) {
			if ((isCopying || !l_a.accountName.equals(DisplayedAccount.getDisplayedAccount().accountName))
					&& (aItem.getCategory() == null || !aItem.getCategory().equals("[" + l_a.accountName + "]"))) {
				accountComboBox.addItem(l_a.accountName);
			}
		}

		final JLabel lblSelectionnezUnNouveau = new JLabel(Messages.getString("TransferOperationToAccountDialog.0")); //$NON-NLS-1$
		lblSelectionnezUnNouveau.setBounds(33, 21, 299, 14);
		getContentPane().add(lblSelectionnezUnNouveau);

		final JButton cancelButton = new JButton(Messages.getString("TransferOperationToAccountDialog.1")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
		cancelButton.setBounds(33, 110, 141, 33);
		getContentPane().add(cancelButton);

		final JButton btnOk = new JButton(Messages.getString("TransferOperationToAccountDialog.2")); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				TransferOperationToAccountDialog.this.okSelected = true;
				// Read at click time, so it is whichever entry is showing in the combo box then.
				TransferOperationToAccountDialog.this.selectedAccount = (String) accountComboBox.getSelectedItem();
				dispose();
			}
		});
		btnOk.setBounds(212, 110, 141, 33);
		getContentPane().add(btnOk);
	}
}
