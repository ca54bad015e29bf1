/*
 * Draws every cell of the planned-items table with one JLabel reused for all cells, reading the
 * data from APlannedItem.getItem(row) instead of the passed value, so view rows are taken to match
 * item order. It sets alternating row colours, bold text for selected rows and for items not yet
 * user-validated, a focus border, and then per-column text, alignment and tooltip. As a side
 * effect it sets the row height on MainWindow.aPlannedItemTable to 34 when the item has late
 * occurrences as of now, leaving room for the payee's second line, and to ROW_HEIGHT otherwise.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Util;
import com.dalvario.messages.Messages;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class APlannedItemTableCellRenderer extends JLabel implements TableCellRenderer {

  private static final String TAG = APlannedItemTableCellRenderer.class.getSimpleName();

  private static final long serialVersionUID = 1969L;
  /**
   * Wrapped in html tags so Swing renders the message text as HTML in the tooltip.
   */
  private static String leftEditRightMenu = "<html>"+Messages.getString("APlannedItemTableCellRenderer.1")+"</html>";

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
    Color theForeground=Constants.plannedTableFontColor;
    Color theBackground=Color.white;
    // Odd rows get the odd-row colour and even rows stay white; for example, row 3 gives 3%2=1,
    // which is greater than 0.
    if (row%2>0) theBackground=Constants.plannedOddRowColor;
    APlannedItem l_rowAPlannedItem=APlannedItem.getItem(row);
    final Date l_nowDate=new Date();
    
    if (isSelected) {
      theBackground=Constants.selectedRowBgColor;
      setFont(Constants.tableFontBold);
    } else {
      // Unselected rows are bold only while the item is not user-validated; selected rows are
      // always bold.
      setFont((l_rowAPlannedItem.isUserValidated()) ? Constants.tableFont: Constants.tableFontBold);
    }
    // A JLabel is transparent by default, so without this the background colours would not be
    // painted.
    setOpaque(true);
    setBackground(theBackground);
    setForeground(theForeground);

    if (hasFocus) {
      setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
    } else {
      setBorder(new EmptyBorder(1,2,1,2)); // t,l,b,r
    }
    
    // Computed once per cell and reused both for the row height and for the payee's lateness text.
    final int l_LateOccurrencesCountAtDate = l_rowAPlannedItem.getLateOccurrencesCountAtDate(l_nowDate);
    if (l_LateOccurrencesCountAtDate>0) {
      // setRowHeight is called only on a change, because each call relays out and repaints the
      // table, which runs this renderer again.
      if (MainWindow.aPlannedItemTable.getRowHeight(row)!=34) {
        Logger.verbose(TAG,"getTableCellRendererComponent() : setting row "+row+" height to ROW_WITH_COMMENT_HEIGHT");
        MainWindow.aPlannedItemTable.setRowHeight(row,34);
      }
    } else {
      if (MainWindow.aPlannedItemTable.getRowHeight(row)!=APlannedItemTable.ROW_HEIGHT) {
        Logger.verbose(TAG,"getTableCellRendererComponent() : setting row "+row+" height to DEFAULT");
        MainWindow.aPlannedItemTable.setRowHeight(row,APlannedItemTable.ROW_HEIGHT);
      }
    }
    
    String l_toolTipText="";
    // Top alignment keeps single-line cells level with the payee's first line when the row is
    // taller.
    setVerticalAlignment(SwingConstants.TOP);
    switch (col) {
      
      case APlannedItemTable.PLANNED_COLUMN_INDEX_PAYEE :
        if (l_LateOccurrencesCountAtDate>0) {
          // Builds two HTML lines: the payee, then a red line with the days late and the late
          // count. Suffix 8 is added only when the days exceed 1 and suffix 11 only when the count
          // exceeds 1; for example, 3 days with 1 occurrence adds the day suffix but not the
          // occurrence suffix.
          String l_text = "<html>"+Util.stringNotNull(l_rowAPlannedItem.getPayee())+"<br>";
          String l_j = Messages.getString("APlannedItemTableCellRenderer.7")+((l_rowAPlannedItem.getAtDateLatenessInDays(l_nowDate)>1) ? Messages.getString("APlannedItemTableCellRenderer.8") : "");
          String l_o = Messages.getString("APlannedItemTableCellRenderer.10")+((l_LateOccurrencesCountAtDate>1) ? Messages.getString("APlannedItemTableCellRenderer.11") : "");
          l_text+="<font color=\"red\">"+Messages.getString("APlannedItemTableCellRenderer.14")+l_rowAPlannedItem.getAtDateLatenessInDays(l_nowDate)+" "+l_j+Messages.getString("APlannedItemTableCellRenderer.16")+l_LateOccurrencesCountAtDate+" "+l_o+")</font></html>";
          setText(l_text);
        } else
          setText(Util.stringNotNull(l_rowAPlannedItem.getPayee()));
        setHorizontalAlignment(SwingConstants.LEFT);
        if (hasFocus) {
          setBackground(Constants.selectedCellBgColor);
        }
        l_toolTipText=leftEditRightMenu;
        break;

      case APlannedItemTable.PLANNED_COLUMN_INDEX_ACCOUNT :
        String l_text = Util.stringNotNull(l_rowAPlannedItem.getAccountName());
        setText(l_text);
        setHorizontalAlignment(SwingConstants.LEFT);
        if (hasFocus) {
          setBackground(Constants.selectedCellBgColor);
          // This column shows a tooltip, the item's number, only while focused; otherwise the
          // tooltip stays empty.
          l_toolTipText=l_rowAPlannedItem.getNum();
        }
        
        break;
      
      case APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE :
        l_text = Util.getSimpleDateFormatter().format(l_rowAPlannedItem.getDate());
        setText(l_text);
        setHorizontalAlignment(SwingConstants.CENTER);
        if (hasFocus) {
          setBackground(Constants.selectedCellBgColor);
        }
        l_toolTipText=leftEditRightMenu;
        break;
        
      case APlannedItemTable.PLANNED_COLUMN_INDEX_PERIODICITY :
        // Uses the same labels as the editor's periodicity combo box, so the editor's selection by
        // value lines up.
        l_text = APlannedItem.getPeriodicityLabel(l_rowAPlannedItem.getPeriodicity());
        setText(l_text);
        setHorizontalAlignment(SwingConstants.CENTER);
        if (hasFocus) {
          setBackground(Constants.selectedCellBgColor);
        }
        l_toolTipText=leftEditRightMenu;
        break;

      case APlannedItemTable.PLANNED_COLUMN_INDEX_CATEGORY :
        l_text=Util.stringNotNull(Util.getUserFriendlyCategoryString(l_rowAPlannedItem.getCategory()));
        setText(l_text);
        setHorizontalAlignment(SwingConstants.LEFT);
        if (hasFocus) {
          setBackground(Constants.selectedCellBgColor);
        }
        l_toolTipText=leftEditRightMenu;
        break;
      
      // The memo and amount columns show the edit/menu tooltip only on the focused cell, unlike
      // the payee, date, periodicity and category columns.
      case APlannedItemTable.PLANNED_COLUMN_INDEX_MEMO :
        l_text = Util.stringNotNull(l_rowAPlannedItem.getMemo());
        setText(l_text);
        setHorizontalAlignment(SwingConstants.LEFT);
        if (hasFocus) {
          setBackground(Constants.selectedCellBgColor);
          l_toolTipText=leftEditRightMenu;
        }
        break;
      
        case APlannedItemTable.PLANNED_COLUMN_INDEX_AMOUNT :

          
          // Replaces the foreground chosen earlier: dark red when the amount is negative, dark
          // green otherwise.
          if (l_rowAPlannedItem.isNegativeAmount()) {
            setForeground(Constants.darkRedColor);
          } else {
            setForeground(Constants.darkGreenColor);
          }
          l_text = l_rowAPlannedItem.getAmountString();
          setText(l_text);
          setHorizontalAlignment(SwingConstants.RIGHT);
          if (hasFocus) {
            setBackground(Constants.selectedCellBgColor);
            l_toolTipText=leftEditRightMenu;
          }

          break;
    }
    
     // Set on every call because the label is shared, so one cell's tooltip never carries over to
     // the next cell drawn.
     setToolTipText(l_toolTipText);
    return this;
  }
  
  
}
