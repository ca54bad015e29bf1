package com.dalvario.gui;

import java.awt.Color;

import javax.swing.JMenuItem;

public class MenuManager {
    /**
     * in home page. many options disabled (edit, delete, etc.)
     */
    public static void inHomePage() {
        // Each call can override the previous one's enables, so this order leaves everything
        // disabled except the account items and the file menu.
        inMenuItem(MainWindow.mntmClearSearch);
        inAccount(null);
        enableAll(false);
        enableAccountMenuItems(true);
        enableFileMenu(true);
    }

    public static void inBills() {
        // Same as the home page, except that the file menu stays disabled.
        inMenuItem(MainWindow.mntmClearSearch);
        inAccount(null);
        enableAll(false);
        enableFileMenu(false);
        enableAccountMenuItems(true);
        MainWindow.mntmSearchFull.setEnabled(false);
        MainWindow.mntmSearchSimple.setEnabled(false);
    }

    /**
     * Enable/disable/switch the menu when a menu is selected, like search.
     * 
     * @param jmi :
     *            a jmi that was clicked by the user
     */
    public static void inMenuItem(JMenuItem jmi) {
        // jmi must not be null. A search disables everything except Clear Search.
        if (jmi.equals(MainWindow.mntmSearchFull)
                || jmi.equals(MainWindow.mntmSearchSimple)) {
            enableAll(false);
            MainWindow.mntmClearSearch.setEnabled(true);
        }
        if (jmi.equals(MainWindow.mntmClearSearch)) {
            // Clearing a search returns to the account that was stacked when the search began, if
            // any.
            if (DisplayedAccount.isThereAStackedAccount())
                DisplayedAccount.popAccount();
            enableAll(true);
            MainWindow.mntmClearSearch.setEnabled(false);
        }
    }

    /**
     * When the user has clicked on an account, highlight its menu item,
     * reset the others and enable the menus.
     * 
     * @param accountName
     */
    public static void inAccount(String accountName) {
        enableAll(true);
        for (JMenuItem l_ami : MainWindow.accountMenuItems) {
            // A null accountName resets every account item to the unselected colours.
            if (null != accountName && accountName.equals(l_ami.getText())) {
                l_ami.setBackground(Constants.tableHeaderBgColor);
                l_ami.setForeground(Color.blue);
            } else {
                l_ami.setBackground(Constants.unselectedAccountMenuItemColor);
                l_ami.setForeground(Color.black);
            }
        }
    }

    /**
     * enable/disable account menu items
     * 
     * @param enable
     */
    public static void enableAccountMenuItems(boolean enable) {
        for (JMenuItem i : MainWindow.accountMenuItems)
            i.setEnabled(enable);
    }

    /**
     * enable all menu (line) & button
     * 
     * @param enable
     */
    public static void enableAll(boolean enable) {
        enableAccountMenuItems(enable);
        enableFileMenu(enable);
        enableEditMenu(enable);
    }

    public static void enableEditMenu(boolean enable) {
        MainWindow.mntmAdjustColWidth.setEnabled(enable);
        // The category dialog stays enabled whatever the flag.
        MainWindow.categoryDlgMenuItem.setEnabled(true);
        MainWindow.markAllClearedMenuItem.setEnabled(enable);
        MainWindow.markAllValidatedMenuItem.setEnabled(enable);
        // Search is offered only when nothing is stacked, and Clear Search only when something is,
        // whatever the flag.
        MainWindow.mntmSearchFull.setEnabled(enable & !DisplayedAccount.isThereAStackedAccount());
        MainWindow.mntmSearchSimple.setEnabled(enable & !DisplayedAccount.isThereAStackedAccount());
        MainWindow.mntmClearSearch.setEnabled(DisplayedAccount.isThereAStackedAccount());
    }

    /**
     * enable/disable the file menu items; save and exit stay enabled.
     * 
     * @param enable
     *            : true/false
     */
    public static void enableFileMenu(boolean enable) {
        MainWindow.newAccountMenuItem.setEnabled(enable);
        MainWindow.deleteAccountMenuItem.setEnabled(enable);
        MainWindow.mnAccountPropertiesMenu.setEnabled(enable);
        MainWindow.qifFileImportMenuItem.setEnabled(enable);
        MainWindow.ofxFileImportMenuItem.setEnabled(enable);
        MainWindow.msMoneyMenu.setEnabled(enable);
        // the following are always enabled
        MainWindow.mnSave.setEnabled(true);
        MainWindow.mntmExit.setEnabled(true);
    }
}
