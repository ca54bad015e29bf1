/*
 * Shows the home summary: a title over an HTML text pane that lists the open accounts grouped by
 * type. For each account the pane shows its last operation date, operation counts, balance and a
 * tendency icon, followed by a subtotal per type and a grand total. The icons are preloaded into
 * the HTML document's "imageCache" property under fixed URL strings, so the img tags resolve to
 * in-memory images. displayAccounts rebuilds the whole page. accountsSummaryByType adds each
 * type's subtotal to the total field, and getTendancyForAccount picks the icon name. Clicking an
 * account link goes through HTMLListener, which clicks the main-window menu item that has the same
 * name.
 */
package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.Account;
import com.dalvario.data.AccountFuturBalance;
import com.dalvario.data.AccountsFuturData;
import com.dalvario.data.DayBalance;
import com.dalvario.data.Util;
import com.dalvario.messages.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.EditorKit;

public class SummaryHtmlPanel extends JPanel
{
    private static final String TAG = SummaryHtmlPanel.class.getSimpleName();

    // ref to the parent
    private MainWindow mainWindow;

    // Background image
    private Image bgImage;
    // Space for the textPanel
    private JTextPane jTextPane;

    /**
     * These strings serve only as keys: the constructor stores an image under each one in the
     * imageCache, and the generated img src attributes must match them exactly for the image to be
     * found.
     */
    private static final String bankUrlStr = "http:\\bank.png"; //$NON-NLS-1$
    private static final String cashUrlStr = "http:\\cash.png"; //$NON-NLS-1$
    private static final String ccardUrlStr = "http:\\ccard.png"; //$NON-NLS-1$
    private static final String liabilitiesUrlStr = "http:\\liabilities.png"; //$NON-NLS-1$
    private static final String assetsUrlStr = "http:\\assets.png"; //$NON-NLS-1$

    private static final String greenupUrlStr = "http:\\greenup.png"; //$NON-NLS-1$
    private static final String greenequalUrlStr =  "http:\\greenequal.png"; //$NON-NLS-1$
    private static final String greendownUrlStr =  "http:\\greendown.png"; //$NON-NLS-1$
    private static final String redupUrlStr = "http:\\redup.png"; //$NON-NLS-1$
    private static final String redequalUrlStr =  "http:\\redequal.png"; //$NON-NLS-1$
    private static final String reddownUrlStr =  "http:\\reddown.png"; //$NON-NLS-1$

    /**
     * The grand total of the displayed balances. displayAccounts resets it to zero, and each
     * accountsSummaryByType call adds its subtotal to it.
     */
    long total = 0;

