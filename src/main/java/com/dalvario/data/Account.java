package com.dalvario.data;

import com.dalvario.Logger;
import com.dalvario.messages.Messages;
import com.dalvario.properties.HMProperties;
import com.dalvario.properties.Versions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * One account's operations plus its type, initial amount and graph flag, stored as
 * "<accountName>.hmy" in the save location. The account's own saved flag covers the header fields
 * and the item list, and isSaved also checks every item's flag.
 */
public class Account {

	private final static String TAG = Account.class.getSimpleName();

	// The global account list
	public static List<Account> openAccounts = new ArrayList<Account>();

	/**
	 * Type codes written on the AType line. Only the first five are accepted by loadFile or mapped
	 * to a label.
	 */
	public static final String ACCOUNT_TYPE_CASH = "Cash";
	public static final String ACCOUNT_TYPE_BANK = "Bank";
	public static final String ACCOUNT_TYPE_CCARD = "CCard";
	public static final String ACCOUNT_TYPE_OTH_A = "Oth A";
	public static final String ACCOUNT_TYPE_OTH_L = "Oth L";
	public static final String ACCOUNT_TYPE_INVST = "Invst";
	public static final String ACCOUNT_TYPE_INVOICE = "Invoice";
	public static final String ACCOUNT_TYPE_CAT = "Cat";
	public static final String ACCOUNT_TYPE_CLASS = "Class";
	public static final String ACCOUNT_TYPE_MEMORIZED = "Memorized";

	// account type
	public String accountType = null;
	// account name
	public String accountName = null;
	// initial amount
	public long initialAmount = 0L;
	// should account be graphed in bills
	private boolean graphBills = false;
	// first operation date
	public Date firstOperationDate = null;
	// last operation date
	public Date lastOperationDate = null;

	// Balance of the account, based on initialAmount and amount of operations
	public long balance = 0L;

	private static final String accountTypeLabel = "AType"; // local name
	private static final String accountInitialAmountLabel = "AInitialAmount"; // local
																				// name
	private static final String accountGraphBillsLabel = "AGraphBills"; // local
																		// name

	// this field is to remember if balance can be calculated.
	public boolean balanceEnabled = true;

	// saved flag
	private boolean saved = true;

	// list of AItem objects
	private ArrayList<AItem> aItemList = new ArrayList<AItem>();

	/**
	 * Returns localized label of an account type.
	 * 
	 * @param qifAccountType
	 * @return String
	 */
	public static String getAccountTypeLabel(String qifAccountType) {
		// Returns null for the other type codes and for null input.
		String retVal = null;
		if (ACCOUNT_TYPE_CASH.equals(qifAccountType)) {
			retVal = Messages.getString("ACCOUNT_TYPE_CASH_LABEL");
		} else if (ACCOUNT_TYPE_BANK.equals(qifAccountType)) {
			retVal = Messages.getString("ACCOUNT_TYPE_BANK_LABEL");
		} else if (ACCOUNT_TYPE_CCARD.equals(qifAccountType)) {
			retVal = Messages.getString("ACCOUNT_TYPE_CREDITCARD_LABEL");
		} else if (ACCOUNT_TYPE_OTH_A.equals(qifAccountType)) {
			retVal = Messages.getString("ACCOUNT_TYPE_ASSETS_LABEL");
		} else if (ACCOUNT_TYPE_OTH_L.equals(qifAccountType)) {
			retVal = Messages.getString("ACCOUNT_TYPE_LIABILITIES_LABEL");
		}
		return retVal;
	}

	/**
	 * Get QIF account type code from localized/translated account type
	 * 
	 * @param accountTypeLabel
	 *            : String
	 * @return QIF account type : String
	 */
	public static String getAccountTypeFromLabel(String accountTypeLabel) {
		// Compares against the current localized labels, so a label from another locale, or any
		// unknown text, returns null.
		String retVal = null;
		if (Messages.getString("ACCOUNT_TYPE_CASH_LABEL").equals(accountTypeLabel)) {
			retVal = ACCOUNT_TYPE_CASH;
		} else if (Messages.getString("ACCOUNT_TYPE_BANK_LABEL").equals(accountTypeLabel)) {
			retVal = ACCOUNT_TYPE_BANK;
		} else if (Messages.getString("ACCOUNT_TYPE_CREDITCARD_LABEL").equals(accountTypeLabel)) {
			retVal = ACCOUNT_TYPE_CCARD;
		} else if (Messages.getString("ACCOUNT_TYPE_ASSETS_LABEL").equals(accountTypeLabel)) {
			retVal = ACCOUNT_TYPE_OTH_A;
		} else if (Messages.getString("ACCOUNT_TYPE_LIABILITIES_LABEL").equals(accountTypeLabel)) {
			retVal = ACCOUNT_TYPE_OTH_L;
		}
		return retVal;
	}

