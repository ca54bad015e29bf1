/*
 * Reads an OFX statement as ISO-8859-1 text line by line, matching each trimmed line by its
 * leading tag instead of parsing it as markup. loadFile records the bank and account ids and, on
 * each <STMTTRN> line, hands the same reader to readOfxItem, which consumes lines up to </STMTTRN>
 * or end of file and fills one AItem. Each item then gets today's date if it had none, is marked
 * as imported and not user-validated, and is appended to ofxItemList, which is never cleared, so
 * items build up across calls on one instance.
 */
package com.dalvario.data;

import com.dalvario.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfxImport
{
  private static final String TAG = OfxImport.class.getSimpleName();

  private static final String	OFX_BANK_ID_TAG			    = "<BANKID>";
  private static final String	OFX_ACCOUNT_ID_TAG		  = "<ACCTID>";
  private static final String	OFX_BEGIN_STMTTRN_ID_TAG= "<STMTTRN>";
  private static final String	OFX_TRNTYPE_ID_TAG	  	= "<TRNTYPE>";
  private static final String	OFX_DTPOSTED_ID_TAG  		= "<DTPOSTED>";
  private static final String	OFX_TRNAMT_ID_TAG		    = "<TRNAMT>";
  private static final String	OFX_NAME_ID_TAG		      = "<NAME>";
  private static final String	OFX_MEMO_ID_TAG		      = "<MEMO>";
  private static final String	OFX_CHECKNUM_ID_TAG		  = "<CHECKNUM>";
  private static final String	OFX_REFNUM_ID_TAG		    = "<REFNUM>";
  private static final String	OFX_END_OF_STMTTRN_ID_TAG		    = "</STMTTRN>";
 
  /**
   * Set by loadFile from the last matching line seen; both stay null if the file has no such line.
   */
  public String           bankId      = null;
  public String           accountId   = null;

  private List<AItem>     ofxItemList = new ArrayList<>();

  public List<AItem> loadFile(String p_fileName) throws Exception
  {
    BufferedReader l_br = null;
    try
    {
      Logger.info(TAG, "loadFile("+p_fileName+")");
      
      // ISO-8859-1 maps every byte to one char, so no input byte can fail to decode.
      l_br = new BufferedReader(new InputStreamReader(new FileInputStream(p_fileName), "ISO-8859-1"));
      AItem l_ai = null;
      
      String l_line = null;
      while(true)
      {
        l_line = l_br.readLine();
        if( l_line == null)
          break;

        // Trimming lets indented lines still match the startsWith tag checks.
        l_line = l_line.trim();
        if( l_line.startsWith(OFX_BANK_ID_TAG) )
          bankId = removeXmlTags(OFX_BANK_ID_TAG, l_line);

        if( l_line.startsWith(OFX_ACCOUNT_ID_TAG) )
          accountId = removeXmlTags(OFX_ACCOUNT_ID_TAG, l_line);

        if( l_line.startsWith(OFX_BEGIN_STMTTRN_ID_TAG) )
        {
          // readOfxItem reads from the same reader, so when it returns, the outer loop carries on
          // with the line after </STMTTRN>.
          l_ai = readOfxItem(l_br);
          if( l_ai == null)
            break;

          // A transaction with no DTPOSTED line is dated with the current time.
          if( l_ai.getDate() == null)
            l_ai.setDate(new Date());
          
          l_ai.setEImport(true);
          l_ai.setUserValidated(false, null);

          ofxItemList.add(l_ai);
        }
      }
    }
    finally
    {
      if( l_br != null)
        l_br.close();
      
      // Runs whether reading finished or threw.
      ACategory.sort();
    }

    return ofxItemList;
  }

  private String removeXmlTags( String xmlTag, String parsedString )
  {
    // Example: tag "<MEMO>" and line "<MEMO>Rent</MEMO>" give "Rent</MEMO>", and "</" found at
    // index 4 cuts it to "Rent"; a line with no closing tag, "<MEMO>Rent", gives "Rent" unchanged.
    String l_value = parsedString.substring(xmlTag.length());

    // removes the closing tag if present
    int l_tagEndIndex = l_value.indexOf("</");

    if( l_tagEndIndex > -1)
      l_value = l_value.substring(0, l_tagEndIndex);

    return l_value;
  }

  /**
   * Each line is checked against the tags in turn and the first match sets its field; lines
   * matching no tag are skipped. The item is returned as filled so far when </STMTTRN> or end of
   * file is reached.
   */
  private AItem readOfxItem( BufferedReader br) throws Exception
  {
    AItem l_aItem = new AItem();

    while (true)
    {
      String l_line = br.readLine();
      if (l_line != null)
        l_line = l_line.trim();

      if (l_line == null || l_line.startsWith(OFX_END_OF_STMTTRN_ID_TAG))
        return l_aItem;

      /**
       * the order is important here.
       * make sure that the </STMTTRN> has been detected, otherwise
       * we loop forever!
       *
       */
      if (l_line.startsWith(OFX_DTPOSTED_ID_TAG))
        l_aItem.setDate(Util.parseOfxDate(removeXmlTags(OFX_DTPOSTED_ID_TAG, l_line)));

      else if (l_line.startsWith(OFX_TRNAMT_ID_TAG))
        l_aItem.setLongAmount(Util.parseAmount(removeXmlTags(OFX_TRNAMT_ID_TAG, l_line)));

      else if (l_line.startsWith(OFX_MEMO_ID_TAG))
        l_aItem.setMemo(removeXmlTags(OFX_MEMO_ID_TAG, l_line));

      else if (l_line.startsWith(OFX_CHECKNUM_ID_TAG))
        l_aItem.setNum(removeXmlTags(OFX_CHECKNUM_ID_TAG, l_line));

      else if (l_line.startsWith(OFX_REFNUM_ID_TAG))
      {
        // REFNUM fills the number only when no CHECKNUM has set it yet; a CHECKNUM that comes
        // after a REFNUM overwrites it.
        if( l_aItem.getNum() == null || l_aItem.getNum().length() < 1 )
          l_aItem.setNum(removeXmlTags(OFX_REFNUM_ID_TAG, l_line));
      }

      else if (l_line.startsWith(OFX_NAME_ID_TAG))
        l_aItem.setPayee(removeXmlTags(OFX_NAME_ID_TAG, l_line));

      // the transaction type is not used
      else if (l_line.startsWith(OFX_TRNTYPE_ID_TAG))
        ;
    }
  }
}
