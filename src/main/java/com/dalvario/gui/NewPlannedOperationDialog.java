/*
 * Collects the fields of a recurring planned operation (account, periodicity, credit or debit,
 * amount, date, payee, category, memo) and can pre-fill them from an existing item. On OK it
 * builds a new APlannedItem, stores it in aPlannedItem and sets okSelected. While visible, the
 * dialog is registered with KeyboardMainListener so that Escape disposes it. Every way of closing
 * (Cancel, Escape, the close button, or a successful OK) disposes the dialog, and the windowClosed
 * event then unregisters it. Input is checked only when OK is pressed: if there are no open
 * accounts, or the amount or date cannot be parsed, a message is shown, the dialog stays open and
 * okSelected stays false.
 */
package com.dalvario.gui;

import com.dalvario.data.AItem;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Account;
import com.dalvario.data.Util;
import com.dalvario.gui.custom.DateChooser;
import com.dalvario.gui.custom.KeyboardMainListener;
import com.dalvario.messages.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class NewPlannedOperationDialog extends JDialog implements IKeyboardListener{

	private JTextField textFieldDate;
	private JTextField textFieldPayee;
	private JTextField textFieldMemo;
	private JTextField textFieldAmount;
	private JComboBox<String> comboBoxCategory;
	private JComboBox<String> accountComboBox;
	private JComboBox<String> periodComboBox;

	/**
	 * Kept as a field because the OK handler reads it to negate the amount. The credit button
	 * stays local because the button group makes the two choices exclusive.
	 */
	JRadioButton rdbtnDebit; // include if negative amount

	/**
	 * Becomes true only after every check in the OK handler passes. aPlannedItem is assigned
	 * before those checks, so after a failed OK it can hold a partly filled item; test this flag
	 * rather than null.
	 */
	public boolean okSelected = false;
	APlannedItem aPlannedItem = null;

	AItem baseAItem = null; // pre-fill the dialog with data from this AItem
	/**
	 * The constructor uses its accountName parameter to preselect this account in the account
	 * drop-down.
	 */
	String baseItemAccountName = null;

	/// listen to keyboard events
	@Override
	public void setVisible(boolean visible)
	{
		// The listener is registered before super.setVisible because, for a modal dialog,
		// super.setVisible(true) blocks until the dialog is hidden. Each call with true adds
		// another WindowAdapter.
		if(visible) {
			KeyboardMainListener.addCurrentListener(this);
			// Captured because inside the anonymous adapter, this refers to the adapter and not to
			// the dialog.
			NewPlannedOperationDialog    thisNewOperationDialog=this;
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// windowClosed fires after dispose(), not after a plain hide, which is why
					// every exit path disposes.
					KeyboardMainListener.removeListener(thisNewOperationDialog);
				}
			});
		}
		super.setVisible(visible);
	}

	@Override
	public void escapeKeyTyped() {
		// Disposing without setting okSelected makes Escape behave the same as Cancel.
		dispose(); // escape pressed
	}

	/**
	 * Enter is ignored, so the operation is only created through the OK button.
	 */
	@Override
	public void enterKeyTyped() {
	}

	@Override
	public void deleteKeyTyped() {
		// not applicable here
	}
	// end of keyboard listener

	/**
	 * Create the dialog.
	 * @param frame
	 * @param title
	 */
	public NewPlannedOperationDialog(JFrame frame, String title, boolean modal) {
		// No base item and no account name: fields start empty, the date is one month from today,
		// and Credit is selected.
		this(frame, title, modal, null, null);
	}

	/**
	 * Create the dialog.
	 * @param frame
	 * @param title
	 * @param aItem the AItem used to pre-fill the dialog
	 * @param accountName the account of that AItem
	 */
	public NewPlannedOperationDialog(JFrame frame, String title, boolean modal, AItem aItem, String accountName) {
		super(frame, title, modal);
		// The close button disposes too, so windowClosed removes the keyboard listener.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setSize(579, 509);
		// frame must not be null here. The dialog opens 300 pixels right of and below the frame's
		// corner.
		setLocation(frame.getX() + 300, frame.getY() + 300);
		// With a null layout, every component below is placed only by its setBounds call.
		getContentPane().setLayout(null);
		baseAItem = aItem;
		baseItemAccountName = accountName;

		JLabel lblDate = new JLabel(Messages.getString("NewPlannedOperationDialog.0")); //$NON-NLS-1$
		lblDate.setFont(Constants.tahomaBold12Font);
		lblDate.setBounds(335, 166, 134, 20);
		getContentPane().add(lblDate);

		// Periodicity drop-down
		periodComboBox = new JComboBox<String>();
		periodComboBox.setBounds(10, 111, 427, 27);
		// Fills labels for periodicity codes 1 to 9 in order, so combo index i holds code i+1. The
		// OK handler maps the selected label back to a code with getPeriodicityFromLabel.
		for(int i = 1; i <= 9; i++)
			periodComboBox.addItem(APlannedItem.getPeriodicityLabel(i));
		getContentPane().add(periodComboBox);
		// Index 3 is the label for code 4.
		periodComboBox.setSelectedIndex(3);

		textFieldDate = new JTextField();
		GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.setTime((aItem != null) ? aItem.getDate() : new Date());
		// The default date is one month after the base item's date, or after today. Calendar
		// clamps the day, so 31 January becomes the last day of February.
		l_gc.add(Calendar.MONTH, 1);
		textFieldDate.setText(Util.getSimpleDateFormatter().format(l_gc.getTime()));
		textFieldDate.setColumns(10);
		textFieldDate.setBounds(335, 188, 165, 27);
		getContentPane().add(textFieldDate);

		JLabel lblDdmmyyyy = new JLabel(Util.getDateUserInputTemplate());
		lblDdmmyyyy.setBounds(338, 218, 180, 16);
		getContentPane().add(lblDdmmyyyy);

		JLabel lblNum = new JLabel(Messages.getString("NewPlannedOperationDialog.1")); //$NON-NLS-1$
		lblNum.setFont(Constants.tahomaBold12Font);
		lblNum.setBounds(10, 86, 158, 14);
		getContentPane().add(lblNum);

		JLabel lblPayee = new JLabel(Messages.getString("NewPlannedOperationDialog.2")); //$NON-NLS-1$
		lblPayee.setBounds(10, 251, 46, 14);
		getContentPane().add(lblPayee);

		textFieldPayee = new JTextField();
		textFieldPayee.setBounds(10, 267, 546, 27);
		getContentPane().add(textFieldPayee);
		// Null values from the base item leave the fields empty instead of showing "null".
		if((aItem != null) && (aItem.getPayee() != null))
			textFieldPayee.setText(aItem.getPayee());
		textFieldPayee.setColumns(10);

		JLabel lblCategory = new JLabel(Messages.getString("NewPlannedOperationDialog.3")); //$NON-NLS-1$
		lblCategory.setBounds(10, 305, 210, 14);
		getContentPane().add(lblCategory);

		comboBoxCategory = GuiUtil.getCategoriesComboBox(null);
		comboBoxCategory.setBounds(9, 323, 490, 27);
		if((aItem != null) && (aItem.getCategory() != null))
			comboBoxCategory.setSelectedItem(Util.getUserFriendlyCategoryString(aItem.getCategory()));
		getContentPane().add(comboBoxCategory);


		JLabel lblMemo = new JLabel(Messages.getString("NewPlannedOperationDialog.4")); //$NON-NLS-1$
		lblMemo.setBounds(10, 361, 195, 14);
		getContentPane().add(lblMemo);

		textFieldMemo = new JTextField();
		textFieldMemo.setBounds(10, 379, 546, 27);
		if((aItem != null) && (aItem.getMemo() != null))
			textFieldMemo.setText(aItem.getMemo());
		getContentPane().add(textFieldMemo);
		textFieldMemo.setColumns(10);

		JLabel lblMontant = new JLabel(Messages.getString("NewPlannedOperationDialog.5")); //$NON-NLS-1$
		lblMontant.setFont(Constants.tahomaBold12Font);
		lblMontant.setBounds(129, 172, 180, 14);
		getContentPane().add(lblMontant);

		textFieldAmount = new JTextField();
		textFieldAmount.setBounds(129, 188, 165, 27);
		if(aItem != null)
			textFieldAmount.setText((aItem.getAmountString().startsWith("-")) ? aItem.getAmountString().substring(1) : aItem.getAmountString()); //$NON-NLS-1$
		getContentPane().add(textFieldAmount);
		textFieldAmount.setColumns(10);

		JButton btnCancel = new JButton(Messages.getString("NewPlannedOperationDialog.7")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		btnCancel.setBounds(96, 431, 143, 39);
		getContentPane().add(btnCancel);

		JButton btnOk = new JButton(Messages.getString("NewPlannedOperationDialog.8")); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no open accounts the account combo is empty and getSelectedItem would
				// return null, so this check must run before setAccountName.
				if(Account.openAccounts.isEmpty()) {
					JOptionPane.showMessageDialog(getContentPane(), Messages.getString("NewPlannedOperationDialog.10"), Messages.getString("WINDOW_TITLE_INFO"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}	
				// create
				aPlannedItem = new APlannedItem();

				// An empty payee or memo is left unset on the new item rather than stored as an
				// empty string.
				if(textFieldPayee.getText().length() > 0)
					aPlannedItem.setPayee(textFieldPayee.getText());
				if(textFieldMemo.getText().length() > 0)
					aPlannedItem.setMemo(textFieldMemo.getText());
				// accountComboBox is created at the end of the constructor, but this handler only
				// runs after construction, so the field is set by then.
				aPlannedItem.setAccountName(accountComboBox.getSelectedItem().toString());
				aPlannedItem.setPeriodicity(APlannedItem.getPeriodicityFromLabel(periodComboBox.getSelectedItem().toString()));
				// validate amount and type
				try {
					// Any exception from parsing shows the amount error and keeps the dialog open.
					// The parsed value is always positive text turned into a long; choosing Debit
					// negates it after parsing.
					aPlannedItem.setLongAmount(Util.parseAmount(textFieldAmount.getText()));
					if(rdbtnDebit.isSelected())
						aPlannedItem.setLongAmount(- aPlannedItem.getLongAmount());
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(getContentPane(), Messages.getString("NewPlannedOperationDialog.9"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}

				// validate date
				try {
					// Parsed with the user's day-first preference, matching the template shown
					// under the field.
					Date date = Util.parseDate(textFieldDate.getText(), Util.getDateDayFirst());
					aPlannedItem.setDate(date);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(getContentPane(), Messages.getString("NewPlannedOperationDialog.11"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					// After a bad date, the field is replaced with the input template as a hint;
					// the user must retype the date.
					textFieldDate.setText(Util.getDateUserInputTemplate());
					return;
				}

				// Index -1 means no category is selected, and the item then gets none.
				if(comboBoxCategory.getSelectedIndex() > -1)
					aPlannedItem.setCategory(comboBoxCategory.getSelectedItem().toString());

				// Set before dispose() so that okSelected is already true when the windowClosed
				// listener runs.
				okSelected = true;
				dispose();

			}
		});
		btnOk.setBounds(334, 431, 143, 39);
		getContentPane().add(btnOk);

		ButtonGroup l_bg = new ButtonGroup();
		JRadioButton rdbtnCredit = new JRadioButton(Messages.getString("NewPlannedOperationDialog.13")); //$NON-NLS-1$
		rdbtnCredit.setForeground(Constants.darkGreenColor);
		l_bg.add(rdbtnCredit);
		rdbtnCredit.setFont(Constants.tahomaBold12Font);
		rdbtnCredit.setBounds(19, 172, 83, 23);
		getContentPane().add(rdbtnCredit);

		rdbtnDebit = new JRadioButton(Messages.getString("NewPlannedOperationDialog.14")); //$NON-NLS-1$
		rdbtnDebit.setForeground(Constants.darkRedColor);
		l_bg.add(rdbtnDebit);
		rdbtnDebit.setFont(Constants.tahomaBold12Font);
		rdbtnDebit.setBounds(20, 198, 82, 23);
		getContentPane().add(rdbtnDebit);

		// default type is based on sign of the amount (if copied from another item)
		if((aItem != null) && aItem.isNegativeAmount()) {
			rdbtnCredit.setSelected(false);
			rdbtnDebit.setSelected(true);
		}
		else {
			rdbtnCredit.setSelected(true);
			rdbtnDebit.setSelected(false);
		}


		//////// add quick selectors
		JButton l_dateButton = GuiUtil.getChooseDateButton(36, 27);
		l_dateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the current text does not parse, the chooser opens on today's date.
				Date l_inDate = new Date(); // If an invalid date was provided, current date is proposed to choose.
				try {
					l_inDate = Util.parseDate(textFieldDate.getText(), Util.getDateDayFirst());
				} catch (Exception e1) {
					// keep current date
				}
				String l_chosenDate = (new DateChooser(MainWindow.getFrame(),l_inDate)).getPickedDate();
				// A null or empty result from the chooser leaves the date field unchanged.
				if((l_chosenDate != null) && (l_chosenDate.length() > 0)) {
					textFieldDate.setText(l_chosenDate);
				}
			}
		});
		l_dateButton.setBounds(500, 188, 36, 27);
		getContentPane().add(l_dateButton);

		JButton l_categoryButton = GuiUtil.getChooseCategoryButton(36, 27);
		l_categoryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The popup opens at the top-left corner of the category button. The chosen
				// category is written into the combo box.
				GuiUtil.getCategoryPopup(
						new ActionListener () {
							public void actionPerformed(ActionEvent e) {
								String l_cat = GuiUtil.getCategoryChosenInCategoryPopup(e);
								comboBoxCategory.setSelectedItem(l_cat);
							}
						}, /* inTransactionArea */ null).show((Component)e.getSource(), 0, 0);
			}
		});
		l_categoryButton.setBounds(500, 323, 36, 27);
		getContentPane().add(l_categoryButton);

		// Account drop-down
		JLabel lblAccount = new JLabel(Messages.getString("NewPlannedOperationDialog.15")); //$NON-NLS-1$
		lblAccount.setFont(Constants.tahomaBold12Font);
		lblAccount.setBounds(10, 21, 180, 20);
		getContentPane().add(lblAccount);

		// Account drop-down
		accountComboBox = new JComboBox<String>();
		accountComboBox.setBounds(10, 48, 427, 27);
		// fill the combo box
		for(Account l_a : Account.openAccounts)
			accountComboBox.addItem(l_a.accountName);
		if(accountName != null) {
			// The combo box is not editable, so a name that is not in the list leaves the first
			// account selected.
			accountComboBox.setSelectedItem(accountName);
		}
		getContentPane().add(accountComboBox);
	}
}