	/**
	 * 
	 * @param saved
	 *            : boolean value to set saved flag
	 */
	public Account(boolean saved) {
		this.saved = saved;
	}

	/**
	 * 
	 * This constructor is used for copy
	 * 
	 * @param copySrc
	 *            : Account
	 */
	public Account(Account copySrc) {
		// Throws NullPointerException if the source type or name is null. graphBills and the
		// operation dates keep their defaults rather than being copied.
		accountType = new String(copySrc.accountType);
		accountName = new String(copySrc.accountName);
		initialAmount = copySrc.initialAmount;
		balance = copySrc.balance;
		this.balanceEnabled = copySrc.balanceEnabled;
		this.saved = copySrc.saved;
		for (int i = 0; i < copySrc.aItemList.size(); i++) {
			this.aItemList.add(new AItem(copySrc.aItemList.get(i), true));
		}
	}

	/**
	 * 
	 * @param index
	 *            : index of AItem to get in list
	 * @return AItem object at index location in list of AItems
	 */
	public AItem getItem(int index) {
		return aItemList.get(index);
	}

	/**
	 * 
	 * @return size of the list of AItems : int
	 */
	public int getItemListSize() {
		return aItemList.size();
	}

	/**
	 * Any added item marks the account unsaved.
	 */
	public boolean addItem(AItem newAItem) {
		saved = false;
		return aItemList.add(newAItem);
	}

	/**
	 * Throws IndexOutOfBoundsException for a bad index. A user-validated item gets its category
	 * reset against this account before it leaves the list.
	 */
	public AItem removeItem(int index) {
		AItem aItem = aItemList.get(index);
		saved = false;
		// If the aItem has been validated by user, then its category is reset
		if (aItem.isUserValidated() ) {
			aItem.setCategory("", this);
		}
		return aItemList.remove(index);
	}

	/**
	 * An absent item returns false and leaves the saved flag as it was. No category reset is done
	 * here.
	 */
	protected boolean removeItemWithoutCategoryCheck(AItem item) {
		int index = aItemList.indexOf(item);
		if (index < 0) {
			return false;
		}
		saved = false;
		return aItemList.remove(item);
	}

	/**
	 * Same as the index version, located by equals. An absent item returns false with no side
	 * effects.
	 */
	public boolean removeItem(AItem item) {
		int index = aItemList.indexOf(item);
		if (index < 0) {
			return false;
		}
		saved = false;
		AItem aItem = aItemList.get(index);
		// If the aItem has been validated by user, then its category is reset
		if (aItem.isUserValidated() ) {
			aItem.setCategory("", this);
		}
		return aItemList.remove(item);
	}

	public int indexOf(AItem aItem) {
		return aItemList.indexOf(aItem);
	}

	/**
	 * Constructor
	 * 
	 * @param accType
	 *            : type of the account
	 * @param balEnabled
	 *            : set balance enabled flag
	 */
	public Account(String accType, boolean balEnabled) {
		this.accountType = accType;
		this.balanceEnabled = balEnabled;
	}

	/**
	 * toString
	 * 
	 * @return String : String representation of this account
	 */
	@Override
	public String toString() {
		// The account name is not included, only the type and each item.
		StringBuilder result = new StringBuilder();

		result.append("[Account: " + "accountType=" + accountType + ",\n");
		if (aItemList != null) {
			for (AItem aItem : aItemList) {
				result.append(aItem.toString());
			}
		}
		result.append("]");
		return result.toString();
	}

