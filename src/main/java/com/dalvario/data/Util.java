package com.dalvario.data;

import com.dalvario.Logger;
import com.dalvario.messages.Messages;
import com.dalvario.properties.HMProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * @details Static class which contains utility methods
 * 
 */
public class Util {

	private final static String TAG = Util.class.getSimpleName();
	public final static BigDecimal x100 = new BigDecimal(100);
	public final static SimpleDateFormat ofxDateFormat = new SimpleDateFormat(
			"yyyyMMdd");

	public static SimpleDateFormat hmyDateFormat = new SimpleDateFormat(
			"yyyyMMdd");

	private static SimpleDateFormat shortDateFormat;
	private static String dateUserInputTemplate;

	public static final int MATCH_MIN_SCORE = 6;

	/**
	 * @param total
	 *            (string) Parameter that represents the amount string in xxx xxx xxx . xx format
	 * @return
	 *         (long) The amount in long internal format (1/100 of the value).
	 * @throws Exception 
	 */
	public static long parseAmount(String total) throws Exception {
		long l_total = 0;
		// Commas and spaces are taken as group separators and dropped, so "1 234,56" parses as
		// 123456 (1234.56 in cents). longValue drops any fraction beyond two decimals: "1.239"
		// gives 123.
		String l_s2total = total.replace(",", "").replace(" ", "");
		l_total = x100.multiply(new BigDecimal(l_s2total)).longValue();
		return l_total;
	}	

	/*
	 * Retourne une string pour utilisation avec l'interface utilisateur, qui n'a de sens que dans le contexte de HM.
	 */
	public static String getUserFriendlyCategoryString(String category) {
		if (category != null) {
			// A bracketed name, like "[Savings]", is shown as the transfer label plus " :
			// Savings". The first and last characters are dropped.
			if (category.startsWith("["))
				return Messages.getString("TransferOperationBaseCategory")
				+ " : "
				+ category.substring(1, category.length() - 1)
				.trim();
			else if (category.equals(Messages.getString("NoCategory")))
				return "";
		}
		return category;		
	}
	
	/*
	 * Retourne true si category est une catégorie valide, false sinon.
	 */
	public static boolean isValidCategory(String category) {
		if (category == null)
			return false;
		if (category.trim().length() < 1)
			return false;
		if (category.equals(Messages.getString("NoCategory")))
			return false;
		return true;
	}
	/**
	 * @param amount
	 *            (long) internal long value (1/100 of value)
	 * @return
	 *         (String) Returns a string in french standard (xxx xxx xxx . xx )
	 */
	public static String longAmountToString(long amount) {
		boolean l_neg = false;
		if (amount < 0)
			l_neg = true;
		String l_sa = "" + amount;
		if (l_neg)
			l_sa = l_sa.substring(1);
		int l_sal = l_sa.length();
		String l_res = null;
		// Pads to at least one integer digit and two decimals: 5 gives "0.05", 42 gives "0.42".
		// The sign is stripped before this and put back afterwards, so -5 gives "-0.05".
		switch (l_sal) {
		case 1:
			l_res = "0.0" + l_sa;
			break;
		case 2:
			l_res = "0." + l_sa;
			break;
		default:
			l_res = l_sa.substring(0, l_sal - 2) + "." + l_sa.substring(l_sal - 2);
			break;
		}
		// Inserts a space before the last 6 characters, then before every further 4 ("xxx." plus
		// three digits). For example, "1234567.89" becomes "1234 567.89" at i=6, then "1 234
		// 567.89" at i=10. Inputs of length 6 or less get no space.
		for (int i = 6; i < l_res.length(); i++) {
			if (i == 6 || (i - 6) % 4 == 0) {
				l_res = l_res.substring(0, l_res.length() - i) + " " + l_res.substring(l_res.length() - i);
			}
		}
		if (l_neg) {
			l_res = "-" + l_res;
		}
		return l_res;
	}

