package com.dalvario.data;

import com.dalvario.Logger;
import com.dalvario.messages.Messages;
import com.dalvario.properties.HMProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Manage the active categories.
 */
public class ACategory {
	/** Tag for logs. */
	private static final String TAG = ACategory.class.getSimpleName();
	
	/** List needed while the modification are not yet propagated to the properties list.*/
	private static List<String> categories = new ArrayList<String>();
	
	/** Indicate if categories has not been recently modified. */
	private static boolean saved = true;

	/** Indicate if categories list was sorted. */
	private static boolean sorted = true;

	/** Sort categories. */
	public static void sort() {
		if(sorted){
			Logger.verbose(TAG, "sort: canceled (no changes)");
			return;
		} else {
			Logger.verbose(TAG, "sort: " + categories.size() + " elements");
			Collections.sort(categories, Util.getCollator());
			sorted = true;
		}
	}

	/** Add the given category if it is not in the list. You should check if it is valid first (with {@link CategoryStrings})
	 * @return  null if it is the no-category label or "null"
	 *          the category strings otherwise */
	public static CategoryStrings addIfDontExist(final String category) throws Exception {
		return addIfDontExist(category, true);
	}

	/** Add the given category if it is not in the list. You should check if it is valid first (with {@link CategoryStrings}),
	 * except for predefined category list loading.
	 * @return  null if checkCategory is set and it is the no-category label or "null"
	 *          the category strings otherwise */
	public static CategoryStrings addIfDontExist(final String category, final boolean checkCategory) throws Exception {
		// With checkCategory false, the no-category and "null" labels are not filtered out and can
		// enter the list. cleanCategories removes them.
		if(checkCategory){
			if(category != null && category.equals(Messages.getString("NoCategory")))
				return null;
			if(category != null && category.equals("null"))
				return null;
		}
		CategoryStrings l_catS = new CategoryStrings(category);
		
		// Duplicates are detected on the normalized label, not the raw input. Only a real insert
		// marks the list unsorted and unsaved.
		if(!categories.contains(l_catS.getNormalizedLabel())){
			categories.add(l_catS.getNormalizedLabel());
			sorted = false;
			saved = false;
		}
		return l_catS;
	}

	/** Remove the no-category, "null" and "<aucune>" entries from categories list. */
	public static void cleanCategories() {
		// Entries are collected and removed in a second pass, so the list is not modified while
		// the for-each loop runs over it. Removal keeps the remaining order, so the sorted flag
		// stays valid.
		List<String> l_toBeRemoved = new ArrayList<String>();
		for(String l_cat:categories){
			if(l_cat.equals(Messages.getString("NoCategory"))){
				l_toBeRemoved.add(l_cat);
			}
			if(l_cat.equals("null")){
				l_toBeRemoved.add(l_cat);
			}
			if(l_cat.equals("<aucune>")){
				l_toBeRemoved.add(l_cat);
			}
		}
		for(String l_cat:l_toBeRemoved){
			categories.remove(l_cat);
		}
	}

	/** Remove the given category if it is in the list. */
	public static void removeIfExists(String category){
		if(categories.contains(category)){
			categories.remove(category);
			sorted = false;
			saved = false;
		}
	}

	/** Return true if the given category is in the list. */
	public static boolean contains(String category) {
		return categories.contains(category);
	}

	/** Return a copy of categories, without those starting with "[". */
	public static final List<String> getCategories(){
		List<String> l_catList = new ArrayList<String>();
		for(String l_cat:categories){
			// Entries starting with "[" stay stored and saved; they are only left out of this
			// copy.
			if(!l_cat.startsWith("["))
				l_catList.add(l_cat);
		}
		return l_catList;
	}
	
	/** Load categories from the properties. */
	public static void restoreFromProperties(Properties props){
		for (Object l_o:props.keySet()) {
			String l_s = (String)l_o;
			if(l_s.startsWith(HMProperties.HMY_CATEGORY_PREFIX)){
				try {
					// A failing entry is logged and skipped, so the remaining categories still
					// load.
					addIfDontExist(props.getProperty(l_s), false);
				} catch (Exception e) {
					Logger.error(TAG, "restoreFromProperties: inserting category '" + l_s + "': " + e.getMessage());
				}
			}
		}
		// The flag is forced to false because addIfDontExist clears it only on an actual insert.
		// This makes sort run even when every restored entry was already present.
		sorted = false;
		sort();
	}
	
