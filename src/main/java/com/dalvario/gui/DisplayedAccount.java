package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.Account;

import javax.swing.JMenuItem;

/**
 * The aim of this class is to store the "displayedAccount" and to manage the "pushAccount" / "popAccount" mechanisms on the "account
 * stack". Note: A stack depth greater than one is not possible.
 */

public class DisplayedAccount {
	private static final String TAG = DisplayedAccount.class.getSimpleName();

	/** The Account currently displayed */
	private static Account displayedAccount;

	/** The Account kept on the stack while another one is displayed */
	private static Account stackedAccount;

	public static Account getDisplayedAccount() {
		return displayedAccount;
	}

	public static void setDisplayedAccount(Account account) {
		displayedAccount = account;
	}

	public static boolean isThereAStackedAccount() {
		if (stackedAccount != null) {
			return true;
		}
		return false;
	}

	/**
	 * Stack the displayed account, display the given one and select the given menu item
	 */
	public static void pushAccount(Account account, JMenuItem menuItem) {
		// A push while an account is already stacked is logged and ignored, which keeps the stack
		// depth at one.
		if (stackedAccount != null) {
			Logger.debug(TAG, "pushAccount() : stackedAccount=" + stackedAccount);
			return;
		}
		// The current account is saved before it is replaced.
		stackedAccount = displayedAccount;
		displayedAccount = account;
		MenuManager.inMenuItem(menuItem);
		return;
	}

	/**
	 * Display the stacked account again and select the clear-search menu item
	 */
	public static void popAccount() {
		// A pop with nothing stacked is a logged no-op. After a pop, isThereAStackedAccount
		// returns false.
		if (stackedAccount == null) {
			Logger.debug(TAG, "popAccount() : stackedAccount=" + stackedAccount);
			return;
		}
		displayedAccount = stackedAccount;
		stackedAccount = null;
		MenuManager.inMenuItem(MainWindow.mntmClearSearch);
		return;
	}

}
