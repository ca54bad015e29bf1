package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.ACategory;
import com.dalvario.data.Account;
import com.dalvario.data.Util;
import com.dalvario.messages.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Static helpers for the Swing screens. Categories are strings of the form "parent : sub". The
 * parsers split on ":", and the sub category count needs spaces around it.
 */
public class GuiUtil {
    private final static String TAG = GuiUtil.class.getSimpleName();

    /**
     * Gets the image icon.
     *
     * @param fileName
     *            the file name
     * @return the image icon
     */
    public static ImageIcon getImageIcon(String fileName) {
        // The path is resolved relative to this class's package, so the images must sit in an
        // images folder next to GuiUtil.
        return new ImageIcon(GuiUtil.class.getResource("images/" + fileName));
    }

    /**
     * Gets the account image icon.
     *
     * @param accountType
     *            the account type
     * @return the account image icon
     */
    public static ImageIcon getAccountImageIcon(final String accountType) {
        // Only the five account types below map to an icon; any other value returns null. The
        // transfer menu in getCategoryPopup calls getImage on the result, so every open account
        // needs one of these types. A null type throws on the first equals.
        ImageIcon l_accountIcon = null;
        if (accountType.equals("Bank")) {
            l_accountIcon = getImageIcon("bank.png");
        }
        if (accountType.equals("Cash")) {
            l_accountIcon = getImageIcon("cash.png");
        }
        if (accountType.equals("CCard")) {
            l_accountIcon = getImageIcon("ccard.png");
        }
        if (accountType.equals("Oth A")) {
            l_accountIcon = getImageIcon("assets.png");
        }
        if (accountType.equals("Oth L")) {
            l_accountIcon = getImageIcon("liabilities.png");
        }
        return l_accountIcon;
    }

    /**
     * 
     * Gets the button to display to let user choose a date.
     *
     * @return The button.
     */
    public static JButton getChooseDateButton(final int width, final int height) {
        final JButton l_chooseDateButton = new JButton();
        Image l_img = GuiUtil.getImageIcon("calendar.png").getImage();
        // Both buttons scale their icon to the requested size; a negative width or height keeps
        // the image's aspect ratio.
        l_img = l_img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        l_chooseDateButton.setIcon(new ImageIcon(l_img));
        return l_chooseDateButton;
    }

    /**
     * 
     * Gets the button to display to let user choose a category.
     *
     * @return The button.
     */
    public static JButton getChooseCategoryButton(final int width, final int height) {
        final JButton l_chooseCategoryButton = new JButton();
        Image l_img = GuiUtil.getImageIcon("menu.png").getImage();
        l_img = l_img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        l_chooseCategoryButton.setIcon(new ImageIcon(l_img));
        return l_chooseCategoryButton;
    }

    /**
     * 
     * Gets the combo box with the categories user can choose when creating or
     * modifying operations.<br/>
     * The <code>currentAccount</code> parameters is not <code>null</code> when
     * user currently talks about operations in this current account. It is
     * <code>null</code> otherwise and in that case all the open accounts will
     * be displayed as a transfer operation.
     *
     * @param currentAccount
     *            The current account where modifications are done.
     * @return The popup menu.
     */
    public static JComboBox<String> getCategoriesComboBox(final Account currentAccount) {
        final JComboBox<String> l_categoryComboBox = new JComboBox<>();
        // Entries come in this order: no category first, then every category, then one transfer
        // entry per open account.
        l_categoryComboBox.addItem(Messages.getString("NoCategory"));
        for (final String l_cat : ACategory.getCategories()) {
            l_categoryComboBox.addItem(l_cat);
        }
        for (final Account l_a : Account.openAccounts) {
            // The current account is left out so an operation cannot name its own account as
            // transfer target.
            if ((currentAccount != null) && currentAccount.accountName.equals(l_a.accountName)) {
                continue;
            }
            // Transfer entries use the same " : " separator as sub categories, so
            // getParentCategory and getSubCategory split them like any other category. The label
            // matches what getCategoryChosenInCategoryPopup builds from the popup's transfer menu.
            final String l_transferCat = Messages.getString("TransferOperationBaseCategory") + " : " + l_a.accountName;
            l_categoryComboBox.addItem(l_transferCat);
        }
        return l_categoryComboBox;
    }

    /**
     * Gets the count of sub categories inside the parent category.
     *
     * @param category
     *            the category
     * @return the count of sub categories of a given parent (part of the
     *         category before the ":")
     */
    private static int getCountOfSubCategories(final String category) {
        int l_count = 0;
        for (final String l_cat : ACategory.getCategories()) {
            // Only children written with " : " count. For "Car", "Car : Fuel" counts, while
            // "Carpool : Fuel" and "Car:Fuel" do not.
            if (l_cat.startsWith(category + " : ")) {
                l_count++;
            }
        }
        return l_count;
    }

