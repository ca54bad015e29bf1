/*
 * Reads and writes QIF text records. loadFile reads ISO-8859-1 lines; each line that starts a
 * record is passed to readQifItem, which reads until a line starting with '^' or end of file and
 * sends every line to getData, where the first character picks the AItem field to set. Records in
 * which no line matched are skipped; kept items take the memo as payee when they have none, get
 * today's date when undated, are flagged as imported, and go into qifItemList, which is never
 * cleared. Split lines build up currentSplit on the item, and finalizeCurrentSplit moves it into
 * the split list once it is complete. save writes one item back in the same letter-coded form,
 * ending with '^'.
 */
package com.dalvario.data;

import com.dalvario.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class QifImportExport
{
  private static final String TAG = QifImportExport.class.getSimpleName();

  private static final String	QIF_ACCOUNT_TYPE_TAG	= "!Type";
  private static final String	QIF_ACCOUNT_ACCOUNT_TAG	= "!Account";

  private List<AItem>         qifItemList		  		  = new ArrayList<>();

  /**
   * p_dateDayFirst is handed to Util.parseDate for D lines; p_isMoneyMigration makes L lines set
   * the category.
   */
  public List<AItem> loadFile(String p_fileName, boolean p_dateDayFirst, boolean p_isMoneyMigration) throws Exception
  {
    BufferedReader l_br = null;
    try
    {
      Logger.info(TAG, "loadFile("+p_fileName+", "+p_dateDayFirst+")");
      
      l_br = new BufferedReader(new InputStreamReader(new FileInputStream(p_fileName), "ISO-8859-1"));
      AItem l_ai = null;

      String l_line = null;
      while(true)
      {
        l_line = l_br.readLine();
        if( l_line == null)
          break;

        // The line just read becomes the record's first line, so it is not lost. A header such as
        // "!Type:Bank" counts as data, so the header and the first transaction up to its '^' form
        // one item.
        l_ai = readQifItem(l_line, l_br, p_dateDayFirst, p_isMoneyMigration);
        if( l_ai != null)
        {
          // Example: a record with "MCoffee" and no P line gets payee "Coffee".
          if( l_ai.getPayee() == null && l_ai.getMemo() != null)
            l_ai.setPayee(l_ai.getMemo());

          if( l_ai.getDate() == null)
            l_ai.setDate(new Date());

          l_ai.setEImport(true);
          l_ai.setUserValidated(false, null);

          qifItemList.add(l_ai);
        }
      }
    }
    finally
    {
      if( l_br != null)
        l_br.close();
      
      ACategory.sort();
    }

    return qifItemList;
  }
  /**
   * A split is closed only once it has a category and a non-zero amount. Otherwise it stays
   * current and later split lines keep writing into it. With S, $, E in that order, the E memo
   * goes to a new split, because the $ line completed the first one.
   */
  private void finalizeCurrentSplit(AItem p_aItem) throws Exception
  {
    if( p_aItem.currentSplit != null && p_aItem.currentSplit.category != null && p_aItem.currentSplit.amount != 0)
    {
      p_aItem.addSplit(p_aItem.currentSplit);
      p_aItem.currentSplit = null;
    }
  }
  private AItem readQifItem(String p_firstLine, BufferedReader br, boolean p_dateDayFirst, boolean p_isMoneyMigration) throws Exception
  {
    // OR-accumulated: true once any line of the record matched a known prefix.
    boolean l_foundData = false;
    AItem l_ai = new AItem();

    /**
     * get first line
     *  -> D5/ 2/2006
     *  -> T46.85
     *  -> N1138
     *  -> Catchart
     *  -> MInternet
     *  -> ^
     *  
     *  Take care about split data
     *  -> ?Split:Category1/subCategory1
     */
    l_foundData |= getData(l_ai, p_firstLine, p_dateDayFirst, p_isMoneyMigration);

    while(true)
    {
      String l_line = br.readLine();
      if( l_line == null)
        break;

      // The '^' line ends the record and is not parsed; end of file also ends it, so a last record
      // with no '^' is still returned.
      if( l_line.startsWith("^"))
        break;

      l_foundData |= getData(l_ai, l_line, p_dateDayFirst, p_isMoneyMigration);
    }
    
    // Closes the last split only if it has a category and a non-zero amount; otherwise it stays in
    // currentSplit and is left out of the split list.
    finalizeCurrentSplit(l_ai);
    
    if( l_foundData == false)
      return null;

    return l_ai;
  }

  private boolean getData(AItem l_aItem, String p_line,boolean p_dateDayFirst, boolean p_isMoneyMigration) throws Exception
  {
    // Branches test the first character in a fixed order and the first match wins; every matched
    // branch returns true, including '!' lines that change nothing.
    if( p_line.startsWith("!"))
    {
      /**
       * !Type:Bank
       * !Type:CCard
       * 
       * !Type:Cash
       * !Type:Invst
       * !Type:Oth A
       * !Type:Oth L
       * !Type:Cat
       * !Type:Class
       * !Type:Memorized
       * !Type:Invoice
       * !Account
       */
      StringTokenizer l_st = new StringTokenizer(p_line, ":");
      // Listed account types pass silently and unlisted ones are ignored, but Invst, Cat, Class,
      // Memorized, Invoice or an !Account line throws, which aborts the whole load.
      if( l_st.hasMoreTokens() )
      {
        /** remove first token like "!Type" */
        String l_accountTypeName = l_st.nextToken();

        if( l_accountTypeName.equalsIgnoreCase(QIF_ACCOUNT_TYPE_TAG))
        {
          /** remove second token like "Bank" */
          if( l_st.hasMoreTokens() )
          {
            String l_accountTypeValue = l_st.nextToken();

            if (l_accountTypeValue.equalsIgnoreCase("Cash") || l_accountTypeValue.equalsIgnoreCase("Bank")
            		|| l_accountTypeValue.equalsIgnoreCase("CCard") || l_accountTypeValue.equalsIgnoreCase("Oth A")
            		|| l_accountTypeValue.equalsIgnoreCase("Oth L"))
            {
              /** nothing to do */
            }
            else if (l_accountTypeValue.equalsIgnoreCase("Invst") || l_accountTypeValue.equalsIgnoreCase("Cat")
            		|| l_accountTypeValue.equalsIgnoreCase("Class") || l_accountTypeValue.equalsIgnoreCase("Memorized"))
            {
              throw new Exception("Account type is not handled by application: " + l_accountTypeValue);
            }
            else if (l_accountTypeValue.equalsIgnoreCase("Invoice"))
            {
              throw new Exception("Account type is not handled by application (Quicken for Business only): "
                  + l_accountTypeValue);
            }
          }
        }
        else if( l_accountTypeName.equalsIgnoreCase(QIF_ACCOUNT_ACCOUNT_TAG))
        {
          throw new Exception("DalvaRio cannot process 'Account' type QIF file");
        }
      }
    }

    /**
     * D5/ 2/2006
     * D6 /18/2006
     * D8 /17'2007
     * D4/16/'07
     */
    else if( p_line.startsWith("D"))
    {
      // substring(1) drops the leading letter; day-first or month-first order comes from
      // p_dateDayFirst.
      l_aItem.setDate(Util.parseDate( p_line.substring(1), p_dateDayFirst));
    }

    /**
     * T46.85
     * T1,607.84
     */
    else if( p_line.startsWith("T"))
    {
      l_aItem.setLongAmount(Util.parseAmount(p_line.substring(1)));
    }

    /**
     * memo line
     */
    else if( p_line.startsWith("M"))
    {
      l_aItem.setMemo(p_line.substring(1));
    }

    /**
     * *
     * CX
     * C*
     * CR
     */
    else if( p_line.startsWith("*") || p_line.startsWith("C")
          || p_line.startsWith("R") || p_line.startsWith("X"))
    {      
      // The whole line is searched, so "C*" sets cleared only, "CX" sets cleared and reconciled,
      // and "R" sets reconciled only.
      if( p_line.contains("C") || p_line.contains("*"))
        l_aItem.setCleared(true);

      if( p_line.contains("R") || p_line.contains("X"))
        l_aItem.setReconciled(true);
    }

    /**
     * N1138
     * NEFT
     */
    else if( p_line.startsWith("N"))
    {
      l_aItem.setNum(p_line.substring(1));
    }

    /**
     * payee line
     */
    else if( p_line.startsWith("P"))
    {
      l_aItem.setPayee(p_line.substring(1));
    }

    /**
     * L-Automobile:Fuel
     */
    else if( p_line.startsWith("L") && p_isMoneyMigration == true)
    {
      // If no category label comes back (null), the item's category is left as it was.
      CategoryStrings l_catS = ACategory.addIfDontExist(p_line.substring(1));

      if( l_catS != null)
      {
        l_aItem.category = l_catS.getNormalizedLabel();
        // the category comes from the file, so the guess must not replace it
        l_aItem.setCategoryOnceSet(true);
      }
    }

    /**
     * address lines, up to 6
     */
    else if( p_line.startsWith("A"))
    {
      // Six slots are allocated on the first A line; A lines after the sixth find no empty slot
      // and are dropped.
      if( l_aItem.address == null)
        l_aItem.address = new String[6]; 
      
      for (int i = 0; i < 6; i++) {
        if (l_aItem.address[i] == null) {
          l_aItem.address[i] = p_line.substring(1);
          break;
        }
      }
    }

    /**
     * flag for expense 
     * only supported by DalvaRio
     */
    else if( p_line.startsWith("F"))
    {
      l_aItem.setRbexpense(true);
    }

    /**
     * split category
     */
    else if( p_line.startsWith("S"))
    {
      /**
       * if it is not the first split and
       * current split is valid, add it to split list
       */
      finalizeCurrentSplit(l_aItem);
      
      if( l_aItem.currentSplit == null)
        l_aItem.currentSplit = new AItemSplit();

      // Example "SFood", "$10", "SFuel", "$5": the first $ cannot close Food because its amount is
      // still 0, so it sets 10; "SFuel" then closes Food/10 and starts Fuel, "$5" sets 5, and the
      // final call after the record closes Fuel/5.
      CategoryStrings l_catS = ACategory.addIfDontExist(p_line.substring(1));

      if( l_catS != null)
        l_aItem.currentSplit.category = l_catS.getNormalizedLabel();
    }

    /**
     * split memo
     */
    else if( p_line.startsWith("E"))
    {
      finalizeCurrentSplit(l_aItem);
      
      if( l_aItem.currentSplit == null)
        l_aItem.currentSplit = new AItemSplit();

      l_aItem.currentSplit.memo = p_line.substring(1);
    }

    /**
     * split amount
     */
    else if( p_line.startsWith("$"))
    {
      finalizeCurrentSplit(l_aItem);
      
      if( l_aItem.currentSplit == null)
        l_aItem.currentSplit = new AItemSplit();

      l_aItem.currentSplit.amount = Util.parseAmount(p_line.substring(1));
    }

    /**
     * split percentage
     */
    else if( p_line.startsWith("%"))
    {
      finalizeCurrentSplit(l_aItem);
      
      if( l_aItem.currentSplit == null)
        l_aItem.currentSplit = new AItemSplit();

      // A value that Float.parseFloat cannot read throws and ends the load.
      l_aItem.currentSplit.percent = Float.parseFloat(p_line.substring(1));
    }

    else
    {
      // A line with an unknown first character leaves the item unchanged and does not count toward
      // found data.
      return false;
    }

    return true;
  }

  /**
   * Fields are written in a fixed order; category, payee, memo and number appear only when
   * non-empty, and every item gets a U line with its uuid.
   */
  public void save(BufferedWriter bw, AItem p_aItem) throws Exception
  {
    bw.write("D"+Util.getSimpleDateFormatter().format(p_aItem.date) + '\n');
    bw.write("T"+p_aItem.getAmountStringForSave()+'\n');

    if( p_aItem.category != null && p_aItem.category.length() > 0)
      bw.write("L"+p_aItem.category + '\n');

    if( p_aItem.payee != null && p_aItem.payee.length() > 0)
      bw.write("P"+p_aItem.payee + '\n');

    if( p_aItem.memo != null && p_aItem.memo.length() > 0)
      bw.write("M"+p_aItem.memo + '\n');

    if( p_aItem.num != null && p_aItem.num.length() > 0)
      bw.write("N"+p_aItem.num + '\n');

    /** unique part */
    bw.write("U"+p_aItem.uuid.toString()+'\n');

    /**
     * DO NOT SAVE REMINDER OR ANY OTHER FIELD
     */

    /** cleared (C) and reconciled (R) flags */
    if( (p_aItem.flags & AItem.FLAG_RECONCILED) > 0 || (p_aItem.flags & AItem.FLAG_CLEARED) > 0  )
      bw.write(((p_aItem.flags & AItem.FLAG_CLEARED) > 0 ? "C":"")+
          ((p_aItem.flags & AItem.FLAG_RECONCILED) > 0 ? "R":"")      
          +'\n');

    /** DalvaRio Flag */
    if( (p_aItem.flags & AItem.FLAG_RBEXPENSE) > 0  )
      bw.write("F\n");

    // Addresses are written up to the first empty slot, matching the reader filling slots in
    // order.
    if( p_aItem.address != null)
    {
      for(int i=0; i < 6; i++)
        if( p_aItem.address[i] != null)
          bw.write("A"+p_aItem.address[i] + '\n');
        else
          break;
    }

    if( p_aItem.splits != null)
    {
      for(AItemSplit l_ais : p_aItem.splits)
        l_ais.save(bw);
    }

    // '^' ends the record; it is the line readQifItem stops on.
    bw.write("^\n");
  }
}