    public SummaryHtmlPanel(MainWindow mainWindow)
    {
        this.mainWindow = mainWindow;

        bgImage = GuiUtil.getImageIcon("bgmoney.png").getImage(); //$NON-NLS-1$

        setLayout(new BorderLayout(20, 20));

        JLabel lblListeDesComptes = new JLabel("<html><h1>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + Messages.getString("SummaryHtmlPanel.13") + "<br>" +
                                               "<font color=\"#D8D8D8\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                                               + Messages.getString("SummaryHtmlPanel.15") + "</font></h1></html>"); //$NON-NLS-1$
        // SansSerif, Serif, Monospaced

        lblListeDesComptes.setFont(new Font("Tahoma", Font.BOLD, 30)); //$NON-NLS-1$
        lblListeDesComptes.setForeground(Color.white);
        add(lblListeDesComptes, BorderLayout.NORTH);

        // Text Panel
        jTextPane = new JTextPane();
        // The HTML editor kit makes the text pane render the markup built by displayAccounts; the
        // pane is read-only so that hyperlink events are delivered.
        EditorKit l_kit =jTextPane.getEditorKitForContentType("text/html"); //$NON-NLS-1$
        jTextPane.setEditable(false);
        jTextPane.setEditorKit(l_kit);
        jTextPane.addHyperlinkListener(new HTMLListener()); //$NON-NLS-1$

        JScrollPane scrollPane = new JScrollPane(jTextPane,
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);

        // Load images
        try
        {
            // Swing's HTML image views look up an img's URL in the document's "imageCache"
            // Dictionary before loading it. Filling the cache here serves the bundled icons
            // without any network access.
            @SuppressWarnings("unchecked") //$NON-NLS-1$
            Dictionary<URL, Image> cache = (Dictionary<URL, Image>) jTextPane.getDocument().
                getProperty("imageCache"); //$NON-NLS-1$
            if (cache == null)
            {
                cache = new Hashtable<URL, Image>();
                jTextPane.getDocument().putProperty("imageCache", cache); //$NON-NLS-1$
            }

            URL l_bankUrl = new URL(bankUrlStr);
            URL l_cashUrl = new URL(cashUrlStr);
            URL l_ccardUrl = new URL(ccardUrlStr);
            URL l_liabilitiesUrl = new URL(liabilitiesUrlStr);
            URL l_assetsUrl = new URL(assetsUrlStr);

            // Bank
            Image l_bankImage = GuiUtil.getAccountImageIcon("Bank").getImage().getScaledInstance(64, 64,
                                                                                    java.awt.Image.SCALE_SMOOTH);
            cache.put(l_bankUrl, l_bankImage);

            // Cash
            Image l_cashImage = GuiUtil.getAccountImageIcon("Cash").getImage().getScaledInstance(64, 64,
                                                                              java.awt.Image.SCALE_SMOOTH);
            cache.put(l_cashUrl, l_cashImage);

            // CCard
            Image l_ccardImage = GuiUtil.getAccountImageIcon("CCard").getImage().getScaledInstance(64, 64,
                                                                                java.awt.Image.SCALE_SMOOTH);
            cache.put(l_ccardUrl, l_ccardImage);

            // Lia
            Image l_liabilitiesImage = GuiUtil.getAccountImageIcon("Oth L").getImage().getScaledInstance(64, 64,
                                                                                         java.awt.Image.SCALE_SMOOTH);
            cache.put(l_liabilitiesUrl, l_liabilitiesImage);

            // Act
            Image l_assetsImage = GuiUtil.getAccountImageIcon("Oth A").getImage().getScaledInstance(64, 64,
                                                                                    java.awt.Image.SCALE_SMOOTH);
            cache.put(l_assetsUrl, l_assetsImage);

            // Tendancy graph icons
            URL l_greenupUrl = new URL(greenupUrlStr);
            URL l_greenequalUrl = new URL(greenequalUrlStr);
            URL l_greendownUrl = new URL(greendownUrlStr);

            URL l_redupUrl = new URL(redupUrlStr);
            URL l_redequalUrl = new URL(redequalUrlStr);
            URL l_reddownUrl = new URL(reddownUrlStr);

            // greenup
            Image l_greenupImage = GuiUtil.getImageIcon("greenup.png").getImage().getScaledInstance(24, 24,
                                                                               java.awt.Image.SCALE_SMOOTH);
            cache.put(l_greenupUrl, l_greenupImage);

            // greenequal
            Image l_greenequalImage = GuiUtil.getImageIcon("greenequal.png").getImage().getScaledInstance(24, 24,
                                                                                    java.awt.Image.SCALE_SMOOTH);
            cache.put(l_greenequalUrl, l_greenequalImage);

            // greendown
            Image l_greendownImage = GuiUtil.getImageIcon("greendown.png").getImage().getScaledInstance(24, 24,
                                                                                  java.awt.Image.SCALE_SMOOTH);
            cache.put(l_greendownUrl, l_greendownImage);

            // redup
            Image l_redupImage = GuiUtil.getImageIcon("redup.png").getImage().getScaledInstance(24, 24,
                                                                            java.awt.Image.SCALE_SMOOTH);
            cache.put(l_redupUrl, l_redupImage);

            // redequal
            Image l_redequalImage = GuiUtil.getImageIcon("redequal.png").getImage().getScaledInstance(24, 24,
                                                                                 java.awt.Image.SCALE_SMOOTH);
            cache.put(l_redequalUrl, l_redequalImage);

            // reddown
            Image l_reddownImage = GuiUtil.getImageIcon("reddown.png").getImage().getScaledInstance(24, 24,
                                                                               java.awt.Image.SCALE_SMOOTH);
            cache.put(l_reddownUrl, l_reddownImage);

        }
        catch (MalformedURLException e)
        {
            // Constructing a URL is the only checked failure here. If it throws, the rest of the
            // cache entries are skipped.
            Logger.error(TAG, "SummaryHtmlPanel(): " + e); //$NON-NLS-1$
        }

    }

    @Override
    public void paintComponent(Graphics g)
    {
        // Draws the background image at its natural size from the top-left corner, behind the
        // child components.
        g.drawImage(bgImage, 0, 0, null);
    }

    /**
     * Maps an account type to its cached icon key. An unknown type gives null, which is written
     * into the src attribute as the text "null".
     */
    private static String getAccountTypeImageUrl(final String accountType)
    {
        if (accountType.equals("Bank"))
            return bankUrlStr;
        else if (accountType.equals("Cash"))
            return cashUrlStr;
        else if (accountType.equals("CCard"))
            return ccardUrlStr;
        else if (accountType.equals("Oth L"))
            return liabilitiesUrlStr;
        else if (accountType.equals("Oth A"))
            return assetsUrlStr;

        return null;
    }

    public void displayAccounts()
    {
        // With no open accounts, a single message is shown and the method returns early, after
        // restoring the cursor that the caller made busy.
        if (Account.openAccounts.size() < 1)
        {
            jTextPane.setText("<html><body><center><h1><br><br><br>" + Messages.getString("SummaryHtmlPanel.29") + "</h1></center></body></html>"); // pas de compte //$NON-NLS-1$
            validate();
            repaint();
            GuiUtil.displayNormalCursor();
            return;
        }

        // clear search results
        if (DisplayedAccount.isThereAStackedAccount()) MainWindow.mntmClearSearch.doClick();

        StringBuilder l_sb = new StringBuilder();

        l_sb.append("<html><body bgcolor=\"#666666\"><center><table border='0' font color=\"#494429\" vertical-align:middle>"); //$NON-NLS-1$
        l_sb.append("<tr><td></td><td></td></tr>"); //$NON-NLS-1$

        // The distinct account types, in the order they first appear among the open accounts, so
        // each type gets exactly one section.
        List<String> l_existingAccountsTypes = new ArrayList<String>();

        accountsSummaryByType("Bank");
        for (Account l_a: Account.openAccounts)
        {
            if (!l_existingAccountsTypes.contains(l_a.accountType)) l_existingAccountsTypes.add(l_a.accountType);
        }

        // total is reset here, after the call above and before the loop, so the grand total counts
        // each type in the loop once.
        total = 0;

        for (String l_at: l_existingAccountsTypes)
        {
            l_sb.append("<tr bgcolor=\"#EEEEEE\"><td><img src=\"" + getAccountTypeImageUrl(l_at) + "\"></td>"); //$NON-NLS-1$ //$NON-NLS-2$
            l_sb.append("<table border='0' font color=\"#494429\">"); //$NON-NLS-1$
            // Each call also adds its type's subtotal to total, so the balance row that follows
            // shows the sum over all types.
            l_sb.append(accountsSummaryByType(l_at));
            l_sb.append("</table>"); //$NON-NLS-1$
        }

        // Balance panel
        l_sb.append("<tr bgcolor=\"#CCCCCC\"><td></td>"); //$NON-NLS-1$
        l_sb.append("<table border='0' font color=\"#494429\">"); //$NON-NLS-1$
        l_sb.append("<tr><td width=\"500\"><td align=\"right\" width=\"250\">" + Messages.getString("SummaryHtmlPanel.40") //$NON-NLS-1$
                    + "  </td><td align=\"right\" width=\"200\"><b>" + GuiUtil.getHtmlForAmount(total) + "</b></td></tr>"); //$NON-NLS-1$  //$NON-NLS-2$

        l_sb.append("</table>"); //$NON-NLS-1$
        l_sb.append("</table>"); //$NON-NLS-1$
        l_sb.append("</center>"); //$NON-NLS-1$
        l_sb.append("</body>"); //$NON-NLS-1$
        l_sb.append("</html>"); //$NON-NLS-1$

        jTextPane.setText(l_sb.toString());
        validate();
        repaint();
        GuiUtil.displayNormalCursor();
    }

    /**
     * Returns one table row per open account of the given type: a showAccount link, the date of
     * the list's last item, the not-validated/total counts and the balance with a tendency icon. A
     * subtotal row ends it. The subtotal counts only accounts that have operations and
     * balanceEnabled set, and it is also added to the total field.
     */
    private String accountsSummaryByType(String accountType)
    {
        StringBuilder l_sb = new StringBuilder();

        long l_total = 0;

        for (Account l_a: Account.openAccounts)
        {
            if (!l_a.accountType.equals(accountType)) continue;

            // The href carries the account name after "showAccount/". HTMLListener reads the name
            // back from there.
            l_sb.append("<tr><td width=\"500\"><b><font size=\"5\"><a href=\"http://showAccount/" + l_a.accountName + "\">" + l_a.accountName + "</a></font></b></td>"); //$NON-NLS-1$ //$NON-NLS-2$

            int l_opCount = l_a.getItemListSize();
            l_sb.append("<td width=\"250\">" +  Messages.getString("SummaryHtmlPanel.49") + //$NON-NLS-1$ //$NON-NLS-2$
                        (l_opCount>0 ? Util.getSimpleDateFormatter().format(l_a.getItem(l_a.getItemListSize()-1).getDate()) : Messages.getString("SummaryHtmlPanel.50")) + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$

            int l_notValidatedOperationCount = l_a.getNotValidatedOperationCount();
            // A non-zero count of not-validated operations is highlighted in yellow.
            if (l_notValidatedOperationCount > 0)
            {
                l_sb.append("<b><FONT style=\"BACKGROUND-COLOR: yellow\">"  //$NON-NLS-1$
                            + Messages.getString("SummaryHtmlPanel.53") + "</font></b> / "  //$NON-NLS-1$
                            + Messages.getString("SummaryHtmlPanel.55") + " = <b><FONT style=\"BACKGROUND-COLOR: yellow\">" + l_notValidatedOperationCount + "</font></b> / "  //$NON-NLS-1$
                            + l_opCount);

            }
            else
            {
                l_sb.append(Messages.getString("SummaryHtmlPanel.53") + " / " + Messages.getString("SummaryHtmlPanel.55") + " = " + l_notValidatedOperationCount + " / "); //$NON-NLS-1$

                if (l_a.getItemListSize() > 0 && l_a.getItem(l_a.getItemListSize()-1).isReconciled())
                {
                    // getRGB includes the alpha byte, so dropping the first two hex digits leaves
                    // RRGGBB for an opaque colour: 0xFFCCFFCC becomes "ffccffcc" and then
                    // "ccffcc".
                    l_sb.append("<font style=\"BACKGROUND-COLOR: #" + Integer.toHexString(Constants.reconciledBgColor.getRGB()).substring(2) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$

                    l_sb.append(l_opCount);
                    l_sb.append("</font>");
                }
                else
                {
                    l_sb.append(l_opCount);
                }
            }

            l_sb.append("</td><td width=\"200\" align=\"right\">"); //$NON-NLS-1$

            // Empty or balance-disabled accounts show the fallback text with no icon and are left
            // out of l_total.
            if (l_opCount == 0 || !l_a.balanceEnabled)
            {
                l_sb.append(Messages.getString("SummaryHtmlPanel.50")); //$NON-NLS-1$
                l_sb.append("</td><td>"); //$NON-NLS-1$
            }
            else
            {
                // Balance
                l_sb.append("<b>" + GuiUtil.getHtmlForAmount(l_a.balance) + "</b>"); //$NON-NLS-1$
                l_total += l_a.balance;

                // Account balance tendancy
                String l_accountTendancy = getTendancyForAccount(l_a);

                l_sb.append("</td><td align=\"right\">"); //$NON-NLS-1$
                // The src is built as "http:\\" + name + ".png", which rebuilds one of the six
                // tendency keys cached in the constructor. A null tendency leaves the cell empty.
                if (l_accountTendancy != null) l_sb.append("<img src=\"http:\\" + l_accountTendancy + ".png\"></td>"); //$NON-NLS-1$ //$NON-NLS-2$
            }



            l_sb.append("</td></tr>"); //$NON-NLS-1$
        }

        l_sb.append("<tr><td></td><td align=\"right\" >" + Messages.getString("SummaryHtmlPanel.76") + "  </td><td align=\"right\"><b>" //$NON-NLS-1$ //$NON-NLS-2$
                    + GuiUtil.getHtmlForAmount(l_total) + "</b>" + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

        total += l_total;

        return l_sb.toString();
    }

    /**
     * Forecasts the account over 30 days and returns "red" or "green" joined to "down", "up" or
     * "equal". Red means some balance after day 0 drops below zero. The direction compares the
     * last day with day 0, using a 10% band around the day-0 balance. It returns null on a null
     * result or any exception, including an empty balance list.
     */
    private String getTendancyForAccount(Account account)
    {
        AccountsFuturData l_data;
        try
        {
            l_data = Util.getAccountFuturBalances(new String[]{account.accountName}, 30);
            if (l_data!=null)
            {
                boolean l_isNegativeWithin30Days = false;

                AccountFuturBalance l_afb= l_data.accountsFuturBalances.get(0);
                if (l_afb == null) return null;

                List<DayBalance> l_dayBalances = l_afb.dayBalances;
                // The loop starts at 1, so a balance that is already negative at day 0 alone does
                // not make the icon red.
                for (int i=1;i<l_dayBalances.size();i++)
                {
                    if (l_dayBalances.get(i).balance < 0)
                    {
                        l_isNegativeWithin30Days = true;
                        break;
                    }
                }

                String l_iconName =  l_isNegativeWithin30Days ? "red":"green"; //$NON-NLS-1$ //$NON-NLS-2$

                // compare the last balance with the initial balance, with a 10% margin
                if (l_dayBalances.get(l_dayBalances.size()-1).balance <
                (l_dayBalances.get(0).balance<=0 ? l_dayBalances.get(0).balance*1.1 : l_dayBalances.get(0).balance*0.9))
                {
                    l_iconName += "down"; //$NON-NLS-1$
                    return l_iconName;
                }

                if (l_dayBalances.get(l_dayBalances.size()-1).balance >
                (l_dayBalances.get(0).balance>=0 ? l_dayBalances.get(0).balance*1.1 : l_dayBalances.get(0).balance*0.9))
                {
                    l_iconName += "up"; //$NON-NLS-1$
                    return l_iconName;
                }

                l_iconName += "equal"; //$NON-NLS-1$
                return l_iconName;
            }
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex.toString());
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Activated links are handled by splitting the URL on "/". After the "showAccount" token,
     * everything left is taken as the account name, and every account menu item whose text equals
     * that name is clicked.
     */
    private class HTMLListener implements HyperlinkListener
    {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                try
                {
                    StringTokenizer l_st = new StringTokenizer(e.getURL() + "", "/"); //$NON-NLS-1$ //$NON-NLS-2$
                    while (l_st.hasMoreTokens())
                    {
                        if (l_st.nextToken().equals("showAccount")) //$NON-NLS-1$
                        {
                            // The rest of the URL is the name, slashes included. If "showAccount"
                            // is the last token, this throws NoSuchElementException, which the
                            // catch below logs.
                            String l_accountName = l_st.nextToken("").substring(1);

                            // The loop does not stop at the first match, so duplicate menu texts
                            // are each clicked. Once nextToken("") has taken the rest of the URL,
                            // no tokens remain and the outer loop ends.
                            for (JMenuItem l_mi: MainWindow.accountMenuItems)
                            {
                                if (l_mi.getText().equals(l_accountName))
                                {
                                    l_mi.doClick();
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    Logger.error(TAG, "HTMLListener.hyperlinkUpdate: " + ex); //$NON-NLS-1$
                    ex.printStackTrace();
                }
            }
        }
    }
}
