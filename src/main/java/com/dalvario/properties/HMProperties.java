/*
 * Keeps the application's settings in two static Properties stores. One holds the save-location
 * history and the open-directory path, and is read from and written to saveloc.dalvario under the
 * user's home. The other holds window geometry, date order, open account names and category data,
 * and is read from and written to dalvario.properties inside the current save location.
 * loadProperties and storeProperties each call getSaveLocation first to find that file. The typed
 * getters and putters only change memory; only storeProperties, setSaveLocation and
 * setOpenDirLocation write to disk.
 */
package com.dalvario.properties;

import com.dalvario.Logger;
import com.dalvario.data.ACategory;
import com.dalvario.data.Account;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class HMProperties {
	private static final String TAG = HMProperties.class.getSimpleName();
	
    /**
     * Two separate stores: saveLocationProperties mirrors saveloc.dalvario in the .dalvario home
     * directory (save-location history and open directory), while stateProperties mirrors
     * dalvario.properties inside the current save location.
     */
    private static Properties saveLocationProperties	= new Properties();
    private static Properties stateProperties			= new Properties();
    
	/**
	 * Stays null until getSaveLocation reads it from saveloc.dalvario or setSaveLocation assigns it;
	 * once set, it is returned without rereading the file.
	 */
	private static String saveLocation 		= null;
	/**
	 * Set by getSaveLocation after a successful read, by setSaveLocation and by
	 * setOpenDirLocation; the first two replace a null or one-character value with the user's home
	 * directory.
	 */
	private static String openDirLocation 	= null;
	
    /**
     * Index 0 is the current save location and higher indexes hold earlier ones, newest first;
     * setSaveLocation writes at most indexes 0 to 19.
     */
    public static final String SAVE_LOCATION_KEY 		= "save.dir_location_"; // indexed from 0
    public static final String OPEN_DIR_LOCATION_KEY	= "open.dir_location";

    public static final String DATE_DAY_FIRST			= "date.day_first";
    
    public static final String FRAME_LEFT				= "frame.left";
    public static final String FRAME_TOP				= "frame.top";
    public static final String FRAME_WIDTH				= "frame.width";
    public static final String FRAME_HEIGHT				= "frame.height";
    public static final String FRAME_STATE				= "frame.state";
    
    /**
     * Comma-joined account names, rebuilt by updateAccountList.
     */
    public static final String HMY_ACCOUNT_FILES		= "hmy.account_files";
    public static final String HMY_CATEGORY_PREFIX		= "hmy.category";
    public static final String HMY_LOCALE				= "hmy.locale";
    /**
     * Overwritten with a fixed string on every storeProperties call.
     */
    public static final String HMY_VERSION				= "hmy.version";
	
	// ----------------------------------------------------------------------------------------------------------
    
	public static int getIntProperty(String property) {
		int l_val = 0;
		try {
			// A missing key passes null to parseInt, which throws and is caught, so an absent or
			// malformed value returns 0, the same as a stored 0.
			l_val = Integer.parseInt(stateProperties.getProperty(property));
		} catch (Exception e) {
			Logger.warn(TAG, "getIntProperty: Invalid integer in properties.");
		}
		Logger.verbose(TAG, "getIntProperty: returns " + property + "=" + l_val);
		return l_val;
	}

	public static String getStringProperty(String property) {
		// Returns null for a missing key.
		String l_val = stateProperties.getProperty(property);
		Logger.verbose(TAG, "getStringProperty: returns " + property + "=" + l_val);
		return l_val;
	}

	public static void putProperty(String key, String val) {
		Logger.verbose(TAG, "putProperty: set " + key + "=" + val);
		stateProperties.put(key, val);
	}

	public static void putProperty(String key, int val) {
		Logger.verbose(TAG, "putProperty: set " + key + "=" + val);
		stateProperties.put(key, String.valueOf(val));
	}

	public static void removeProperty(String key) {
		Logger.verbose(TAG, "removeProperty( " + key + ")");
		stateProperties.remove(key);
	}
	
	private static void putDefaultProperty(String key, String val) {
		// Existing values win, so defaults only fill keys that are absent.
		if (!stateProperties.containsKey(key)) {
			stateProperties.put(key, val);
		}
	}

	private static void putDefaultProperty(String key, int val) {
		if (!stateProperties.containsKey(key)) {
			stateProperties.put(key, String.valueOf(val));
		}
	}

	/**
	 * On failure to read saveloc.dalvario, falls back to the .dalvario directory, and
	 * setSaveLocation(null) also writes that file. If the file exists but has no key 0, the method
	 * returns null and the next call reads the file again.
	 */
	public static String getSaveLocation() {
		// Once set, the value is cached for the rest of the run.
		if (saveLocation != null) {
			return saveLocation;
		}

		String l_stateLocation = getUserHomeDotDalvaRioDir() + File.separator + "saveloc.dalvario";
		try {
			try (FileInputStream l_fis = new FileInputStream(l_stateLocation)) {
				// load adds to the keys already in memory rather than replacing them.
				saveLocationProperties.load(l_fis);
			}
			// If index 0 is absent, saveLocation stays null and the next call reads the file
			// again.
			saveLocation = saveLocationProperties.getProperty(HMProperties.SAVE_LOCATION_KEY+"0");
			
			openDirLocation = saveLocationProperties.getProperty(HMProperties.OPEN_DIR_LOCATION_KEY);
		    if (openDirLocation == null || openDirLocation.length() < 2) {
		    	openDirLocation = new File(System.getProperty("user.home")).getAbsoluteFile().toString(); // home
		    }
			
			return saveLocation;
		} catch (IOException e) {
			Logger.warn(TAG, "getPropertiesLocation: no properties file found.");
			// Makes the .dalvario directory the save location and writes a new saveloc.dalvario;
			// saveLocation is assigned even if that write fails.
			setSaveLocation(null);
		}
		
		return saveLocation;
	}

	public static List<String> getSaveLocationHistory() {
		List<String> l_res = new ArrayList<String>();
		// Checks all 20 indexes, so gaps left by setSaveLocation are skipped and the list keeps
		// index order.
		for (int i=0; i < 20; i++) {
			// Until getSaveLocation or setSaveLocation has filled the store, this finds nothing
			// and the list is empty.
			String l_val = (String)saveLocationProperties.get(HMProperties.SAVE_LOCATION_KEY + i);
			if (l_val != null) {
				l_res.add(l_val);
			}
		}
		return l_res;
	}
	
	/**
	 * Every read or write of saveloc.dalvario passes through here. The notice dialog appears only
	 * when the directory does not exist yet, just before it is created.
	 */
	private static String getUserHomeDotDalvaRioDir() {
		// Create a directory
		File l_dalvarioHomeDir = new File( System.getProperty("user.home") + File.separator + ".dalvario");
		if (!l_dalvarioHomeDir.exists()) {
		    // The dialog is modal, so the caller waits until the user dismisses it.
		    JOptionPane.showMessageDialog(null,
	                "<html><H2>" +
	                "<br><center>" +
	                "DalvaRio will save its files in the default directory: USER_HOME" + File.separator + ".dalvario<br>" +
	                "On this computer this is directory: " + l_dalvarioHomeDir.getAbsolutePath() +
	                "<br><br><hr><br>" +
	                "Les fichiers de DalvaRio sont par défaut dans le répertoire : USER_HOME" + File.separator + ".dalvario<br>" +
	                "Sur cet ordinateur, c'est le répertoire : " + l_dalvarioHomeDir.getAbsolutePath() + 
	                "</center><br><br>" +
	                "</H2></html>",
	                "IMPORTANT",
	                JOptionPane.INFORMATION_MESSAGE);
			
		    l_dalvarioHomeDir.mkdir();
		}
		
		// Returned without a trailing separator; callers append File.separator themselves.
		return l_dalvarioHomeDir.getAbsoluteFile() .toString();
	}

	public static String getOpenDirLocation() {
		return openDirLocation;
	}
	
	/**
	 * Rewrites the whole of saveloc.dalvario from the in-memory history, not just this key.
	 */
	public static boolean setOpenDirLocation(String dirLocation) {
		try {
			String l_stateLocation = getUserHomeDotDalvaRioDir() + File.separator + "saveloc.dalvario";
			
			// Memory is updated before the write, so on an IOException the new path stays in
			// memory but the file keeps the old one.
			openDirLocation = dirLocation;			
			saveLocationProperties.put(HMProperties.OPEN_DIR_LOCATION_KEY, openDirLocation);
			try (FileOutputStream l_fos = new FileOutputStream(l_stateLocation)) {
				saveLocationProperties.store(l_fos, "DalvaRio properties files directory");
			}
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "setOpenDirLocation: " + e);
			return false;
		}
	}

	public static boolean setSaveLocation(String dirLocation) {
		if (dirLocation == null) { // use the .dalvario directory by default
			dirLocation = getUserHomeDotDalvaRioDir();
		}
		
	    // Ensures the open-directory key written below always has a value.
	    if (openDirLocation == null || openDirLocation.length() < 2) {
	    	openDirLocation = new File(System.getProperty("user.home")).getAbsoluteFile().toString(); // home
	    }

		String l_stateLocation = getUserHomeDotDalvaRioDir() + File.separator + "saveloc.dalvario";

		// create new properties
		Properties l_nextSaveLocationProperties = new Properties();
		
		try {
			// Shifts each old entry from index i to i+1, so old index 18 becomes 19 and old 19 is
			// dropped. Skipped entries leave gaps: history 0=A, 1=B, 2=C with B chosen gives 0=B,
			// 1=A, 3=C.
			for (int i=0; i < 19; i++) {
				String l_val = (String)saveLocationProperties.get(HMProperties.SAVE_LOCATION_KEY + i);
				if (l_val != null
					&& !l_val.equals(dirLocation)
					&& !l_nextSaveLocationProperties.containsValue(l_val)) {
						l_nextSaveLocationProperties.put(HMProperties.SAVE_LOCATION_KEY + (i+1), l_val );
				}
			}
			
			l_nextSaveLocationProperties.put(HMProperties.SAVE_LOCATION_KEY+"0", dirLocation );
			l_nextSaveLocationProperties.put(HMProperties.OPEN_DIR_LOCATION_KEY, openDirLocation );
			
			saveLocation = dirLocation;
			
			// The store is replaced whole, so only history and open-directory keys survive.
			saveLocationProperties = l_nextSaveLocationProperties;
			try (FileOutputStream l_fos = new FileOutputStream(l_stateLocation)) {
				saveLocationProperties.store(l_fos, "DalvaRio properties files directory");
			}
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "setPropertiesLocation: " + e);
			return false;
		}
	}

	/**
	 * Called only when loading fails, so these fill the gaps left in memory.
	 */
	private static void setDefaultProperties() {
		putDefaultProperty(FRAME_LEFT, 0);
		putDefaultProperty(FRAME_TOP, 0);
		putDefaultProperty(FRAME_WIDTH, 1280);
		putDefaultProperty(FRAME_HEIGHT, 1024);
		putDefaultProperty(FRAME_STATE, JFrame.NORMAL);
		
		putDefaultProperty(DATE_DAY_FIRST, "true");
	}
	
	public static boolean loadProperties() {
		boolean l_loadOK = false;
		
		try {
			// May show the first-run dialog and create the .dalvario directory.
			String l_dalvarioStateDirStr = HMProperties.getSaveLocation();
			File l_dalvarioStateDir = null;
			
			if (l_dalvarioStateDirStr != null) {
				l_dalvarioStateDir = new File(l_dalvarioStateDirStr);
				}
			
		    if ((l_dalvarioStateDir != null)
		    	&& l_dalvarioStateDir.exists()) {
		    	String l_propFileName = l_dalvarioStateDir.getAbsoluteFile() + File.separator + "dalvario.properties";
				try {
					try (FileInputStream l_fis = new FileInputStream(l_propFileName)) {
						// Keys already in memory but absent from the file are kept.
						stateProperties.load(l_fis);
					}
					// Category restoring runs only after the file has loaded.
					ACategory.restoreFromProperties(stateProperties);
					l_loadOK = true;
				} catch (IOException e) {
					Logger.warn(TAG, "loadProperties: no properties file found.");
				}
		    }
		} finally {
			// Runs even if an unchecked exception leaves the try, so defaults are in place
			// whenever the result is not true.
			if (!l_loadOK) {
				setDefaultProperties();
			}
		}
		
		return l_loadOK;
	}
	
	public static boolean storeProperties() {
		
		// Returns false without writing when nothing has been loaded or put.
		if (stateProperties.isEmpty()) {
			Logger.warn(TAG, "storeProperties: no properties to save");
			return false;
		}
		// Stamped before the location check, so the value stays in memory even when nothing is
		// written.
		stateProperties.put(HMY_VERSION, "2.0.1");
		
		String l_dalvarioStateDirStr = getSaveLocation();
		File l_dalvarioStateDir = null;
		
		if (l_dalvarioStateDirStr != null) {
			l_dalvarioStateDir = new File(l_dalvarioStateDirStr);
			}
		
		if (l_dalvarioStateDir != null
			&& l_dalvarioStateDir.exists()) {
			// Categories are copied into the store just before it is written, so the file holds
			// their current state.
			ACategory.putCategoriesInProperties(stateProperties);

			String l_propFileName = l_dalvarioStateDir.getAbsoluteFile() + File.separator + "dalvario.properties";
			try {
				try (FileOutputStream l_fos = new FileOutputStream(l_propFileName)) {
					stateProperties.store(l_fos, "DalvaRio properties file");
				}
				// Marked saved only after the file has been written.
				ACategory.setSaved(true);
				return true;
			} catch (IOException e) {
				Logger.error(TAG, "storeProperties: " + e);
				return false;
			}
		} else {
			// Also reached when the save directory no longer exists; nothing is written.
			return false;
		}
	}
	
	public static void updateAccountList() {
		String l_al = "";
		
		for (Account l_a : Account.openAccounts) {
			// Accounts named Home and Bank give "Home,Bank"; no open accounts give an empty
			// string.
			l_al += (l_al.length() < 1 ? "" : ",") + l_a.accountName;
		}
		
		putProperty(HMY_ACCOUNT_FILES, l_al);
		
		// The store result is not checked here.
		storeProperties();
	}
}
