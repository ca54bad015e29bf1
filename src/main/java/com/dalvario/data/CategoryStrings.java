package com.dalvario.data;

import com.dalvario.messages.Messages;

import java.util.StringTokenizer;

/**
 * Category and optional subcategory parsed from a "category : subcategory" label.
 */
public class CategoryStrings {

	String category = null;
	String subCategory = null;

	/**
	 * Reads the passed String to parse category / subCategory. String to
	 * pass in constructor is of the format :
	 * <category name> [: <subCategory name>]
	 * 
	 * @param categoryLabel
	 *            : String
	 */
	public CategoryStrings(String categoryLabel) throws Exception {
		// Empty tokens are skipped, so ":: Food" yields category "Food". Tokens after the second
		// are ignored. A label with no tokens leaves category null without throwing.
		StringTokenizer st = new StringTokenizer(categoryLabel, ":");

		if (st.hasMoreTokens()) {
			// Should be the category
			String currentCategory = st.nextToken().trim();
			// Trimmed category under 3 characters is rejected. Example: "Tv" throws.
			if (currentCategory.length() < 3) {
				this.category = null;
				throw new Exception(Messages.getString("CategoryStrings.1") + currentCategory
						+ Messages.getString("CategoryStrings.2"));
			}
			this.category = currentCategory;
		}
		if (st.hasMoreTokens()) {
			// Should be the subcategory
			String currentSubCategory = st.nextToken().trim();
			// A whitespace-only subcategory, as in "Food : ", becomes null. A subcategory of 1 or
			// 2 characters throws.
			if (currentSubCategory != null && currentSubCategory.length() == 0) {
				currentSubCategory = null;
			}
			if (currentSubCategory != null && currentSubCategory.length() > 0
					&& currentSubCategory.length() < 3) {
				this.subCategory = null;
				throw new Exception(Messages.getString("CategoryStrings.3") + currentSubCategory
						+ Messages.getString("CategoryStrings.4"));
			}
			this.subCategory = currentSubCategory;
		}
	}

	/**
	 * Normalize the label of this object, with ' : ' between category and
	 * sub-category
	 * 
	 * @return String : normalized label for category
	 */
	public String getNormalizedLabel() {
		// Example: "Food:Meals" gives "Food : Meals". A null category yields the text "null".
		StringBuilder normalizedLabel = new StringBuilder(String.valueOf(category));
		normalizedLabel.append(subCategory != null ? " : " + subCategory : "");
		return normalizedLabel.toString();
	}
}
