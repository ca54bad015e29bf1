/*
 * Builds and runs the application's main Swing window. main() loads saved properties and messages,
 * shows a timed splash image, then constructs the window on the event dispatch thread.
 * initialize() creates the operations table and the planned-operations table, wraps them in their
 * panels and builds the menus, whose listeners call the helpers addAccount, displayAccount,
 * importFile, save, setGraphDays and searchOperations. All of these share static fields (frame,
 * tables, panels, menus), so the constructor must run before any static helper is called. Saved
 * accounts are loaded by a task queued after the build, and each account appends entries to three
 * menus in the same order, which account deletion relies on when it removes entries by position.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.ACategory;
import com.dalvario.data.AItem;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Account;
import com.dalvario.data.DayAndMonthInvertedException;
import com.dalvario.data.OfxImport;
import com.dalvario.data.OfxSaxImporter;
import com.dalvario.data.QifImportExport;
import com.dalvario.data.Util;
import com.dalvario.gui.custom.DateFormatCheckboxAccessory;
import com.dalvario.gui.custom.KeyboardMainListener;
import com.dalvario.gui.custom.Splash;
import com.dalvario.messages.Messages;
import com.dalvario.properties.HMProperties;
import com.dalvario.zip.Unzip;
import com.dalvario.zip.ZipMaker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * This class implements the main ui.<BR>
 * It provides the menu, the account panel, the account options panel, and the operations panel.<BR>
 *
 */
public class MainWindow {
    /**
     * Source label passed to every Logger call in this class.
     */
    private static final String TAG = MainWindow.class.getSimpleName();

    // main window
    private static JFrame frame;

    // content panel
    public static JPanel contentPanel;

    // panel with all accounts displayed
    static SummaryHtmlPanel summaryHtmlPanel = null; 

    // Account details panel.
    static ItemsPanel itemsMainPanel;
    // Planned transactions panel.
    static PlannedItemsPanel plannedItemsMainPanel = null;

    // Actual operations table.
    protected static AItemTable aItemTable;
    // Planned operations table.
    protected static APlannedItemTable aPlannedItemTable;

    // Font for the operations table header.
    private static final Font tableHeaderFont = new Font ("Sans Serif", Font.BOLD, 14);

    // List of menu items opening the registers.
    static List<JMenuItem> accountMenuItems = new ArrayList<JMenuItem>();

    /**
     * Placed in the NORTH region of the frame's content pane rather than installed with
     * setJMenuBar, so it is laid out like any other component.
     */
    protected static JMenuBar menuBar;
    /**
     * Filled only by addAccount, which appends one item and then one separator per account, so
     * account i's item sits at index 2*i and its separator at 2*i+1.
     */
    protected static JMenu mnAccountsMenu; // open account
    protected static JMenu mnAccountPropertiesMenu; // account properties
    /**
     * Holds the planned-items entry, separators, the four graph-duration checkboxes, then one
     * checkbox per account starting at mnBillsGraphAccountsMenuAccountsIndexGap.
     */
    protected static JMenu mnBillsGraphAccountsMenu; 
    
    /**
     * Number of fixed entries before the first account checkbox in mnBillsGraphAccountsMenu;
     * initialize overwrites this placeholder with 9 once those entries exist, and account deletion
     * adds it to the account's position.
     */
    protected static int mnBillsGraphAccountsMenuAccountsIndexGap = -100;
    
    // 30, 90, 182 and 365 days graphs menu items.
    protected static JCheckBoxMenuItem mn30DaysGraphMenu;
    /**
     * setGraphDays clears all four duration checkboxes and then selects at most one, so these
     * behave like a radio group although none is grouped.
     */
    protected static JCheckBoxMenuItem mn90DaysGraphMenu;
    protected static JCheckBoxMenuItem mn6MonthsGraphMenu;
    protected static JCheckBoxMenuItem mn1YearGraphMenu;
    
    /**
     * Options menu; holds the save-location submenu, the language submenu, the web-site item and
     * the about item.
     */
    protected static JMenu mnOptionsMenu; // Options menu
    /**
     * Emptied and rebuilt by updateSaveLocationMenu each time the save location changes.
     */
    protected static JMenu selectStateLocationMenu; // select state location menu
    
    protected static JMenuItem newAccountMenuItem;
    protected static JMenuItem deleteAccountMenuItem;
    
    /**
     * Both import items end in importFile; the QIF one also offers a date-order checkbox in its
     * file chooser, the OFX one does not.
     */
    protected static JMenuItem qifFileImportMenuItem;
    protected static JMenuItem ofxFileImportMenuItem;

    // save and load archive menu items
    protected static JMenuItem saveArchiveFileMenuItem;
    /**
     * Restores a zip archive over the save location and then exits the program.
     */
    protected static JMenuItem loadArchiveFileMenuItem;

    // ms money menu items
    protected static JMenu msMoneyMenu;
    /**
     * Runs the same QIF import path as qifFileImportMenuItem, but after an extra confirmation and
     * with the migration flag set to true.
     */
    protected static JMenuItem msMoneyImportMenuItem;
    
    // saving and exiting menu items.
    protected static JMenuItem mnSave;
    /**
     * mntmExit saves before disposing the frame; mntmExitWithoutSaving calls System.exit after a
     * confirmation and writes nothing.
     */
    protected static JMenuItem mntmExit;
    protected static JMenuItem mntmExitWithoutSaving;
    
    // edit categories menu item.
    protected static JMenuItem categoryDlgMenuItem;

    // adjust column width menu item
    protected static JMenuItem mntmAdjustColWidth;
    
    // menuItems for validating/clearing all transactions.
    protected static JMenuItem markAllClearedMenuItem;
    /**
     * Both items act only on the account currently displayed, after a confirmation.
     */
    protected static JMenuItem markAllValidatedMenuItem;

    // about menu item.
    protected static JMenuItem aboutMenuItem;

    // searching menu items.
    protected static JMenuItem mntmSearchSimple;
    /**
     * Passed to DisplayedAccount.pushAccount as the source of a single-account search result.
     */
    protected static JMenuItem mntmSearchFull;
    /**
     * Starts disabled because no search result is on display at startup.
     */
    protected static JMenuItem mntmClearSearch;
    protected static JMenuItem mntmCalc;

    // planned transactions menu item.
    protected static JMenuItem mntmPlannedItems;

    /**
     * Properties are loaded before messages and before the window, because the frame's bounds,
     * state and locale are read from HMProperties during initialize.
     */
    public static void main(String[] args) {
        Logger.setLevel(Logger.INFO);
        // try loading properties.
        if (HMProperties.loadProperties() == false) {
            Logger.warn(TAG, "main: Unable to restore state from directory '" + HMProperties.getSaveLocation() + "'");
        }
        // try loading messages.
        Messages.init();

        // Runs before any account or planned item is loaded.
        ACategory.cleanCategories();

        // The splash is wrapped in its own try so that a missing image or splash failure only
        // prints a stack trace and does not stop startup.
        try {

            Image image = GuiUtil.getImageIcon("splash.png").getImage();
            final Splash splash = new Splash(null, image);
            splash.setVisible(true);

            // The Swing Timer fires on the event dispatch thread after 2500 ms and hides and
            // disposes the splash there.
            Timer timer = new Timer(2500, new ActionListener() { 
                public void actionPerformed(ActionEvent evt) { 
                    splash.setVisible(false); 
                    splash.dispose(); 
                } 
            }); 
            timer.start(); 

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The window is built on the event dispatch thread; any exception during construction is
        // printed and the frame is not shown.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The constructor assigns the static frame field, which is why frame can be
                    // made visible right after it.
                    new MainWindow();
                    frame.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null until initialize has created the frame.
     */
    static public JFrame getFrame() {
        return frame;
    }

    /**
     * Switches to the Nimbus look and feel when it is installed, before any component is created;
     * if it is absent or setting it throws, the exception is ignored and the default look and feel
     * stays.
     */
    public MainWindow() {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                }
            }
        } catch (Exception e) {
        }

