/*
 * Builds the account view: a top bar with buttons to go back to the home page, add an operation
 * and open the planned items, a large account label, and a vertical split pane with the operations
 * table above and a balance graph or message below. Adding an operation opens a modal dialog; the
 * displayed account then gets the item, recalculates its balance and is sorted by date, after
 * which the table is refreshed and the graph redrawn. The divider ratio lives in a field that is
 * saved when the panel leaves its ancestor and reapplied when it is added again. Graph drawing is
 * queued onto the event dispatch thread by updateGraph.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.AItemComparators;
import com.dalvario.data.DayBalance;
import com.dalvario.data.Util;
import com.dalvario.gui.custom.HMGraphRenderer;
import com.dalvario.gui.custom.KeyboardMainListener;
import com.dalvario.messages.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Panel holding the buttons at the top and the table of operations, with a
 * balance graph below it.
 */
public class ItemsPanel extends JPanel {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = ItemsPanel.class.getSimpleName();

    JSplitPane splitPane;
    JPanel splitPaneBottomPanel;
    /**
     * Divider position as a fraction of the split pane height less the divider; it starts at 0.8,
     * giving the table about four fifths, and is overwritten each time the panel is removed from
     * its ancestor.
     */
    private float splitpaneDividerLocation = 0.8f;

    JButton homepageButton;
    /**
     * The constructor gives this label only a bank icon, a bold 24 point font and black text
     * colour, and sets no text.
     */
    JLabel accountLabel;