	/**
	 * Searches operations for searchString string , with the specified
	 * searchType as criteria.
	 * 
	 * @param searchString
	 *            : String to search
	 * @param searchType
	 *            : 0 (all fields) || 1 (payee) || 2 (category)
	 * @return List<AItem> matching AItem objects. Account name is set as well.
	 */
	public List<AItem> searchOperations(String searchString, int searchType) {
		// searchString must not be null. A searchType other than 0, 1 or 2 matches nothing and
		// returns an empty list.
		List<AItem> retVal = new ArrayList<AItem>();
		String searchStringLowerCase = searchString.toLowerCase();

		for (AItem aItem : aItemList) {
			boolean addElement = false;
			switch (searchType) {
			case 0:
				// Each break leaves the switch, so once one field matches the later fields are not
				// tested.
				if (aItem.getMemo() != null && aItem.getMemo().toLowerCase().contains(searchStringLowerCase)) {
					addElement = true;
					break;
				}
				if (aItem.getCategory() != null && aItem.getCategory().toLowerCase().contains(searchStringLowerCase)) {
					addElement = true;
					break;
				}

				if (aItem.getPayee() != null && aItem.getPayee().toLowerCase().contains(searchStringLowerCase)) {
					addElement = true;
					break;
				}
				if (aItem.getCategory() != null
						&& aItem.getCategory().toLowerCase().startsWith(searchStringLowerCase)) {
					addElement = true;
					break;
				}
				break;
			case 1:
				if (aItem.getPayee() != null && aItem.getPayee().toLowerCase().contains(searchStringLowerCase)) {
					addElement = true;
					break;
				}
				break;
			case 2:
				if (aItem.getCategory() != null
						&& aItem.getCategory().toLowerCase().startsWith(searchStringLowerCase)) {
					addElement = true;
					break;
				}
				break;
			}

			if (addElement) {
				// This writes the account name onto the matching item itself, not onto a copy.
				aItem.setAccountName(accountName);
				retVal.add(aItem);
			}
		}

		return retVal;
	}

	/**
	 * Get the AItem object for an uuid
	 * 
	 * @param uuid
	 *            : UUID of the AItem to get
	 * @return AItem object or null if no object of this account has such uuid.
	 */
	public AItem getAItemByUuid(UUID uuid) {
		// Every stored item needs a non-null uuid. A null argument never matches.
		AItem retVal = null;
		for (AItem aItem : aItemList) {
			if (aItem.uuid.equals(uuid)) {
				retVal = aItem;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Calculate balance on a copy of aItem list and returns this list (sorted
	 * by date).
	 * 
	 * 
	 * @return List<AItem> : Copy of aItem list sorted by date, with balance set
	 *         in sorted order.
	 */
	public List<AItem> calculateBalance() {
		// A shallow copy is sorted (by date, ascending), so aItemList keeps its order.
		// The running balances are still written onto the shared AItem objects.
		List<AItem> retVal = new ArrayList<AItem>(aItemList);
		Comparator<AItem> comparator = AItemComparators.getComparator(AItemComparators.DATE, true);
		Collections.sort(retVal, comparator);

		firstOperationDate = null;
		lastOperationDate = null;

		// set first and last operation dates
		if (retVal.size() > 0) {
			firstOperationDate = retVal.get(0).date;
			lastOperationDate = retVal.get(retVal.size() - 1).date;
		}

		// calculate account balance
		long balanceTmp = initialAmount;
		for (AItem aItem : retVal) {
			aItem.balance = balanceTmp + aItem.getLongAmount();
			balanceTmp = aItem.balance;
		}
		this.balance = balanceTmp;
		return retVal;
	}

	/**
	 * Sorts this account operation list (aItemList) with the given sort type
	 * and order.
	 */
	public void sort(int sortType, boolean asc) {
		// Unlike calculateBalance, this reorders the stored list in place.
		Comparator<AItem> comparator = AItemComparators.getComparator(sortType, asc);
		Collections.sort(aItemList, comparator);
	}

	/**
	 * Saves Account to a file
	 */
	public void save() throws Exception {

		BufferedWriter bw = null;
		try {
			Logger.info(TAG, "save account '" + accountName + "'");
			// The account name is used directly as the file name. ISO-8859-1 must match the
			// encoding used by loadFile.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(HMProperties.getSaveLocation()
					+ File.separator + accountName + ".hmy"), "ISO-8859-1"));
			// first write version
			bw.write("hmyVersion=2.0.1\n");
			bw.write(accountTypeLabel + "=" + accountType + "\n");
			bw.write(accountInitialAmountLabel + "=" + initialAmount + "\n");
			bw.write(accountGraphBillsLabel + "=" + graphBills + "\n");
			for (AItem aItem : aItemList) {
				aItem.save(bw);
			}
			// Set only after every write and the flush succeeded. Item saved flags are not touched here.
			bw.flush();
			saved = true;
		} finally {
			if (bw != null) {
				bw.close();
			}
		}
	}

