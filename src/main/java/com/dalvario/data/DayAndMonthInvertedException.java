package com.dalvario.data;

// month and day are inverted in a date
public class DayAndMonthInvertedException extends Exception {

  /**
   * Checked exception carrying only a message, with no date fields.
   */
  public DayAndMonthInvertedException( String s ) {
    super(s);
  }

}