	/** Copy categories to the properties. */
	public static void putCategoriesInProperties(Properties props) {
		// Nothing is rewritten while no add or remove has happened since the flag was last set.
		if(saved) return;
		// Matching keys are collected first and removed afterwards, because removing while
		// iterating the key set would break the iteration.
		List<String> l_tbrArray = new ArrayList<String>();
		for (Object l_o : props.keySet()) {
			String l_s = (String)l_o;
			if(l_s.startsWith(HMProperties.HMY_CATEGORY_PREFIX)){
				l_tbrArray.add(l_s);
			}
		}
		for(String l_key:l_tbrArray){
			props.remove(l_key);
		}
		// Keys are numbered from 1 (hmy.category1, hmy.category2, ...). The old keys were removed
		// first, so a shorter list leaves no stale entries. For example, going from 5 stored
		// categories to 3 would otherwise keep hmy.category4 and hmy.category5.
		int l_catCount = 0;
		for(String l_cat:categories){
			l_catCount++;
			props.put(HMProperties.HMY_CATEGORY_PREFIX + l_catCount, l_cat);
		}
	}

	/** Set the saved parameter. */
	public static void setSaved(boolean value) {
		saved = value;
	}

	/** Return the saved parameter. */
	public static boolean getSaved(){
		return saved;
	}

	/** Check that the newCategory is valid and not yet present, and throw an exception otherwise. */
	public static void checkNewCategoryBeforeAddind(String newCategory) throws Exception {
		// A null value or one shorter than 2 characters is rejected. The duplicate check below
		// uses the normalized label. A value with two or more ":" is rejected, while zero or one
		// ":" passes.
		if(newCategory != null && newCategory.length()>=2){
			CategoryStrings l_catS = new CategoryStrings(newCategory);
			
			if(categories.contains(l_catS.getNormalizedLabel()))
				throw new Exception(Messages.getString("CategoriesDialog.48"));
			if(newCategory.indexOf(":")!= newCategory.lastIndexOf(":"))
				throw new Exception(Messages.getString("CategoriesDialog.50"));
			if(newCategory.contains("[") || newCategory.contains("]") || newCategory.contains(","))
				throw new Exception(Messages.getString("CategoriesDialog.52"));
		}
		else
			throw new Exception(Messages.getString("CategoriesDialog.54"));
	}

	/** Remove the default categories not yet used by any existing item. */
	public static void removeUnusedDefaultCategories(String locale) {
		Logger.info(TAG, "removeUnusedDefaultCategories(" + locale + ")");

		String[] l_cats = null;

		// The locale must be one of languages_codes. Otherwise l_cats stays null and the loop
		// below throws NullPointerException. If a code repeats, the last match wins.
		for(int i=0; i<Messages.languages_codes.length; i++){
			if(Messages.languages_codes[i].equals(locale)){
				l_cats = Messages.default_categories[i];
			}
		}

		for(int i=0; i < l_cats.length; i++){
			String l_removeCat = l_cats[i];
			if(contains(l_removeCat)){
				List<Account> l_accList = Account.checkIfCategoryIsReferenced(l_removeCat);
				// A default category is removed only when no account and no planned item
				// references it.
				if(l_accList.isEmpty()){
					if(APlannedItem.checkIfCategoryIsReferenced(l_removeCat))
						continue;
					else
						removeIfExists(l_removeCat);
				}
			}
		}
		sort();
	}

	/** Add the default categories of the given locale. */
	public static void addDefaultCategories(String locale) {
		Logger.info(TAG, "addDefaultCategories(" + locale + ")");

		String[] l_cats = null;

		for(int i=0; i<Messages.languages_codes.length; i++){
			if(Messages.languages_codes[i].equals(locale)){
				l_cats = Messages.default_categories[i];
			}
		}

		for(int i=0; i < l_cats.length; i++){
			try {
				// Predefined labels are added without the no-category filter. A failure is logged
				// and the next label is tried. The list is sorted once at the end.
				addIfDontExist(l_cats[i], false);
			} catch (Exception e) {
				Logger.error(TAG, "addDefaultCategories: inserting category '" + l_cats[i] + "': " + e.getMessage());
			}
		}
		sort();
	}

}
