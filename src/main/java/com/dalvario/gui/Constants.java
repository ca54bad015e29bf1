/*
 * Holds application-wide constants: the version parts, the file encoding, the key of the version
 * entry in the accounts file, fonts, colors for tables, rows, reconciliation states and graphs,
 * and a few string markers. Every field is public static final and is read directly by other
 * classes; nothing here holds changing state or computes anything.
 */
package com.dalvario.gui;

import java.awt.Color;
import java.awt.Font;

/**
 * Various constants used throughout the application
 */
public class Constants {

	/** Version number of the application. */
	public static final int DALVARIO_VERSION_MAJOR = 2;
	/**
	 * Together with the major part these form the version number, read as major.minor.correction,
	 * for example 2.0.1.
	 */
	public static final int DALVARIO_VERSION_MINOR = 0;
	public static final int DALVARIO_VERSION_CORRECTION = 1;

	/** Web site for the application */
	public static final String DALVARIO_WEB_SITE = "http://finance-app.example";

	/** File encoding used by the application */
	public static final String DALVARIO_FILE_ENCODING = "ISO-8859-1";

	/** Version entry in the accounts file */
	public static final String fileVersionEntry = "hmyVersion";

	/* ================================================================================================== */
	/* ****************************************** Look and feel ******************************************* */
	/* ================================================================================================== */

	public static final Font tahomaBold12Font = new Font("Tahoma", Font.BOLD, 12);
	/**
	 * Fonts are built when the class loads; if a named family is not installed, AWT substitutes a
	 * default font instead of failing.
	 */
	public static final Font tahomaBold11Font = new Font("Tahoma", Font.BOLD, 11);
	public static final Font arialBold20Font = new Font("Arial", Font.BOLD, 20);

	/**
	 * Each color is given as red, green and blue components from 0 to 255.
	 */
	public static final Color selectedRowBgColor = new Color(255, 255, 212);
	public static final Color selectedCellBgColor = new Color(255, 243, 140);
	public static final Color darkGreenColor = new Color(18, 108, 0);
	public static final Color darkRedColor = new Color(132, 0, 0);
	public static final Color oddRowColor = new Color(242, 242, 255);

	/**
	 * The planned table uses its own row, font and header colors so it can be told apart from the
	 * item table.
	 */
	public static final Color plannedOddRowColor = new Color(255, 242, 242);

	public static final Color reconciledBgColor = new Color(146, 241, 0);
	public static final Color clearedBgColor = new Color(224, 255, 176);
	public static final Color noCRBgColor = new Color(210, 210, 210);

	public static final Color lightBlue = new Color(195, 195, 255);
	public static final Color tableFontColor = new Color(73, 68, 41);
	public static final Color plannedTableFontColor = new Color(130, 32, 32);
	public static final Font tableFont = new Font("Arial", Font.PLAIN, 12);
	public static final Font tableFontBold = new Font("Arial", Font.BOLD, 12);
	public static final Color tableHeaderBgColor = new Color(205, 205, 255);
	public static final Color plannedTableHeaderBgColor = new Color(105, 0, 0);

	public static final Color unselectedAccountMenuItemColor = new Color(230, 230, 230);

	public static final Color todayDateButtonBgColor = new Color(160, 255, 234);

	public static final String topPanelAccountLabelIconGap = "  ";

	public static final String transferCategoryMarker1 = "[";
	public static final String transferCategoryMarker2 = "]";

	/**
	 * Used as the starting value when building strings and to clear text fields, as in
	 * CategoriesDialog.
	 */
	public static final String emptyString = "";

	/** Color definitions for the graphs in the graph panel */
	public static final Color graphUpBackgroundColor = new Color(248, 248, 246);
	public static final Color graphDownBackgroundColor = new Color(231, 230, 222);

	/**
	 * Fifteen colors given as hex RGB, so valid indexes run from 0 to 14; the array reference is
	 * final but its elements can still be reassigned by any caller.
	 */
	public static final Color[] graphColors = new Color[] {
			new Color(0x8f, 0xc1, 0xdd), new Color(0xb9, 0x39, 0x39), new Color(0x36, 0xb6, 0x5a),
			new Color(0xff, 0x78, 0x00), new Color(0x00, 0x30, 0xff), new Color(0xd3, 0x2a, 0xcd), new Color(0x48, 0x36, 0xb6),
			new Color(0x1e, 0x8c, 0x00), new Color(0xe1, 0xb4, 0x51), new Color(0x66, 0x7b, 0x1c), new Color(0x00, 0x77, 0x85),
			new Color(0x36, 0xa9, 0xb6), new Color(0xf7, 0x1a, 0x1a), new Color(0xcc, 0xd2, 0x2b), new Color(0x8b, 0x43, 0x56) };

}