	/**
	 * loads the appropriate account file
	 * 
	 * @param accountNamep
	 *            : String the account name to load
	 * @throws exception
	 */
	public void loadFile(String accountNamep) throws Exception {

		// The name is assigned before the file is opened, so it stays set even if loading fails.
		accountName = accountNamep;
		BufferedReader br = null;
		try {
			Logger.info(TAG, "loadFile(" + accountNamep + ")");
			br = new BufferedReader(new InputStreamReader(new FileInputStream(HMProperties.getSaveLocation()
					+ File.separator + accountName + ".hmy"), "ISO-8859-1"));

			// Init the StringTokenizer with the first line.
			String initLine = br.readLine();

			// An empty file makes initLine null, and the tokenizer then throws
			// NullPointerException.
			StringTokenizer st = new StringTokenizer(initLine, "=");
			String currentToken = null;

			// Find out version of this account
			String version = "1.2.0";
			currentToken = st.nextToken();
			if (currentToken.equals("hmyVersion")) {
				version = st.nextToken();
				initLine = br.readLine();
				st = new StringTokenizer(initLine, "=");
				currentToken = st.nextToken();
			}

			// Pre 1.2.1 versions are only logged
			if (Versions.versionsDiff("1.2.1", version) >= 0) {
				Logger.info(TAG, "Handling pre 1.2.1 version for account '" + accountNamep + "' : " + version);
			}

			// Currently reading account type from file
			if (currentToken.equals(accountTypeLabel)) {
				accountType = st.nextToken();
				// Any type other than the first five aborts the load.
				if (!accountType.equals(ACCOUNT_TYPE_CASH) && !accountType.equals(ACCOUNT_TYPE_BANK)
						&& !accountType.equals(ACCOUNT_TYPE_CCARD) && !accountType.equals(ACCOUNT_TYPE_OTH_A)
						&& !accountType.equals(ACCOUNT_TYPE_OTH_L)) {
					throw new Exception("Account type is not handled by application : " + accountType);
				}
			} else {
				throw new Exception("Invalid Account file : account type");
			}

			initLine = br.readLine();
			st = new StringTokenizer(initLine, "=");

			// Currently reading account initial amount from file
			if (st.nextToken().equals(accountInitialAmountLabel)) {
				initialAmount = Util.parseAmount(st.nextToken());
			} else {
				throw new Exception("Invalid Account file : account initial amount");
			}

			initLine = br.readLine();
			st = new StringTokenizer(initLine, "=");

			// Currently reading bills graph flag from file
			if (st.nextToken().equals(accountGraphBillsLabel)) {
				// Any value other than "true", ignoring case, gives false.
				graphBills = Boolean.parseBoolean(st.nextToken());
			} else {
				throw new Exception("Invalid Account file : bills graph flag missing");
			}

			// Replacing the list means repeated loads do not accumulate items.
			aItemList = new ArrayList<AItem>();

			// An item whose uuid equals the immediately preceding kept item becomes that item's
			// dup and is not listed. Only adjacent lines are paired, so a matching uuid further
			// down is added as a separate item.
			UUID previousUuid = null;
			while ((initLine = br.readLine()) != null) {
				// AItem handles its loading and therefore takes care of the
				// complexity
				AItem aItem = new AItem(initLine, br, false);
				// Then check if newly imported
				if (aItem.getExtAttribute(AItem.EXT_KEY_JUST_IMPORTED) != null
						&& aItem.getExtAttribute(AItem.EXT_KEY_JUST_IMPORTED).equalsIgnoreCase("true")) {
					aItem.setNewlyImported(true);
				}
				// Check if AItem is a Dup of a previous item
				if (aItem.uuid.equals(previousUuid)) {
					AItem previousItem = getAItemByUuid(previousUuid);
					previousItem.dup = aItem;
				} else {
					aItemList.add(aItem);
					previousUuid = aItem.uuid;
				}
			}
		} finally {
			if (br != null) {
				br.close();
			}
			// Now that account file has been read, sort categories
			ACategory.sort();
		}
	}

