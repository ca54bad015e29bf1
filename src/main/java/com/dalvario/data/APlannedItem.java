package com.dalvario.data;

import com.dalvario.Logger;
import com.dalvario.messages.Messages;
import com.dalvario.properties.HMProperties;
import com.dalvario.properties.Versions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * An item in a list of planned operations.
 */
public class APlannedItem extends AItem {

  /** TAG for log. */
  private static final String            TAG          = APlannedItem.class.getSimpleName();
  /**
   * loadItems replaces this list with a new instance, so callers should not keep a reference
   * across a load.
   */
  public static List<APlannedItem>       plannedItems = new ArrayList<APlannedItem>();

  /** Flag to indicate if a item has been added / modified / deleted, ea state change requires saving */
  private static boolean                 itemsSaved   = true;

  /**
   * The account name of the planned item
   */
  String                                 accountName  = null;

  /**
   * Periodicity of the planned operation.
   */
  int                                    periodicity;

  public final static String             EXT_KEY_ACCOUNT_NAME      = "accName";
  public final static String             EXT_KEY_PERIODICITY       = "periodicity";
  public static final String             PLANNED_ITEMS_FILENAME    = "plannedOp.hpmy";

  /**
   * Number of days on the projection graph.
   */
  private static int                     graphDays                 = 90;

  /**
   * For save / load.
   */
  static final String                    graphDaysFileEntry        = "graphDays";

  /**
   * These values are written to the file as plain integers by save(), so changing them changes the
   * meaning of existing files.
   */
  public static final int                PERIODICITY_DAY           = 1;
  public static final int                PERIODICITY_WEEK          = 2;
  public static final int                PERIODICITY_2xWEEKS       = 3;
  public static final int                PERIODICITY_MONTH         = 4;
  public static final int                PERIODICITY_2xMONTHS      = 5;
  public static final int                PERIODICITY_3xMONTHS      = 6;
  public static final int                PERIODICITY_HALF_YEAR     = 7;
  public static final int                PERIODICITY_YEAR          = 8;
  public static final int                PERIODICITY_2xYEARS       = 9;

  public APlannedItem() {
  }
  /**
   * Copy constructor taking a source object to copy from.
   */
  public APlannedItem(final APlannedItem copySrc, final boolean copyCategory) {
    super(copySrc, copyCategory);
    this.periodicity = copySrc.periodicity;
    this.accountName = copySrc.accountName;
  }

  /**
   * Returns null for a value that is not one of the constants.
   */
  public static String getPeriodicityLabel(final int periodicity) {
    switch (periodicity) {
      case PERIODICITY_DAY:
        return Messages.getString("plannedOperationPeriodicityDaily");
      case PERIODICITY_WEEK:
        return Messages.getString("plannedOperationPeriodicityWeekly");
      case PERIODICITY_2xWEEKS:
        return Messages.getString("plannedOperationPeriodicityBiweekly");
      case PERIODICITY_MONTH:
        return Messages.getString("plannedOperationPeriodicityMonthly");
      case PERIODICITY_2xMONTHS:
        return Messages.getString("plannedOperationPeriodicityBimonthly");
      case PERIODICITY_3xMONTHS:
        return Messages.getString("plannedOperationPeriodicityThreeMonthly");
      case PERIODICITY_HALF_YEAR:
        return Messages.getString("plannedOperationPeriodicitySemester");
      case PERIODICITY_YEAR:
        return Messages.getString("plannedOperationPeriodicityAnnual");
      case PERIODICITY_2xYEARS:
        return Messages.getString("plannedOperationPeriodicityBiannual");
      default:
        return null;
    }
  }