	/** 
	 * Convert a 'x xxx xxx . xx' formatted amount to long. 
	 */
	public static long stringAmountToLong(String amount) throws Exception {
		amount = amount.trim().replace(",", "").replace(" ", "");
		// BigDecimal.valueOf goes through Double.toString, so "0.29" becomes 29 rather than 28.
		BigDecimal l_bd=BigDecimal.valueOf(Double.parseDouble(amount));
		return x100.multiply(l_bd).longValue();
	}

	/**
	 * 
	 * @param s1
	 * @param s2
	 * @return (int) Compare two strings after putting in lower case
	 */
	public static int compareStringIgnoreCase(String s1, String s2) {
		if (s1 == null && s2 == null)
			return 0;
		// Null sorts before any non-null string.
		if (s1 == null)
			return -1;
		if (s2 == null)
			return 1;
		return Util.getCollator().compare(s1.toLowerCase(), s2.toLowerCase());
	}

	public static int compareString(String s1, String s2) {
		if (s1 == null && s2 == null)
			return 0;
		if (s1 == null)
			return -1;
		if (s2 == null)
			return 1;
		return Util.getCollator().compare(s1, s2);
	}
	
	public static Date parseOfxDate(String dateString) throws Exception {
		try {
			// The day is the first eight digits; a time and a zone may follow them.
			return ofxDateFormat.parse(dateString.substring(0, Math.min(8, dateString.length())));
		}
		catch (Exception e) {
			// Any unparsable OFX date yields the current time instead of an exception.
			return new Date();
		}
	}

	public static Date parseDate(String dateString, boolean dateDayFirst)
			throws Exception {
		// Both '/' and an apostrophe separate fields. Fewer than three fields throws from
		// nextToken.
		StringTokenizer l_st = new StringTokenizer(dateString, "/'");
		String l_sd1 = l_st.nextToken().trim();
		String l_sd2 = l_st.nextToken().trim();
		String l_sd3 = l_st.nextToken().trim();
		int l_d1 = Integer.parseInt(l_sd1);
		int l_d2 = Integer.parseInt(l_sd2);
		// A middle field over 12 cannot be a month in day-first order, so it signals a day/month
		// swap rather than a generic error.
		if (dateDayFirst) {
			if (l_d2 > 12)
				throw new DayAndMonthInvertedException("Date is in US format");
			else if (l_d1 > 31)
				throw new Exception("Invalid date");
		} else {
			if (l_d1 > 12)
				throw new DayAndMonthInvertedException(
						"Date is in french format");
			else if (l_d2 > 31)
				throw new Exception("Invalid date");
		}
		// Année 2 digit
		int l_d3 = 0;
		GregorianCalendar l_gcNow = new GregorianCalendar();
		// A short year takes the current century or millennium. If the current year is 20xx, "24"
		// becomes 2024.
		if (l_sd3.length() == 2) {
			l_d3 = Integer.parseInt(l_sd3);
			l_d3 += (l_gcNow.get(Calendar.YEAR) / 100) * 100;
		} else if (l_sd3.length() == 3) {
			// Année 3 digit
			l_d3 = Integer.parseInt(l_sd3);
			l_d3 += (l_gcNow.get(Calendar.YEAR) / 1000) * 1000;
		} else if (l_sd3.length() == 4) {
			// Année 4 digit
			l_d3 = Integer.parseInt(l_sd3);
		} else {
			throw new Exception("Year is not correctly formated in date : "
					+ l_sd3);
		}
		GregorianCalendar l_gc = null;
		if (dateDayFirst) {
			// GregorianCalendar months are zero-based, hence the -1.
			l_gc = new GregorianCalendar(l_d3, l_d2 - 1, l_d1);
		} else {
			l_gc = new GregorianCalendar(l_d3, l_d1 - 1, l_d2);
		}
		return l_gc.getTime();
	}

	public static boolean getDateDayFirst() {
		return Boolean.parseBoolean(HMProperties.getStringProperty(HMProperties.DATE_DAY_FIRST));
	}

