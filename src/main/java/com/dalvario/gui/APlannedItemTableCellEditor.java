/*
 * Supplies the in-place editors for the planned-items table and picks a widget by column index: an
 * account combo box refilled from the open accounts, a text field with a date-picker button, a
 * periodicity combo box, a category combo box with a popup picker button, and a plain text field
 * for every other column. getTableCellEditorComponent saves the row and column being edited, and
 * getCellEditorValue later reads that saved column to decide which widget's value to return. The
 * two calls must therefore refer to the same cell.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Account;
import com.dalvario.data.Util;
import com.dalvario.gui.custom.DateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class APlannedItemTableCellEditor extends AbstractCellEditor implements TableCellEditor {

  private static final String TAG = APlannedItemTableCellEditor.class.getSimpleName();

  /**
   * Shared by the due-date column and the default columns, so getCellEditorValue returns its text
   * for both.
   */
  private JTextField textFieldEditor=new JTextField();
  /**
   * Stays null until a category cell is first edited, so the category branch of getCellEditorValue
   * relies on getTableCellEditorComponent having run for that column.
   */
  private JComboBox<String> categoryComboBox=null;
  private JComboBox<String> accountComboBox=new JComboBox<String>();
  private JComboBox<String> periodComboBox=new JComboBox<String>();
  /**
   * Cell last handed an editor; getCellEditorValue switches on column.
   */
  private int row;
  private int column;
  
  public APlannedItemTableCellEditor() {
    super();
    Logger.debug(TAG,"APlannedItemTableCellEditor constructor()");

    // Fills labels for codes 1 to 9 in order, using the same getPeriodicityLabel the renderer
    // shows, so selecting by the cell's label text finds a matching entry.
    for (int i=1;i<=9;i++)
      periodComboBox.addItem(APlannedItem.getPeriodicityLabel(i));
  }

  public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
    Logger.debug(TAG,"getTableCellEditorComponent: value="+value+", isSelected="+isSelected+", row="+row+", column="+column);
    this.row = row; this.column=column;
    switch (column) {
      case APlannedItemTable.PLANNED_COLUMN_INDEX_ACCOUNT :
        // Rebuilt on every edit so that accounts opened or closed since the last edit are
        // reflected. If the cell's name is not among the open accounts, the non-editable combo box
        // ignores the selection and keeps the first added account.
        accountComboBox.removeAllItems();
        for (Account l_a:Account.openAccounts)
          accountComboBox.addItem(l_a.accountName);
        accountComboBox.setSelectedItem(table.getValueAt(row,column));
        return accountComboBox;

      case APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE :
        JPanel l_panel=new JPanel();
        l_panel.setLayout(new BorderLayout());
        textFieldEditor.setText((String)table.getValueAt(row,column));
        l_panel.add(textFieldEditor);
        try {
          Date l_initDate;
          // If the text cannot be parsed as a day-first date, the exception reaches the outer
          // catch and the panel is returned without the picker button.
          try {l_initDate = Util.parseDate(textFieldEditor.getText(),Util.getDateDayFirst());} catch (Exception e) {l_initDate = Util.parseDate((String)table.getValueAt(row,column),Util.getDateDayFirst());}
          // Effectively final copy needed so the anonymous listener can capture it as the picker's
          // starting date.
          final Date l_opDate = l_initDate;
          final JButton l_chooseDateButton=GuiUtil.getChooseDateButton(APlannedItemTable.ROW_HEIGHT,APlannedItemTable.ROW_HEIGHT);
          l_chooseDateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
              String l_chosenDate = new DateChooser(MainWindow.getFrame(),l_opDate).getPickedDate();
              // A null or empty pick leaves the text unchanged; the new text only reaches the
              // table when editing stops and getCellEditorValue reads it.
              if (l_chosenDate!=null && l_chosenDate.length()>0) textFieldEditor.setText(l_chosenDate);
            }
          });
          // "East" is the BorderLayout constraint, which places a square button the height of a
          // row to the right of the text field.
          l_panel.add(l_chooseDateButton,"East");
          l_chooseDateButton.setPreferredSize(new Dimension(APlannedItemTable.ROW_HEIGHT,APlannedItemTable.ROW_HEIGHT));
          l_panel.revalidate();
        } catch (Exception e) {}
        return l_panel;

      case APlannedItemTable.PLANNED_COLUMN_INDEX_PERIODICITY :
        periodComboBox.setSelectedItem(table.getValueAt(row,column));
        return periodComboBox;
        
      case APlannedItemTable.PLANNED_COLUMN_INDEX_CATEGORY :
        // A new combo box is built per edit and stored in the field so getCellEditorValue reads
        // this instance.
        categoryComboBox=GuiUtil.getCategoriesComboBox(null);
        categoryComboBox.setSelectedItem(table.getValueAt(row,column));
        l_panel=new JPanel();
        l_panel.setLayout(new BorderLayout());
        l_panel.add(categoryComboBox);
        try {
          final JButton l_chooseCategoryButton= GuiUtil.getChooseCategoryButton(APlannedItemTable.ROW_HEIGHT,APlannedItemTable.ROW_HEIGHT);
          l_chooseCategoryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
              // The popup opens at the button's top-left corner, and the category picked in it
              // becomes the combo box's selection, which is the value later returned.
              GuiUtil.getCategoryPopup(new ActionListener() {
                public void actionPerformed(ActionEvent evtPopup) {
                  String l_cat = GuiUtil.getCategoryChosenInCategoryPopup(evtPopup);
                  categoryComboBox.setSelectedItem(l_cat);
                }
              }, null).show((Component)evt.getSource(),0,0);
            }
          });
          l_panel.add(l_chooseCategoryButton,"East");
          l_chooseCategoryButton.setPreferredSize(new Dimension(APlannedItemTable.ROW_HEIGHT,APlannedItemTable.ROW_HEIGHT));
          l_panel.revalidate();
        } catch (Exception e) {}
        return l_panel;

      default :
        textFieldEditor.setText((String)table.getValueAt(row,column));
        return textFieldEditor;
    }
  }

  /**
   * For the account column this returns the account name; for the due date and default columns it
   * returns the raw text, so no date validation happens here.
   */
  public Object getCellEditorValue() {
    Object l_res=null;
    switch (column) {
      case APlannedItemTable.PLANNED_COLUMN_INDEX_ACCOUNT :
        l_res=accountComboBox.getSelectedItem();
        break;
      case APlannedItemTable.PLANNED_COLUMN_INDEX_PERIODICITY :
        l_res=periodComboBox.getSelectedItem();
        break;
      case APlannedItemTable.PLANNED_COLUMN_INDEX_CATEGORY :
        l_res=categoryComboBox.getSelectedItem();
        break;
      default :
        l_res=textFieldEditor.getText();
    }
    Logger.debug(TAG,"getCellEditorValue: row="+row+", column="+column+" returns Object="+l_res);
    return l_res;
  }
  
  /**
   * Both overrides only add logging before the standard listener notification.
   */
  public void fireEditingStopped() {
    Logger.debug(TAG,"fireEditingStopped()");
    super.fireEditingStopped();
  }
  
  public void fireEditingCanceled() {
    Logger.debug(TAG,"fireEditingCanceled()");
    super.fireEditingCanceled();
  }

}