  /**
   * Matching uses the current message strings; anything unmatched gives -1.
   */
  public static int getPeriodicityFromLabel(final String periodicityLabel) {
    if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityDaily"))) {
      return PERIODICITY_DAY;
    } else if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityWeekly"))) {
      return PERIODICITY_WEEK;
    } else if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityBiweekly"))) {
      return PERIODICITY_2xWEEKS;
    } else if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityMonthly"))) {
      return PERIODICITY_MONTH;
    } else if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityBimonthly"))) {
      return PERIODICITY_2xMONTHS;
    } else if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityThreeMonthly"))) {
      return PERIODICITY_3xMONTHS;
    } else if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicitySemester"))) {
      return PERIODICITY_HALF_YEAR;
    } else if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityAnnual"))) {
      return PERIODICITY_YEAR;
    } else if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityBiannual"))) {
      return PERIODICITY_2xYEARS;
    } else {
      return -1;
    }
  }

  public static APlannedItem getItem(final int index) {
    return plannedItems.get(index);
  }

  public static int getItemListSize() {
    return plannedItems.size();
  }

  /**
   * Adds an item to the list of items.
   * 
   * @return true if this list changed as a result of this call.
   */
  public static boolean addItem(final APlannedItem newAItem) {
    itemsSaved = false;
    return plannedItems.add(newAItem);
  }

  public static APlannedItem removeItem(final int index) {
    final APlannedItem removed = plannedItems.remove(index);
    if (removed != null) {
      itemsSaved = false;
    }
    return removed;
  }

  /**
   * The flag is set only when the item is present, so removing an absent item leaves the list
   * marked saved.
   */
  public static boolean removeItem(final APlannedItem item) {
    final int index = plannedItems.indexOf(item);
    if (index < 0) {
      return false;
    }
    itemsSaved = false;
    return plannedItems.remove(item);
  }

  public static int indexOf(final APlannedItem aItem) {
    return plannedItems.indexOf(aItem);
  }

  /**
   * Returned value is false if the list or one item has a modification that has not been saved.
   */
  public static boolean isSaved() {
    if (!itemsSaved) {
      // Don't bother checking each item, we know from the global value that there has been (at least one) modification
      return itemsSaved;
    }

    // Backup verification : it is very important for the user that there is no modification that has not been saved (else this could
    // result in data loss upon closing).
    for (final APlannedItem item : plannedItems) {
      // Return false is one item has not been saved
      if (!item.saved) {
        return item.saved;
      }
    }
    return itemsSaved;
  }

  /**
   * Sort the list.
   */
  public static void sort(final int sortType, final boolean ascendantOrder) {
    final Comparator<AItem> comparator = AItemComparators.getComparator(sortType, ascendantOrder);
    Collections.sort(plannedItems, comparator);
  }

  /**
   * Return a list of item that can be the next occurrence of a new operation given account name and amount (the amount of the item
   * must be above the amount of the new operation / 1.5 and below 1.5 times the amount of the new operation).
   * Be sure to respect amount criteria in the returned list (this loop is used to find the most likely next planned operation.
   * 
   * @param accountName name of the account
   * @param amount of new operation round at cent (amount includes cents as a value 1/100 of the main unit)
   * @param date date for the new operation
   */
  public static List<APlannedItem> getNextOccurrencesOnAccount(final String accountName, final long amount, final Date date) {

    final int maxAbsolutDelayInDays = 62;
    final double maxPeriodsDelay = .75; // Number of periods to know if operation can match
    final double maxAmountRatio = 1.5; // The amount can vary up to 1.5 times or down to 1/1.5 of the reference

    final List<APlannedItem> result = new ArrayList<APlannedItem>();
    // This reorders the shared list in place, so indexes used with getItem change, and the result
    // follows date order.
    APlannedItem.sort(AItemComparators.DATE, true);

    // Reference calendars used to create maximum/minimal date
    final GregorianCalendar refCalendar1 = new GregorianCalendar();
    refCalendar1.setTime(date);

    final GregorianCalendar refCalendar2 = new GregorianCalendar();
    refCalendar2.setTime(date);

    // The amount bounds are exclusive and use doubles. For amount 1000, an item matches when its
    // absolute amount is above 666.67 and below 1500. An amount of 0 matches nothing. Every item
    // must have a non-null accountName.
    for (final APlannedItem item : plannedItems) {
      // 1st level or selection : If the account is the correct one and if the value is "close enough"
      // To widen possible matches, increase the values maxAmountRatio and maxPeriodsDelay.
      // The date margin is capped at maxAbsolutDelayInDays.
      if (item.accountName.equals(accountName) && Math.abs(item.getLongAmount()) < Math.abs(amount * maxAmountRatio)
          && Math.abs(item.getLongAmount()) > Math.abs(amount / maxAmountRatio)) {
        // Get the maximum possible date with maxPeriodsDelay added and the minimal date with maxPeriodsDelay substracted
        final GregorianCalendar calendar1 = new GregorianCalendar();
        // Fresh copies are made for each item because addPeriods mutates its calendar and the
        // window depends on each item's periodicity.
        calendar1.setTime(refCalendar1.getTime());
        final GregorianCalendar calendar2 = new GregorianCalendar();
        calendar2.setTime(refCalendar2.getTime());

        // apply correction to reference dates
        addPeriods(calendar1, -maxPeriodsDelay, item.periodicity, maxAbsolutDelayInDays);
        addPeriods(calendar2, maxPeriodsDelay, item.periodicity, maxAbsolutDelayInDays);

        // Transform item date to use that object fonction to compare date with time
        final GregorianCalendar itemDateCalendar = new GregorianCalendar();
        itemDateCalendar.setTime(item.getDate());

        // Second level of selection : check if date is between min date and max date
        if (calendar1.before(itemDateCalendar) && calendar2.after(itemDateCalendar)) {
          result.add(item);
        }
      }
    }
    return result;
  }

  /**
   * Save the items.
   */
  public static void saveItems(final boolean forceSave) {
    // do nothing if object is already saved
    if (!forceSave && isSaved()) {
      return;
    }

    BufferedWriter bw = null;
    try {
      Logger.debug(TAG, "saveItems(forceSave=" + forceSave + ")");
      // The encoding must match the one used in loadItems.
      bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(HMProperties.getSaveLocation() + File.separator + PLANNED_ITEMS_FILENAME), "ISO-8859-1"));

      // The header and then the graphDays line must stay first and in this order. loadItems reads
      // them positionally before the items.
      bw.write("hmyVersion=2.0.1\n");
      bw.write(graphDaysFileEntry + "=" + graphDays + "\n");
      // Save list of planned entries
      for (final APlannedItem item : plannedItems) {
        item.save(bw);
      }
      // This is reached only when every item was written and flushed without exception. On failure
      // the flag keeps its earlier value.
      bw.flush();
      itemsSaved = true;
    } catch (final Exception e) {
      Logger.error(TAG, "saveItems() : " + e);
    } finally {
      try {
        if (bw != null) {
          bw.close();
        }
      } catch (final Exception e) {
        // do nothing
      }
    }
  }

  /**
   * Load the items.
   */
  public static void loadItems() {
    BufferedReader br = null;
    String line = null;
    StringTokenizer st = null;
    try {
      Logger.debug(TAG, "loadItems()");
      br = new BufferedReader(new InputStreamReader(new FileInputStream(HMProperties.getSaveLocation() + File.separator + PLANNED_ITEMS_FILENAME), "ISO-8859-1"));
      // Supprime les items existant
      plannedItems = new ArrayList<APlannedItem>();
      // An empty file makes line null. The exception that follows is caught below and leaves the
      // list empty.
      line = br.readLine();
      st = new StringTokenizer(line, "=");
      String key = null;
      // The first line is either the version header or, in files without one, already the
      // graphDays line.
      String appVersion = "1.2.0"; // Default when the file has no version entry

      key = st.nextToken();
      if (key.equals("hmyVersion")) {
        appVersion = st.nextToken();
        line = br.readLine();
        st = new StringTokenizer(line, "=");
        key = st.nextToken();
      }
      // This is only logged; no conversion of the items happens.
      if (Versions.versionsDiff("1.2.1", appVersion) >= 0) {
        // Here we handle older version of planned items managements
        Logger.info(TAG, "Handling pre 1.2.1 version for planned items : " + appVersion);
      }
      // The line holding key is consumed whether or not it is the graphDays entry. Items start on
      // the next line.
      if (key.equals(graphDaysFileEntry)) {
        graphDays = Integer.parseInt(st.nextToken());
      }
      line = br.readLine();
      while (line != null) {
        // The reader is passed on so the constructor can consume the item's lines itself.
        final APlannedItem newAItem = new APlannedItem(line, br);
        plannedItems.add(newAItem);
        line = br.readLine();
      }
      APlannedItem.sort(AItemComparators.DATE, true);
    } catch (final FileNotFoundException e) {
      Logger.info(TAG, "loadItems() : No file for planned items");
    } catch (final Exception e) {
      Logger.error(TAG, "loadItems() : " + e);
      e.printStackTrace(System.err);
    } finally {
      try {
        if (br != null) {
          br.close();
        }
      } catch (final Exception e) {
        // do nothing
      }
    }
  }

  /**
   * Get the planned delta from planned items for an account at a given date.
   */
  public static long getPlannedDelta(final String accountName, final Date targetDate) {

    // Occurrences run from the item date, with its time cleared, up to and including targetDate.
    // For a monthly item on Jan 10 and target Mar 10 00:00, Jan 10, Feb 10 and Mar 10 count,
    // giving 3 * amount.
    long delta = 0;
    for (final APlannedItem item : plannedItems) {
      // Get the correct items
      if (item.accountName.equals(accountName)) {
        // Go to a future date a see if operation has been plyed yet
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(item.date);
        // Remove time information (hour, minutes, seconds) from the item. Else a same with as an hour later than the
        // current date will not be taken into account.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        while (calendar.getTime().compareTo(targetDate) <= 0) {
          delta = delta + item.amount;
          item.addPeriod(calendar);
        }
      }

      // Check delta for transfers.
      if ((item.category != null) && (item.category.equals("[" + accountName + "]"))) {
        // Go to a future date a see if operation has been plyed yet
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(item.date);
        // Remove time information (hour, minutes, seconds) from the item. Else a same with as an hour later than the
        // current date will not be taken into account.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        while (calendar.getTime().compareTo(targetDate) <= 0) {
          delta = delta - item.amount;
          item.addPeriod(calendar);
        }
      }
    }
    return delta;
  }

  /**
   * Properly rename account name on planned items.
   * 
   * @param oldAccountName
   * @param newAccountName
   */
  public static void changeAccountNameOnPlannedItems(final String oldAccountName, final String newAccountName) {
    for (final APlannedItem item : plannedItems) {
      // Only the per-item flag is cleared. isSaved still reports it because it scans each item's
      // flag.
      if (item.accountName.equals(oldAccountName)) {
        item.accountName = newAccountName;
        item.saved = false;
      }
      // Check delta for transfers.
      if ((item.category != null) && (item.category.equals("[" + oldAccountName + "]"))) {
        item.category = "[" + newAccountName + "]";
        item.saved = false;
      }
    }
  }

  /**
   * Save the current operation.
   * 
   * @param bw the stream in witch the item is written.
   */
  @Override
  public void save(final BufferedWriter bw) throws Exception {
    // The extended attributes must be set before super.save so they are written with the item.
    setExtAttribute(EXT_KEY_ACCOUNT_NAME, accountName);
    setExtAttribute(EXT_KEY_PERIODICITY, periodicity + "");
    super.save(bw);
  }

  /**
   * Create a new planned operation from the string read in the save file.
   * 
   * @param line String read in the save file.
   * @param br Stream to read the save file.
   */
  public APlannedItem(final String line, final BufferedReader br) throws Exception {
    super(line, br, false);
    accountName = getExtAttribute(EXT_KEY_ACCOUNT_NAME);
    // A missing or non-numeric periodicity throws here. loadItems catches it and stops reading at
    // this item.
    periodicity = Integer.parseInt(getExtAttribute(EXT_KEY_PERIODICITY));
  }

  /**
   * Get the operation with this uuid.
   * 
   * @param uuid of the wanted item
   * @param notThis to not mistake the current operation
   * 
   */
  public static APlannedItem getAPlannedItemByUuid(final UUID uuid, final APlannedItem notThis) {
    for (final APlannedItem item : plannedItems) {
      // notThis must not be null. Items are told apart by hashCode, not by reference.
      if (item.uuid.equals(uuid) && (item.hashCode() != notThis.hashCode())) {
        return item;
      }
    }
    return null;
  }

  public void setCategory(String category) {
    if ((category != null) && category.equals(Messages.getString("NoCategory"))) {
      category = null;
    }
	// The comparison happens before the transfer label is rewritten. A transfer label therefore
	// always differs from the stored "[name]" form and marks the item unsaved.
	if(Util.compareString(this.category, category)==0) {
	  return;
	}
    this.category = category;
    saved = false;
    // A transfer label must contain ':'. The text after the first ':' is trimmed and stored as
    // "[name]". Without a ':' the label is kept as it is.
    if (category != null && category.startsWith(Messages.getString("TransferOperationBaseCategory"))) {
      final StringTokenizer st = new StringTokenizer(category, ":");
      st.nextToken();
      final String transferAccountName = st.hasMoreTokens() ? st.nextToken().trim() : null;
      if (transferAccountName != null) {
        this.category = "[" + transferAccountName + "]";
      }
    }
  }
  
  public void ignoreNextOccurrence() {
		final GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(getDate());
		addPeriod(calendar);
		setDate(calendar.getTime());
		saved = false;
	}
  /**
	 * Apply this to planned items data. This will add periods to the date until item reach the current date.
	 */
	public void ignoreAllPassedOccurrences() {
	  final GregorianCalendar calendar = new GregorianCalendar();
	  calendar.setTime(new Date());
	  // Today's midnight, milliseconds included, so an occurrence dated today is not passed.
	  calendar.set(Calendar.HOUR_OF_DAY, 0);
	  calendar.set(Calendar.MINUTE, 0);
	  calendar.set(Calendar.SECOND, 0);
	  calendar.set(Calendar.MILLISECOND, 0);
	  Date now = calendar.getTime();
	  
	  calendar.setTime(getDate());
	  // This advances until the date is not before today. An item already dated today or later is
	  // left as is. saved is cleared even when nothing moved.
	  while (now.compareTo(getDate()) > 0) {
		addPeriod(calendar);
		setDate(calendar.getTime());
	  }
		saved = false;
	}

  @Override
  public String getAccountName() {
    return accountName;
  }

  @Override
  public void setAccountName(String accountName) {
	if(Util.compareString(this.accountName, accountName)==0) {
		return;
	}
    this.accountName = accountName;
    saved = false;
  }

  public int getPeriodicity() {
    return periodicity;
  }

  /**
   * Set the periodicity of an operation.
   * 
   * @param periodicity new value
   */
  public void setPeriodicity(final int periodicity) {
    if (this.periodicity == periodicity) {
      return;
    }
    this.periodicity = periodicity;
    saved = false;
  }

  /**
   * Add periods (possibly fractional) to a calendar.
   * 
   * @param gc Calendar on which to operate.
   * @param periodCount number of periods to add.
   */
  public static void addPeriods(final GregorianCalendar gc, final double periodCount, final int periodicity,
      final int maxAbsolutDelayInDays) {
    // The sign is applied after truncation, so -0.75 and +0.75 move the calendar the same distance
    // each way. For monthly, (int)(31 * 0.75) = 23 days; for yearly, (int)(366 * 0.75) = 274,
    // capped to 62. An unknown periodicity leaves gc unchanged.
    int sign = 1;
    if (periodCount < 0) {
      sign = -1;
    }
    final double absolutePeriodCount = Math.abs(periodCount);

    switch (periodicity) {
    case PERIODICITY_DAY:
      // A daily period counts as 25 hours, not 24, to leave a margin. The cap is in hours: 0.75
      // period gives (int)(25 * 0.75) = 18 hours, and a 62 day cap allows up to 24 * 62 = 1488
      // hours.
      final int hours = (int) (25 * absolutePeriodCount);
      gc.add(GregorianCalendar.HOUR_OF_DAY, sign * Math.min(hours, 24 * maxAbsolutDelayInDays));
      break;
    case PERIODICITY_WEEK:
      // A week is counted as 8 days, which gives a margin for periodical operations planned on weekdays.
      gc.add(GregorianCalendar.DATE, sign * Math.min((int) (8 * absolutePeriodCount), maxAbsolutDelayInDays));
      break;
    case PERIODICITY_2xWEEKS:
      gc.add(GregorianCalendar.DATE, sign * Math.min((int) (15 * absolutePeriodCount), maxAbsolutDelayInDays));
      break;
    case PERIODICITY_MONTH:
      gc.add(GregorianCalendar.DATE, sign * Math.min((int) (31 * absolutePeriodCount), maxAbsolutDelayInDays));
      break;
    case PERIODICITY_2xMONTHS:
      gc.add(GregorianCalendar.DATE, sign * Math.min((int) (62 * absolutePeriodCount), maxAbsolutDelayInDays));
      break;
    case PERIODICITY_3xMONTHS:
      gc.add(GregorianCalendar.DATE, sign * Math.min((int) (92 * absolutePeriodCount), maxAbsolutDelayInDays));
      break;
    case PERIODICITY_HALF_YEAR:
      gc.add(GregorianCalendar.DATE, sign * Math.min((int) (183 * absolutePeriodCount), maxAbsolutDelayInDays));
      break;
    case PERIODICITY_YEAR:
      gc.add(GregorianCalendar.DATE, sign * Math.min((int) (366 * absolutePeriodCount), maxAbsolutDelayInDays));
      break;
	case PERIODICITY_2xYEARS:
      gc.add(GregorianCalendar.DATE, sign * Math.min((int) (731 * absolutePeriodCount), maxAbsolutDelayInDays));
      break;
    }
  }

  /**
   * Advance a calendar to the next occurrence of this operation.
   * 
   * @param gc Calendar on which to operate.
   */
  public void addPeriod(final GregorianCalendar gc) {

    // Any value other than the PERIODICITY_ constants leaves gc unchanged. The loops in
    // getPlannedDelta, ignoreAllPassedOccurrences and getLateOccurrencesCountAtDate rely on each
    // call moving the calendar forward.
    switch (periodicity) {
    case PERIODICITY_DAY:
      gc.add(GregorianCalendar.DATE, 1);
      break;
    case PERIODICITY_WEEK:
      gc.add(GregorianCalendar.WEEK_OF_YEAR, 1);
      break;
    case PERIODICITY_2xWEEKS:
      gc.add(GregorianCalendar.WEEK_OF_YEAR, 2);
      break;
    case PERIODICITY_MONTH:
      gc.add(GregorianCalendar.MONTH, 1);
      break;
    case PERIODICITY_2xMONTHS:
      gc.add(GregorianCalendar.MONTH, 2);
      break;
    case PERIODICITY_3xMONTHS:
      gc.add(GregorianCalendar.MONTH, 3);
      break;
    case PERIODICITY_HALF_YEAR:
      gc.add(GregorianCalendar.MONTH, 6);
      break;
    case PERIODICITY_YEAR:
      gc.add(GregorianCalendar.YEAR, 1);
      break;
    case PERIODICITY_2xYEARS:
      gc.add(GregorianCalendar.YEAR, 2);
      break;
    }
  }

  /**
   * Get the number of days late relatively to a specific date (will return a negative value if there is not any lateness relatively to the
   * target date).
   * 
   * @param targetDate specific date relatively to which lateness will be computed.
   * @return the number of days between the operation date and the target date, both truncated at day.
   */
  public int getAtDateLatenessInDays(final Date targetDate) {
    final GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(targetDate);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    final Date targetTime = calendar.getTime();

    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    final Date day = calendar.getTime();

    // Get the number if days late
    // Rounded, so a day shortened by a daylight saving change or by milliseconds still counts.
    return (int) Math.round((targetTime.getTime() - day.getTime()) / (1000.0 * 3600 * 24));
  }

  /**
   * Count the number of occurences which were not yet account on account balance by a given date (this actually count occurence that
   * are in the past compared to the given date).
   * 
   * @param targetDate comparison date.
   */
  public int getLateOccurrencesCountAtDate(final Date targetDate) {
    int delta = 0;

    // Create date with time truncated at day (hours, minutes, seconds)
    final GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(targetDate);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    final Date targetTime = calendar.getTime();

    // Advance calendar to the first operation date which should have be registred as affecting balance.
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0); // so that an occurrence on the target date itself is not counted as late
    // Advance calendar by periods of operation to get planned dates which are before target date.
    while (calendar.getTime().compareTo(targetTime) < 0) {
      delta++;
      addPeriod(calendar);
    }
    return delta;
  }

  /** @return Number of days to display on the projection graph. */
  public static int getGraphDays() {
    return graphDays;
  }

  /**
   * Set (indicate) of days to display on the projection graph.
   * 
   * @param graphDays Number of days to display on the projection graph.
   */
  public static void setGraphDays(final int graphDays) {
    // graphDays is stored in the same file as the items, so changing it marks the list as needing
    // a save.
    if (APlannedItem.graphDays == graphDays) {
      return;
    }
    itemsSaved = false;
    APlannedItem.graphDays = graphDays;
  }
  
  /**
   * @param category check if the given category is referenced by planned items
   * @return true if category is used by at least one planned item, else returnd false
   */
  public static boolean checkIfCategoryIsReferenced(final String category) {
    for (APlannedItem item : APlannedItem.plannedItems) {
  	    if(item.getCategory()!=null && item.getCategory().equals(category)) {
  	        return true;
  	    }
  	}
    return false;
  }
  
  /**
   * Set the new category for all occurrences of given oldCategory.
   */
   public static void changeCategoryOnPlannedItems(final String oldCategory, final String newCategory) {
     for (APlannedItem item : APlannedItem.plannedItems) {
         // setCategory applies the no-category and transfer rewriting and sets the saved flag.
         if(item.getCategory()!=null && Util.compareString(item.getCategory(), oldCategory)==0) {
        	 item.setCategory(newCategory);
         }
     }
   }
}
