/*
 * Shows the operations of the displayed account in an eight-column table and lets the user edit,
 * sort and delete them. A static table model reads each row straight from DisplayedAccount and
 * writes edits back to that row's AItem. After a write, the table re-sorts when needed, scrolls to
 * the item's new row and asks the main panel to update its graph. The sort state lives in
 * selectedColumn and columnSortOrder, and clickOnColumnHeader applies it to the account and
 * redraws the header arrows. Editing a cell needs a second click on the same cell, tracked through
 * lastRow and lastColumn. Payees still awaiting validation or holding a dup are the exception.
 * Column widths are percentages that are recomputed whenever the component is resized.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.AItem;
import com.dalvario.data.AItemComparators;
import com.dalvario.data.Account;
import com.dalvario.data.Util;
import com.dalvario.messages.Messages;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class AItemTable extends JTable implements ComponentListener, IKeyboardListener
{
	private static final String	TAG					= AItemTable.class.getSimpleName();
	private static final long	serialVersionUID	= 1969L;

	/**
	 * Shared by every instance and replaced on each getNewCustomTableModel call; getTableModel
	 * returns the model built last, and null before the first build.
	 */
	private static AbstractTableModel tableModel = null;

	// main table columns
	public static final int	COLUMN_INDEX_NUM			= 0;
	public static final int	COLUMN_INDEX_CR				= 1;
	public static final int	COLUMN_INDEX_DATE			= 2;
	public static final int	COLUMN_INDEX_CATEGORY		= 3;
	public static final int	COLUMN_INDEX_PAYEE			= 4;
	public static final int	COLUMN_INDEX_MEMO			= 5;
	public static final int	COLUMN_INDEX_AMOUNT			= 6;
	public static final int	COLUMN_INDEX_BALANCE		= 7;

	
	public static final int	ROW_HEIGHT					= 28;
	public static final int	NOT_APPROVED_ROW_HEIGHT		= 80;
	public static final int	DUP_ROW_HEIGHT				= 140;

	/**
	 * Row and column of the cell last passed to isCellEditable, or -1 when there is none;
	 * isCellEditable compares against them to require a second click before editing.
	 */
	int lastRow = -1;
	int lastColumn = -1;

	/**
	 * Header labels filled from the message bundle by the static block; their count is the model's
	 * column count and bounds the header and width loops.
	 */
	static String[] columnNames = new String[8];

	/**
	 * Sort direction per column index, where true is the direction marked ▼ in the header;
	 * clickOnColumnHeader flips it and resetColumnSortOrder sets every entry back to true.
	 */
	boolean[] columnSortOrder = 
		{
			true,	true, 	true, 
			true, 	true, 	true, 
			true, 	true
		};
	/**
	 * Preferred widths in percent of the table width, one per column index; they add up to 100.
	 */
	int[] columnWidth =
		{
		    5,	2, 7, 	18, 	34, 	18, 	8, 	8
		};
	/**
	 * Column the account is currently sorted on; it starts as the date column.
	 */
	int selectedColumn = COLUMN_INDEX_DATE;

	static
	{
		columnNames[0] = Messages.getString("columnNamesAccount_1");
		columnNames[1] = Messages.getString("columnNamesAccount_2");
		columnNames[2] = Messages.getString("columnNamesAccount_3");
		columnNames[3] = Messages.getString("columnNamesAccount_4");
		columnNames[4] = Messages.getString("columnNamesAccount_5");
		columnNames[5] = Messages.getString("columnNamesAccount_6");
		columnNames[6] = Messages.getString("columnNamesAccount_7");
		columnNames[7] = Messages.getString("columnNamesAccount_8");
	}

	public AItemTable()
	{
		this.setRowHeight(ROW_HEIGHT);
	}

	/**
	 * Cancels an edit in progress, so the typed value is dropped without any call to the model's
	 * setValueAt.
	 */
	public void escapeKeyTyped()
	{
		if (this.isEditing())
		{
			AItemTable.this.getCellEditor().cancelCellEditing();
		}
	}

	/**
	 * Commits an edit in progress; the table then stores the editor value through the model's
	 * setValueAt.
	 */
	public void enterKeyTyped()
	{
		if (this.isEditing())
		{
			AItemTable.this.getCellEditor().stopCellEditing();
		}
	}

	public void deleteKeyTyped()
	{
        // Reads the selection of the shared MainWindow table; -1 means no row is selected, and a
        // delete while a cell is being edited is ignored.
        int l_row = MainWindow.aItemTable.getSelectedRow();
        if (l_row < 0 || this.isEditing())
        {
        	return;
        }
        
        this.removeRow(l_row, true);
	}
	
	/**
	 * Removes the operation at the given model row, asking first when confirmRemove is set; it
	 * returns false only when the user does not confirm. The balance is recomputed before the
	 * table is told that this single row is gone.
	 */
	public boolean removeRow(int row, boolean confirmRemove)
	{
        if (confirmRemove)
        {
            int l_res = JOptionPane.showConfirmDialog(null, "SVP confirmez la suppression de l'operation sélectionnée", "", JOptionPane.OK_CANCEL_OPTION);
            // OK_OPTION and YES_OPTION share the value 0, so OK passes this test, while cancel or
            // closing the dialog aborts the removal.
            if (l_res != JOptionPane.YES_OPTION)
            {
            	return false;
            }
        }

        DisplayedAccount.getDisplayedAccount().removeItem(row);
        DisplayedAccount.getDisplayedAccount().calculateBalance();
        
        MainWindow.aItemTable.getTableModel().fireTableRowsDeleted(row, row);
		MainWindow.itemsMainPanel.updateGraph(null);
		
		// Forgetting the last cell keeps the next click from editing whichever item has moved into
		// this row index.
		this.lastRow = -1;
		this.lastColumn = -1;
		
		return true;
	}

	public AbstractTableModel getTableModel()
	{
		return tableModel;
	}

	public void resetColumnSortOrder()
	{
		for (int i = 0; i < columnSortOrder.length; i++)
		{
			columnSortOrder[i] = true;
		}
	}

	/**
	 * Each queried cell is also recorded as the last one, so a first click on a cell only selects
	 * it and a second click on the same cell starts editing. Example: a click on the date at row 3
	 * returns false and records (3,2); clicking it again returns true.
	 */
	@Override
	public boolean isCellEditable(int row, int col)
	{
		boolean l_res = false;
		switch (col)
		{
			case COLUMN_INDEX_NUM:
			case COLUMN_INDEX_CR:
			case COLUMN_INDEX_DATE:
			case COLUMN_INDEX_CATEGORY:
			case COLUMN_INDEX_MEMO:
			case COLUMN_INDEX_AMOUNT:
				// editable only when clicking again on the last clicked cell
				if (this.lastRow == row && this.lastColumn == col)
				{
					l_res = true;
					break;
				}
				else
				{
					l_res = false;
					break;
				}
				
			// Payees of operations the user has not yet validated, or that carry a dup, open their
			// editor on the first click, which puts the accept, reject or keep buttons within
			// reach at once.
			case COLUMN_INDEX_PAYEE:
				if (!DisplayedAccount.getDisplayedAccount().getItem(row).isUserValidated()
						|| DisplayedAccount.getDisplayedAccount().getItem(row).getDup() != null)
				{
					l_res = true;
				}
				else if (this.lastRow == row && this.lastColumn == col)
				{
					l_res = true;
					break;
				}
				else
				{
					l_res = false;
					break;
				}
				break;
				
			// The balance is computed from the amounts and is never typed in.
			case COLUMN_INDEX_BALANCE:
				l_res = false;
				break;
				
			default:
				l_res = false;
				break;
		}
		
		// record last clicked cell
		this.lastRow = row;
		this.lastColumn = col;
        
        Logger.verbose(TAG, "isCellEditable: returns " + l_res);
		return l_res;
	}
	
    /**
     * A new model starts with no last cell, so its first click never starts an edit.
     */
    @Override
	public void setModel(TableModel tableModel)
	{
    	super.setModel(tableModel);
		this.lastRow = -1;
		this.lastColumn = -1;
	}

	/**
	 * Builds a fresh anonymous model over DisplayedAccount, stores it in the static field and
	 * returns it; every value it reports and accepts is a String.
	 */
	public AbstractTableModel getNewCustomTableModel()
	{
		tableModel = new AbstractTableModel()
		{
			public Object getValueAt(int row, int col)
			{
				Object l_res = null;
				AItem l_rowAItem = DisplayedAccount.getDisplayedAccount().getItem(row);
				
				switch (col)
				{
					case COLUMN_INDEX_NUM:
						l_res = l_rowAItem.getNum();
						break;
						
					case COLUMN_INDEX_CR:
						// Reconciled wins over cleared when both flags are set; an unmarked row
						// shows an empty string.
						if (l_rowAItem.isReconciled())
						{
							l_res = Messages.getString("OperationReconciledValue");
						}
						else if (l_rowAItem.isCleared())
						{
							l_res = Messages.getString("OperationClearedValue");
						}
						else
						{
							l_res =  "";
						}
						break;
					
					case COLUMN_INDEX_DATE:
						l_res = Util.getSimpleDateFormatter().format(l_rowAItem.getDate());
						break;
						
					case COLUMN_INDEX_CATEGORY:
						l_res = Util.getUserFriendlyCategoryString(l_rowAItem.getCategory());
						break;
						
					case COLUMN_INDEX_PAYEE:

						l_res = l_rowAItem.getPayee();
						break;
						
					case COLUMN_INDEX_MEMO:
						l_res = l_rowAItem.getMemo();
						break;
						
					case COLUMN_INDEX_AMOUNT:
						l_res = l_rowAItem.getAmountString();
						break;
						
					case COLUMN_INDEX_BALANCE:
						// When balance display is off for the account, every row shows N/A.
						if (!DisplayedAccount.getDisplayedAccount().balanceEnabled)
						{
							l_res = "N/A";
						}
						else
						{
							l_res = l_rowAItem.getBalanceString();
						}
						break;
					default:
						l_res = "";
						break;
				}
				return l_res;
			}

			public int getRowCount()
			{
				// With no displayed account the table is empty.
				if (DisplayedAccount.getDisplayedAccount() == null)
				{
					return 0;
				}
				return DisplayedAccount.getDisplayedAccount().getItemListSize();
			}

			public int getColumnCount()
			{
				return columnNames.length;
			}

			public String getColumnName(int col)
			{
				return columnNames[col];
			}

			@Override
			public Class getColumnClass(int col)
			{
				return String.class;
			}

			@Override
			public void setValueAt(Object value, int row, int col)
			{
				Logger.verbose(TAG, "TableModel.setValueAt: row=" + row + ", col=" + col + ", value=" + value);
				boolean l_updateViewPort = true;
				
				
				// The old and new values are compared so that committing an unchanged cell does
				// nothing: no write, no re-sort and no graph update.
				String l_oldValue = (String)getValueAt(row, col);

				if (Util.safeEquals(l_oldValue, value))
				{
					Logger.verbose(TAG, "TableModel.setValueAt: row=" + row + ", col=" + col + ", value=" + value + " - No changes - skipping");
					
					return;
				}
				
				AItem l_rowAItem = DisplayedAccount.getDisplayedAccount().getItem(row);
				switch (col)
				{
					case COLUMN_INDEX_NUM:
						DisplayedAccount.getDisplayedAccount().getItem(row).setNum((String)value);
						break;
						
					case COLUMN_INDEX_CR:
						// Null is the blank entry of the editor's combo box and clears both flags;
						// any other unmatched value leaves the flags as they were.
						if (value == null)
						{
							l_rowAItem.setCleared(false);
							l_rowAItem.setReconciled(false);
						}
						else if (value.equals(Messages.getString("OperationClearedValue")))
						{
							l_rowAItem.setCleared(true);
							l_rowAItem.setReconciled(false);
						}
						else if (value.equals(Messages.getString("OperationReconciledValue")))
						{
							l_rowAItem.setCleared(false);
							l_rowAItem.setReconciled(true);
						}
						break;
						
					case COLUMN_INDEX_DATE:
						// Text that does not parse with the current day-first setting leaves the
						// date unchanged.
						try
						{
							Date l_nd = Util.parseDate((String)value, Util.getDateDayFirst());
							l_rowAItem.setDate(l_nd);
						}
						catch (Exception e)
						{
						}
						break;
						
					case COLUMN_INDEX_CATEGORY:
						l_rowAItem.setCategory((String)value, DisplayedAccount.getDisplayedAccount());
						l_rowAItem.setCategoryOnceSet(true); // user explicitly set a category for this operation
						DisplayedAccount.getDisplayedAccount().guessCategoryForImportedItems(); // propose a category for similar imported operations
						break;
						
					case COLUMN_INDEX_PAYEE:
						l_rowAItem.setPayee((String)value);
						break;
						
					case COLUMN_INDEX_MEMO:
						l_rowAItem.setMemo((String)value);
						break;
						
					case COLUMN_INDEX_AMOUNT:
						// Text that does not parse leaves the amount as it was; on success the
						// running balance is recomputed before updateViewPort re-sorts.
						try
						{
							long l_amount = Util.stringAmountToLong((String)value);
							l_rowAItem.setLongAmount(l_amount);
							DisplayedAccount.getDisplayedAccount().calculateBalance();
						}
						catch (Exception e)
						{
						}
						break;
						
					default:
						break;
				}
				if (l_updateViewPort)
				{
					AItemTable.this.updateViewPort(l_rowAItem, col);
				}
				
				MainWindow.itemsMainPanel.updateGraph(null);
			}
		};
		return tableModel;
	}

	// After a change in an operation information, other ops may have been resorted,
	// updates ViewPort around new line position
	//
	public void updateViewPort(AItem aItem, int col)
	{
		// The current selection becomes the last cell, so a further click on the cell just edited
		// opens its editor again directly.
		this.lastRow = this.getSelectedRow();
		this.lastColumn = this.getSelectedColumn();

		// re-sort when the edited column is the sort column or the amount
		if (col == this.selectedColumn || col == COLUMN_INDEX_AMOUNT)
		{
			// Passing false for invertOrder keeps the current sort direction.
			this.clickOnColumnHeader(this.selectedColumn, DisplayedAccount.getDisplayedAccount(), false);
		}

		// The item is looked up again because the sort may have moved it;
		// showTableElementInViewPort then brings that row and column into view.
		int l_rowSel = DisplayedAccount.getDisplayedAccount().indexOf(aItem);

		GuiUtil.showTableElementInViewPort(this, l_rowSel, col);
	}

	// invertOrder: inverts order if this is not the first time we sort on this column
	// if this colum was not selected before, select it, else reverse its order
	//
	public void clickOnColumnHeader(int col, Account account, boolean invertOrder)
	{
		Logger.verbose(TAG, "clickOnColumnHeader: col=" + col);

		// A click on the column already sorted flips its direction, while a click on another
		// column uses that column's stored direction. Example: with date sorted as true, clicking
		// date sets it to false; clicking payee next sorts payee by its own flag.
		if (invertOrder && AItemTable.this.selectedColumn == col)
		{
			AItemTable.this.columnSortOrder[AItemTable.this.selectedColumn] = !columnSortOrder[AItemTable.this.selectedColumn];
		}
		AItemTable.this.selectedColumn = col;

		account.calculateBalance();

		switch (AItemTable.this.selectedColumn)
		{
			case AItemTable.COLUMN_INDEX_NUM:
				account.sort(AItemComparators.NUM, AItemTable.this.columnSortOrder[selectedColumn]);
				break;
				
			case AItemTable.COLUMN_INDEX_CR:
				account.sort(AItemComparators.CLEARED_RECONCILED, AItemTable.this.columnSortOrder[selectedColumn]);
				break;
				
			case AItemTable.COLUMN_INDEX_DATE:
				account.sort(AItemComparators.DATE, AItemTable.this.columnSortOrder[selectedColumn]);
				break;
				
			case AItemTable.COLUMN_INDEX_CATEGORY:
				account.sort(AItemComparators.CATEGORY, AItemTable.this.columnSortOrder[selectedColumn]);
				break;
				
			case AItemTable.COLUMN_INDEX_PAYEE:
				account.sort(AItemComparators.PAYEE, AItemTable.this.columnSortOrder[selectedColumn]);
				break;
				
			case AItemTable.COLUMN_INDEX_MEMO:
				account.sort(AItemComparators.MEMO, AItemTable.this.columnSortOrder[selectedColumn]);
				break;
				
			case AItemTable.COLUMN_INDEX_AMOUNT:
				account.sort(AItemComparators.AMOUNT, AItemTable.this.columnSortOrder[selectedColumn]);
				break;
				
			case AItemTable.COLUMN_INDEX_BALANCE:
				account.sort(AItemComparators.BALANCE, AItemTable.this.columnSortOrder[selectedColumn]);
				break;
		}

		// update header labels with the sort indicator
		JTableHeader th = getTableHeader();
		TableColumnModel tcm = th.getColumnModel();
		// Walks column-model positions 0 to 7 and marks only the sorted column: ▼ for true, ▲ for
		// false.
		for (int i = 0; i < AItemTable.columnNames.length; i++)
		{
			TableColumn tc = tcm.getColumn(i);

			if (AItemTable.this.selectedColumn == i)
			{
				tc.setHeaderValue( AItemTable.columnNames[i] + 
				(columnSortOrder[AItemTable.this.selectedColumn] 	? " ▼" : " ▲"));
			}
			else
			{
				tc.setHeaderValue( AItemTable.columnNames[i]);
			}
		}
		th.repaint();
		
		// Rows are redrawn from the newly sorted account.
		AItemTable.this.getTableModel().fireTableDataChanged();
	}
	
	/**
	 * Each column gets availableWidth * percent / 100 with integer division. At 1000 pixels the
	 * payee column gets 340 and the number column 50; at 250 pixels the number column gets 12.
	 */
	public void setColWidth(int availableWidth)
	{
        TableColumn column = null;
        for (int i = 0; i < AItemTable.columnNames.length; i++)
        {
        	column = this.getColumnModel().getColumn(i);
        	column.setPreferredWidth(availableWidth  * AItemTable.this.columnWidth[i] / 100);
        }
        
        MainWindow.adjustColumnWidth();
	}
	
	/**
	 * Recomputes the column widths from the table's new width.
	 */
	@Override
	public void componentResized(ComponentEvent e)
	{
		this.setColWidth(this.getWidth());
    }

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}
	@Override
	public void componentShown(ComponentEvent e)
	{
	}
	@Override
	public void componentHidden(ComponentEvent e)
	{
	}
}
