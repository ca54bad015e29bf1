/*
 * Imports OFX that is well-formed XML through a SAX parser, with this object as its content
 * handler. loadFile builds the parser with external entities and external DTD loading turned off
 * where supported, parses the file and returns ofxItemList, which keeps growing across calls.
 * During the parse, startElement either starts a new current AItem for STMTTRN or opens a fresh
 * text buffer, characters appends text to that buffer, and endElement copies the buffered text
 * into bankId, accountId or a field of the current item. On the closing STMTTRN the item gets its
 * defaults and is added to the list.
 */
package com.dalvario.data;

import com.dalvario.Logger;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OfxSaxImporter extends DefaultHandler
{
  private static final String TAG = OfxSaxImporter.class.getSimpleName();
  
  private static final String	OFX_BANK_ID_TAG			    = "BANKID";
  private static final String	OFX_ACCOUNT_ID_TAG		  = "ACCTID";
  private static final String	OFX_STMTTRN_ID_TAG		  = "STMTTRN";
  private static final String	OFX_TRNTYPE_ID_TAG	  	= "TRNTYPE";
  private static final String	OFX_DTPOSTED_ID_TAG  		= "DTPOSTED";
  private static final String	OFX_TRNAMT_ID_TAG		    = "TRNAMT";
  private static final String	OFX_NAME_ID_TAG		      = "NAME";
  private static final String	OFX_MEMO_ID_TAG		      = "MEMO";
  private static final String	OFX_CHECKNUM_ID_TAG		  = "CHECKNUM";
  private static final String	OFX_REFNUM_ID_TAG		    = "REFNUM";
 
  public String           bankId      = null;
  public String           accountId   = null;

  private List<AItem>     ofxItemList = new ArrayList<>();
  
  /**
   * Holds the text since the latest non-STMTTRN start tag; handled closing tags set it to null
   * until the next start tag.
   */
  private StringBuffer    buffer;

  /**
   * The transaction being filled; replaced at every STMTTRN start tag.
   */
  private AItem           aItem;
  
  public List<AItem> loadFile(String p_fileName) throws Exception
  {
    try
    {
      SAXParserFactory l_fatory = SAXParserFactory.newInstance();
      // setFeature throws when a feature is not recognized; the catch lets parsing go on with the
      // parser's defaults.
      try
      {
        // do not resolve external entities or DTDs
        l_fatory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        l_fatory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        l_fatory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch(Exception e)
      {
        // the parser does not support these features
      }
      SAXParser l_parser = l_fatory.newSAXParser();
      Logger.info(TAG, "loadFile("+p_fileName+")");

      // The stream is closed whether parsing completes or throws.
      try (FileInputStream l_f = new FileInputStream( p_fileName))
      {
        // Parsing calls back into this object on the same thread, so ofxItemList is complete when
        // this returns.
        l_parser.parse(l_f, this);
      }
    }
    finally
    {
      ACategory.sort();
    }

    return ofxItemList;
  }
  
  /**
   * Each transaction is an STMTTRN element; BANKID and ACCTID
   * identify the account of the statement.
   */
  @Override
  public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException
  {
    // Names are compared exactly and case-sensitively to qName, so a prefixed or lower-case name
    // matches nothing.
    if (qName.equals(OFX_STMTTRN_ID_TAG))
      aItem = new AItem();
    else
      buffer = new StringBuffer();
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // This chain is separate from the one below; BANKID and ACCTID match nothing there, so only
    // one branch acts per tag.
    if( qName.equals(OFX_BANK_ID_TAG) )
    {
      bankId = buffer.toString();
      buffer = null;
    }
    else if( qName.equals(OFX_ACCOUNT_ID_TAG) )
    {
      accountId = buffer.toString();
      buffer = null;
    }

    if( qName.equals(OFX_STMTTRN_ID_TAG) )
    {
      // Same defaults as the line-based importer: today's date when none was posted, imported, not
      // user-validated.
      if( aItem.getDate() == null)
        aItem.setDate(new Date());

      aItem.setEImport(true);
      aItem.setUserValidated(false, null);

      ofxItemList.add(aItem);
      buffer = null;
    }
    /* the order is important here */
    else if( qName.equals(OFX_DTPOSTED_ID_TAG) )
    {
      try
      {
        // A date that fails to parse leaves the date null, so the closing STMTTRN then sets it to
        // the current time.
        aItem.setDate( Util.parseOfxDate(buffer.toString()));
      }
      catch(Exception e)
      {
        // an invalid date is ignored
      }
      buffer = null;
    }
    else if( qName.equals(OFX_TRNAMT_ID_TAG) )
    {
      try
      {
        // An amount that fails to parse leaves the amount unset, but the transaction is still
        // added.
        aItem.setLongAmount(Util.parseAmount(buffer.toString()));
      }
      catch(Exception e)
      {
        // an invalid amount is ignored
      }
      buffer = null;
    }
    else if( qName.equals(OFX_MEMO_ID_TAG) )
    {
      aItem.setMemo(buffer.toString());
      buffer = null;
    }
    else if( qName.equals(OFX_CHECKNUM_ID_TAG) )
    {
      aItem.setNum(buffer.toString());
      buffer = null;
    }
    else if( qName.equals(OFX_REFNUM_ID_TAG) )
    {
      // REFNUM is used only if CHECKNUM has not already set a non-empty number.
      if( aItem.getNum() == null || aItem.getNum().length() < 1 )
        aItem.setNum(buffer.toString());
      buffer = null;
    }
    else if( qName.equals(OFX_NAME_ID_TAG) )
    {
      aItem.setPayee(buffer.toString());
      buffer = null;
    }
    else if( qName.equals(OFX_TRNTYPE_ID_TAG) )
    {
      // the transaction type is not used
    }
  }

  @Override
  public void characters(char[] ch, int start,
      int length) throws SAXException
  {
    // SAX may deliver one text node in several calls, which is why the text is appended rather
    // than assigned.
    String l_readStr = new String( ch,start,length);
    
    // Text arriving while no buffer is open, such as whitespace after a handled closing tag, is
    // dropped.
    if(buffer != null)
      buffer.append(l_readStr);
  }

  @Override
  public void startDocument() throws SAXException
  {
    Logger.debug(TAG, "startDocument()");
  }

  @Override
  public void endDocument() throws SAXException
  {
    Logger.debug(TAG, "endDocument()");
  }
}
