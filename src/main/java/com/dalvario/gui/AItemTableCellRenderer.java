/*
 * Renders every cell of the displayed account's item table with one reused JLabel. Each call picks
 * the text, colors, font, icon, alignment and tooltip from the AItem at that row, and from its
 * duplicate when getDup is non-null. Each call also adjusts that row's height in the table. Rows
 * with a duplicate, or rows not yet validated by the user, are made taller to fit two-line HTML
 * text: the duplicate's values in blue, or a localized note under the payee. The row argument
 * indexes straight into DisplayedAccount's item list, so the table rows must follow that list's
 * order.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.AItem;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Util;
import com.dalvario.messages.Messages;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class AItemTableCellRenderer extends JLabel implements TableCellRenderer {
	private static final String TAG                     = AItemTableCellRenderer.class.getSimpleName();
	private static final long   serialVersionUID        = 1969L;
	
	/**
	 * Scaled once to 24 by 24 pixels when the class loads, then shared by every row that has
	 * attached documents.
	 */
	private static Icon         attachedIcon = new ImageIcon( GuiUtil.getImageIcon("attached.png").getImage().getScaledInstance (24, 24, java.awt.Image.SCALE_SMOOTH) );
	
	/**
	 * Padding of one pixel top and bottom and two pixels left and right, used for cells without
	 * focus.
	 */
	private static EmptyBorder emptyBorder = new javax.swing.border.EmptyBorder(1, 2, 1, 2);
	
	/**
	 * Default tooltip for most columns; the HTML wrapper lets Swing render any markup in the
	 * localized text.
	 */
	private static String leftEditRightMenu = "<html>"+Messages.getString("AItemTableCellRenderer.2")+"</html>";


	/**
	 * Swing calls this for each visible cell and gets the same label back each time. Every
	 * property a column can change (background, foreground, font, border, icon) is therefore reset
	 * before the column switch; without a reset, one cell's look would carry over into the next
	 * cell drawn.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
	    boolean isSelected, boolean hasFocus, int row, int col)
	{
		Color theForeground = Constants.tableFontColor;
		Color theBackground = Color.white;
		
    // Odd rows (1, 3, 5 and so on) get the striping color, while row 0 and the other even rows
    // stay white.
    if ((row % 2 > 0)) {
	    theBackground = Constants.oddRowColor;
    }
    
    AItem l_rowAItem = DisplayedAccount.getDisplayedAccount().getItem(row);
    
    // Selection color replaces striping. Otherwise bold marks rows that still need attention: rows
    // not validated by the user or carrying a duplicate.
    if (isSelected) {
      theBackground = Constants.selectedRowBgColor;
      setFont(Constants.tableFontBold);
    }
    else {
    	boolean isValidRow = l_rowAItem.isUserValidated() && (l_rowAItem.getDup() == null);
    	setFont( isValidRow ? Constants.tableFont : Constants.tableFontBold );
    }
    
    setOpaque(true);
    setBackground(theBackground);
    setForeground(theForeground);
    // Clears the attachment icon, which only the memo column sets.
    setIcon(null);
    
    if (hasFocus) {
	    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
	  }  
    else {
    	setBorder(emptyBorder);
    }
    
    // dynamic row height according to duplicate or not
    int l_dupHeight        = AItemTable.DUP_ROW_HEIGHT;
    int l_notApprovedHeight = AItemTable.NOT_APPROVED_ROW_HEIGHT;
    
    // adjusting according to available width
    int l_cellWidth = table.getColumnModel().getColumn(AItemTable.COLUMN_INDEX_PAYEE).getWidth();
    // Payee is the tallest cell. The int compound assignment truncates: 140*1.6 gives
    // 224 and 80*1.2 gives 96.
    if (l_cellWidth < 350) {
    	l_dupHeight*=1.6;
    	l_notApprovedHeight*=1.2;
    }
     
    
    // setRowHeight is only called when the height differs, because changing a row height makes the
    // table repaint and so call this renderer again. The duplicate case is tested first, so a row
    // that has a duplicate and is also unvalidated gets the duplicate height.
    if (l_rowAItem.getDup() != null) {	
    	if (MainWindow.aItemTable.getRowHeight(row) != l_dupHeight) {
    		Logger.verbose(TAG, "getTableCellRendererComponent() : setting row "+row+" height to DUP");
    		MainWindow.aItemTable.setRowHeight(row, l_dupHeight);
    	}
    }
    else if (!l_rowAItem.isUserValidated()) {
    	if (MainWindow.aItemTable.getRowHeight(row) != l_notApprovedHeight) {
    		Logger.verbose(TAG, "getTableCellRendererComponent() : setting row "+row+" height to NOT_APPROVED");
    		MainWindow.aItemTable.setRowHeight(row, l_notApprovedHeight);
    	}
    }
    else {
    	if (MainWindow.aItemTable.getRowHeight(row) != AItemTable.ROW_HEIGHT) {
   		Logger.verbose(TAG, "getTableCellRendererComponent() : setting row "+row+" height to DEFAULT");
       	MainWindow.aItemTable.setRowHeight(row, AItemTable.ROW_HEIGHT);
    	}
    }
         
    
    
    // tool tip
    String l_toolTipText = leftEditRightMenu;

    // Top alignment keeps the first line of the multi-line HTML text at the top of the taller
    // rows.
    setVerticalAlignment(TOP);
      
    switch (col) {
    	case AItemTable.COLUMN_INDEX_NUM:
    		// Text goes through stringNotNull, but the tooltip below uses the raw number, so a
    		// null number leaves this cell without a tooltip.
    		String l_numText = Util.stringNotNull(l_rowAItem.getNum());
    		if (l_rowAItem.getDup() != null) {
    			// Two line breaks place the duplicate's number in blue under this item's, matching
    			// the taller row height set above.
    			l_numText = "<html>"+l_numText+"<br><br><font color=\"blue\">"+Util.stringNotNull(l_rowAItem.getDup().getNum())+"</font></html>";
    		}
    		setText(l_numText);
    		setHorizontalAlignment(JLabel.LEFT);
    		if (hasFocus)
    		  setBackground(Constants.selectedCellBgColor);
    		l_toolTipText = l_rowAItem.getNum();
    	break;
    	
    	case AItemTable.COLUMN_INDEX_DATE:
    		String l_text = ""+Util.getSimpleDateFormatter().format (l_rowAItem.getDate());
    		if (l_rowAItem.getDup() != null) {
    			l_text = "<html>"+l_text+"<br><br><font color=\"blue\">"+Util.getSimpleDateFormatter().format (l_rowAItem.getDup().getDate())+"</font></html>";	
    		}	
    		setText(l_text);
    		setHorizontalAlignment(JLabel.CENTER);
    		if (hasFocus)
    		  setBackground(Constants.selectedCellBgColor);
    		l_toolTipText = leftEditRightMenu;
    	break;
    	
  		case AItemTable.COLUMN_INDEX_PAYEE:
  			String l_payeeText = Util.stringNotNull(l_rowAItem.getPayee());
  			if (l_rowAItem.getDup() != null) {	
  				l_payeeText = "<html>"+l_payeeText;
  				l_payeeText+="<br><br>";
  				l_payeeText+="<font color=\"blue\">"+Util.stringNotNull(l_rowAItem.getDup().getPayee())+"</font>";
  				l_payeeText+="<br><br>"+Messages.getString("AItemTableCellRenderer.33")+"</html>";
  			}
  			else if (!l_rowAItem.isUserValidated()) {
  				l_payeeText="<html>"+l_payeeText+"<br><br>";
  				l_payeeText+=Messages.getString("AItemTableCellRenderer.37")+"</html>";
  			}
  			// not reconciled with a planned item : highlight it if a planned occurrence matches
			   if (!l_rowAItem.isReconciliatedWithPlanned()) {
			 	  List<APlannedItem> l_pil = APlannedItem.getNextOccurrencesOnAccount (DisplayedAccount.getDisplayedAccount().accountName, l_rowAItem.getLongAmount(),l_rowAItem.getDate());
	    		if (l_pil.size() > 0) {
	    			setForeground(Constants.plannedTableFontColor);
	    		}	
			  }
  			setText(l_payeeText);
  			setHorizontalAlignment(JLabel.LEFT);
  			if (hasFocus)
    		  setBackground(Constants.selectedCellBgColor);
  			l_toolTipText = leftEditRightMenu;
    	break;
  		
  		
  		
    	case AItemTable.COLUMN_INDEX_CATEGORY:
    		String l_catText = Util.stringNotNull(Util.getUserFriendlyCategoryString(l_rowAItem.getCategory()));
    		if (l_rowAItem.getDup() != null) {	
    			l_catText = "<html>"+l_catText+"<br><br><font color=\"blue\">"+Util.stringNotNull(Util.getUserFriendlyCategoryString(l_rowAItem.getDup().getCategory()))+"</font></html>";	
    		}	
    		else if (!l_rowAItem.isUserValidated()) {
    			// Without a duplicate, an unvalidated row shows its category in blue.
    			setForeground(Color.blue);
    		}
    		setText(l_catText);
    	  setHorizontalAlignment(JLabel.LEFT);
    	  if (hasFocus)
  			  setBackground(Constants.selectedCellBgColor);
    	  l_toolTipText = leftEditRightMenu;
    	break;
    		
    		
    	case AItemTable.COLUMN_INDEX_MEMO:
    		String l_memo = Util.stringNotNull(l_rowAItem.getMemo());
    		// The icon appears beside the memo when the item has at least one document; a null
    		// array counts as none.
    		if ( (l_rowAItem.getDocuments() != null) && (l_rowAItem.getDocuments().length > 0) ) {
    			setIcon(attachedIcon);
    		}
    		if (l_rowAItem.getDup() != null) {
    			l_memo = "<html>"+l_memo+"<br><br><font color=\"blue\">"+Util.stringNotNull(l_rowAItem.getDup().getMemo())+"</font></html>";
    		}
    		setText(l_memo);
    		setHorizontalAlignment(JLabel.LEFT);
    		if (hasFocus)
    		  setBackground(Constants.selectedCellBgColor);
    	break;
    		
    	    
    	case AItemTable.COLUMN_INDEX_AMOUNT:
    		// Dark red when the item reports a negative amount, dark green for every other amount.
    		if ( (l_rowAItem.isNegativeAmount()) )
  		  	setForeground(Constants.darkRedColor);
    		else
    			setForeground(Constants.darkGreenColor);
	      
    		String l_amountString = l_rowAItem.getAmountString();
    		if (l_rowAItem.getDup() != null) {
    			l_amountString = "<html>"+l_amountString+"<br><br><font color=\"blue\">"+l_rowAItem.getDup().getAmountString()+"</font></html>";
    		}
    		setText(l_amountString);
    		setHorizontalAlignment(JLabel.RIGHT);
    		if (hasFocus)
    		  setBackground(Constants.selectedCellBgColor);
    		// The amount column replaces the default tooltip with its own bold localized message.
    		l_toolTipText = "<html><b>"+Messages.getString("AItemTableCellRenderer.46")+"</b></html>";
    	break;
    	
    	case AItemTable.COLUMN_INDEX_BALANCE:
    		// With balances disabled for the displayed account, this column shows the item's
    		// account name instead, with the foreground left as reset.
    		if ( !DisplayedAccount.getDisplayedAccount().balanceEnabled ) {
    			setText(l_rowAItem.getAccountName());
    		}
    		else {	
    			if ( (l_rowAItem.isNegativeBalance()) )
    		  	setForeground(Constants.darkRedColor);
    			else
    				setForeground(Constants.darkGreenColor);
    	        
    			String l_balanceString = l_rowAItem.getBalanceString();
    			if (l_rowAItem.getDup() != null) {
    				// Balance as it would be if the duplicate's amount replaced this item's. For a
    				// balance of 1000, an amount of 200 and a duplicate amount of 250: 1000 + 250
    				// - 200 = 1050, in long amount units.
    				long l_dupBalance = l_rowAItem.getLongBalance() + l_rowAItem.getDup().getLongAmount() - l_rowAItem.getLongAmount();
    				l_balanceString = "<html>"+l_balanceString+"<br><br><font color=\"blue\">"+Util.longAmountToString(l_dupBalance)+"</font></html>";
    			}		
    			setText(l_balanceString);
    		}
    		setHorizontalAlignment(JLabel.RIGHT);
    		if (hasFocus)
    		  setBackground(Constants.selectedCellBgColor);
    	break;
    	
    	// The state background replaces the striping, selection and focus colors for this column.
    	// Checks run reconciled, then cleared, then e-imported, so the first true state wins.
    	case AItemTable.COLUMN_INDEX_CR:
    		setHorizontalAlignment(JLabel.CENTER);
      	if (l_rowAItem.isReconciled()) {
          setBackground(Constants.reconciledBgColor);
          setText("<html><b>"+Messages.getString("OperationReconciledValue")+"</b></html>");
          l_toolTipText = Messages.getString("AItemTableCellRenderer.14");
     	  }
  		  else if (l_rowAItem.isCleared()) {
          setBackground(Constants.clearedBgColor);
          setText(Messages.getString("OperationClearedValue"));
          l_toolTipText = Messages.getString("AItemTableCellRenderer.16");  
  		  }
  		  else if (l_rowAItem.isEImport()) {
            setBackground(Constants.noCRBgColor);
            setText(Messages.getString("OperationEImportedValue"));
            l_toolTipText = Messages.getString("AItemTableCellRenderer.18");
  		  }  
  		  else {
          setBackground(Constants.noCRBgColor);
          setText("");
          l_toolTipText = Messages.getString("AItemTableCellRenderer.20");
  		  }    
        
    	break;
    	
    	
    	default:
    		break;
    }
    
    // Columns that set no tooltip of their own, such as memo and balance, keep the default from
    // above.
    setToolTipText(l_toolTipText);
    
    return this;
  }

}