    /**
     * Gets the parent category of a given full category "main:sub" gives
     * "main".
     *
     * @param category
     *            The category. Can be like "main:sub" or either just "main".
     *
     * @return The parent category. Example : "main"
     */
    public static String getParentCategory(final String category) {
        // Empty tokens are skipped, so ": Fuel" gives "Fuel". An empty string, or one made only of
        // colons, has no token, and nextToken throws NoSuchElementException.
        final StringTokenizer l_st = new StringTokenizer(category, ":");
        return l_st.nextToken().trim();
    }

    /**
     * Gets the sub category of a given full category "main:sub" gives "sub".
     *
     * @param category
     *            The category. Can be like "main:sub" or both just "main".
     * @return The sub category. Example : "sub". Or null if no subcategory.
     */
    public static String getSubCategory(final String category) {
        final StringTokenizer l_st = new StringTokenizer(category, ":");
        // Only the second part is returned: "Car : Fuel : Diesel" gives "Fuel". "Car :" gives null
        // because the empty token after the colon is skipped.
        l_st.nextToken();
        if (!l_st.hasMoreTokens()) {
            return null;
        }
        return l_st.nextToken().trim();
    }

    /**
     * Gets the category chosen in category popup menu.
     *
     * @param e
     *            the e
     * @return the category chosen in category popup menu
     */
    public static String getCategoryChosenInCategoryPopup(final ActionEvent e) {
        final String l_subCat = e.getActionCommand();
        // The source must be a JMenuItem whose parent is a JPopupMenu, as for every item built by
        // getCategoryPopup; anything else throws ClassCastException.
        final JMenuItem l_jmi = (JMenuItem) (e.getSource());
        final JPopupMenu l_jpm = (JPopupMenu) (l_jmi.getParent());

        String l_cat = l_subCat;
        // Items inside a submenu have the JMenu as invoker, so the parent name is prefixed: "Fuel"
        // under "Car" gives "Car : Fuel". The bracketed entry "[ Car ]" stands for the parent
        // alone and gives "Car". Top level items return their own text.
        if (l_jpm.getInvoker() instanceof JMenu) {
            final JMenu l_menu = (JMenu) (l_jpm.getInvoker());
            l_cat = l_menu.getText() + (l_subCat.startsWith("[") ? "" : (" : " + l_subCat));
        }
        Logger.info(TAG, "getCategoryChosenInCategoryPopup()=" + l_cat);
        return l_cat;
    }

    /**
     *
     * Gets the popup used to choose a category. <br/>
     * The <code>currentAccount</code> parameters is not <code>null</code> when
     * user currently talks about operations in this current account. It is
     * <code>null</code> otherwise and in that case all the open accounts will
     * be displayed as a transfer operation.
     *
     * @param actionListener
     *            The listener to use to listen for clicks in one of the
     *            categories.
     * @param currentAccount
     *            The current account where modifications are done.
     * @return The popup menu.
     */
    public static JPopupMenu getCategoryPopup(final ActionListener actionListener,
            final Account currentAccount) {
        Logger.debug(TAG, "getCategoryPopup()");
        final JPopupMenu popup = new JPopupMenu();
        int l_indexSCat = 0;
        JMenu l_mnuCat = null;
        JMenuItem l_mniCat = null;
        String l_prevParentCat = null;

        // No category at top of list.
        final JMenuItem l_mniNoCat = new JMenuItem(GuiUtil.getParentCategory(Messages.getString("NoCategory")));
        l_mniNoCat.setForeground(Color.blue);
        popup.add(l_mniNoCat);
        l_mniNoCat.addActionListener(actionListener);

        // The categories.
        for (final String l_cat : ACategory.getCategories()) {
            // A new parent is detected only by comparing with the previous entry. getCategories
            // must therefore list all entries of one parent next to each other; otherwise the same
            // parent gets a second JMenu.
            if (!GuiUtil.getParentCategory(l_cat).equals(l_prevParentCat)) {
                // Start a new category : Either the parent category is unique
                // and we add a JMenuItem, or it has a set of sub categories
                // and we add a JMenu and prepare to add all the
                // subcategories.
                if (ACategory.contains(GuiUtil.getParentCategory(l_cat))
                        && (getCountOfSubCategories(GuiUtil.getParentCategory(l_cat)) == 0)) {
                    // Main category in list AND no sub category in the list
                    // -> add a JMenuItem
                    l_mniCat = new JMenuItem(l_cat);
                    l_mniCat.setForeground(Color.blue);
                    popup.add(l_mniCat);
                    l_mniCat.addActionListener(actionListener);
                    l_prevParentCat = GuiUtil.getParentCategory(l_cat);
                } else {
                    // Main category is not unique (it does exist) -> add a
                    // JMenu
                    l_mnuCat = new JMenu(GuiUtil.getParentCategory(l_cat));
                    popup.add(l_mnuCat);
                    l_mnuCat.addActionListener(actionListener);
                    // Restarts the stripe count so each submenu begins with a white row.
                    l_indexSCat = 0;
                    l_prevParentCat = GuiUtil.getParentCategory(l_cat);
                    // Also add an empty category to be able to say someday
                    // "I do not want any sub category please"
                    // if we were in "no sub category case"
                    if (GuiUtil.getSubCategory(l_cat) == null) {
                        // The leading "[" is what getCategoryChosenInCategoryPopup uses to map
                        // this entry back to the bare parent name.
                        l_mniCat = new JMenuItem("[ " + GuiUtil.getParentCategory(l_cat) + " " + "]");
                        l_mniCat.setForeground(Color.blue);
                        l_mnuCat.add(l_mniCat);
                        l_mniCat.addActionListener(actionListener);
                    }
                }
            }
            // Put all the sub categories under the JMenu currently created.
            if (GuiUtil.getSubCategory(l_cat) != null) {
                l_mniCat = new JMenuItem(GuiUtil.getSubCategory(l_cat));
                // Every other sub item gets a white background, starting with the first.
                if ((l_indexSCat++ % 2) == 0) {
                    l_mniCat.setBackground(Color.white);
                }
                // Sub items go to the JMenu created when their parent first appeared above.
                l_mnuCat.add(l_mniCat);
                l_mniCat.addActionListener(actionListener);
            }
        }

        // Add the transferts menu.
        popup.addSeparator();
        popup.addSeparator();

        // Add the JMenu containing the list of account to use for transfer.
        final JMenu l_transferMenu = new JMenu(Messages.getString("TransferOperationBaseCategory"));
        popup.add(l_transferMenu);

        JMenuItem l_mniTransfer;
        for (final Account l_a : Account.openAccounts) {
            if ((currentAccount != null) && currentAccount.accountName.equals(l_a.accountName)) {
                continue;
            }
            l_mniTransfer = new JMenuItem(l_a.accountName);
            l_mniTransfer.setIcon(new ImageIcon(getAccountImageIcon(l_a.accountType).getImage().getScaledInstance(32,
                    32, Image.SCALE_SMOOTH)));
            // The stripe counter is not reset here, so the first transfer row's colour depends on
            // how many rows the last category submenu had.
            if ((l_indexSCat++ % 2) == 0) {
                l_mniTransfer.setBackground(Color.white);
            }
            l_transferMenu.add(l_mniTransfer);
            l_mniTransfer.addActionListener(actionListener);
        }

        return popup;
    }

