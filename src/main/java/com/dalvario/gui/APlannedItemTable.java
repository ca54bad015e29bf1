/*
 * Table of planned items whose model, built by getNewCustomTableModel, reads and writes the static
 * APlannedItem list directly; that model is kept in a static field. Edits go through setValueAt,
 * which updates the item, fires a row update, scrolls to the item and refreshes the planned items
 * graph, while deletion goes through removeRow. A cell becomes editable only on the second
 * isCellEditable query in a row for that same cell, tracked in lastRow and lastColumn. removeRow,
 * setModel and updateViewPort reset or set those two fields. On resize, column widths are
 * recomputed from fixed percentages.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Util;
import com.dalvario.messages.Messages;

import java.awt.KeyEventDispatcher;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class APlannedItemTable extends JTable implements ComponentListener,IKeyboardListener {

	private static final String TAG = APlannedItemTable.class.getSimpleName();	
	private static final long serialVersionUID = 1969;	
	
	/**
	 * Null until getNewCustomTableModel runs, so getTableModel returns null before then.
	 */
	private static AbstractTableModel tableModel = null;
	
	public static final int PLANNED_COLUMN_INDEX_PAYEE	       =0; 
	public static final int PLANNED_COLUMN_INDEX_ACCOUNT     =1;
	public static final int PLANNED_COLUMN_INDEX_DU_DATE     =2;
	public static final int PLANNED_COLUMN_INDEX_PERIODICITY =3;
	public static final int PLANNED_COLUMN_INDEX_CATEGORY    =4;
	public static final int PLANNED_COLUMN_INDEX_MEMO        =5;
	public static final int PLANNED_COLUMN_INDEX_AMOUNT      =6;

	public static final int ROW_HEIGHT           = 22;
	public static final int ROW_WITH_COMMENT_HEIGHT  = 34;

	/**
	 * Last cell passed to isCellEditable; -1 means none is remembered.
	 */
	int lastRow = -1;
	int lastColumn = -1;
	
	static String[] columnNames = new String[7];

	static {
	  columnNames[0] = Messages.getString("columnNamesPlanned_1");
	  columnNames[1] = Messages.getString("columnNamesPlanned_2");
	  columnNames[2] = Messages.getString("columnNamesPlanned_3");
	  columnNames[3] = Messages.getString("columnNamesPlanned_4");
	  columnNames[4] = Messages.getString("columnNamesPlanned_5");
	  columnNames[5] = Messages.getString("columnNamesPlanned_6");
	  columnNames[6] = Messages.getString("columnNamesPlanned_7");
	}

	KeyEventDispatcher keyEventDispatcher;
	
	// column widths in percent of the available width
	//                                           0  1  2  3  4  5  6  
	int[] columnWidth = new int[] {              25,10, 7,10,20,20, 8};
	
	int selectedColumn;
	
	
	public APlannedItemTable() {
		
		super();
				
		selectedColumn = 2;
		
	  setRowHeight(ROW_HEIGHT);
	}
	
	/**
	 * Escape discards the edit in progress and Enter commits it; both do nothing when no cell is
	 * being edited.
	 */
	public void escapeKeyTyped() {
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
	}
	
	public void enterKeyTyped() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}	
	}
	
	
	
	/**
	 * Takes the selected row from MainWindow's planned table and deletes nothing while a cell is
	 * being edited; removeRow then asks for confirmation.
	 */
	public void deleteKeyTyped () {
		int l_row = MainWindow.aPlannedItemTable.getSelectedRow();
		if ((l_row >=0) && !isEditing()) {
			removeRow(l_row, true);
		}	
	}
	
	
	/**
	 * The item leaves the APlannedItem list before the deletion event fires, so the model already
	 * reports one row fewer when listeners react. Returns false only when the user does not
	 * confirm. OK_OPTION and YES_OPTION share one value in Swing, so the OK button passes the
	 * check.
	 */
	public boolean removeRow(int row, boolean confirmRemove) {
	  	if ( confirmRemove ) {
	  	  int l_res = JOptionPane.showConfirmDialog(null, 
	  	  		                                      Messages.getString("APlannedItemTable.7"),
	  	  		                                      "",
	  	  		                                      JOptionPane.OK_CANCEL_OPTION);
	  	  if (l_res != JOptionPane.YES_OPTION)
	  	  	return false;
	  	}
	  	
	  	APlannedItem.removeItem(row);
	  	MainWindow.aPlannedItemTable.getTableModel().fireTableRowsDeleted(row,row);
	  	MainWindow.plannedItemsMainPanel.updateGraph();
	  	
		  // The remembered cell may now refer to another item, so the next query starts over.
		  lastRow = -1;
			lastColumn = -1;
  	
	  	return true;
	  }
	  
	
	public AbstractTableModel getTableModel() {
		return tableModel;
	}
	
	
	/**
	 * Every listed column follows one rule: true only if the previous call asked about the same
	 * row and column. The first query on a cell therefore only records it. Any other column index
	 * is never editable, but it is still recorded.
	 */
	public boolean isCellEditable(int row,int col) {
	  boolean l_res = false;
	  
		switch(col) {
		  case PLANNED_COLUMN_INDEX_PAYEE:
			case PLANNED_COLUMN_INDEX_ACCOUNT:
		  case PLANNED_COLUMN_INDEX_DU_DATE:
		  case PLANNED_COLUMN_INDEX_PERIODICITY:
		  case PLANNED_COLUMN_INDEX_CATEGORY:
		  case PLANNED_COLUMN_INDEX_MEMO:
		  case PLANNED_COLUMN_INDEX_AMOUNT:
		   if ((lastRow == row) && (lastColumn == col)) {
		   	l_res = true;
		   }
		break;
		default:
			l_res=false;
		break;
		 }	  
		
		lastRow=row;
		lastColumn=col;
		Logger.debug(TAG,"isCellEditable: returns "+l_res);
		return l_res;
	}
	
  @Override
  public void setModel(TableModel tableModel) {
   super.setModel(tableModel);
   lastRow = -1;
   lastColumn = -1;
  }
  
	/**
	 * Replaces the shared model on each call and returns it; rows map one to one onto
	 * APlannedItem's list by index.
	 */
	public AbstractTableModel getNewCustomTableModel() {
		tableModel = new AbstractTableModel() {

			  public Object getValueAt(int row, int col) {
					
					APlannedItem l_rowAPlannedItem = APlannedItem.getItem(row);
					
					switch(col) {
				    case PLANNED_COLUMN_INDEX_PAYEE:
					    return l_rowAPlannedItem.getPayee();
				    case PLANNED_COLUMN_INDEX_ACCOUNT:
					    return l_rowAPlannedItem.getAccountName();
				    case PLANNED_COLUMN_INDEX_DU_DATE:
					    return Util.getSimpleDateFormatter().format (l_rowAPlannedItem.getDate());
				    case PLANNED_COLUMN_INDEX_PERIODICITY:
					    return APlannedItem.getPeriodicityLabel(l_rowAPlannedItem.getPeriodicity());
				    case PLANNED_COLUMN_INDEX_CATEGORY:
					    return Util.getUserFriendlyCategoryString(l_rowAPlannedItem.getCategory());
				    case PLANNED_COLUMN_INDEX_MEMO:
					    return l_rowAPlannedItem.getMemo();
				    case PLANNED_COLUMN_INDEX_AMOUNT:
					    return l_rowAPlannedItem.getAmountString(); 
					  default:
					  	return "";
					}
					
			  }
			
			  public int getRowCount() { 
				  return APlannedItem.getItemListSize(); 
			  }
			  public int getColumnCount() { 
					return columnNames.length; 
				}
			  
			  public String getColumnName(int col) {
					return columnNames[col];
				}
				
				// Every column is String, so JTable uses its string renderer and editor.
				public Class getColumnClass(int col) {
					return String.class;
				}
				
        /**
         * Ignores the input when it equals the current value of the model,
         * otherwise updates the planned item and refreshes the view.
         */
        
				public void setValueAt(Object value, int row, int col) {
					Logger.debug(TAG,"TableModel.setValueAt: row="+row+", col="+col+", value="+value);
					
					// The cast holds because getValueAt returns a String for every column. Since
					// the comparison is on displayed text, retyping the shown date or amount
					// changes nothing.
					String l_oldValue = (String)getValueAt(row,col);
	 	   	  if ( Util.safeEquals(l_oldValue,value) ) {
	 	   	  	Logger.verbose(TAG,"TableModel.setValueAt: row="+row+", col="+col+", value="+value+"  !! SAME INPUT VALUE AS MODEL DETECTED !! ");
	 	   	  	return;
	 	   	  }
					
					APlannedItem l_rowAPlannedItem = APlannedItem.getItem(row);

					switch (col) {
	 	   	  case PLANNED_COLUMN_INDEX_PAYEE:
	 	   	    l_rowAPlannedItem.setPayee((String)value);
	 	      break;
	 	   	  case PLANNED_COLUMN_INDEX_ACCOUNT:
		 	   	l_rowAPlannedItem.setAccountName((String)value);
		 	   break;
	 	      case PLANNED_COLUMN_INDEX_DU_DATE:
	 	      	try {
		 	      	// Day-first order comes from Util. On any parse failure the date stays
		 	      	// unchanged, yet the row is still refreshed and the graph updated.
		 	      	Date l_nd = Util.parseDate((String)value, Util.getDateDayFirst());
		 	      	l_rowAPlannedItem.setDate(l_nd);
	 	      	}
	 	      	catch(Exception e) {
	 	      		// No date
	 	      	}
		 	     break;
		 	   case PLANNED_COLUMN_INDEX_PERIODICITY:
		 	   	l_rowAPlannedItem.setPeriodicity(APlannedItem.getPeriodicityFromLabel((String)value));
		 	   	break;
	 	      case PLANNED_COLUMN_INDEX_CATEGORY:
	 	      	l_rowAPlannedItem.setCategory((String)value);
		 	   	break;
	 	      case PLANNED_COLUMN_INDEX_MEMO:
	 	      	l_rowAPlannedItem.setMemo((String)value);
	 	   	break;
	 	      case PLANNED_COLUMN_INDEX_AMOUNT:
	 	      	try {
	 	      		// An amount that fails to parse leaves the old amount in place.
	 	      		long l_amount = Util.stringAmountToLong((String)value);
	 	   	 	    l_rowAPlannedItem.setLongAmount(l_amount);
	 	      	} 
	 	      	catch (Exception e) {
	 	      		// No valid amount
	 	      	}
	 	      break;
	 	      default:
	 	      	break;
	 	   	  }
					
					MainWindow.aPlannedItemTable.getTableModel().fireTableRowsUpdated(row,row);
					// Passes the item rather than the row, because updateViewPort looks up the
					// item's index again.
					updateViewPort (l_rowAPlannedItem, col, true);
					MainWindow.plannedItemsMainPanel.updateGraph();
				}
			};
	  
		return tableModel;
		
	}  
	
	/**
	 * Records the current selection as the last queried cell, so the selected cell is editable on
	 * its next query. Then it scrolls to the item at its current index in the list.
	 */
	public void updateViewPort(APlannedItem aItem, int col, boolean scroll) {
		lastRow    = getSelectedRow();
  	lastColumn = getSelectedColumn();
		int l_rowSel = APlannedItem.indexOf(aItem);
		GuiUtil.showTableElementInViewPort (this, l_rowSel, col);
	}
	
	/**
	 * Each width is availableWidth times the column's percentage divided by 100, in integer
	 * arithmetic. The percentages add up to 100, so with 733 pixels column 2 gets 733*7/100 = 51.
	 * MainWindow then adjusts the widths.
	 */
	public void setColWidth(int availableWidth){
		TableColumn column = null;
		for (int i = 0; i < APlannedItemTable.columnNames.length; i++) {
			
	  	column = getColumnModel().getColumn(i);
	  	
	  	column.setPreferredWidth(availableWidth*columnWidth[i]/100); 
	  	
	  }
	  MainWindow.adjustColumnWidth();	
	}
	
	
	// ========================== Component Listener =============================
	
	public void componentHidden(ComponentEvent e) {}
  public void componentMoved(ComponentEvent e) {}
  /**
   * Any resize of this table recomputes the column widths from its new width.
   */
  public void componentResized(ComponentEvent e) {
  	   setColWidth(getWidth());
	}
  public void componentShown(ComponentEvent e) {}
}