	public static SimpleDateFormat getSimpleDateFormatter() {
		// The pattern is read once. Later changes to the message are not picked up.
		if (shortDateFormat == null) {
			shortDateFormat = new SimpleDateFormat(Messages.getString("shortDateFormatterTemplate"));
		}		
		return shortDateFormat;
	}
	
	public static String getDateUserInputTemplate() {
		if (dateUserInputTemplate == null)
			dateUserInputTemplate = Messages.getString("dateUserInputTemplate");
		return  dateUserInputTemplate;
	}
	
	public static void saveAll(boolean forceSave) {
		// A failing account is logged and does not stop the others. Planned items and properties
		// are saved afterwards in every case.
		for (Account l_a : Account.openAccounts) {
			try {
				if (!l_a.isSaved() || forceSave)
					l_a.save();
			} catch (Exception e) {
				Logger.error(TAG, "saveAll: " + e.toString());
				e.printStackTrace();
			}
		}
		APlannedItem.saveItems(forceSave);
		HMProperties.storeProperties();		
	}
	
	// To do char compare with accents knowing the language
	public static Collator getCollator()
		{
		return Collator.getInstance();
	}

	public static boolean safeEquals(Object o1, Object o2) {
		if (o1 == null && o2 == null)
			return true;
		if (o1 == null || o2 == null)
			return false;
		return o1.equals(o2);
	}
	
	public static Locale getLocaleFromString( String sLocale ) {
		StringTokenizer l_st = new StringTokenizer(sLocale, "_");
		String l_lang = l_st.nextToken();
		// Expects "lang_COUNTRY". Without '_' nextToken throws.
		String l_country = l_st.nextToken();
		return new Locale(l_lang, l_country);
	}
	public static Locale getDefaultLocale() {		
		return Locale.getDefault();
	}
	
	public static String stringNotNull(String in){
		if (in==null) return "";
		return in;
	}
	// matching de la transaction categorisée avec les autres
	public static int getAItemMatchForCategory(AItem target, Account account) {
		// Each token of the target payee that appears inside another eligible item's payee adds
		// its own length to that item's score. For example, "carte" (5) plus "paris" (5) scores
		// 10. Only items scoring at least MATCH_MIN_SCORE qualify.
		if (target.getPayee()!=null && target.getPayee().length() >= MATCH_MIN_SCORE) {
			// contient le numero ligne du libelle qui match et le score
			Map<Integer, Integer> l_matchMap = new HashMap<Integer, Integer>();
			// Extraction des tokens (séparation des mots-clés) et traitement des lignes
			StringTokenizer l_st = new StringTokenizer(target.getPayee(), " /:;,.'\"");
			while (l_st.hasMoreTokens()) {
				String l_t = l_st.nextToken().toLowerCase();
				for (int i = 0; i < account.getItemListSize(); i++) {
					AItem l_acItem = account.getItem(i);
					if (!l_acItem.equals(target)
							&& (!l_acItem.getNewlyImported()
									|| l_acItem.isUserValidated() || l_acItem
									.wasCategoryOnceSet())) {
						if (l_acItem.getPayee() != null
							&& l_acItem.getPayee().length() >= MATCH_MIN_SCORE
							&& l_acItem.getCategory()!=null
							&& l_acItem.getCategory().length() > 0) {
							if (l_acItem != target) {
								if (l_acItem.getPayee().toLowerCase()
										.contains(l_t)) {
									if (l_matchMap.get(i) == null)
										l_matchMap.put(i, 0);
									int l_s = l_matchMap.get(i);
									l_s += l_t.length();
									l_matchMap.put(i, l_s);
								}
							}
						}
					}
				}
			}
			// Evaluation du meilleur match parmi les points calculés précédement
			int l_key = -1;
			int l_value = Util.MATCH_MIN_SCORE;
			// On equal scores the key seen later in HashMap iteration wins. Returns an index into
			// the account's item list, or -1.
			for (Integer l_i : l_matchMap.keySet()) {
				if (l_value <=l_matchMap.get(l_i)) {
					l_key = l_i;
					l_value = l_matchMap.get(l_i);
				}
			}
			return l_key;
		}
		return -1;
	}
	
	
	/*
	 * Returns a list of dayBalance object between startDate and endDate (dates included).
	 */
	public static List<DayBalance> getDailyBalance(Account account, Date startDate, Date endDate) {
		List<DayBalance> l_res = new ArrayList<DayBalance>();
		List<AItem> l_sortedAndBalancedCopyAItem = account.calculateBalance();
		
		Calendar l_cal = Calendar.getInstance();
		l_cal.setTime(startDate);
		long l_currentBalance = 0L;
		int l_index = 0;
		int l_maxIndex = l_sortedAndBalancedCopyAItem.size() - 1;

		if (l_maxIndex >= 0) {
			// Emits one point per day from startDate to endDate. Each point carries the balance of
			// the last item dated at or before that day's instant, and 0 for days before the first
			// item. The index goes one past the last item once every item is counted, so from
			// then on every remaining day is emitted with the final balance. An empty item list
			// gives an empty result.
			do {
				AItem l_ai = l_sortedAndBalancedCopyAItem.get(Math.min(l_index, l_maxIndex));
				if (l_index <= l_maxIndex && l_ai.date.getTime() <= l_cal.getTimeInMillis()) {
					l_currentBalance = l_ai.balance;
					l_index++;	// on avance l'index d'une opération
				}
				if (l_ai.date.getTime() > l_cal.getTimeInMillis() || l_index > l_maxIndex) {
					// Ajout du point pour le jour courant
					DayBalance l_db = new DayBalance();
					l_db.date = l_cal.getTime();
					l_db.balance = l_currentBalance;
					l_res.add(l_db);
					// passage au jour suivant
					l_cal.add(Calendar.DATE, 1);
				}
			} while (l_cal.getTimeInMillis() <= endDate.getTime());
		}
		return l_res;
	}
	
