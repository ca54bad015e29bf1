/*
 * Supplies the in-place editor for one cell of the operations table, chosen by column each time
 * editing starts. The reconciled column gets a three-entry combo box, and the date column a text
 * field with a date-picker button. The category column gets a category combo box with a popup
 * button, and the remaining columns a plain text field. Payees of operations that are not
 * user-validated, or that carry a dup, get a panel of buttons instead. These accept or reject an
 * imported operation, or keep the existing version, the downloaded one or both. getCellEditorValue
 * reads back from the component chosen for the stored column, and the table writes that value
 * through its model.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.AItem;
import com.dalvario.data.Util;
import com.dalvario.gui.custom.DateChooser;
import com.dalvario.messages.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

// ATTENTION: this is a transient component, only used for one cell at a time
//
public class AItemTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final String	TAG						= AItemTableCellEditor.class.getSimpleName();

	/**
	 * Row and column of the cell being edited, stored by getTableCellEditorComponent and read by
	 * getCellEditorValue.
	 */
	private int		row;
	private int		column;
	/**
	 * Shared by the date, payee and plain-text editors; its text is the value committed for those
	 * columns.
	 */
	private JTextField textFieldEditor = new JTextField();
	/**
	 * Rebuilt for every category edit and null until the first one.
	 */
	private JComboBox<String> categoryComboBox = null;
	/**
	 * Filled once in the constructor: null for no mark, then the cleared and reconciled labels,
	 * which match the strings the model displays and parses.
	 */
	private JComboBox<String> crComboBox = new JComboBox<String>();
	
	public AItemTableCellEditor()
	{
		super();
		Logger.debug(TAG, "AItemTableCellEditor constructor()");

		this.crComboBox.addItem(null);
		this.crComboBox.addItem(Messages.getString("OperationClearedValue"));
		this.crComboBox.addItem(Messages.getString("OperationReconciledValue"));
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column)
	{
		Logger.debug(TAG, "getTableCellEditorComponent: value=" + value 
						 + ", isSelected=" + isSelected
						 + ", row=" + row
						 + ", column=" + column);

		this.row = row;
		this.column = column;
		
		// special case for JComboBox col
		if (column == AItemTable.COLUMN_INDEX_CR)
		{
			// An unmarked row shows "", which stands for the null entry of the combo box.
			this.crComboBox.setSelectedItem("".equals(table.getValueAt(row, column)) ? null : table.getValueAt(row, column));
			return this.crComboBox;
		}
		else if (column == AItemTable.COLUMN_INDEX_DATE)
		{
			// The text field starts with the shown date. The picker button is added only when that
			// text parses; otherwise the exception reaches the outer catch and the panel holds the
			// text field alone.
			final JPanel l_panel = new JPanel();

			l_panel.setLayout(new BorderLayout());
			this.textFieldEditor.setText((String)table.getValueAt(row, column));
			l_panel.add(this.textFieldEditor);

			try
			{
				Date l_initDate = null;
				try
				{
					l_initDate = Util.parseDate(this.textFieldEditor.getText(), Util.getDateDayFirst());
				}
				catch (Exception e)
				{
					l_initDate = Util.parseDate((String)table.getValueAt(row, column), Util.getDateDayFirst());
				}
				final Date l_opDate = l_initDate;

				JButton l_chooseDateButton = GuiUtil.getChooseDateButton(AItemTable.ROW_HEIGHT, AItemTable.ROW_HEIGHT);
				l_chooseDateButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The picker opens on the operation's current date. A null or empty pick
						// leaves the text untouched, and nothing is committed until editing stops.
						String l_chosenDate = new DateChooser(MainWindow.getFrame(), l_opDate).getPickedDate();
						if (l_chosenDate != null && l_chosenDate.length() > 0)
						{
							AItemTableCellEditor.this.textFieldEditor.setText(l_chosenDate);
						}
					}
				});
				l_panel.add(l_chooseDateButton, BorderLayout.EAST);
				l_chooseDateButton.setPreferredSize(new Dimension(AItemTable.ROW_HEIGHT, AItemTable.ROW_HEIGHT));
				l_panel.revalidate();
			}
			catch (Exception e1)
			{
				// ok date not properly formatted
			}
			return l_panel;
		}
		else if (column == AItemTable.COLUMN_INDEX_CATEGORY)
		{
			// A new combo box is built from the displayed account's categories, with the cell's
			// shown category text preselected.
			this.categoryComboBox = GuiUtil.getCategoriesComboBox(DisplayedAccount.getDisplayedAccount());
			this.categoryComboBox.setSelectedItem(table.getValueAt(row, column));

			final JPanel l_panel = new JPanel();
			final JTable l_table = table;
			final int l_row = row;
			final int l_column = column;

			l_panel.setLayout(new BorderLayout());
			l_panel.add(this.categoryComboBox);
			
			try
			{
				JButton l_chooseCategoryButton = GuiUtil.getChooseCategoryButton(AItemTable.ROW_HEIGHT, AItemTable.ROW_HEIGHT);
				l_chooseCategoryButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e)
					{
						GuiUtil.getCategoryPopup(new ActionListener() 
						{
							public void actionPerformed(ActionEvent e)
							{
								// After a choice in the popup, the combo box is rebuilt from the
								// account, reset to the cell value and then set to the chosen
								// category, which getCellEditorValue later returns.
								l_panel.remove(AItemTableCellEditor.this.categoryComboBox);
								AItemTableCellEditor.this.categoryComboBox = GuiUtil.getCategoriesComboBox(DisplayedAccount.getDisplayedAccount());
								AItemTableCellEditor.this.categoryComboBox.setSelectedItem(l_table.getValueAt(l_row, l_column));
								l_panel.add(AItemTableCellEditor.this.categoryComboBox, BorderLayout.CENTER);
								String l_cat = GuiUtil.getCategoryChosenInCategoryPopup(e);
								AItemTableCellEditor.this.categoryComboBox.setSelectedItem(l_cat);
							}
						}, DisplayedAccount.getDisplayedAccount()).show((Component) e.getSource(), 0, 0);
					}
				});
				l_panel.add(l_chooseCategoryButton, BorderLayout.EAST);
				l_chooseCategoryButton.setPreferredSize(new Dimension(AItemTable.ROW_HEIGHT, AItemTable.ROW_HEIGHT));
				l_panel.revalidate();
			}
			catch (Exception e1)
			{
				// button could not be built: keep the combo box only
			}
			return l_panel;
		}
		else if (column == AItemTable.COLUMN_INDEX_PAYEE)
		{
			// The payee editor depends on the item's state: validated items without a dup fall
			// through to the plain text field at the end.
			final AItem l_rowAItem = DisplayedAccount.getDisplayedAccount().getItem(row);
			if (l_rowAItem.isUserValidated() && l_rowAItem.getDup() == null)
			{
				// validated operation without dup: plain text editor below
			}
			else
			{
				final int l_row = row;

				// Example: with the editor built at time t, a click at t+300 ms is ignored and a
				// click at t+600 ms acts.
				final long l_editorPopupMillis = System.currentTimeMillis();
				
				// add starting time to every action listener to discard released onClick that locate button at the same physical screen location
				final JPanel l_panel = new JPanel();
				l_panel.setLayout(new BorderLayout());

				// Without a dup, the payee text stays editable and two buttons accept or reject
				// the imported operation.
				if (l_rowAItem.getDup() == null)
				{
					this.textFieldEditor.setText((String)table.getValueAt(row, column));
					l_panel.add(this.textFieldEditor, BorderLayout.NORTH);
	
					JPanel l_bPanel = new JPanel();
					JLabel l_label = new JLabel("<html>" + Messages.getString("AItemTableCellEditor.0") + " &#9658; </html>");
					l_label.setForeground(Constants.lightBlue);
					l_bPanel.add(l_label, BorderLayout.WEST);
					l_bPanel.setBackground(Color.black);
					JButton l_acceptEIButton = new JButton(Messages.getString("AItemTableCellEditor.10"));
	
					l_acceptEIButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							if (System.currentTimeMillis() < l_editorPopupMillis + 500L)
							{
								return;
							}
	
							// The item is marked validated and no longer newly imported before
							// editing stops, so the commit that follows writes the typed payee to
							// an item that is already validated.
							l_rowAItem.setUserValidated(true, DisplayedAccount.getDisplayedAccount());
							l_rowAItem.setNewlyImported(false);
	
							AItemTableCellEditor.this.fireEditingStopped();
						}
					});
					l_acceptEIButton.setMargin(new Insets(0,0,0,0));
					l_bPanel.add(l_acceptEIButton, BorderLayout.CENTER);
	
					JButton l_rejectEIButton = new JButton(Messages.getString("AItemTableCellEditor.11"));
					
					l_rejectEIButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							if (System.currentTimeMillis() < l_editorPopupMillis + 500L)
							{
								return;
							}
	
							// Editing stops before the row is removed, so the commit targets this
							// row index while it still holds the rejected item; the removal skips
							// the confirmation dialog.
							AItemTableCellEditor.this.fireEditingStopped();
							MainWindow.aItemTable.removeRow(l_row, false);
						}
					});
	
					l_rejectEIButton.setMargin(new Insets(0,0,0,0));
					l_bPanel.add(l_rejectEIButton, BorderLayout.EAST);
	
					l_panel.add(l_bPanel, BorderLayout.CENTER);
				}
				else // editing operation that has a dup
				{
					// With a dup, the text field is not added to the panel; it holds the current
					// payee so that a commit writes nothing unless a button changes it. The label
					// shows the existing payee above the downloaded one in blue.
					this.textFieldEditor.setText((String)table.getValueAt(row, column));
	
					JLabel l_label = new JLabel("<html>"
															+ Util.stringNotNull(l_rowAItem.getPayee())
															+ "<br><br>"
															+ "<font color=\"blue\">"
															+ Util.stringNotNull(l_rowAItem.getDup().getPayee())
															+ "</font></html>");
					l_panel.add(l_label, BorderLayout.NORTH);
	
					JPanel l_bPanel = new JPanel();
					l_bPanel.setBackground(Color.black);
					JButton l_keepExistingButton = new JButton(Messages.getString("AItemTableCellEditor.16"));
					
					l_keepExistingButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							if (System.currentTimeMillis() < l_editorPopupMillis + 500L)
							{
								return;
							}
	
							// The commit runs while the dup is still attached but changes nothing,
							// because the text still equals the payee; the dup is then dropped and
							// the existing data kept.
							AItemTableCellEditor.this.fireEditingStopped();
							l_rowAItem.setDup(null);
						}
					});

					l_keepExistingButton.setMargin(new Insets(0,0,0,0));
					l_bPanel.add(l_keepExistingButton, BorderLayout.WEST);
	
					JButton l_keepDownloadedButton = new JButton(Messages.getString("AItemTableCellEditor.17"));
					
					l_keepDownloadedButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							if (System.currentTimeMillis() < l_editorPopupMillis + 500L)
							{
								return;
							}
	
							// keep dup
							// replace l_rowAItem with l_rowAItem.getDup() (downloaded)							
							AItemTableCellEditor.this.textFieldEditor.setText(l_rowAItem.getDup().getPayee());
							l_rowAItem.setNum(l_rowAItem.getDup().getNum());
							l_rowAItem.setDate(l_rowAItem.getDup().getDate());
							l_rowAItem.setPayee(l_rowAItem.getDup().getPayee());
							l_rowAItem.setMemo(l_rowAItem.getDup().getMemo());
							l_rowAItem.setLongAmount(l_rowAItem.getDup().getLongAmount());
							l_rowAItem.setAddress(l_rowAItem.getDup().getAddress());
							l_rowAItem.setSplits(l_rowAItem.getDup().getSplits());
							l_rowAItem.setCategory(l_rowAItem.getDup().getCategory(), DisplayedAccount.getDisplayedAccount());
							l_rowAItem.setUserValidated(l_rowAItem.getDup().isUserValidated(), DisplayedAccount.getDisplayedAccount());
							l_rowAItem.setDup(null);
	
							AItemTableCellEditor.this.fireEditingStopped();
						}
					});

					l_keepDownloadedButton.setMargin(new Insets(0,0,0,0));
					l_bPanel.add(l_keepDownloadedButton, BorderLayout.CENTER);
	
					JButton l_keepBothButton = new JButton(Messages.getString("AItemTableCellEditor.18"));
					
					l_keepBothButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							if (System.currentTimeMillis() < l_editorPopupMillis + 500L)
							{
								return;
							}
	
							// keep both
							// The dup is detached and gets a new uuid so it becomes a separate
							// operation from the existing one.
							AItem l_new = l_rowAItem.getDup();
							l_rowAItem.setDup(null);
							l_new.setNewUuid();
							
							// Once editing stops, the detached copy is added as an operation of
							// its own. Balances are recomputed and the account is re-sorted by
							// date in that column's stored direction. The table then scrolls to
							// the new row's payee cell.
							AItemTableCellEditor.this.fireEditingStopped();
							
							DisplayedAccount.getDisplayedAccount().addItem(l_new);
							DisplayedAccount.getDisplayedAccount().calculateBalance();
	
							MainWindow.aItemTable.clickOnColumnHeader(AItemTable.COLUMN_INDEX_DATE, DisplayedAccount.getDisplayedAccount(), false);
							int l_rowSel = DisplayedAccount.getDisplayedAccount().indexOf(l_new);
							GuiUtil.showTableElementInViewPort(MainWindow.aItemTable, l_rowSel, AItemTable.COLUMN_INDEX_PAYEE);							
						}
					});
					l_keepBothButton.setMargin(new Insets(0,0,0,0));
					l_bPanel.add(l_keepBothButton, BorderLayout.EAST);
	
					l_panel.add(l_bPanel, BorderLayout.CENTER);
				}
				l_panel.revalidate();
				return l_panel;
			}
		}
		this.textFieldEditor.setText((String)table.getValueAt(row, column));
		return this.textFieldEditor;
	}

	/**
	 * The result can be null for the reconciled column when the blank entry is chosen; the model
	 * treats null as clearing both flags.
	 */
	@Override
	public Object getCellEditorValue()
	{
		Object l_res = null;
		
		// special case for JComboBox col
		if (column == AItemTable.COLUMN_INDEX_CR)
		{
			l_res = this.crComboBox.getSelectedItem();
		}
		else 	if (column == AItemTable.COLUMN_INDEX_CATEGORY)
		{
			l_res = this.categoryComboBox.getSelectedItem();
		}
		else
		{
			l_res = this.textFieldEditor.getText();
		}
		
		Logger.verbose(TAG, "getCellEditorValue: row=" + row + ", column=" + column + " returns Object=" + l_res);
		
		return l_res;
	}
	
	/**
	 * Logs, then hands off to AbstractCellEditor, which notifies the table so it stores
	 * getCellEditorValue through the model.
	 */
	@Override
	public void fireEditingStopped()
	{
		Logger.verbose(TAG, "fireEditingStopped()");
	   super.fireEditingStopped();
	}
	
	/**
	 * Logs, then hands off; a cancel drops the editor value without writing to the model.
	 */
	@Override
	public void fireEditingCanceled()
	{
		Logger.verbose(TAG, "fireEditingCanceled()");
	   super.fireEditingCanceled();
	}
}
