/*
 * Modal dialog that collects one new account operation: amount with a credit or debit sign, date,
 * payee, category, memo and number, all placed at fixed bounds. While shown it is registered as
 * the current keyboard listener, where escape disposes it, and it is unregistered in windowClosed.
 * Every way of closing it ends in dispose, so that event always fires. OK checks the amount and
 * then the date, builds the item and sets okSelected before disposing, and the caller reads both
 * fields once setVisible returns. A failed check shows an error and leaves the dialog open.
 */
package com.dalvario.gui;

import com.dalvario.data.AItem;
import com.dalvario.data.Util;
import com.dalvario.gui.custom.DateChooser;
import com.dalvario.gui.custom.KeyboardMainListener;
import com.dalvario.messages.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NewOperationDialog extends JDialog implements IKeyboardListener {

    private JTextField textFieldDate;
    private JTextField textFieldNum;
    private JTextField textFieldPayee;
    private JTextField textFieldMemo;
    private JTextField textFieldAmount;
    private JComboBox<String> comboBoxCategory;
    /**
     * Kept as a field because the OK handler reads it to choose the sign; credit needs no field,
     * since in the group it is the only other state.
     */
    JRadioButton rdbtnDebit;

    /**
     * True only once the amount and the date have both parsed; cancel, escape and the close button
     * leave it false.
     */
    public boolean okSelected = false; // set to true if ok button is pressed
    // the new added operation
    AItem aItem = null;

    /**
     * @param visible
     */
    @Override
    public void setVisible(boolean visible) {
        // The window listener is added before super.setVisible because, for a modal dialog, that
        // call blocks until the dialog closes.
        if (visible) {
            // we are listening the keyboard
            KeyboardMainListener.addCurrentListener(this);
            // must remove the listener when dialog is closed
            final NewOperationDialog thisNewOperationDialog = this;
            this.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    KeyboardMainListener.removeListener(thisNewOperationDialog);
                }
            });
        }
        super.setVisible(visible);
    }

    /**
     * escape closes the dialog
     */
    @Override
    public void escapeKeyTyped() {
        // Leaves okSelected false, so the caller treats it as cancel; dispose also fires
        // windowClosed, which unregisters the keyboard listener.
        dispose();
    }

    /**
     * Enter and delete do nothing here, so the operation is only accepted through the OK button.
     */
    @Override
    public void enterKeyTyped() {
    }

    @Override
    public void deleteKeyTyped() {
    }

    public NewOperationDialog(JFrame frame,
            String title,
            boolean modal) {
        super(frame, title, modal);
        // The close button disposes too, so windowClosed removes the keyboard listener.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The content pane has a null layout with absolute bounds, so components would not follow
        // a larger window; the size is fixed and resizing is off.
        this.setResizable(false);
        this.setSize(579, 425);
        // The frame is dereferenced here, so it must not be null; the dialog opens 300 pixels
        // right of and below the frame's corner.
        this.setLocation(frame.getX() + 300, frame.getY() + 300);
        this.getContentPane().setLayout(null);
        JLabel lblDate = new JLabel(Messages.getString("NewOperationDialog.0")); //$NON-NLS-1$
        lblDate.setFont(Constants.tahomaBold12Font);
        lblDate.setBounds(334, 7, 134, 20);
        this.getContentPane().add(lblDate);
        textFieldDate = new JTextField();
        textFieldDate.setText(Util.getSimpleDateFormatter().format(
                new Date()));
        textFieldDate.setColumns(10);
        textFieldDate.setBounds(334, 29, 165, 27);
        this.getContentPane().add(textFieldDate);
        // Hint showing the expected date input; after a date error, the same template is written
        // into the date field.
        JLabel lblDdmmyyyy = new JLabel(Util.getDateUserInputTemplate());
        lblDdmmyyyy.setBounds(337, 59, 180, 16);
        this.getContentPane().add(lblDdmmyyyy);
        JLabel lblNum = new JLabel(Messages.getString("NewOperationDialog.2")); //$NON-NLS-1$
        lblNum.setBounds(9, 258, 46, 14);
        this.getContentPane().add(lblNum);
        textFieldNum = new JTextField();
        textFieldNum.setBounds(9, 274, 195, 27);
        this.getContentPane().add(textFieldNum);
        textFieldNum.setColumns(10);
        JLabel lblPayee = new JLabel(Messages.getString("NewOperationDialog.3")); //$NON-NLS-1$
        lblPayee.setBounds(9, 92, 46, 14);
        this.getContentPane().add(lblPayee);
        textFieldPayee = new JTextField();
        textFieldPayee.setBounds(9, 108, 546, 27);
        this.getContentPane().add(textFieldPayee);
        textFieldPayee.setColumns(10);
        JLabel lblCategory = new JLabel(Messages.getString("NewOperationDialog.4")); //$NON-NLS-1$
        lblCategory.setBounds(9, 146, 210, 14);
        this.getContentPane().add(lblCategory);
        // Categories are loaded from the account displayed when the dialog is built.
        comboBoxCategory = GuiUtil.getCategoriesComboBox(DisplayedAccount
                .getDisplayedAccount());
        comboBoxCategory.setBounds(9, 164, 490, 27);
        this.getContentPane().add(comboBoxCategory);
        JLabel lblMemo = new JLabel(Messages.getString("NewOperationDialog.5")); //$NON-NLS-1$
        lblMemo.setBounds(9, 202, 195, 14);
        this.getContentPane().add(lblMemo);
        textFieldMemo = new JTextField();
        textFieldMemo.setBounds(9, 220, 546, 27);
        this.getContentPane().add(textFieldMemo);
        textFieldMemo.setColumns(10);
        JLabel lblMontant = new JLabel(Messages.getString("NewOperationDialog.6")); //$NON-NLS-1$
        lblMontant.setFont(Constants.tahomaBold12Font);
        lblMontant.setBounds(128, 13, 180, 14);
        this.getContentPane().add(lblMontant);
        textFieldAmount = new JTextField();
        textFieldAmount.setBounds(128, 29, 165, 27);
        this.getContentPane().add(textFieldAmount);
        textFieldAmount.setColumns(10);
        JButton btnCancel = new JButton(Messages.getString("NewOperationDialog.8")); //$NON-NLS-1$
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        btnCancel.setBounds(95, 347, 143, 39);
        this.getContentPane().add(btnCancel);
        JButton btnOk = new JButton(Messages.getString("NewOperationDialog.9")); //$NON-NLS-1$
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // check amount and date validity then build the new aItem
                aItem = new AItem();
                // Empty payee, memo and number fields are skipped, so the item keeps its own
                // defaults for them.
                if (textFieldPayee.getText().length() > 0)
                    aItem.setPayee(textFieldPayee.getText());
                if (textFieldMemo.getText().length() > 0)
                    aItem.setMemo(textFieldMemo.getText());
                if (textFieldNum.getText().length() > 0)
                    aItem.setNum(textFieldNum.getText());
                try {
                    // The parsed amount is a long, and a debit only negates it: a value parsed as
                    // 1250 with debit selected is stored as -1250.
                    aItem.setLongAmount(Util.parseAmount(textFieldAmount
                            .getText()));
                    if (rdbtnDebit.isSelected())
                        aItem.setLongAmount(-aItem.getLongAmount());
                } catch (Exception ex) {
                    // Any amount parse failure returns before the date is checked, so only the
                    // amount error is shown even when both fields are wrong.
                    JOptionPane
                            .showMessageDialog(
                                    getContentPane(),
                                    Messages.getString("NewOperationDialog.10"), Messages.getString("WINDOW_TITLE_ERROR"), //$NON-NLS-1$ //$NON-NLS-2$
                                    JOptionPane.ERROR_MESSAGE);
                    return;
                }
                try { // checking validity of date
                    // The day-first flag from Util decides how an ambiguous day and month order is
                    // read.
                    Date date = Util.parseDate(textFieldDate.getText(), Util
                            .getDateDayFirst());
                    aItem.setDate(date);
                } catch (Exception ex) {
                    // Error popup : date invalid
                    JOptionPane
                            .showMessageDialog(
                                    getContentPane(),
                                    Messages.getString("NewOperationDialog.11"), Messages.getString("WINDOW_TITLE_ERROR"), //$NON-NLS-1$ //$NON-NLS-2$
                                    JOptionPane.ERROR_MESSAGE);
                    // show the expected date template instead
                    textFieldDate.setText(Util.getDateUserInputTemplate());
                    // Returning without dispose keeps the dialog open with its fields intact for
                    // another try.
                    return;
                }
                // Category is optional: with no selection the index is -1 and the item gets none;
                // otherwise the selected text is resolved against the displayed account.
                if (comboBoxCategory.getSelectedIndex() > -1)
                    aItem.setCategory(comboBoxCategory.getSelectedItem()
                            .toString(), DisplayedAccount.getDisplayedAccount());
                // Set only after every check has passed and just before dispose, so the caller's
                // blocked setVisible returns with a complete item.
                okSelected = true;
                dispose();
            }
        });
        btnOk.setBounds(333, 347, 143, 39);
        this.getContentPane().add(btnOk);
        // group credit/debit so only one can be selected
        ButtonGroup l_bg = new ButtonGroup();
        JRadioButton rdbtnCredit = new JRadioButton(Messages
                .getString("NewOperationDialog.12")); //$NON-NLS-1$
        rdbtnCredit.setForeground(Constants.darkGreenColor);
        l_bg.add(rdbtnCredit);
        // Credit is the default, so the amount stays positive unless debit is chosen.
        rdbtnCredit.setSelected(true);
        rdbtnCredit.setFont(Constants.tahomaBold12Font);
        rdbtnCredit.setBounds(18, 13, 83, 23);
        this.getContentPane().add(rdbtnCredit);
        rdbtnDebit = new JRadioButton(Messages
                .getString("NewOperationDialog.14")); //$NON-NLS-1$
        rdbtnDebit.setForeground(Constants.darkRedColor);
        l_bg.add(rdbtnDebit);
        rdbtnDebit.setFont(Constants.tahomaBold12Font);
        rdbtnDebit.setBounds(19, 39, 82, 23);
        this.getContentPane().add(rdbtnDebit);
        JButton l_dateButton = GuiUtil.getChooseDateButton(36, 27);
        l_dateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser starts from the date typed in the field and falls back to today when
                // that text does not parse.
                Date l_inDate = new Date();
                try {
                    l_inDate = Util.parseDate(textFieldDate.getText(),
                            Util.getDateDayFirst());
                } catch (Exception e1) {
                    // just use today
                }
                String l_chosenDate = new DateChooser(MainWindow.getFrame(),
                        l_inDate).getPickedDate();
                // A null or empty result from the chooser leaves the field unchanged.
                if (null != l_chosenDate && l_chosenDate.length() > 0)
                    textFieldDate.setText(l_chosenDate);
            }
        });
        l_dateButton.setBounds(500, 29, 36, 27);
        this.getContentPane().add(l_dateButton);
        JButton l_categoryButton = GuiUtil.getChooseCategoryButton(36, 27);
        l_categoryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // pop the category chooser under the source button
                GuiUtil.getCategoryPopup(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String l_cat = GuiUtil
                                .getCategoryChosenInCategoryPopup(e);
                        // The chosen category text goes into the combo box, which the OK handler
                        // then reads.
                        comboBoxCategory.setSelectedItem(l_cat);
                    }
                }, DisplayedAccount.getDisplayedAccount()).show((Component) e.getSource(), 0, 0);
            }
        });
        l_categoryButton.setBounds(500, 164, 36, 27);
        this.getContentPane().add(l_categoryButton);
    }
}
