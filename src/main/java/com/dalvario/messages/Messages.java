/*
 * Supplies the application's localized text from a ResourceBundle and asks for the language once,
 * at the first start. The no-argument init uses the locale stored in HMProperties if there is one;
 * otherwise it shows a language dialog and saves the choice through saveLocaleSetting, which also
 * stores whether dates put the day first. On later starts the stored locale is used and the dialog
 * is skipped. getString must only be called after one of the init methods, because before that
 * RESOURCE_BUNDLE is null. Static tables hold the selectable languages, their codes, reserved
 * words and a default category list for each language.
 */
package com.dalvario.messages;

import com.dalvario.Logger;
import com.dalvario.data.Util;
import com.dalvario.properties.HMProperties;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class Messages
{
    private final static String TAG = Messages.class.getSimpleName();

	/**
	 * Base name passed to ResourceBundle.getBundle, which looks for properties such as
	 * com/dalvario/messages/messages_fr_FR.properties and falls back to less specific names and
	 * then to the base bundle.
	 */
	private static final String BUNDLE_NAME = "com.dalvario.messages.messages"; //$NON-NLS-1$

	/**
	 * Null until an init method runs; each call to init(Locale) replaces it, and getString always
	 * reads the current one.
	 */
	private static      ResourceBundle RESOURCE_BUNDLE;
	
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private Messages()
	{
	}
	
	////////////////////////////////////////////////////////////////////////////
	//
	// configuration table
	//
	////////////////////////////////////////////////////////////////////////////
	public static final String[] reservedKeywords	= {"Virement","Transfer","aucune catégorie","no category","null","[","]"};
	/**
	 * Parallel to languages_codes: entry i here is the display name for code i, and init joins
	 * them as, for example, "English GB - en_GB".
	 */
	public static final String[] languages			= {"English GB", "English US", "Français"};
	/**
	 * Every code is exactly five characters, which init relies on when it cuts the code off the
	 * end of the selected combo item.
	 */
	public static final String[] languages_codes	= {"en_GB", "en_US", "fr_FR"};
	/**
	 * One row per language, in the same order as languages and languages_codes, so row 2 is the
	 * French list for fr_FR. The en_GB and en_US rows hold the same entries. Subcategories are
	 * written as "Parent : Child", with a space, colon and space between the two names.
	 */
	public static final String[][] default_categories = 
    {
		{
			"Automobile",
			"Automobile : Car Payment",
			"Automobile : Gasoline",
			"Automobile : Maintenance",
			"Bank",
			"Bank : Credit Card",
			"Bank : Interest Paid",
			"Bank : Service Charge",
			"Bank : Fees",
			"Bills",
			"Bills : Cable/Satellite",
			"Bills : Television",
			"Bills : Cell Phone",
			"Bills : Cellular",
			"Bills : Electricity",
			"Bills : Garbage & Recycle",
			"Bills : Health Club",
			"Bills : Homeowner's Dues",
			"Bills : Membership Fees",
			"Bills : Mortgage Payment",
			"Bills : Natural Gas/Oil",
			"Bills : Newspaper",
			"Bills : Online/Internet Service",
			"Bills : Other Loan Payment",
			"Bills : Rent",
			"Bills : Student Loan Payment",
			"Bills : Telephone",
			"Bills : Water & Sewer",
			"Cash Withdrawal",
			"Children",
			"Children : Child Support",
			"Children : Daycare",
			"Children : Toys",
			"Children : Clothing",
			"Clothing",
			"Education",
			"Food",
			"Food : Groceries",
			"Food : Dining out",
			"Food : Restaurant",
			"Gifts/Donations",
			"Gifts/Donations : Charitable Donations",
			"Gifts/Donations : Gifts",
			"Healthcare",
			"Healthcare : Dental",
			"Healthcare : Eyecare",
			"Healthcare : Hospital",
			"Healthcare : Physician",
			"Healthcare : Prescriptions",
			"Healthcare : Dental",
			"Healthcare : Dental",
			"Healthcare : Dental",
			"Healthcare : Dental",
			"Hobbies/Leisure",
			"Hobbies/Leisure : Books & Magazines",
			"Hobbies/Leisure : Cultural Events",
			"Hobbies/Leisure : Entertaining",
			"Hobbies/Leisure : Movies & Video Rentals",
			"Hobbies/Leisure : Sporting Goods",
			"Hobbies/Leisure : Toys & Games",
			"Household",
			"Household : Furnishings",
			"Household : Home Improvement",
			"Household : House Cleaning",
			"Household : Yard Service",
			"Income/Interest",
			"Investment Income",
			"Investment Income : Capital Gains",
			"Investment Income : Dividends",
			"Investment Income : Interest",
			"Investment Income : Tax-Exempt Interest",
			"Insurance",
			"Insurance : Automobile",
			"Insurance : Health",
			"Insurance : Homeowner",
			"Insurance : Life",
			"Job Expense",
			"Job Expense : Non-Reimbursed",
			"Job Expense : Reimbursed",
			"Loan",
			"Loan : Loan Interest",
			"Loan : Mortgage Interest",
			"Loan : Student Loan Interest",
			"Miscellaneous",
			"Mortgage/Rent",
			"Not an Expense",
			"Other Income",
			"Other Income : Child Support Received",
			"Other Income : Employee Stock Option",
			"Other Income : Gifts Received",
			"Other Income : Loan Principal Received",
			"Other Income : Lotteries",
			"Other Income : State & Local Tax Refund",
			"Other Income : Unemployment Compensation",
			"Personal Care",
			"Pet Care",
			"Pet Care : Food",
			"Pet Care : Supplies",
			"Pet Care : Veterinarian",
			"Phone/Wireless",
			"Retirement Income",
			"Retirement Income : IRA Distributions",
			"Retirement Income : Pensions & Annuities",
			"Retirement Income : Social Security Benefits",
			"Services/Memberships",
			"Taxes",
			"Taxes : Federal Income Tax",
			"Taxes : Federal Income Tax-Previous Year",
			"Taxes : Local Income Tax",
			"Taxes : Medicare Tax",
			"Taxes : Real Estate Taxes",
			"Taxes : Sales Tax",
			"Taxes : Social Security Tax",
			"Taxes : State Income Tax",
			"Taxes : State/Provincial",
			"Travel/Vacation",
			"Travel/Vacation : Lodging",
			"Travel/Vacation : Travel",
			"Utilities",
			"Wages & Salary",
			"Wages & Salary : Bonus",
			"Wages & Salary : Commission",
			"Wages & Salary : Employer Matching",
			"Wages & Salary : Gross Pay",
			"Wages & Salary : Net Pay",
			"Wages & Salary : Overtime"
		},
		{
			"Automobile",
			"Automobile : Car Payment",
			"Automobile : Gasoline",
			"Automobile : Maintenance",
			"Bank",
			"Bank : Credit Card",
			"Bank : Interest Paid",
			"Bank : Service Charge",
			"Bank : Fees",
			"Bills",
			"Bills : Cable/Satellite",
			"Bills : Television",
			"Bills : Cell Phone",
			"Bills : Cellular",
			"Bills : Electricity",
			"Bills : Garbage & Recycle",
			"Bills : Health Club",
			"Bills : Homeowner's Dues",
			"Bills : Membership Fees",
			"Bills : Mortgage Payment",
			"Bills : Natural Gas/Oil",
			"Bills : Newspaper",
			"Bills : Online/Internet Service",
			"Bills : Other Loan Payment",
			"Bills : Rent",
			"Bills : Student Loan Payment",
			"Bills : Telephone",
			"Bills : Water & Sewer",
			"Cash Withdrawal",
			"Children",
			"Children : Child Support",
			"Children : Daycare",
			"Children : Toys",
			"Children : Clothing",
			"Clothing",
			"Education",
			"Food",
			"Food : Groceries",
			"Food : Dining out",
			"Food : Restaurant",
			"Gifts/Donations",
			"Gifts/Donations : Charitable Donations",
			"Gifts/Donations : Gifts",
			"Healthcare",
			"Healthcare : Dental",
			"Healthcare : Eyecare",
			"Healthcare : Hospital",
			"Healthcare : Physician",
			"Healthcare : Prescriptions",
			"Healthcare : Dental",
			"Healthcare : Dental",
			"Healthcare : Dental",
			"Healthcare : Dental",
			"Hobbies/Leisure",
			"Hobbies/Leisure : Books & Magazines",
			"Hobbies/Leisure : Cultural Events",
			"Hobbies/Leisure : Entertaining",
			"Hobbies/Leisure : Movies & Video Rentals",
			"Hobbies/Leisure : Sporting Goods",
			"Hobbies/Leisure : Toys & Games",
			"Household",
			"Household : Furnishings",
			"Household : Home Improvement",
			"Household : House Cleaning",
			"Household : Yard Service",
			"Income/Interest",
			"Investment Income",
			"Investment Income : Capital Gains",
			"Investment Income : Dividends",
			"Investment Income : Interest",
			"Investment Income : Tax-Exempt Interest",
			"Insurance",
			"Insurance : Automobile",
			"Insurance : Health",
			"Insurance : Homeowner",
			"Insurance : Life",
			"Job Expense",
			"Job Expense : Non-Reimbursed",
			"Job Expense : Reimbursed",
			"Loan",
			"Loan : Loan Interest",
			"Loan : Mortgage Interest",
			"Loan : Student Loan Interest",
			"Miscellaneous",
			"Mortgage/Rent",
			"Not an Expense",
			"Other Income",
			"Other Income : Child Support Received",
			"Other Income : Employee Stock Option",
			"Other Income : Gifts Received",
			"Other Income : Loan Principal Received",
			"Other Income : Lotteries",
			"Other Income : State & Local Tax Refund",
			"Other Income : Unemployment Compensation",
			"Personal Care",
			"Pet Care",
			"Pet Care : Food",
			"Pet Care : Supplies",
			"Pet Care : Veterinarian",
			"Phone/Wireless",
			"Retirement Income",
			"Retirement Income : IRA Distributions",
			"Retirement Income : Pensions & Annuities",
			"Retirement Income : Social Security Benefits",
			"Services/Memberships",
			"Taxes",
			"Taxes : Federal Income Tax",
			"Taxes : Federal Income Tax-Previous Year",
			"Taxes : Local Income Tax",
			"Taxes : Medicare Tax",
			"Taxes : Real Estate Taxes",
			"Taxes : Sales Tax",
			"Taxes : Social Security Tax",
			"Taxes : State Income Tax",
			"Taxes : State/Provincial",
			"Travel/Vacation",
			"Travel/Vacation : Lodging",
			"Travel/Vacation : Travel",
			"Utilities",
			"Wages & Salary",
			"Wages & Salary : Bonus",
			"Wages & Salary : Commission",
			"Wages & Salary : Employer Matching",
			"Wages & Salary : Gross Pay",
			"Wages & Salary : Net Pay",
			"Wages & Salary : Overtime"
		},
		{
			"Abonnement-factures",
			"Abonnement-factures : Eau",
			"Abonnement-factures : Electricité",
			"Abonnement-factures : Gaz",
			"Alimentation",
			"Alimentation : Café-Bar",
			"Alimentation : Restaurant",
			"Alimentation : Restaurant d'entreprise",
			"Alimentation : Epicerie",
			"Animaux domestiques",
			"Animaux domestiques : Alimentation",
			"Animaux domestiques : Fournitures diverses",
			"Animaux domestiques : Vétérinaire",
			"Assurance",
			"Assurance : Auto-moto",
			"Assurance : Habitation",
			"Auto-moto",
			"Auto-moto : Accessoires",
			"Auto-moto : Achat véhicule",
			"Auto-moto : Assurance Auto-moto",
			"Auto-moto : Carburant",
			"Auto-moto : Contraventions",
			"Auto-moto : Controle technique",
			"Auto-moto : Entretien-réparations",
			"Auto-moto : Frais légaux",
			"Auto-moto : Parking-péage",
			"Autres revenus",
			"Autres revenus : Dons et cadeaux",
			"Autres revenus : Vente équipements divers",
			"Autres revenus : Vente véhicule",
			"Cadeaux",
			"Coiffeur-esthéticienne",
			"Divers",
			"Divers : Cadeaux",
			"Divers : Frais de douanes",
			"Divers : Frais légaux",
			"Dons caritatifs",
			"Ecommerce",
			"Ecommerce : Frais affranchissement",
			"Enfants",
			"Enfants : Activité sportive ou culturelle",
			"Enfants : Frais de cantine",
			"Enfants : Frais de garde",
			"Enfants : Frais divers",
			"Enfants : Habillement-chaussures",
			"Enfants : Médecin - santé",
			"Equipement",
			"Equipement : Ordinateur et accessoires",
			"Equipement : Télévision et accessoires",
			"Factures",
			"Factures : Abonnement TV-câble",
			"Factures : Eau",
			"Factures : Electricité",
			"Factures : Frais de parution d'annonce",
			"Factures : Gaz",
			"Factures : Remboursement de prêt immobilier",
			"Factures : Téléphone",
			"Factures : Téléphone mobile",
			"Factures : Téléservice-Internet",
			"Frais bancaires",
			"Frais bancaires : Agios",
			"Frais bancaires : Carte de paiement - de crédit",
			"Frais bancaires : Frais de carte bancaire",
			"Frais bancaires : Frais divers",
			"Frais professionnels",
			"Habillement",
			"Habillement : Accessoires",
			"Habillement : Chaussures",
			"Habillement : Vetements",
			"Impôts",
			"Impôts : Autres impôts",
			"Impôts : Impôts sur le revenu",
			"Impôts : Impôts sur le revenu-Année préc.",
			"Impôts : Redevance audiovisuelle",
			"Impôts : Taxe d'habitation",
			"Impôts : Taxe foncière",
			"Logement",
			"Logement : Achat résidence principale",
			"Logement : Ameublement",
			"Logement : Aménagement - Bricolage",
			"Logement : Entretien",
			"Logement : Frais de déménagement",
			"Logement : Jardinage",
			"Logement : Ménage",
			"Logement : Syndic",
			"Logement : Travaux - Décoration",
			"Logement : Electroménager",
			"Logement : Equipement du logement",
			"Loisirs-culture",
			"Loisirs-culture : Activité sportive",
			"Loisirs-culture : Articles de sport",
			"Loisirs-culture : Cinéma-spectacle",
			"Loisirs-culture : Cotisations clubs",
			"Loisirs-culture : Disques-cassettes",
			"Loisirs-culture : Equipement divers",
			"Loisirs-culture : Jeux",
			"Loisirs-culture : Livres",
			"Loisirs-culture : Logiciels",
			"Loisirs-culture : Manifestations sportives",
			"Prêt",
			"Prêt : Assurance de prêt",
			"Prêt : Capital",
			"Prêt : Frais de courtier",
			"Prêt : Intérêts du prêt immobilier",
			"Prêt : Maison",
			"Retrait d'espèces",
			"Revenus de placement",
			"Revenus de placement : Caution d'un logement",
			"Revenus de placement : Dividendes",
			"Revenus de placement : Intérêts exonérés d'impôts",
			"Revenus de placement : Loyer",
			"Revenus de placement : Plus-values",
			"Revenus de placement : Remboursement foncier part locataire",
			"Santé",
			"Santé : Analyses médicales",
			"Santé : Compléments alimentaires",
			"Santé : Dentiste",
			"Santé : Dermatologue",
			"Santé : Hôpital",
			"Santé : Kinésithérapeute",
			"Santé : Médecin",
			"Santé : Neurologue",
			"Santé : Oculiste",
			"Santé : Osthéopathe-éthiopathe",
			"Santé : Parapharmacie",
			"Santé : Pharmacie",
			"Santé : Radiographies",
			"Santé : Remb. CPAM",
			"Santé : Remb. Mutuelle",
			"Santé : Rhumatologue",
			"Traitements et salaires",
			"Traitements et salaires : Primes diverses",
			"Traitements et salaires : Remb. frais professionnels",
			"Traitements et salaires : Salaire net",
			"Transports",
			"Transports : Metro-Bus-Train",
			"Vacances",
			"Vacances : Alimentation-restaurant",
			"Vacances : Commission de change",
			"Vacances : Contentieux",
			"Vacances : Divers",
			"Vacances : Location de voiture",
			"Vacances : Logement",
			"Vacances : Restauration",
			"Vacances : Retrait d'espèces",
			"Vacances : Ski",
			"Vacances : Séjours",
			"Vacances : Voyage",
			"Virmt vers un compte supprimé"
		}
	};
	////////////////////////////////////////////////////////////////////////////
	
	
    public static void init()
    {
        // A stored locale always wins, and the dialog below appears only while the property is
        // null. The stored value is not saved again on this path.
        if (HMProperties.getStringProperty(HMProperties.HMY_LOCALE)!= null){
        	init(Util.getLocaleFromString(HMProperties.getStringProperty(HMProperties.HMY_LOCALE)));
        	return;
        }
        // The system default is used only to preselect an entry. Its toString form, such as
        // "fr_FR", is compared with the codes.
        String l_defaultLocale = Util.getDefaultLocale().toString();
        Logger.info(TAG, "init() - default locale=" + l_defaultLocale);
        String l_sLocale;
        String l_locale;
        try
        {
            // The combo box itself is the dialog's message, since JOptionPane shows a Component
            // message as it is.
            JComboBox<String> l_cbLocale = new JComboBox<String>();
            for (int i = 0; i < languages_codes.length; i++)
            {
                l_cbLocale.addItem(languages[i] + " - " + languages_codes[i]);
                // For example, a default of "fr_FR" preselects index 2, "Français - fr_FR". A
                // default such as "de_DE" matches no code, and the first item added, English GB,
                // stays selected.
                if (l_defaultLocale.equalsIgnoreCase(languages_codes[i]))
                {
                    l_cbLocale.setSelectedIndex(i);
                }
            }
            // Blocks until the dialog closes. It offers only OK, and closing it any other way
            // leaves the combo selection as it was, so the highlighted entry is used either way.
            // In a headless environment this throws, and control goes to the catch block.
            JOptionPane.showMessageDialog(null, l_cbLocale, "Please choose language  --  SVP choisissez votre langue", JOptionPane.QUESTION_MESSAGE);
            l_sLocale = (String)l_cbLocale.getSelectedItem();
            // The length check keeps the substring in range. "Français - fr_FR" has 16 characters,
            // so substring(11) gives "fr_FR".
            if (l_sLocale != null && l_sLocale.length() > 5)
            {
                // the locale code is the last 5 characters of the selected item
                l_locale = l_sLocale.substring(l_sLocale.length() - 5);
                init(Util.getLocaleFromString(l_locale));
                // Saving the locale makes the next start take the stored-property path at the top
                // and skip the dialog.
                saveLocaleSetting(l_locale);
                return;
            }
        }
        catch (Exception e)
        {
            // fall back to the default locale below
        }
        // Reached when the dialog could not be shown or produced no usable item, or when the init
        // or save call inside the try threw. en_GB is then loaded and stored, so the dialog is not
        // shown again on later starts.
        init(Util.getLocaleFromString("en_GB"));    // default
        saveLocaleSetting("en_GB");
        return;
    }

    /**
     * Loads the bundle for the given locale without touching the stored properties, so a change
     * made through this method alone does not last to the next start. If getBundle finds no
     * bundle, its MissingResourceException reaches the caller.
     */
    public static void init(Locale locale)
    {
        Logger.info(TAG, "init(" + locale + ")");
        // Replaces the whole bundle, so every getString call after this returns text in the new
        // language.
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
    
	/**
	 * Returns the localized text for key. Only MissingResourceException is caught, so a null key,
	 * or a call made before any init, still throws.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "title" comes back as "!title!", so the gap shows up in the
			// interface instead of causing an exception. Because key is a String, '!' + key is
			// string concatenation, not char arithmetic.
			return '!' + key + '!';
		}
	}
	
	/**
	 * Stores the locale code and derives the date order from it. Any code ending in "US" stores
	 * DATE_DAY_FIRST as "false", meaning month first. Every other code, for example "en_GB" or
	 * "fr_FR", stores "true".
	 */
	public static void saveLocaleSetting(String locale)
	{
		HMProperties.putProperty(HMProperties.HMY_LOCALE,locale);
		if (locale.endsWith("US")){
			HMProperties.putProperty(HMProperties.DATE_DAY_FIRST, "false");
		} else {
			HMProperties.putProperty(HMProperties.DATE_DAY_FIRST, "true");
		}
	}
}