    /**
     * Shows a table element in view port if it is initially not displayed.
     *
     * @param table
     *            The table.
     * @param rowSelection
     *            the row selection: Which row to display.
     * @param columnSelection
     *            the column selection : Which column to display.
     */
    public static void showTableElementInViewPort(final JTable table, final int rowSelection, final int columnSelection) {
        // The Thread object is only used as a Runnable: it is never started, and run executes on
        // the Swing event thread.
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                table.changeSelection(rowSelection, columnSelection, false, false);
                // Scrolling targets column 0 of the row, so only the row is brought into view;
                // columnSelection affects the selection alone.
                table.scrollRectToVisible(table.getCellRect(rowSelection, 0, true));
            }
        });
    }

    /**
     * Gets a boolean to know if currently in the application a dialog is still
     * showing. In order to avoid "shortcuts" working while dialogs are opened.
     *
     * @return True if some modal dialog is showing.
     */
    public static boolean isModalDialogShowing() {
        boolean l_isModalDialogShowing = false;
        final Window[] windows = Window.getWindows();
        if (windows != null) {
            for (final Window w : windows) {
                // Hidden dialogs and non modal ones are ignored; one showing modal dialog is
                // enough.
                if (w.isShowing() && w instanceof Dialog) {
                    Dialog dialog = (Dialog) w;
                    if (dialog.isModal()) {
                        l_isModalDialogShowing = true;
                        break;
                    }
                }
            }
        }
        return l_isModalDialogShowing;
    }

    /**
     * Displays busy cursor (wait cursor).
     */
    public static void displayBusyCursor() {
        MainWindow.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Restore the normal cursor.
     */
    public static void displayNormalCursor() {
        MainWindow.getFrame().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Get a very html specific text (with html tags) to display amounts in
     * dedicated colors (positive/negative).
     *
     * @param amount
     *            The amount to display.
     * @return The text (html) to display the amount.
     */
    public static String getHtmlForAmount(final long amount) {
        if (amount < 0) {
            // getRGB returns ARGB, and substring(2) drops the alpha digits to leave RRGGBB. For
            // example, an opaque 0x8B0000 gives "ff8b0000" and then "8b0000". This assumes an
            // opaque colour, since a zero alpha yields fewer than eight digits. Zero amounts use
            // the positive colour.
            return "<font color=\"#" + Integer.toHexString(Constants.darkRedColor.getRGB()).substring(2) + "\">"
                    + Util.longAmountToString(amount) + "</font>";
        } else {
            return "<font color=\"#" + Integer.toHexString(Constants.darkGreenColor.getRGB()).substring(2) + "\">"
                    + Util.longAmountToString(amount) + "</font>";
        }
    }
}
