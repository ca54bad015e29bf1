/*
 * Shows, in the main items panel, the count and total amount of the selected item rows whenever
 * the selection changes. It clears that message with null when fewer than two rows are selected.
 * The flag is static, so all instances share it.
 */
package com.dalvario.gui;

import com.dalvario.data.Util;
import com.dalvario.messages.Messages;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AItemTableSelectionListener implements ListSelectionListener {
	private static final String TAG = AItemTableSelectionListener.class.getSimpleName();
	private static boolean lessThanTwoCellsSelected = true;
	
	public void valueChanged(ListSelectionEvent e) { 
    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
    
    int minIndex = lsm.getMinSelectionIndex();
    int maxIndex = lsm.getMaxSelectionIndex();
    
    // An empty selection has both indexes at -1, and a single row has min equal to max, so both
    // count as fewer than two rows.
    if ( lsm.isSelectionEmpty() || (maxIndex - minIndex < 1) ) {
	    if (!lessThanTwoCellsSelected) {
	    	MainWindow.itemsMainPanel.updateGraph(null);
	    }
	    lessThanTwoCellsSelected=true;
	    MainWindow.itemsMainPanel.updateGraph(null);
    }
    else {
    	lessThanTwoCellsSelected=false;
    	
    	int l_selCellsCount=0;
    	long l_totalSelectedAmount=0;
    	// Walks the whole span and tests each index, so a split selection of rows 2 and 5 with
    	// amounts 1000 and -250 gives a count of 2 and a total of 750.
    	for (int i = minIndex; i <= maxIndex; i++) {
          if (lsm.isSelectedIndex(i)) {
            l_selCellsCount++;
            l_totalSelectedAmount+=DisplayedAccount.getDisplayedAccount().getItem(i).getLongAmount();
          } 
      }
    	
    	String l_msg = l_selCellsCount+Messages.getString("AItemTableSelectionListener.1")+Util.longAmountToString(l_totalSelectedAmount);
    	MainWindow.itemsMainPanel.updateGraph(l_msg);
    }
    
	}
}