        // Builds every component, listener and menu; see initialize.
        initialize();
    }

    /**
     * Initialize the contents of the frame.
     */
    private void initialize() {
        // keyboard listener. Handle all keyboard events (including shortcuts like copy paste, delete, ...)
        KeyboardMainListener.init();

        // get the selected cell color when chosing combo boxes.
        javax.swing.plaf.ColorUIResource cellColor = new javax.swing.plaf.ColorUIResource(Constants.selectedCellBgColor);
        // Set before any combo box is created so that combo boxes in the table editors pick up
        // these selection and background colors.
        UIManager.put("ComboBox.selectionBackground", cellColor);
        UIManager.put("ComboBox.background", new javax.swing.plaf.ColorUIResource(Constants.oddRowColor));

        // Position, size and extended state (normal or maximized) are restored from the saved
        // properties.
        frame = new JFrame();
        frame.setBounds(HMProperties.getIntProperty(HMProperties.FRAME_LEFT), HMProperties.getIntProperty(HMProperties.FRAME_TOP), HMProperties.getIntProperty(HMProperties.FRAME_WIDTH), HMProperties.getIntProperty(HMProperties.FRAME_HEIGHT));
        // Closing the window disposes it rather than exiting the JVM; the exit menu item likewise
        // saves and then disposes.
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout(0, 0));
        frame.setIconImage(GuiUtil.getImageIcon("hmicon.png").getImage());
        frame.setTitle(Messages.getString("MainWindow.0") + Constants.DALVARIO_VERSION_MAJOR + "." + Constants.DALVARIO_VERSION_MINOR + "." + Constants.DALVARIO_VERSION_CORRECTION);
        frame.setExtendedState(HMProperties.getIntProperty(HMProperties.FRAME_STATE));

        // One listener object receives window, window-state and component events of the frame.
        HMFrameListener l_frameListener = new HMFrameListener();
        frame.addWindowListener(l_frameListener);
        frame.addWindowStateListener(l_frameListener);
        frame.addComponentListener(l_frameListener);

        // The busy cursor stays on for the whole build and is reset at the end of initialize.
        GuiUtil.displayBusyCursor();

        // HomePage summary panel.
        summaryHtmlPanel = new SummaryHtmlPanel(this);
        // contentPanel is assigned inside the add call and goes to the CENTER region; it first
        // shows the summary page and is later swapped to the operations or planned panel.
        frame.getContentPane().add(contentPanel = new JPanel());

        contentPanel.setLayout(new BorderLayout(0, 0));

        contentPanel.add(summaryHtmlPanel);

        // The model comes from the table itself, the same call that displayAccount and importFile
        // use to reset the view.
        aItemTable = new AItemTable();
        aItemTable.setShowGrid(false);
        aItemTable.setModel(aItemTable.getNewCustomTableModel());
        // special cell renderers to show icons
        AItemTableCellRenderer l_aitcr = new AItemTableCellRenderer();
        // A single renderer instance serves both Integer and String columns, and a single editor
        // serves String cells.
        aItemTable.setDefaultRenderer(Integer.class, l_aitcr);
        aItemTable.setDefaultRenderer(String.class, l_aitcr);
        AItemTableCellEditor l_aitce = new AItemTableCellEditor();
        aItemTable.setDefaultEditor(String.class, l_aitce);
        aItemTable.setBackground(Color.white);
        // With reordering off, view column indexes equal model indexes, which the header click
        // handler (columnAtPoint) and COLUMN_INDEX_DATE rely on.
        aItemTable.getTableHeader().setReorderingAllowed(false);
        aItemTable.getTableHeader().setFont(tableHeaderFont);
        aItemTable.getTableHeader().setBackground(Constants.tableHeaderBgColor);
        aItemTable.getTableHeader().setForeground(Constants.tableFontColor);
        aItemTable.getTableHeader().setToolTipText(Messages.getString("MainWindow.9"));
        // The table listens to its own resize events.
        aItemTable.addComponentListener(aItemTable);

        aItemTable.addMouseListener(new ItemTablePopupListener());
        // A header click sorts the displayed account by the clicked column with autosize true,
        // then refreshes the table so the new order is drawn.
        aItemTable.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int col = aItemTable.columnAtPoint(e.getPoint());
                String name = aItemTable.getColumnName(col);
                // autoSize is true.
                aItemTable.clickOnColumnHeader(col, DisplayedAccount.getDisplayedAccount(), true);
                refreshTableViewPort();
            }
        });

        // Main pane for actual operations table.
        itemsMainPanel = new ItemsPanel(aItemTable);

        // Multiple interval selection lets a user select several rows at once; selection changes
        // are reported to AItemTableSelectionListener.
        aItemTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); // allow multiple selection.
        ListSelectionModel listSelectionModel = aItemTable.getSelectionModel();
        listSelectionModel.addListSelectionListener(new AItemTableSelectionListener());
        aItemTable.setSelectionModel(listSelectionModel);
        
        // load planned items.
        APlannedItem.loadItems();

        // Planned items are loaded just before their table is built, so the new model can be
        // filled from them.
        aPlannedItemTable = new APlannedItemTable();
        aPlannedItemTable.setShowGrid(false);
        aPlannedItemTable.setModel(aPlannedItemTable.getNewCustomTableModel());
        // special cell renderers to show icons
        APlannedItemTableCellRenderer l_apitcr = new APlannedItemTableCellRenderer();
        aPlannedItemTable.setDefaultRenderer(Integer.class, l_apitcr);
        aPlannedItemTable.setDefaultRenderer(String.class, l_apitcr);
        APlannedItemTableCellEditor l_apitce = new APlannedItemTableCellEditor();
        aPlannedItemTable.setDefaultEditor(String.class, l_apitce);
        // The planned table allows one selected row only.
        aPlannedItemTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        
        aPlannedItemTable.setBackground(Color.white);
        aPlannedItemTable.getTableHeader().setReorderingAllowed(false);
        aPlannedItemTable.getTableHeader().setFont(tableHeaderFont);
        // The planned header color is reused below to mark selected graph-duration and
        // graph-account menu entries.
        aPlannedItemTable.getTableHeader().setBackground(Constants.plannedTableHeaderBgColor);
        aPlannedItemTable.getTableHeader().setForeground(Constants.tableFontColor);
        aPlannedItemTable.addComponentListener(aPlannedItemTable);
        
        // Right-click handling for planned rows, as ItemTablePopupListener does for actual
        // operations.
        aPlannedItemTable.addMouseListener(new PlannedItemTablePopupListener());
        
        // Main pane for planned operations table.
        plannedItemsMainPanel = new PlannedItemsPanel(aPlannedItemTable);

        // Menus are added to the bar in order: File, Edit, Accounts, bills/graph, Options.
        menuBar = new JMenuBar();
        menuBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        frame.getContentPane().add(menuBar, BorderLayout.NORTH);

        // File menu: account creation, deletion and properties, imports, archives, saving and
        // exits.
        JMenu mnFileMenu = new JMenu(Messages.getString("MainWindow.10"));
        menuBar.add(mnFileMenu);
        mnFileMenu.setHorizontalAlignment(SwingConstants.LEFT);

        // New account menu.
        String l_newAccountText = Messages.getString("MainWindow.11");
        // The item label is also used as the dialog title.
        newAccountMenuItem = new JMenuItem(l_newAccountText);
        newAccountMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // After the dialog returns, okSelected tells whether the user confirmed it.
                AccountDialog l_naDlg = new AccountDialog(frame, l_newAccountText, null);
                l_naDlg.setVisible(true);
                if (l_naDlg.okSelected) {
                    try {
                        // The trimmed name, the type label mapped through
                        // Account.getAccountTypeFromLabel, and the raw amount and date texts go to
                        // addAccount with newAccount true; any exception is only logged, and the
                        // summary page is then not refreshed.
                        addAccount(true, l_naDlg.accountName.getText().trim(), Account.getAccountTypeFromLabel(l_naDlg.accountTypeChoice.getSelectedItem().toString()), l_naDlg.initialAmount.getText(), l_naDlg.txtOpeningDate.getText());
                        // update summary html page
                        summaryHtmlPanel.displayAccounts();
                    } catch (Exception e2) {
                        Logger.error(TAG, "newAccountMenuItem: actionPerformed: " + e2);
                    }
                }
            }
        });
        mnFileMenu.add(newAccountMenuItem);

        // Deletes an account after the user picks it and confirms, then removes its entries from
        // all three account menus.
        deleteAccountMenuItem = new JMenuItem(Messages.getString("MainWindow.13"));
        deleteAccountMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Chose account to be deleted.
                String[] l_choiceValues = new String[Account.openAccounts.size()];
                int l_index = 0;
                for (Account l_a : Account.openAccounts) {
                    l_choiceValues[l_index++] = l_a.accountName;
                }
                String l_delAccount = (String) JOptionPane.showInputDialog(
                        null,
                        Messages.getString("MainWindow.14"),
                        Messages.getString("WINDOW_TITLE_SELECT"),
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        l_choiceValues,
                        l_choiceValues.length > 0 ? l_choiceValues[0] : null);
                // A cancelled choice dialog returns null.
                if (l_delAccount == null) {
                    return;
                }
                // confirm once more
                int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("MainWindow.16") + l_delAccount + "'", Messages.getString("WINDOW_TITLE_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                // For OK_CANCEL_OPTION dialogs the OK answer equals YES_OPTION (both are 0), so
                // only OK continues.
                if (l_res != JOptionPane.YES_OPTION) {
                    return;
                }
                // remove corresponding register and accountMenuItem
                Account.removeAccount(l_delAccount);
                // update saved properties.
                HMProperties.updateAccountList();
                // The position i in accountMenuItems matches the account's position in all three
                // menus, because addAccount appends to each of them in the same order.
                for (int i = 0;i<accountMenuItems.size();i++) {
                    JMenuItem l_mi = accountMenuItems.get(i);
                    if (l_mi.getText().equals(l_delAccount)) {
                        // For i = 2, the separator at 5 is removed before the item at 4, so the
                        // item's index does not shift; the bills menu entry is at 2 + 9 = 11 and
                        // the properties entry at 2.
                        accountMenuItems.remove(l_mi);
                        // The separator that follows the entry goes with it.
                        mnAccountsMenu.remove(2 * i + 1);
                        mnAccountsMenu.remove(l_mi);
                        mnBillsGraphAccountsMenu.remove(i+mnBillsGraphAccountsMenuAccountsIndexGap);
                        mnAccountPropertiesMenu.remove(i);
                        break;
                    }
                }
                // update summary html page
                summaryHtmlPanel.displayAccounts();
                // display home page
                if (DisplayedAccount.getDisplayedAccount() != null && DisplayedAccount.getDisplayedAccount().accountName.equals(l_delAccount)) {
                    itemsMainPanel.homepageButton.doClick();
                }

            }
        });
        mnFileMenu.add(deleteAccountMenuItem);

        // Accounts properties menu.
        mnAccountPropertiesMenu = new JMenu(Messages.getString("MainWindow.19"));
        mnFileMenu.add(mnAccountPropertiesMenu);
        mnFileMenu.addSeparator();

        // QIF import: choose a file, read the date-order checkbox, choose the target account, then
        // importFile.
        qifFileImportMenuItem = new JMenuItem(Messages.getString("MainWindow.20"));
        qifFileImportMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new chooser is made on each click and opens in the last directory a file was
                // picked from.
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                l_jfc.setCurrentDirectory(new java.io.File(HMProperties.getOpenDirLocation()));
                // The accessory checkbox, when checked, inverts the default day/month order for
                // this import only.
                l_jfc.setAccessory(new DateFormatCheckboxAccessory(l_jfc));
                l_jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public String getDescription() {
                        return Messages.getString("MainWindow.21");
                    }

                    public boolean accept(File f) {
                        // Directories are accepted so the user can browse; files match on a
                        // case-insensitive .qif ending.
                        if (f.isDirectory() || f.getName().toLowerCase().endsWith(".qif")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.23"));
                if (l_jfRes == JFileChooser.APPROVE_OPTION) {
                    // Read only after approval, from the accessory set above.
                    boolean l_invertDayAndMonthDateReadFormat = ((DateFormatCheckboxAccessory)l_jfc.getAccessory()).isSelected();

                    File file = l_jfc.getSelectedFile();
                    String sfilename = file.getPath();
                    // The file's folder becomes the starting directory for the next chooser.
                    HMProperties.setOpenDirLocation(file.getParent());

                    Logger.debug(TAG, "initialize: mnfileChooseFolder.actionPerformed: chosen file is: " + sfilename + " ,  l_invertDayAndMonthDateReadFormat=" + l_invertDayAndMonthDateReadFormat);
                    
                    // choose the account to import to.
                    String l_importAccount = chooseImportAccount();
                    // chooseImportAccount has already told the user that nothing was imported.
                    if (l_importAccount == null) {
                        return;
                    }

                    // do the actual import
                    importFile(true, l_importAccount, sfilename, l_invertDayAndMonthDateReadFormat, false);
                }
            }
        });
        mnFileMenu.add(qifFileImportMenuItem);

        // OFX import follows the same steps, without a date-order choice.
        ofxFileImportMenuItem = new JMenuItem(Messages.getString("MainWindow.30"));
        ofxFileImportMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                l_jfc.setCurrentDirectory(new java.io.File(HMProperties.getOpenDirLocation()));
                l_jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public String getDescription() {
                        return Messages.getString("MainWindow.31");
                    }

                    public boolean accept(File f) {
                        if (f.isDirectory() || f.getName().toLowerCase().endsWith(".ofx")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.33"));
                if (l_jfRes == JFileChooser.APPROVE_OPTION) {
                    File file = l_jfc.getSelectedFile();
                    String sfilename = file.getPath();
                    HMProperties.setOpenDirLocation(file.getParent());

                    Logger.debug(TAG, "initialize: mnfileChooseFolder.actionPerformed: chosen file is: " + sfilename);
                    
                    // choose the account to import to.
                    String l_importAccount = chooseImportAccount();
                    if (l_importAccount == null) {
                        return;
                    }

                    // do the actual import
                    importFile(false, l_importAccount, sfilename, false, false);
                }
            }
        });
        mnFileMenu.add(ofxFileImportMenuItem);
        mnFileMenu.addSeparator();
        // Submenu holding the migration import item.
        msMoneyMenu = new JMenu(Messages.getString("MainWindow.39"));
        msMoneyImportMenuItem = new JMenuItem(Messages.getString("MainWindow.40"));
        msMoneyImportMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The confirmation text is built by joining several message strings; anything but
                // OK stops here.
                int l_res = JOptionPane.showConfirmDialog(getFrame(),  Messages.getString("MainWindow.41") + Messages.getString("MainWindow.42") + Messages.getString("MainWindow.43") + Messages.getString("MainWindow.44") + Messages.getString("MainWindow.45"), Messages.getString("MainWindow.46"), JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.YES_OPTION) {
                    return;
                }
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                l_jfc.setCurrentDirectory(new java.io.File(HMProperties.getOpenDirLocation()));
                l_jfc.setAccessory(new DateFormatCheckboxAccessory(l_jfc));
                l_jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public String getDescription() {
                        return Messages.getString("MainWindow.47");
                    }

                    public boolean accept(File f) {
                        if (f.isDirectory() || f.getName().toLowerCase().endsWith(".qif")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.49"));
                if (l_jfRes == JFileChooser.APPROVE_OPTION) {
                    boolean l_invertDayAndMonthDateReadFormat = ((DateFormatCheckboxAccessory)l_jfc.getAccessory()).isSelected();

                    File file = l_jfc.getSelectedFile();
                    String sfilename = file.getPath();
                    HMProperties.setOpenDirLocation(file.getParent());

                    Logger.debug(TAG, "initialize: mnfileChooseFolder.actionPerformed: chosen file is: " + sfilename + " ,  l_invertDayAndMonthDateReadFormat=" + l_invertDayAndMonthDateReadFormat);
                    
                    // choose the account to import to.
                    String l_importAccount = chooseImportAccount();
                    if (l_importAccount == null) {
                        return;
                    }

                    // do the actual import
                    importFile(true, l_importAccount, sfilename, l_invertDayAndMonthDateReadFormat, true);
                }
            }
        });
        msMoneyMenu.add(msMoneyImportMenuItem);
        mnFileMenu.add(msMoneyMenu);
        mnFileMenu.addSeparator();

        // save archive menu item
        saveArchiveFileMenuItem = new JMenuItem(Messages.getString("MainWindow.59"));
        saveArchiveFileMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setCurrentDirectory(new java.io.File(HMProperties.getOpenDirLocation()));
                // The default file name has the form DalvaRio_archive_ followed by year, month,
                // day, a dash, hours and minutes, and then -hmy.zip.
                SimpleDateFormat l_sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
                Date l_date = new Date();
                l_jfc.setSelectedFile(new java.io.File(HMProperties.getOpenDirLocation() + File.separator + "DalvaRio_archive_" + l_sdf.format(l_date) + "-hmy.zip"));
                // The save dialog has no file filter and no forced selection mode.
                int l_jfRes = l_jfc.showSaveDialog(frame);
                if (l_jfRes != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                try {
                    File l_file = l_jfc.getSelectedFile();
                    String l_archiveFileName = l_file.getAbsoluteFile().toString();
                    // add .zip extension if not already there.
                    if (l_archiveFileName != null && !l_archiveFileName.endsWith(".zip")) {
                        l_archiveFileName += ".zip";
                    }
                    // Overwriting an existing archive needs an extra confirmation.
                    if (new File(l_archiveFileName).exists()) {
                        int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("MainWindow.63"), Messages.getString("WINDOW_TITLE_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                        if (l_res != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }

                    // save(true) writes all data before zipping, so the archive holds the current
                    // in-memory state.
                    GuiUtil.displayBusyCursor();
                    // make sure everything is saved first (but do not "clean" it).
                    save(true);

                    // The archive is made from the current save location.
                    ZipMaker l_zm = new ZipMaker();
                    l_zm.copyDirectoryToZipFile(new File(HMProperties.getSaveLocation()), new File(l_archiveFileName));
                    GuiUtil.displayNormalCursor();
                } catch (Exception ex) {
                    Logger.error(TAG, "Error exporting archive : " + ex);
                    GuiUtil.displayNormalCursor();
                    JOptionPane.showMessageDialog(MainWindow.getFrame(), Messages.getString("MainWindow.64") + ex.getMessage(), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        mnFileMenu.add(saveArchiveFileMenuItem);

        // load archive menu item
        loadArchiveFileMenuItem = new JMenuItem(Messages.getString("MainWindow.68"));
        loadArchiveFileMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                l_jfc.setCurrentDirectory(new java.io.File(HMProperties.getOpenDirLocation()));
                l_jfc.setFileFilter(new javax.swing.filechooser.FileFilter()
                {
                    public String getDescription() {
                        return Messages.getString("MainWindow.69");
                    }
                    public boolean accept(File f) {
                        if (f.isDirectory() || f.getName().toLowerCase().endsWith(".zip")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.71"));
                if (l_jfRes == JFileChooser.APPROVE_OPTION) {
                    // are you sure ?
                    int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("MainWindow.72"), Messages.getString("WINDOW_TITLE_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                    if (l_res != JOptionPane.YES_OPTION) {
                        return;
                    }
                    // copy and overwrite account files found in the zip file
                    File file = l_jfc.getSelectedFile();
                    String sfilename = file.getPath();
                    HMProperties.setOpenDirLocation(file.getParent());

                    Logger.debug(TAG, "initialize: loadArchiveFileMenuItem.actionPerformed: chosen file is: " + sfilename);

                    GuiUtil.displayBusyCursor();

                    try {
                        // The program exits right after extraction without calling save, so
                        // in-memory data is not written over the extracted files, and they are
                        // what gets loaded at the next start.
                        Unzip.archiveToDir(new File(sfilename), new File(HMProperties.getSaveLocation()));
                        JOptionPane.showMessageDialog(MainWindow.getFrame(), Messages.getString("MainWindow.75")+Messages.getString("MainWindow.76"), Messages.getString("MainWindow.77"), JOptionPane.WARNING_MESSAGE);
                        System.exit(0);
                    } catch (Exception ex) {
                        Logger.error(TAG, "Error importing archive : " + ex);
                        JOptionPane.showMessageDialog(MainWindow.getFrame(), Messages.getString("MainWindow.73") + ex.getMessage(), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.WARNING_MESSAGE);
                    } 

                    GuiUtil.displayNormalCursor();
                }
            }
        });
        mnFileMenu.add(loadArchiveFileMenuItem);
        mnFileMenu.addSeparator();

        // exit without saving.
        mntmExitWithoutSaving = new JMenuItem(Messages.getString("MainWindow.56"));
        mntmExitWithoutSaving.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("MainWindow.57"), Messages.getString("WINDOW_TITLE_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.YES_OPTION) {
                    return;
                }
                System.exit(0);
            }
        });
        mnFileMenu.add(mntmExitWithoutSaving);
        mnFileMenu.addSeparator();

        // save all
        mnSave = new JMenuItem(Messages.getString("MainWindow.79"));
        // Forces a save of everything; save() handles and logs its own errors.
        mnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GuiUtil.displayBusyCursor();
                save(true);
                GuiUtil.displayNormalCursor();
            }
        });
        mnFileMenu.add(mnSave);

        // exit
        mntmExit = new JMenuItem(Messages.getString("MainWindow.80"));
        // Saves with forceSave false and then disposes the frame instead of calling System.exit.
        mntmExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Util.saveAll(false);
                frame.dispose();
            }
        });
        mnFileMenu.add(mntmExit);

        // EDIT MENU
        JMenu mnEditMenu = new JMenu(Messages.getString("MainWindow.81"));
        menuBar.add(mnEditMenu);

        // search menus
        mntmSearchSimple = new JMenuItem(Messages.getString("MainWindow.82"));
        // A cancelled input returns null and does nothing; any other text, even empty, searches
        // the displayed account with search type 0 and then redraws the graph with the results.
        mntmSearchSimple.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String l_searchString = JOptionPane.showInputDialog(null, Messages.getString("MainWindow.83"), Messages.getString("MainWindow.84"), JOptionPane.QUESTION_MESSAGE);
                if (l_searchString == null) {
                    return;
                }
                searchOperations(l_searchString, 0);
                itemsMainPanel.updateGraph(null);
            }
        });
        mnEditMenu.add(mntmSearchSimple);
        mntmSearchFull = new JMenuItem(Messages.getString("MainWindow.85"));
        // Searches every open account and shows all matches together.
        mntmSearchFull.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String l_searchString = JOptionPane.showInputDialog(null, Messages.getString("MainWindow.86"), Messages.getString("MainWindow.87"), JOptionPane.QUESTION_MESSAGE);
                if (l_searchString == null) {
                    return;
                }

                // Sort of account with search results. Adding results to new sort of account allows to use existing account select panel.
                Account l_resAccount = new Account("searchResults", false);
                // search through all openAccounts.
                for (Account l_a : Account.openAccounts) {
                    // Each account's matches for search type 0 are appended in openAccounts order;
                    // date sorting below puts them in order.
                    List<AItem> l_il = l_a.searchOperations(l_searchString, 0);
                    l_resAccount.addOperations(l_il);
                }
                // display all needed account options in accountSelectPanel.
                DisplayedAccount.pushAccount(l_resAccount, mntmSearchFull);
                    // sort by date
                if (DisplayedAccount.getDisplayedAccount() != null) {
                    aItemTable.clickOnColumnHeader(AItemTable.COLUMN_INDEX_DATE, DisplayedAccount.getDisplayedAccount(), false);
                }
                refreshTableViewPort();
                itemsMainPanel.updateGraph(null);
            }
        });
        mnEditMenu.add(mntmSearchFull);
        mntmClearSearch = new JMenuItem(Messages.getString("MainWindow.89"));
        // Pops the search result, recalculates the balance of the account now shown, then redraws
        // table and graph.
        mntmClearSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DisplayedAccount.popAccount();
                DisplayedAccount.getDisplayedAccount().calculateBalance();
                refreshTableViewPort();
                itemsMainPanel.updateGraph(null);
            }
        });
        mnEditMenu.add(mntmClearSearch);
        // no search by default.
        mntmClearSearch.setEnabled(false);
        mnEditMenu.addSeparator();

        // column width
        mntmAdjustColWidth = new JMenuItem(Messages.getString("MainWindow.90"));
        // Fits column widths to the table's current width.
        mntmAdjustColWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aItemTable.setColWidth(aItemTable.getWidth());
            }
        });
        mnEditMenu.add(mntmAdjustColWidth);
        mnEditMenu.addSeparator();

        // edit categories.
        String l_catMenuItemText = Messages.getString("MainWindow.91");
        // After the categories dialog closes, all data is saved if ACategory reports unsaved
        // changes.
        categoryDlgMenuItem = new JMenuItem(l_catMenuItemText);
        categoryDlgMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CategoriesDialog l_catDlg = new CategoriesDialog(frame, l_catMenuItemText);
                l_catDlg.setVisible(true);
                if (!ACategory.getSaved()) {
                    Util.saveAll(false);
                }
            }
        });
        mnEditMenu.add(categoryDlgMenuItem);

        // edit categories menu items.
        JMenuItem addDefaultCategoriesMenuItem = new JMenuItem(Messages.getString("MainWindow.114"));
        // Adds the default category set for the locale stored in the properties, after a
        // confirmation.
        addDefaultCategoriesMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("MainWindow.115"), Messages.getString("WINDOW_TITLE_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.YES_OPTION) {
                    return;
                }
                GuiUtil.displayBusyCursor();
                ACategory.addDefaultCategories(HMProperties.getStringProperty(HMProperties.HMY_LOCALE));
                GuiUtil.displayNormalCursor();
            }
        });
        mnEditMenu.add(addDefaultCategoriesMenuItem);

        // Removes default categories of the stored locale that are not in use, after a
        // confirmation.
        JMenuItem removeUnusedDefaultCategoriesMenuItem = new JMenuItem(Messages.getString("MainWindow.113"));
        removeUnusedDefaultCategoriesMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("MainWindow.116"), Messages.getString("WINDOW_TITLE_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.YES_OPTION) {
                    return;
                }
                GuiUtil.displayBusyCursor();
                ACategory.removeUnusedDefaultCategories(HMProperties.getStringProperty(HMProperties.HMY_LOCALE));
                GuiUtil.displayNormalCursor();
            }
        });
        mnEditMenu.add(removeUnusedDefaultCategoriesMenuItem);
        mnEditMenu.addSeparator();

        // account operations menu items.
        markAllValidatedMenuItem = new JMenuItem(Messages.getString("MainWindow.92"));
        // Sets every not-yet-validated operation of the displayed account to validated, passing
        // the account along, then refreshes the table.
        markAllValidatedMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("MainWindow.93"), Messages.getString("WINDOW_TITLE_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.YES_OPTION) {
                    return;
                }
                // do it
                for (int i=0;i<DisplayedAccount.getDisplayedAccount().getItemListSize();i++) {
                    AItem l_ai = DisplayedAccount.getDisplayedAccount().getItem(i);
                    if (!l_ai.isUserValidated()) {
                        l_ai.setUserValidated(true, DisplayedAccount.getDisplayedAccount());
                    }
                }
                refreshTableViewPort();
            }
        });
        mnEditMenu.add(markAllValidatedMenuItem);
        markAllClearedMenuItem = new JMenuItem(Messages.getString("MainWindow.95"));
        // Sets every not-yet-cleared operation of the displayed account to cleared, then refreshes
        // the table.
        markAllClearedMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("MainWindow.96"), Messages.getString("WINDOW_TITLE_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.YES_OPTION) {
                    return;
                }
                // do it
                for (int i=0;i<DisplayedAccount.getDisplayedAccount().getItemListSize();i++) {
                    AItem l_ai = DisplayedAccount.getDisplayedAccount().getItem(i);
                    if (!l_ai.isCleared()) {
                        l_ai.setCleared(true);
                    }
                }
                refreshTableViewPort();
            }
        });
        mnEditMenu.add(markAllClearedMenuItem);

        // Account entries are appended by addAccount when accounts are loaded or created.
        mnAccountsMenu = new JMenu(Messages.getString("MainWindow.98"));
        menuBar.add(mnAccountsMenu);
        
        // Planned-operations view, graph duration choices, and per-account graph checkboxes.
        mnBillsGraphAccountsMenu = new JMenu(Messages.getString("MainWindow.99"));
        menuBar.add(mnBillsGraphAccountsMenu);
        mntmPlannedItems = new JMenuItem(Messages.getString("MainWindow.100"));
        // Swaps the content panel to the planned-operations panel, points keyboard handling at the
        // planned table and redraws its graph; the finally block restores the cursor even if one
        // of these steps throws.
        mntmPlannedItems.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GuiUtil.displayBusyCursor();
                try {
                    MenuManager.inBills();
                    contentPanel.removeAll();
                    contentPanel.setBackground(Color.red);
                    contentPanel.add(plannedItemsMainPanel);
                    KeyboardMainListener.addCurrentListener(aPlannedItemTable);
                    contentPanel.validate();
                    contentPanel.repaint();
                    // update graph
                    plannedItemsMainPanel.updateGraph();
                } finally {
                    GuiUtil.displayNormalCursor();
                }
            }
        });
        mnBillsGraphAccountsMenu.add(mntmPlannedItems);
        mnBillsGraphAccountsMenu.addSeparator();
        
        // graph duration options
        
        // separator
        mnBillsGraphAccountsMenu.addSeparator();
        // 30, 90, 182, 365 days.
        mn30DaysGraphMenu = new JCheckBoxMenuItem(Messages.getString("MainWindow.101"));
        // A JCheckBoxMenuItem toggles itself on click; setGraphDays then sets the whole group
        // again, so clicking the already-selected duration leaves it selected.
        mn30DaysGraphMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setGraphDays(GRAPH_DAYS_30);
            }
        });
        mnBillsGraphAccountsMenu.add(mn30DaysGraphMenu);
        mn90DaysGraphMenu = new JCheckBoxMenuItem(Messages.getString("MainWindow.102"));
        mn90DaysGraphMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setGraphDays(GRAPH_DAYS_90);
            }
        });
        mnBillsGraphAccountsMenu.add(mn90DaysGraphMenu);
        mn6MonthsGraphMenu = new JCheckBoxMenuItem(Messages.getString("MainWindow.103"));
        mn6MonthsGraphMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setGraphDays(GRAPH_DAYS_182);
            }
        });
        mnBillsGraphAccountsMenu.add(mn6MonthsGraphMenu);
        mn1YearGraphMenu = new JCheckBoxMenuItem(Messages.getString("MainWindow.104"));
        mn1YearGraphMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setGraphDays(GRAPH_DAYS_365);
            }
        });
        mnBillsGraphAccountsMenu.add(mn1YearGraphMenu);

        // separator
        mnBillsGraphAccountsMenu.addSeparator();

        // Entries so far: planned item 0, separators 1 and 2, durations 3 to 6, separators 7 and
        // 8, so the first account checkbox lands at index 9.
        mnBillsGraphAccountsMenu.addSeparator();
        // index of the first account item in mnBillsGraphAccountsMenu.
        mnBillsGraphAccountsMenuAccountsIndexGap = 9;
       
        // OPTIONS MENU
        mnOptionsMenu = new JMenu(Messages.getString("MainWindow.105"));
        menuBar.add(mnOptionsMenu);

        // add choose save files location menu
        selectStateLocationMenu = new JMenu(Messages.getString("MainWindow.106"));
        mnOptionsMenu.add(selectStateLocationMenu);
        // Needs selectStateLocationMenu created above, since it empties and refills that menu.
        updateSaveLocationMenu();
        
        // One checkbox per language code, labelled "name - code"; Messages.languages is read at
        // the same index, so it must be at least as long as languages_codes.
        JMenu selectLanguageMenu = new JMenu(Messages.getString("MainWindow.107"));
        mnOptionsMenu.add(selectLanguageMenu);
        for (int i=0; i<Messages.languages_codes.length; i++) {
            final JCheckBoxMenuItem languageMenuItem = new JCheckBoxMenuItem(Messages.languages[i] + " - " + Messages.languages_codes[i]);
            // Copied to a final local so the listener captures this iteration's code.
            final String l_langCode = Messages.languages_codes[i];
            languageMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setLanguage(l_langCode);
                }
                
            });
            selectLanguageMenu.add(languageMenuItem);
            // Only the entry matching the stored locale starts checked; the check marks are set
            // only here, when the menu is built.
            if (HMProperties.getStringProperty(HMProperties.HMY_LOCALE) != null && HMProperties.getStringProperty(HMProperties.HMY_LOCALE).equals(l_langCode)) {
                languageMenuItem.setSelected(true);
            }
        }
        mnOptionsMenu.addSeparator();
        // Opens the project web page in the system browser; when the Desktop API is unsupported an
        // exception is thrown on purpose so the same error dialog reports it.
        JMenuItem webSiteMenuItem = new JMenuItem(Messages.getString("MainWindow.117"));
        webSiteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if(!Desktop.isDesktopSupported()) {
                        throw new Exception("Unsupported desktop");
                    }
                    Desktop.getDesktop().browse(new URI("http://budget-app.example"));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.120") + ex);
                }
            }
        });
        mnOptionsMenu.add(webSiteMenuItem);


        // ABOUT
        aboutMenuItem = new JMenuItem(Messages.getString("MainWindow.121"));
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.122") + Constants.DALVARIO_VERSION_MAJOR + "." + Constants.DALVARIO_VERSION_MINOR + "." + Constants.DALVARIO_VERSION_CORRECTION + Messages.getString("MainWindow.125") + System.getProperty("java.vendor") + " " + System.getProperty("java.version") + Messages.getString("MainWindow.129") + System.getProperty("java.home") + "</font>" + Messages.getString("MainWindow.132") +
                        Messages.getString("MainWindow.133") +            
                        Messages.getString("MainWindow.134") +            
                        Messages.getString("MainWindow.135") +            
                        Messages.getString("MainWindow.136") +            
                        Messages.getString("MainWindow.137") +            
                        Messages.getString("MainWindow.138") +            
                        Messages.getString("MainWindow.139") +            
                        Messages.getString("MainWindow.140") +            
                        Messages.getString("MainWindow.141") +            
                        Messages.getString("MainWindow.142") +            
                        Messages.getString("MainWindow.143") +            
                        Messages.getString("MainWindow.144") +            
                        Messages.getString("MainWindow.145") +            
                        "</html>");

            }
        });
        mnOptionsMenu.add(aboutMenuItem);

        // load the saved accounts later, on the event dispatch thread
        SwingUtilities.invokeLater(new Thread() {
            public void run() {
                // The property holds account names separated by commas; "A, B" gives "A" and "B"
                // after trim, and empty tokens between repeated commas are skipped by
                // StringTokenizer.
                String l_accountFiles = HMProperties.getStringProperty(HMProperties.HMY_ACCOUNT_FILES);
                if (l_accountFiles != null && l_accountFiles.length() > 0) {
                    StringTokenizer l_st = new StringTokenizer(l_accountFiles, ",");
                    while (l_st.hasMoreTokens()) {
                        String l_fn = null;
                        try {
                            l_fn = l_st.nextToken().trim();
                            addAccount(false, l_fn, null, null, null);
                        } catch (Exception e) {
                            Logger.error(TAG, "SwingUtilities.invokeLater.run(): addAccount('" + l_fn + "'): " + e);
                            e.printStackTrace(System.err);
                        }
                    }
                }
                // update homepage display.
                MenuManager.inHomePage();
                summaryHtmlPanel.displayAccounts();
                // update graph duration.
                setGraphDays(APlannedItem.getGraphDays());
            }
        });
        // Column widths and the frame's drop target are set while the busy cursor is still on.
        adjustColumnWidth();
        initDragAndDrop();
        
        GuiUtil.displayNormalCursor();
    }

    /**
     * Only stores the new locale and shows a message; menus already built keep their current text.
     */
    private void setLanguage(String newLocale) {
        Messages.saveLocaleSetting(newLocale);
        
        JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.149"));
    }

    /**
     * Add a new account and update the accounts menu.
     * @param newAccount if true, create the account
     * @param accountName the name of the account
     * @param accountType the account type
     * @param openingAmount the amount of the opening operation to add.
     * @param openingDate the date of the opening operation, or null for today
     */
    private void addAccount(final boolean newAccount, String accountName, String accountType, String openingAmount, String openingDate) throws Exception {
        // Either builds a new account with one opening operation or loads an existing one from its
        // file, then registers it and appends an entry to each of the three account menus.
        Logger.debug(TAG, "addAccount (" + newAccount + ", " + accountName + ", " + accountType + ", " + openingAmount + ")");
        // The constructor flag is true when loading an existing account and false for a new one.
        Account l_a = new Account(!newAccount);
        if (newAccount) {
            l_a.accountType = accountType;
            l_a.accountName = accountName;

            // add a first operation
            AItem l_ai = new AItem(Util.parseAmount(openingAmount));
            l_ai.setMemo(Messages.getString("MainWindow.155"));
            l_ai.setDate(new Date());
            // The date defaults to now and is replaced only for a non-null string; an empty string
            // still goes to Util.parseDate with the current day-first setting.
            if (openingDate != null) {
                l_ai.setDate(Util.parseDate(openingDate, Util.getDateDayFirst()));
            }
            l_a.addItem(l_ai);
        } else {
            // When loading, accountName is what is passed to loadFile, and the menu entries below
            // are labelled with this argument.
            l_a.loadFile(accountName);
        }
        // The balance is computed before the account becomes visible to other code through
        // openAccounts.
        l_a.calculateBalance();

        Logger.info(TAG, " Adding account '" + l_a.accountName + "'");
        // register and save the account file.
        Account.openAccounts.add(l_a);
        if (newAccount) {
            l_a.save();
        }
        // update saved properties.
        HMProperties.updateAccountList();

        // add the account to the selection menu.
        JMenuItem mntmAccount = new JMenuItem(accountName, new ImageIcon(GuiUtil.getAccountImageIcon(l_a.accountType).getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
        // Appended in the same order as the menu entries; account deletion finds the position here
        // and uses it in all three menus.
        accountMenuItems.add(mntmAccount);
        // The account is found by the clicked item's text, so the label must equal the account's
        // name for the lookup to work.
        mntmAccount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JMenuItem l_source = (JMenuItem) e.getSource();
                String l_accountName = l_source.getText();
                displayAccount(l_accountName);
            }
        });
        // Item first and then a separator, which keeps account i at index 2*i.
        mnAccountsMenu.add(mntmAccount);
        mnAccountsMenu.addSeparator();

        // Add an account to the "graph bills" menu.
        final JCheckBoxMenuItem mntmGraphBillsForAccount = new JCheckBoxMenuItem (accountName);
        mntmGraphBillsForAccount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JMenuItem l_source = (JMenuItem) e.getSource();
                String l_accountName = l_source.getText();
                Logger.info(TAG, " Changing graph option for account '" + l_accountName + "'");
                Account l_a = Account.getAccountByName(l_accountName);
                // The account flag is flipped on its own; the checkbox's check mark flips through
                // Swing's click handling and stays in step because it starts from the same flag
                // below.
                l_a.setGraphBills(!l_a.isGraphBills());
                if (l_a.isGraphBills()) {
                    l_source.setForeground(Constants.plannedTableHeaderBgColor);
                }
                else {
                    l_source.setForeground(Color.black);
                }
                plannedItemsMainPanel.updateGraph();
            }
        });
        // The initial check mark and color follow the account's saved graph flag.
        if (l_a.isGraphBills()) {
            mntmGraphBillsForAccount.setSelected(true);
            mntmGraphBillsForAccount.setForeground(Constants.plannedTableHeaderBgColor);
        }
        else {
            mntmGraphBillsForAccount.setForeground(Color.black);
        }

        // Appended at the end, so account i sits at mnBillsGraphAccountsMenuAccountsIndexGap + i.
        mnBillsGraphAccountsMenu.add(mntmGraphBillsForAccount);

        // add account properties menu
        JMenuItem mntmAccountProperties = new JMenuItem(accountName, new ImageIcon(GuiUtil.getAccountImageIcon(l_a.accountType).getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
        mnAccountPropertiesMenu.add(mntmAccountProperties);
        mntmAccountProperties.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JMenuItem l_source = (JMenuItem) e.getSource();
                String l_accountName = l_source.getText();
                Logger.info(TAG, " Properties dialog for account '" + l_accountName + "'");
                Account l_a = Account.getAccountByName(l_accountName);
                AccountDialog l_naDlg = new AccountDialog(frame, Messages.getString("MainWindow.164") + l_a.accountName, l_a);
                l_naDlg.setVisible(true);
            }
        });
        
        // display new account.
        if (newAccount) {
            // doClick fires the listener above, so a newly created account is shown at once.
            mntmAccount.doClick();
        }
    }

    /**
     * Display the account by copying its operations into the operations tableModel.
     * @param account
     */
    public void displayAccount(String account) {
        // Swaps the operations panel into the content area, makes the named account the displayed
        // one, then rebuilds and sorts the table, sets the header label and menu state, and
        // redraws the graph.
        GuiUtil.displayBusyCursor();
        contentPanel.removeAll();
        contentPanel.add(itemsMainPanel);
        // Keyboard shortcuts now go to the operations table.
        KeyboardMainListener.addCurrentListener(aItemTable);
        contentPanel.repaint();
        
        Logger.info(TAG, " Displaying account '" + account + "'");
        // Find account to display
        Account l_a = Account.getAccountByName(account);
        // The rest of this method reads the account back through DisplayedAccount.
        DisplayedAccount.setDisplayedAccount(l_a);

        // reset search result : create a new tableModel
        aItemTable.setModel(aItemTable.getNewCustomTableModel());

        // recalculate balances
        DisplayedAccount.getDisplayedAccount().calculateBalance();
        // sort by date
        aItemTable.clickOnColumnHeader(AItemTable.COLUMN_INDEX_DATE, DisplayedAccount.getDisplayedAccount(), false);

        // adjust column width.
        aItemTable.setColWidth(aItemTable.getWidth());

        // The label shows the name after two leading spaces, with the type icon scaled to 32x32.
        itemsMainPanel.accountLabel.setText("  " + DisplayedAccount.getDisplayedAccount().accountName);
        itemsMainPanel.accountLabel.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon(DisplayedAccount.getDisplayedAccount().accountType).getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH)));

        contentPanel.validate();
        contentPanel.repaint();
        

        // Menu states are updated for an account view.
        MenuManager.inAccount(DisplayedAccount.getDisplayedAccount().accountName);

        // update graph
        itemsMainPanel.updateGraph(null);
        
        // scroll to the last operation
        SwingUtilities.invokeLater(new Thread() {
            public void run() {
                // Deferred so it runs after layout; for 25 operations it scrolls to row 24, and
                // for an empty account to row 0.
                aItemTable.scrollRectToVisible(aItemTable.getCellRect(DisplayedAccount.getDisplayedAccount().getItemListSize() > 0 ? DisplayedAccount.getDisplayedAccount().getItemListSize()-1 : 0, 0, true));
            }
        });

        GuiUtil.displayNormalCursor();
    }

    /**
     * Wraps Util.saveAll with the busy cursor; errors are only logged and printed, never shown to
     * the user.
     */
    private void save(boolean forceSave) {
        GuiUtil.displayBusyCursor();
        try {
            //Save the account
            Util.saveAll(forceSave);
        } catch (Exception e) {
            Logger.error(TAG, "loadFile: " + e.toString());
            e.printStackTrace();
        }
        GuiUtil.displayNormalCursor();
    }

    /**
     * Reads a QIF or OFX file, drops operations that already exist in the target account, adds the
     * rest, and shows that account; any failure ends in an error dialog.
     */
    private void importFile(boolean qifImport, String importAccount, String fileName, boolean invertDayAndMonthDateReadFormat, boolean isMoneyMigration) {
        GuiUtil.displayBusyCursor();
        List<AItem> l_importedItems = null;
        // The default date order comes from Util.getDateDayFirst and is flipped when the user
        // asked to invert it.
        boolean dateDayFirst = Util.getDateDayFirst();// = DD/MM/YY
        // For example, a day-first default with the checkbox ticked reads month-first.
        if (invertDayAndMonthDateReadFormat) {
            dateDayFirst = !dateDayFirst;
        }
        try {
            if (qifImport) {
                try {
                    QifImportExport qiex = new QifImportExport();
                    l_importedItems = qiex.loadFile(fileName, dateDayFirst, isMoneyMigration);
                } catch (DayAndMonthInvertedException e) {
                    Logger.warn(TAG, "loadFile: " + e.toString());
                    //try to invert dateDayFirst
                    try {
                        QifImportExport qiex = new QifImportExport();
                        l_importedItems = qiex.loadFile(fileName, !dateDayFirst, isMoneyMigration);
                    } catch (Exception e2) {
                        Logger.error(TAG, "loadFile: " + e2.toString());
                        e2.printStackTrace(System.err);
                        throw e2;
                    }
                }
            } else {
                // The SAX importer is tried first. On any exception the file is parsed again with
                // OfxImport; if that fails too, both errors are logged and the second is shown.
                try {
                    OfxSaxImporter l_ofxSaxImporter = new OfxSaxImporter();
                    l_importedItems = l_ofxSaxImporter.loadFile(fileName);
                } catch (Exception e) {
                    try {
                        OfxImport l_ofxImport = new OfxImport();
                        l_importedItems = l_ofxImport.loadFile(fileName);
                    } catch (Exception e2) {
                        Logger.error(TAG, "loadFile: " + e.toString() + " , then " + e2.toString());
                        e2.printStackTrace(System.err);
                        throw e2;
                    }
                }
            }
            // An empty import returns quietly; the finally block still restores the cursor.
            Logger.debug(TAG, "loadFile: Imported operations count=" + l_importedItems.size());
            if (l_importedItems.size() < 1) {
                return;
            }
            // The target account is looked up by the name the user picked.
            Account l_importAccount = Account.getAccountByName(importAccount); 

            // Remove duplicate transactions from list and add imported transactions (linked to their duplicates) to dest account.
            List<AItem> l_removeAIList = new ArrayList<AItem>();
            // Each imported operation is marked as newly imported; when findDup finds a match in
            // the target account, the existing operation is linked to it through setDup and the
            // imported copy is queued for removal.
            for (int i = 0; i < l_importedItems.size(); i++) {
                l_importedItems.get(i).setNewlyImported(true);
                AItem l_dup = l_importAccount.findDup(l_importedItems.get(i));
                if (l_dup != null) {
                    l_dup.setDup(l_importedItems.get(i));
                    l_removeAIList.add(l_importedItems.get(i));
                }
            }
            // remove the duplicates from the imported list.
            for (AItem l_ai : l_removeAIList) {
                l_importedItems.remove(l_ai);
            }

            // Add all imported operations to imported account.
            l_importAccount.addOperations(l_importedItems);

            // guess category for each imported item.
            l_importAccount.guessCategoryForImportedItems();

            l_importAccount.calculateBalance();

            // update displayed account.
            aItemTable.setModel(aItemTable.getNewCustomTableModel());
            // Re-sorts by date only when an account is displayed.
            if (DisplayedAccount.getDisplayedAccount() != null) {
                aItemTable.clickOnColumnHeader(AItemTable.COLUMN_INDEX_DATE, DisplayedAccount.getDisplayedAccount(), false);
            }
            // update account operations count info on home page
            summaryHtmlPanel.displayAccounts();

            // display imported account
            displayAccount(importAccount);

            return;
        } catch (Exception e) {
            Logger.error(TAG, "loadFile: " + e.toString());
            JOptionPane.showMessageDialog(MainWindow.getFrame(), Messages.getString("MainWindow.172") +  e.getMessage(), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.WARNING_MESSAGE);
        } finally {
            GuiUtil.displayNormalCursor();
        }

    }

    /**
     * Hiding and showing the table forces it to lay out and repaint with its current model, and
     * the font is set back to Constants.tableFont.
     */
    private static void refreshTableViewPort() {
        aItemTable.setVisible(false);
        aItemTable.setVisible(true);
        aItemTable.setFont(Constants.tableFont);
    }

    /**
     * Time of the last accepted adjustColumnWidth call; 0 lets the first call through.
     */
    private static long lastAdjustColumnWidthTS = 0;

    /**
     * Calls closer than 20000 ms to the last accepted one are ignored: after a call at 0 s, one at
     * 5 s is skipped and one at 21 s runs. The width is applied later on the event dispatch
     * thread.
     */
    public static void adjustColumnWidth() {
        // at most once every 20 seconds
        if (System.currentTimeMillis() < lastAdjustColumnWidthTS+20000) {
            return;
        }
        lastAdjustColumnWidthTS = System.currentTimeMillis();
        SwingUtilities.invokeLater(new Thread() {
            public void run() {
                aItemTable.setColWidth(aItemTable.getWidth());
            }
        });

    }

    /**
     * Durations offered in the graph menu; 182 days stands for six months.
     */
    private static final int GRAPH_DAYS_30 = 30;
    private static final int GRAPH_DAYS_90 = 90;
    private static final int GRAPH_DAYS_182 = 182;
    private static final int GRAPH_DAYS_365 = 365;
    
    /**
     * Clears all four duration checkboxes, selects and colors the one matching days, stores the
     * value in APlannedItem and redraws the planned graph. A value matching none of the four
     * leaves every checkbox clear but is still stored and used.
     */
    public static void setGraphDays(int days) {
        mn30DaysGraphMenu.setSelected(false);
        mn30DaysGraphMenu.setForeground(Color.black);
        mn90DaysGraphMenu.setSelected(false);
        mn90DaysGraphMenu.setForeground(Color.black);
        mn6MonthsGraphMenu.setSelected(false);
        mn6MonthsGraphMenu.setForeground(Color.black);
        mn1YearGraphMenu.setSelected(false);
        mn1YearGraphMenu.setForeground(Color.black);
        switch (days) {
            case GRAPH_DAYS_30:
                mn30DaysGraphMenu.setSelected(true);
                mn30DaysGraphMenu.setForeground(Constants.plannedTableHeaderBgColor);
                break;
            case GRAPH_DAYS_90:
                mn90DaysGraphMenu.setSelected(true);
                mn90DaysGraphMenu.setForeground(Constants.plannedTableHeaderBgColor);
                break;
            case GRAPH_DAYS_182:
                mn6MonthsGraphMenu.setSelected(true);
                mn6MonthsGraphMenu.setForeground(Constants.plannedTableHeaderBgColor);
                break;
            case GRAPH_DAYS_365:
                mn1YearGraphMenu.setSelected(true);
                mn1YearGraphMenu.setForeground(Constants.plannedTableHeaderBgColor);
                break;
        }
        // Stored in APlannedItem, from which initialize reads it back at startup through
        // getGraphDays.
        APlannedItem.setGraphDays(days);
        plannedItemsMainPanel.updateGraph();
    }

    /**
     * Searches only the displayed account and pushes the matches as a temporary account, with the
     * simple-search item as the source, then refreshes the table.
     */
    public static void searchOperations(String searchString, int searchType) {
        Account l_resAccount = new Account("searchResults", false);
        l_resAccount.addOperations(DisplayedAccount.getDisplayedAccount().searchOperations(searchString, searchType));
        DisplayedAccount.pushAccount(l_resAccount, mntmSearchSimple);
        refreshTableViewPort();
    }

    // add the corresponding actionListener to changeStateLocationMenuItem and add it to selectStateLocationMenu
    public static void updateSaveLocationMenu() {
        // remove menu items first, they are added back below.
        selectStateLocationMenu.removeAll();
        // The menu is rebuilt from scratch: the change item, a separator, then one entry per
        // remembered save directory.
        JMenuItem changeStateLocationMenuItem = new JMenuItem(Messages.getString("MainWindow.176"));
        selectStateLocationMenu.add(changeStateLocationMenuItem);
        selectStateLocationMenu.addSeparator();

        // Lets the user pick a folder; it becomes both the starting directory for choosers and the
        // new save location, after which the window closes.
        changeStateLocationMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                l_jfc.setCurrentDirectory(new java.io.File(HMProperties.getOpenDirLocation()));
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.177"));
                if (l_jfRes == JFileChooser.APPROVE_OPTION) {
                    File l_file = l_jfc.getSelectedFile();
                    String l_sfilename = l_file.getPath();
                    HMProperties.setOpenDirLocation(l_sfilename);
                    updateSaveLocationAndExit(l_sfilename);
                }
            }
        });

        // add menu history
        for (String l_dir : HMProperties.getSaveLocationHistory()) {
            // The entry for the current save location is checked and colored; picking any entry
            // switches to that directory and closes the window.
            JCheckBoxMenuItem l_historyStateLocationMenuItem = new JCheckBoxMenuItem(l_dir);
            selectStateLocationMenu.add(l_historyStateLocationMenuItem);
            if (l_dir != null && l_dir.equals(HMProperties.getSaveLocation())) {
                l_historyStateLocationMenuItem.setBackground(Constants.tableHeaderBgColor);
                l_historyStateLocationMenuItem.setForeground(Color.blue);
                l_historyStateLocationMenuItem.setSelected(true);
            }
            l_historyStateLocationMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JMenuItem l_source = (JMenuItem) e.getSource();
                        String l_dirName = l_source.getText();
                        updateSaveLocationAndExit(l_dirName);
                }
            });
        }
    }

    /**
     * Saves all data to the current location before switching, so the data is written to the old
     * directory; then the new location is stored, the menu rebuilt, the user told and the frame
     * disposed.
     */
    public static void updateSaveLocationAndExit(String saveDir) {
        Logger.debug(TAG, "updateSaveLocationAndExit: chosen dir is: " + saveDir);
        Util.saveAll(false);
        HMProperties.setSaveLocation(saveDir);
        updateSaveLocationMenu();
        JOptionPane.showMessageDialog(getFrame(), Messages.getString("MainWindow.179") + Messages.getString("MainWindow.180") + "<br><center>" + saveDir + "</center></html>", Messages.getString("MainWindow.183"), JOptionPane.WARNING_MESSAGE);
        getFrame().dispose();
    }

    /**
     * Choose an account, using a popup dialog.
     * @return the name of the selected account, or null if none was chosen.
     */
    private static String chooseImportAccount() {
        // Lists open accounts in openAccounts order; a cancelled dialog returns null after an info
        // message, so callers only need to return.
        String[] l_choiceValues = new String[Account.openAccounts.size()];
        int i = 0;
        for (Account l_a : Account.openAccounts) {
            l_choiceValues[i++] = l_a.accountName;
        }
        String l_importAccount = (String) JOptionPane.showInputDialog(
                null,
                Messages.getString("MainWindow.26"),
                Messages.getString("WINDOW_TITLE_SELECT"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                l_choiceValues,
                l_choiceValues.length > 0 ? l_choiceValues[0] : null);
        if (l_importAccount == null) {
            JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.28"), Messages.getString("WINDOW_TITLE_INFO"), JOptionPane.INFORMATION_MESSAGE, null);
        }
        return l_importAccount;
    }
    
    /**
     * Makes the frame accept dropped files and route each one to importFile by its extension.
     */
    private void initDragAndDrop()
    {
        // Drops of a file list are accepted; each .ofx or .qif file (ending matched in lower case)
        // asks for a target account and is imported with no date inversion and no migration flag,
        // and any other file gets an info message.
        frame.setDropTarget(new DropTarget() { 
                public synchronized void drop(DropTargetDropEvent dtde) { 

                    try {
                        Transferable l_transfer = dtde.getTransferable();
                        if (l_transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                            for (Object object : (List<?>) l_transfer.getTransferData(DataFlavor.javaFileListFlavor)) {
                                if (object instanceof File) {
                                    File source = (File)object;
                                    String l_absFileName = source.getAbsolutePath().toLowerCase();
                                    if (l_absFileName.endsWith(".ofx")) {
                                        // choose the account to import to.
                                        String l_importAccount = chooseImportAccount();
                                        // Cancelling the account choice returns from drop and
                                        // skips the remaining dropped files; the finally block
                                        // still completes the drop.
                                        if (l_importAccount == null) {
                                            return;
                                        }

                                        // do the actual import
                                        importFile(false, l_importAccount, source.getPath(), false, false);
                                        
                                    } else if (l_absFileName.endsWith(".qif")) {
                                        // choose the account to import to.
                                        String l_importAccount = chooseImportAccount();
                                        if (l_importAccount == null) {
                                            return;
                                        }

                                        // do the actual import
                                        importFile(true, l_importAccount, source.getPath(), false, false);
                                        
                                    } else {
                                        JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.191"), Messages.getString("WINDOW_TITLE_INFO"), JOptionPane.INFORMATION_MESSAGE, null);
                                    }
                                }
                            }
                        } else {
                            // Drops that are not file lists get an info message and are still
                            // completed below.
                            JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.190"), Messages.getString("WINDOW_TITLE_INFO"), JOptionPane.INFORMATION_MESSAGE, null);
                        }
                    } catch (Exception ex) {
                        // Errors while reading the drop are logged only; dropComplete(true) is
                        // reported in every case.
                        Logger.error(TAG, "drop: " + ex.getMessage());
                    } finally {
                        dtde.dropComplete(true);
                    }
                } 
            });
    }

}
