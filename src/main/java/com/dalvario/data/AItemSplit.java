package com.dalvario.data;

import java.io.BufferedWriter;

/** The class represents one split of a transaction. **/
public class AItemSplit {
    public String  category;
    public String  memo;
    public long    amount;
    public float   percent;

    /**
     * Each field is written on its own tagged line. Amounts are written only when not zero,
     * percents only when above zero.
     */
    public void save(BufferedWriter bw) throws Exception {
        bw.write("S" + category + "\n");
        if(memo != null && memo.length() > 0) bw.write("E" + memo + "\n");
        if(amount != 0) bw.write("$" + Util.longAmountToString(amount) + "\n");
        if(percent > 0) bw.write("%" + percent + "\n");
    }
}
