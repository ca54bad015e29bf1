/*
 * Builds a Comparator over AItem for one of eight sort columns, chosen by the int constants below,
 * with a flag that flips the order. getComparator returns a new anonymous comparator on each call,
 * which captures the ascending flag. Each comparator first computes its natural result and then
 * negates it when ascending is false. String columns go through Util.compareStringIgnoreCase and
 * numeric columns through Float.compare. The toString of each comparator names its column and
 * direction.
 */
package com.dalvario.data;

import java.util.Comparator;

/** The class is used to implement sort operations on AItems. **/
public class AItemComparators {

    private static final String TAG = AItemComparators.class.getSimpleName();

    /**
     * The column ids are consecutive ints from DATE = 0 up to CLEARED_RECONCILED = 7, so each one
     * is DATE plus its position; any value outside these falls to the DATE comparator.
     */
    public static final int DATE = 0;
    public static final int PAYEE = DATE + 1;
    public static final int CATEGORY = PAYEE + 1;
    public static final int AMOUNT = CATEGORY + 1;
    public static final int NUM = AMOUNT + 1;
    public static final int BALANCE = NUM + 1;
    public static final int MEMO = BALANCE + 1;
    public static final int CLEARED_RECONCILED = MEMO + 1;

    /** Returns a comparator which can be used to sort a collection of AItems by
        the comparatorType passed in the argument
     **/
    public static Comparator<AItem> getComparator(int comparatorType, final boolean ascending) {

        // Every switch branch, including default, assigns this variable, so the method never
        // returns null.
        Comparator<AItem> l_comp = null;

        // The ascending parameter is final so the anonymous comparators below can capture it; each
        // instance keeps the direction it was built with.
        switch (comparatorType) {
            case PAYEE:
                l_comp = new Comparator<AItem>() {
                    @Override
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = Util.compareStringIgnoreCase(ai1.payee,
                                                                 ai2.payee);
                        return ascending ? l_res : (-l_res);
                    }

                    @Override
                    public String toString() {
                        return "Payee comparator, ascending=" + ascending;
                    }
                };
                break;

            case CATEGORY:
                l_comp = new Comparator<AItem>() {
                    @Override
                    public int compare(AItem ai1, AItem ai2) {
                        // Items are ordered by the category text produced by
                        // Util.getUserFriendlyCategoryString, not by the raw stored category
                        // string.
                        int l_res = Util.compareStringIgnoreCase(Util.getUserFriendlyCategoryString(ai1.category),
                                                                 Util.getUserFriendlyCategoryString(ai2.category));
                        return ascending ? l_res : (-l_res);
                    }

                    @Override
                    public String toString() {
                        return "Category comparator, ascending=" + ascending;
                    }
                };
                break;

            case AMOUNT:
                l_comp = new Comparator<AItem>() {
                    @Override
                    public int compare(AItem ai1, AItem ai2) {
                        // Float.compare returns -1, 0 or 1 and also gives a fixed order for NaN
                        // and for -0.0 against 0.0, which the plain < and > operators do not.
                        int l_res = Float.compare(ai1.amount, ai2.amount);
                        return ascending ? l_res : (-l_res);
                    }

                    @Override
                    public String toString() {
                        return "Amount comparator, ascending=" + ascending;
                    }
                };
                break;

            case NUM:
                l_comp = new Comparator<AItem>() {
                    @Override
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = Util.compareStringIgnoreCase(ai1.num, ai2.num);
                        return ascending ? l_res : (-l_res);
                    }

                    @Override
                    public String toString() {
                        return "Num comparator, ascending=" + ascending;
                    }
                };
                break;

            case BALANCE:
                l_comp = new Comparator<AItem>() {
                    @Override
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = Float.compare(ai1.balance, ai2.balance);
                        return ascending ? l_res : (-l_res);
                    }

                    @Override
                    public String toString() {
                        return "Balance comparator, ascending=" + ascending;
                    }
                };
                break;

            case MEMO:
                l_comp = new Comparator<AItem>() {
                    @Override
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = Util.compareStringIgnoreCase(ai1.memo, ai2.memo);
                        return ascending ? l_res : (-l_res);
                    }

                    @Override
                    public String toString() {
                        return "Memo comparator, ascending=" + ascending;
                    }
                };
                break;

            case CLEARED_RECONCILED:
                l_comp = new Comparator<AItem>() {
                    @Override
                    public int compare(AItem ai1, AItem ai2) {
                        // Each item gets a score: 1 for cleared plus 2 for reconciled, so
                        // uncleared = 0, cleared only = 1, reconciled only = 2, both = 3.
                        int l_v1 = 0, l_v2 = 0;
                        l_v1 += (ai1.flags & AItem.FLAG_CLEARED) > 0 ? 1 : 0;
                        l_v2 += (ai2.flags & AItem.FLAG_CLEARED) > 0 ? 1 : 0;

                        l_v1 += (ai1.flags & AItem.FLAG_RECONCILED) > 0 ? 2 : 0;
                        l_v2 += (ai2.flags & AItem.FLAG_RECONCILED) > 0 ? 2 : 0;

                        // Subtracting in reverse order puts higher scores first when ascending.
                        // Example: ai1 reconciled (2), ai2 uncleared (0) gives 0 - 2 = -2, so ai1
                        // sorts before ai2.
                        int l_res = l_v2 - l_v1;
                        return ascending ? l_res : (-l_res);
                    }

                    @Override
                    public String toString() {
                        return "Cleared and Reconciled comparator, ascending=" + ascending;
                    }
                };
                break;

            case DATE:
            // DATE and any unknown comparatorType share this branch.
            default:
                l_comp = new Comparator<AItem>() {
                    @Override
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = ai1.date.compareTo(ai2.date);

                        // Only a tie on date reaches the amount check, and equal amounts leave the
                        // result at 0.
                        if(l_res == 0) {
                            /** If both items have the same date, use amount as the second level sorting criteria.
                             *  Transaction with bigger amount comes first.
                             **/
                            if(ai1.amount > ai2.amount) {
                                l_res = -1;
                            }

                            if(ai1.amount < ai2.amount) {
                                l_res = 1;
                            }
                        }

                        // The negation also flips the amount tiebreak. Example: two items on the
                        // same date with amounts 50 and 20 give -1, so 50 sorts first when
                        // ascending and 20 sorts first when descending.
                        return ascending ? l_res : (-l_res);
                    }

                    @Override
                    public String toString() {
                        return "Date comparator, ascending=" + ascending;
                    }
                };
                break;
        }

        // Callers get a fresh comparator on every call, even for the same column and direction.
        return l_comp;
    }
}