	/**
	 * 
	 * @param category
	 *            : String
	 * @return List<Account>
	 */
	public static List<Account> checkIfCategoryIsReferenced(String category) {
		// Only each item's own category is compared, with exact equals. Splits are not examined.
		List<Account> containingAccounts = new ArrayList<Account>();
		for (Account account : openAccounts) {
			boolean contains = false;
			for (AItem aItem : account.aItemList) {
				if (aItem.getCategory() != null && aItem.getCategory().equals(category)) {
					contains = true;
					break;
				}
			}
			if (contains) {
				containingAccounts.add(account);
			}
		}

		return containingAccounts;
	}

	/**
	 * 
	 * @param oldCategory
	 *            : String
	 * @param newCategory
	 *            : String
	 */
	public static void changeCategoryOnAllAccounts(String oldCategory, String newCategory) {
		for (Account account : openAccounts) {
			account.changeCategoryOnAccount(oldCategory, newCategory);
		}
	}

	/**
	 * Get account for name
	 * 
	 * @param accountName
	 *            : String
	 * @return Account
	 */
	public static Account getAccountByName(String accountName) {
		// Returns the first match. Every open account needs a non-null name.
		for (Account account : openAccounts) {
			if (account.accountName.equals(accountName)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param accountName
	 * @return Account
	 */
	public static Account removeAccount(String accountName) {
		// If no account has this name, remove(null) changes nothing and null is returned. The file
		// deletion is still attempted.
		Account account = getAccountByName(accountName);
		openAccounts.remove(account);

		// removes the file related to this account
		try {
			Logger.info(TAG, "removing account file for account '" + accountName + "'");
			File accountFile = new File(HMProperties.getSaveLocation() + File.separator + accountName + ".hmy");
			accountFile.delete();
		} catch (Exception e) {
			Logger.error(TAG, "removeAccountFile: file deletion failed !");
		}
		return account;
	}

	/**
	 * Rename Account with name oldAccountName
	 * 
	 * @param oldAccountName
	 *            : String
	 * @param newAccountName
	 *            : String
	 */
	public static void renameAccount(String oldAccountName, String newAccountName) {

		// Renames the account itself.
		Account account = getAccountByName(oldAccountName);
		// Removing and re-adding moves the renamed account to the end of openAccounts.
		openAccounts.remove(account);
		account.accountName = new String(newAccountName);
		openAccounts.add(account);

		// Renames account name on all other accounts
		for (Account abstractAccount : openAccounts) {
			// Every open account, including the renamed one, gets its "[old]" transfer categories
			// rewritten.
			abstractAccount.changeAccountNameOnAccount(oldAccountName, newAccountName);
		}

		// renames the file related to this account
		try {
			Logger.info(TAG, "renaming account file from '" + oldAccountName + "' to '" + newAccountName + "'");
			File oldAccountFile = new File(HMProperties.getSaveLocation() + File.separator + oldAccountName + ".hmy");
			File newAccountFile = new File(HMProperties.getSaveLocation() + File.separator + newAccountName + ".hmy");
			if (!oldAccountFile.renameTo(newAccountFile)) {
				// The next save writes the file under the new name.
				Logger.error(TAG, "renameAccount: file rename failed !");
				account.saved = false;
			}
		} catch (Exception e) {
			Logger.error(TAG, "removeAccountFile: file deletion failed !");
		}

	}

	/**
	 * 
	 * @param oldCategory
	 *            : String
	 * @param newCategory
	 *            : String
	 */
	public void changeCategoryOnAccount(String oldCategory, String newCategory) {
		for (AItem aItem : aItemList) {
			// Item categories go through setCategory with this account. Split categories are
			// assigned directly, so the item's saved flag is cleared by hand.
			if (aItem.getCategory() != null && Util.compareString(aItem.getCategory(), oldCategory) == 0) {
				aItem.setCategory(newCategory, this);

			}
			// parse splits too
			if (aItem.splits != null) {
				for (AItemSplit split : aItem.splits) {
					if (split.category != null && Util.compareString(split.category, oldCategory) == 0) {
						split.category = newCategory;
						aItem.saved = false;
					}
				}
			}

		}
	}

	/**
	 * 
	 * @param oldAccountName
	 *            : String
	 * @param newAccountName
	 *            : String
	 */
	public void changeAccountNameOnAccount(String oldAccountName, String newAccountName) {
		for (AItem aItem : aItemList) {
			// Transfer categories hold the account name in square brackets, e.g. "[Savings]". The
			// field is written directly, so the item's saved flag is cleared by hand; splits are
			// not examined.
			if (aItem.category != null && aItem.category.equals("[" + oldAccountName + "]")) {
				aItem.category = "[" + newAccountName + "]";
				aItem.saved = false;
			}
		}
	}

	/**
	 * 
	 * 
	 * @param importedItems
	 */
	public void addOperations(List<AItem> importedItems) {

		// An empty list changes nothing and keeps the saved flag.
		if (importedItems.size() < 1) {
			return;
		}
		aItemList.addAll(importedItems);
		saved = false;
	}

	/**
	 * 
	 * @param orig
	 *            : AItem
	 * @return AItem : one AItem object from this account that may contain the
	 *         same operation, null if nothing found.
	 */
	public AItem findDup(AItem orig) {
		// A candidate must have a different uuid, an equal amount, no dup yet, and a date strictly
		// within five days either side. Example: a candidate on the 10th matches originals after
		// the 5th and before the 15th at the same time of day. The first match in list order wins.
		AItem result = null;

		for (AItem dupCandidate : aItemList) {
			if (dupCandidate.uuid.equals(orig.uuid)) {
				continue;
			}
			if (dupCandidate.amount == orig.amount) {
				Calendar dupCalendar = Calendar.getInstance(Util.getLocaleFromString(HMProperties
						.getStringProperty(HMProperties.HMY_LOCALE)) );
				dupCalendar.setTime(dupCandidate.date);
				Calendar origCalendar = Calendar.getInstance(Util.getLocaleFromString(HMProperties
						.getStringProperty(HMProperties.HMY_LOCALE)) );
				origCalendar.setTime(orig.date);
				dupCalendar.add(Calendar.DAY_OF_MONTH, 5);
				if (origCalendar.before(dupCalendar)) {
					// Subtracting 10 from candidate+5 gives candidate-5, the lower bound.
					dupCalendar.add(Calendar.DAY_OF_MONTH, -10);
					if (origCalendar.after(dupCalendar)) {
						if( dupCandidate.getDup() == null ) {
							// OK dup was found, but we check it's not already having a 
							// dup !
							result = dupCandidate;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns how many items received a guessed category. matchIndex indexes this account's own
	 * list.
	 */
	public int guessCategoryForImportedItems() {
		int retVal = 0;
		for (AItem aItem : aItemList) {
			// Guess category only if newly imported, not wasCategory, and not
			// user validated.
			if (aItem.getNewlyImported() && !aItem.isUserValidated() && !aItem.wasCategoryOnceSet()) {
				int matchIndex = Util.getAItemMatchForCategory(aItem, this);
				if (matchIndex != -1) {
					aItem.setCategory(getItem(matchIndex).getCategory(), this);
					retVal++;
				}
			}
		}
		return retVal;
	}

	/**
	 * 
	 * @return boolean : saved flag is the account AND all aItems are saved.
	 */
	public boolean isSaved() {
		// if account was modified, we don't need to check
		if (!saved) {
			return saved;
		}
		// this is the slow part since we must check saved flag in all aItem
		// objects.
		for (AItem aItem : aItemList) {
			if (!aItem.saved) {
				return aItem.saved;
			}
		}
		// If it comes to here, then really saved
		return saved;
	}

	/**
	 * Returns number of operations not validated by user or having a dup.
	 * 
	 * @return int
	 */
	public int getNotValidatedOperationCount() {
		// An item both unvalidated and having a dup is counted once.
		int retVal = 0;
		for (AItem aItem : aItemList) {
			if (!aItem.isUserValidated() || aItem.dup != null ) {
				retVal++;
			}
		}
		return retVal;
	}

	/**
	 * @return the graphBills
	 */
	public boolean isGraphBills() {
		return graphBills;
	}

	/**
	 * @param graphBills
	 *            the graphBills to set
	 */
	public void setGraphBills(boolean graphBills) {
		this.graphBills = graphBills;
		// Marks the account unsaved even if the value did not change.
		saved = false;
	}

}