	/*
	 * Generates a new set of AccountFuturBalance objects giving a serie of futur balances for the specified accounts.
	 */
	public static AccountsFuturData getAccountFuturBalances(String[] accountNames, int days) {
		AccountsFuturData l_res = new AccountsFuturData();

		for (String l_accountName : accountNames) {
			GregorianCalendar l_gc = new GregorianCalendar();
			l_gc.setTimeInMillis(System.currentTimeMillis());
			l_gc.set(Calendar.HOUR_OF_DAY, 0);
			l_gc.set(Calendar.MINUTE, 0);
			l_gc.set(Calendar.SECOND, 0);
			
			// Unknown account names are skipped silently.
			Account l_a = Account.getAccountByName(l_accountName);
			if (l_a != null) {
				List<AItem> l_sortedAndBalancedCopyAItem = l_a.calculateBalance();
				long l_ab = 0;
				if (l_sortedAndBalancedCopyAItem.size() > 0)
					l_ab = l_sortedAndBalancedCopyAItem.get(l_sortedAndBalancedCopyAItem.size() - 1).balance;
				AccountFuturBalance l_afb = new AccountFuturBalance(l_a.accountName);
				for (int day=0; day<days; day++) {
					long l_plannedOperationsDelta = APlannedItem.getPlannedDelta(l_a.accountName, l_gc.getTime());
					l_afb.add(l_gc.getTime(), l_ab + l_plannedOperationsDelta);
					l_res.setMinMax(l_ab + l_plannedOperationsDelta);
					l_gc.add(Calendar.DATE, 1);
				}
				l_res.accountsFuturBalances.add(l_afb);
			}
		}
		
		return l_res;
	}
	
	public static void copyFile(File source, File dest) throws Exception {
	    InputStream is = null;
	    OutputStream os = null;
	    try {
	        is = new FileInputStream(source);
	        os = new FileOutputStream(dest);
	        byte[] buffer = new byte[4096];
	        int length;
	        // read returns -1 at end of stream. The destination is overwritten, not appended to.
	        while ((length = is.read(buffer)) > 0) {
	            os.write(buffer, 0, length);
	        }
	    } finally {
	        if (is != null) {
	            is.close();
	        }
	        if (os != null) {
	            os.close();
	        }
	    }
	}
}
