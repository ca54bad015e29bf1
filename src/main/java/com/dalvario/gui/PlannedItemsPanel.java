/*
 * Builds the planned-operations screen: a header with home and new-operation buttons, and a
 * vertical split with the planned-item table on top and a balance-forecast graph below. The
 * new-operation button adds the item from a modal dialog, re-sorts the shared planned-item list,
 * refreshes the table, scrolls to the new row and calls updateGraph. updateGraph queues drawGraph
 * on the Swing event thread, and drawGraph rebuilds the bottom panel. An ancestor listener saves
 * the divider position as a fraction of the height when the panel is removed and reapplies it when
 * the panel is added back.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.AItemComparators;
import com.dalvario.data.APlannedItem;
import com.dalvario.data.Account;
import com.dalvario.data.AccountFuturBalance;
import com.dalvario.data.AccountsFuturData;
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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class PlannedItemsPanel extends JPanel
{
    private static final String TAG = PlannedItemsPanel.class.getSimpleName();

    /**
     * Its top side holds the table's scroll pane; its bottom side is splitPaneBottomPanel, whose
     * contents drawGraph replaces on each redraw.
     */
    JSplitPane splitPane;
    JPanel splitPaneBottomPanel;

    // Graph legend panel
    JPanel graphAccountsPanel;

    // Divider location
    private float splitpaneDividerLocation = 0.4f; // between 0 and 1

    // Top left panel
    JButton homepageButton;

    // Top middle panel
    JLabel plannedItemsTopLabel;

    public PlannedItemsPanel(final APlannedItemTable aPlannedItemTable)
    {
        this.setLayout(new BorderLayout(0, 0));

        // top panel
        JPanel panelTop = new JPanel();

        //top panel - left
        JPanel panelTopLeft = new JPanel();

        panelTop.setLayout(new BorderLayout(0, 0));
        panelTopLeft.setLayout(new BorderLayout(0, 0));

        this.add(panelTop, BorderLayout.NORTH);

        // home button with png image
        homepageButton = new JButton(Messages.getString("PlannedItemsPanel.0")); //$NON-NLS-1$
        ImageIcon imgIcon = GuiUtil.getImageIcon("home.png"); //$NON-NLS-1$
        Image img = imgIcon.getImage();
        // Scaling to 24x24 keeps the icon the same size whatever the size of the image file.
        Image newimg = img.getScaledInstance(24, 24, java.awt.Image.SCALE_SMOOTH);
        homepageButton.setIcon(new ImageIcon(newimg));
        final APlannedItemTable thisPlannedItemsTable = aPlannedItemTable;
        homepageButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Swaps the shared content area over to the summary panel; the table is
                        // also taken off the keyboard listener so key presses no longer reach it
                        // while it is hidden.
                        MainWindow.contentPanel.removeAll();

                        // remove ourself from the keyboard listener
                        KeyboardMainListener.removeListener(thisPlannedItemsTable);

                        // summary panel
                        MainWindow.contentPanel.add(MainWindow.summaryHtmlPanel);
                        MenuManager.inHomePage();
                        // The busy cursor is set before displayAccounts runs, and displayAccounts
                        // puts the normal cursor back on every path.
                        GuiUtil.displayBusyCursor();
                        MainWindow.summaryHtmlPanel.displayAccounts();
                    }
                });

        panelTopLeft.add(homepageButton, BorderLayout.WEST);


        // new operation button
        JButton l_newOperationButton = new JButton(Messages.getString("PlannedItemsPanel.2")); //$NON-NLS-1$
        ImageIcon imgIcon2 = GuiUtil.getImageIcon("plus.png"); //$NON-NLS-1$
        Image img2 = imgIcon2.getImage();
        Image newimg2 = img2.getScaledInstance(24, 24, java.awt.Image.SCALE_SMOOTH);
        l_newOperationButton.setIcon(new ImageIcon(newimg2));

        l_newOperationButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The last argument makes the dialog modal, so setVisible blocks until it
                        // closes and okSelected can be read straight after.
                        NewPlannedOperationDialog l_newOpDlg = new NewPlannedOperationDialog
                            (MainWindow.getFrame(), Messages.getString("PlannedItemsPanel.4"), true); //$NON-NLS-1$
                        l_newOpDlg.setVisible(true);

                        if (!l_newOpDlg.okSelected) return;

                        // The steps go in this order: add, sort, notify the table, then look up
                        // the index, so the index is the item's row in the re-sorted list the
                        // table now shows.
                        APlannedItem.addItem(l_newOpDlg.aPlannedItem);

                        // sort planned items
                        APlannedItem.sort(AItemComparators.DATE, true);

                        // update table
                        aPlannedItemTable.getTableModel().fireTableDataChanged();

                        int l_rowSel = APlannedItem.indexOf(l_newOpDlg.aPlannedItem);
                        GuiUtil.showTableElementInViewPort(MainWindow.aPlannedItemTable, l_rowSel, 0);

                        // update graph
                        updateGraph();
                    }
                });
        panelTopLeft.add(l_newOperationButton, BorderLayout.CENTER);

        panelTop.add(panelTopLeft, BorderLayout.WEST);

        // account title
        JPanel accountLabelPanel = new JPanel();
        accountLabelPanel.setBackground(Constants.plannedTableHeaderBgColor);
        accountLabelPanel.setForeground(Color.white);

        plannedItemsTopLabel = new JLabel();
        plannedItemsTopLabel.setForeground(Color.white);
        plannedItemsTopLabel.setFont(new Font("Sans Serif", Font.BOLD, 24)); //$NON-NLS-1$
        plannedItemsTopLabel.setText("  " + Messages.getString("PlannedItemsPanel.6")); //$NON-NLS-1$

        ImageIcon imgIcon3 = GuiUtil.getImageIcon("planning.png"); //$NON-NLS-1$
        Image img3 = imgIcon3.getImage();
        Image newimg3 = img3.getScaledInstance(64, 32, java.awt.Image.SCALE_SMOOTH);
        plannedItemsTopLabel.setIcon(new ImageIcon(newimg3));

        accountLabelPanel.add(plannedItemsTopLabel);

        panelTop.add(accountLabelPanel, BorderLayout.CENTER);

        // splitpane and table
        splitPane  = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        splitPaneBottomPanel = new JPanel();
        splitPaneBottomPanel.setLayout(new BorderLayout(0,0));

        JScrollPane scrollPane = new JScrollPane(aPlannedItemTable);
        splitPane.setTopComponent(scrollPane);
        splitPane.setBottomComponent(splitPaneBottomPanel);

        this.add(splitPane);
        // The panel is not yet on screen here, so setDividerLocation only registers a listener
        // that applies the fraction once the split is showing and has a size.
        setDividerLocation(splitPane, splitpaneDividerLocation);

        // add ancestor listener for divider location
        addAncestorListener(new AncestorListener()
                {
                    public void ancestorAdded(AncestorEvent event)
                    {
                        Logger.debug(TAG, "addAncestorListener.ancestorAdded: set divider location=" + splitpaneDividerLocation);
                        // Reapplies the fraction saved by ancestorRemoved each time the panel is
                        // put back into a visible hierarchy.
                        splitPane.setDividerLocation(splitpaneDividerLocation);
                    }
                    public void ancestorMoved(AncestorEvent event){}

                    // save the divider location as a proportion of the height
                    public void ancestorRemoved(AncestorEvent event)
                    {
                        // With a zero height the division would store NaN or infinity, so the
                        // previous fraction is kept instead.
                        if (splitPane.getHeight() > 0)
                        {
                            splitpaneDividerLocation = (float)splitPane.getDividerLocation()/(float)splitPane.getHeight();
                            Logger.debug(TAG, "addAncestorListener.ancestorAdded: save divider location=" + splitpaneDividerLocation);
                        }
                    }
                }
            );

    }

    /**
     * A proportional divider location only works once the split pane is laid out, so this defers
     * in two stages: it waits for SHOWING_CHANGED while not showing, then for a resize while the
     * size is still zero. Each stage calls the method again, so the checks are repeated before the
     * location is set. It returns the same splitter so it can be used inline.
     */
    public static JSplitPane setDividerLocation(final JSplitPane splitter, final double proportion)
    {
        if (splitter.isShowing())
        {
            if (splitter.getWidth() > 0 && splitter.getHeight() > 0)
            {
                splitter.setDividerLocation(proportion);
            }
            else
            {
                splitter.addComponentListener(new ComponentAdapter()
                        {
                            @Override
                            public void componentResized(ComponentEvent ce)
                            {
                                // The listener removes itself first, so it fires only once. The
                                // recursive call then either sets the location or registers a new
                                // wait.
                                splitter.removeComponentListener(this);
                                setDividerLocation(splitter, proportion);
                            }
                        });
            }
        }
        else
        {
            splitter.addHierarchyListener(new HierarchyListener()
                    {
                        public void hierarchyChanged(HierarchyEvent e)
                        {
                            // Other hierarchy changes, such as a change of parent, are ignored
                            // until the pane actually becomes visible.
                            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && splitter.isShowing())
                            {
                                splitter.removeHierarchyListener(this);
                                setDividerLocation(splitter, proportion);
                            }
                        }
                    });
        }

        return splitter;
    }

    /**
     * Builds a legend with one coloured name per account and a graph renderer from the future
     * balances of the open accounts that have graphing turned on. If that lookup throws or returns
     * null, the method leaves the bottom panel as it is.
     */
    private void drawGraph()
    {
        AccountsFuturData l_data = null;

        try
        {
            // open accounts
            String[] l_acNames = new String[Account.openAccounts.size()];
            int i=0;
            for (Account l_a: Account.openAccounts)
            {
                // Only accounts with isGraphBills set get a name, written at index i, which counts
                // only the accounts kept.
                if (l_a.isGraphBills()) l_acNames[i++] = l_a.accountName;
            }

            // The number of days forecast comes from APlannedItem.getGraphDays.
            l_data = Util.getAccountFuturBalances(l_acNames, APlannedItem.getGraphDays());
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex.toString());
        }

        if (l_data == null)
        {
            return;
        }

        splitPaneBottomPanel.removeAll();
        splitPaneBottomPanel.setLayout(new BorderLayout());
        graphAccountsPanel = new JPanel();
        graphAccountsPanel.setBackground(Color.white);

        // For the second and later accounts, a "~" separator is placed in front of the name.
        int i=0;
        for (AccountFuturBalance l_afb: l_data.accountsFuturBalances)
        {
            if (i>0)
            {
                JLabel l_sep = new JLabel("~");
                l_sep.setForeground(Color.black);
                graphAccountsPanel.add(l_sep);
            }
            JLabel l_accLabel = new JLabel(l_afb.accountName);
            // The colour index wraps around the palette: with 4 colours, the fifth account (i=4)
            // takes colour 0 again.
            l_accLabel.setForeground(Constants.graphColors[i++%Constants.graphColors.length]);

            graphAccountsPanel.add(l_accLabel);
        }

        splitPaneBottomPanel.add(graphAccountsPanel, BorderLayout.NORTH);
        splitPaneBottomPanel.add(new HMGraphRenderer(l_data));

        // Redraw
        splitPaneBottomPanel.validate();
        splitPaneBottomPanel.repaint();
    }

    public void updateGraph()
    {
        // Runs drawGraph on the event dispatch thread, where Swing components may be changed. It
        // goes through MainWindow.plannedItemsMainPanel rather than this instance.
        SwingUtilities.invokeLater(new Thread()
            {
                public void run()
                {
                    MainWindow.plannedItemsMainPanel.drawGraph();
                }
            });
    }
}