    /**
     * Constructor of the itemspanel.
     */
    public ItemsPanel(AItemTable aItemTable) {
        this.setLayout(new BorderLayout(0, 0));

        JPanel panelTop = new JPanel();
        final JPanel panelTopLeft = new JPanel();
        panelTop.setLayout(new BorderLayout(0, 0));
        panelTopLeft.setLayout(new BorderLayout(0, 0));
        this.add(panelTop, BorderLayout.NORTH);

        // First button: select homepage
        homepageButton = new JButton(Messages.getString("ItemsPanel.0")); //$NON-NLS-1$
        homepageButton.setIcon(new ImageIcon(GuiUtil.getImageIcon("home.png")
                .getImage()
                .getScaledInstance(24, 24, Image.SCALE_SMOOTH)));
        homepageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Swaps the content area to the summary page: the table stops getting keyboard
                // events, the menus go to their home page state (which also pops any stacked
                // search account), and the busy cursor is shown before the accounts summary is
                // rendered.
                MainWindow.contentPanel.removeAll();
                KeyboardMainListener.removeListener(aItemTable);
                MainWindow.contentPanel.add(MainWindow.summaryHtmlPanel);
                MenuManager.inHomePage();
                GuiUtil.displayBusyCursor();
                MainWindow.summaryHtmlPanel.displayAccounts();
            }
        });
        panelTopLeft.add(homepageButton, BorderLayout.WEST);

        // button: add new operation
        JButton l_newOperationButton = new JButton(Messages
                .getString("ItemsPanel.2")); //$NON-NLS-1$
        l_newOperationButton.setIcon(new ImageIcon(GuiUtil.getImageIcon(
                "plus.png").getImage()
                .getScaledInstance(24, 24, Image.SCALE_SMOOTH)));
        l_newOperationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                NewOperationDialog l_newOpDlg = new NewOperationDialog(
                        MainWindow.getFrame(), Messages
                                .getString("ItemsPanel.4"), true); //$NON-NLS-1$
                l_newOpDlg.setVisible(true);
                // The dialog is modal, so setVisible blocks until it is disposed; okSelected stays
                // false after cancel, escape or the close button, and then nothing is added.
                if (false == l_newOpDlg.okSelected)
                    return;
                DisplayedAccount.getDisplayedAccount().addItem(l_newOpDlg.aItem);
                // sort
                DisplayedAccount.getDisplayedAccount().calculateBalance();
                DisplayedAccount.getDisplayedAccount().sort(AItemComparators.DATE, true);
                aItemTable.getTableModel().fireTableDataChanged();

                // move to new operation
                int l_rowSel = DisplayedAccount.getDisplayedAccount().indexOf(
                        l_newOpDlg.aItem);
                GuiUtil.showTableElementInViewPort(MainWindow.aItemTable,
                        l_rowSel, 4);
                // Null asks for the balance graph rather than a message, so the graph now includes
                // the new operation.
                updateGraph(null);
            }
        });
        panelTopLeft.add(l_newOperationButton, BorderLayout.CENTER);
        panelTop.add(panelTopLeft, BorderLayout.WEST);

        // button: open the planned items (bill book)
        final JButton l_billBookButton = new JButton(Messages
                .getString("ItemsPanel.5")); //$NON-NLS-1$
        l_billBookButton
                .setIcon(new ImageIcon(GuiUtil.getImageIcon("bbook.png")
                        .getImage()
                        .getScaledInstance(41, 24, Image.SCALE_SMOOTH)));
        l_billBookButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clicking the menu entry in code gives the button exactly the same action as the
                // planned items menu.
                MainWindow.mntmPlannedItems.doClick();
            }
        });

        panelTopLeft.add(l_billBookButton, BorderLayout.EAST);
        panelTop.add(panelTopLeft, BorderLayout.WEST);

        // Center panel: account name, large, with icon
        JPanel accountLabelPanel = new JPanel();
        accountLabelPanel.setBackground(Constants.tableHeaderBgColor);
        accountLabelPanel.setForeground(Color.white);
        accountLabel = new JLabel();
        accountLabel.setForeground(Color.black);
        accountLabel.setFont(new Font("Sans Serif", Font.BOLD, 24));
        accountLabel.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon("Bank")
                .getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
        accountLabelPanel.add(accountLabel);
        panelTop.add(accountLabelPanel, BorderLayout.CENTER);

        // Main center panel
        // -----------------
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPaneBottomPanel = new JPanel();
        splitPaneBottomPanel.setLayout(new BorderLayout(0, 0));

        JScrollPane scrollPane = new JScrollPane(aItemTable);
        splitPane.setTopComponent(scrollPane);
        splitPane.setBottomComponent(splitPaneBottomPanel);
        this.add(splitPane);

        // A proportional divider location set on a pane that is not on screen and sized has no
        // lasting effect, so the helper defers it until the pane can take it.
        setDividerLocation(splitPane, splitpaneDividerLocation);
        addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                Logger.verbose(TAG,
                        "addAncestorListener.ancestorAdded: set divider location="
                                + splitpaneDividerLocation);
                // The float field widens to double, so this call picks the proportional overload
                // and not the pixel one; it runs on every re-add, for example when coming back
                // from the home page.
                splitPane.setDividerLocation(splitpaneDividerLocation);
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // The ratio is only saved when the pane has been laid out; a zero height would
                // make it NaN or infinite. It is taken of the height less the divider, as the
                // proportional setDividerLocation applies it: a divider at 400 px in a 510 px
                // pane with a 10 px divider saves 0.8.
                if (splitPane.getHeight() > splitPane.getDividerSize()) {
                    splitpaneDividerLocation = (float) splitPane
                            .getDividerLocation() / (float) (splitPane
                            .getHeight() - splitPane.getDividerSize());
                    Logger.verbose(TAG,
                            "addAncestorListener.ancestorAdded: save divider location="
                                    + splitpaneDividerLocation);
                }

            }
        });
    }

    /**
     * Applies a proportional divider location once the splitter can take it: at once if it is
     * showing with nonzero width and height, otherwise through a one-shot listener that retries. A
     * hidden splitter first waits until it is shown; if it still has no size, the retry then waits
     * for the first resize. Returns the splitter it was given.
     */
    public static JSplitPane setDividerLocation(final JSplitPane splitter,
            final double proportion) {
        if (splitter.isShowing()) {
            if (splitter.getWidth() > 0 && splitter.getHeight() > 0) {
                    splitter.setDividerLocation(proportion);
            } else {
                // wait until the splitter has a size
                splitter.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent ce) {
                        // The listener removes itself before retrying; otherwise every later
                        // resize would reset the divider to this proportion.
                        splitter.removeComponentListener(this);
                        setDividerLocation(splitter, proportion);
                    }
                });
            }
        } else {
            // wait until the splitter is showing
            splitter.addHierarchyListener(new HierarchyListener() {
                @Override
                public void hierarchyChanged(HierarchyEvent e) {
                    // Hierarchy events also fire for other changes such as reparenting; only a
                    // showing change that leaves the splitter visible triggers the retry.
                    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
                            && splitter.isShowing()) {
                        splitter.removeHierarchyListener(this);
                        setDividerLocation(splitter, proportion);
                    }
                }
            });
        }
        return splitter;
    }

    /**
     * Builds a renderer either for the given message or for the displayed account's daily balances
     * from three months back up to now, and swaps it into the bottom panel.
     */
    private void drawGraph(String message) {
        List<DayBalance> l_data = null;
        HMGraphRenderer l_gd = null;

        if (null != message) {
            l_gd = new HMGraphRenderer(message);
        } else {
            try {
                GregorianCalendar l_gc = new GregorianCalendar();
                l_gc.setTimeInMillis(System.currentTimeMillis());
                // Hour, minute and second are zeroed but milliseconds are not, so a time of
                // 15:42:07.250 becomes 00:00:00.250 before moving back three months; when the day
                // of month does not exist in the target month, GregorianCalendar clamps it to that
                // month's last day.
                l_gc.set(Calendar.HOUR_OF_DAY, 0);
                l_gc.set(Calendar.MINUTE, 0);
                l_gc.set(Calendar.SECOND, 0);
                l_gc.add(Calendar.MONTH, -3);
                l_data = Util.getDailyBalance(DisplayedAccount
                        .getDisplayedAccount(), l_gc.getTime(), new Date());
                l_gd = new HMGraphRenderer(l_data);
            } catch (Exception ex) {
                Logger.error(TAG, "updateGraph(): " + ex.toString());
            }
        }

        // The renderer is null only when computing the data threw, so the panel keeps its previous
        // graph or message after an error.
        if (null != l_gd) {
            splitPaneBottomPanel.removeAll();
            splitPaneBottomPanel.add(l_gd);
            splitPaneBottomPanel.validate();
            // repaint is needed to clear a previous graph or message
            splitPaneBottomPanel.repaint();
        }
    }

    /**
     * Calculate Graph data based on a given account. redraw the bottom graph
     * showing a summary of the account amount
     * 
     * @param message
     *            : if null, show a graph...if not null, show the message
     */
    public void updateGraph(final String message) {
        final String l_finalMsg = message;
        // queue the drawing on the event dispatch thread
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                // The Thread passed to invokeLater is used only as a Runnable and is never
                // started, so drawGraph always runs on the event dispatch thread, whichever thread
                // called updateGraph.
                drawGraph(l_finalMsg);
            }
        });
    }
}
