package doc;

import comm.AppxTrustManager;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class Globals {
	private static Globals currentGlobals;
	private static Hashtable<Object, Integer> optionPointers;
	private static Object[][] options;
	private static String[] expandedCache;
	private static Insets defaultEditInsets;

  	private boolean iniFileLoaded = false;
  	private String iniFile;
	private Hashtable<String, String> serverConstants;

	private static GraphicsConfiguration currentGC;
	private static int currentDisplayNumber;
	private static String[] encodings;

	/**
	 * Integer options
	 */
	public static final int getOptionValueInteger(String tag) {
		if (optionPointers == null) {
			return 0;
		}
		
		int result = 0;
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			Object obj = options[ptr][10];
			if (obj == null) {
				obj = options[ptr][11];
			}
			try {
				if (options[ptr][8] == String.class) {
					result = Integer.parseInt((String)obj);
				} else
				if (options[ptr][8] == Integer.class) {
					result = ((Integer)obj).intValue();
				} else
				if (options[ptr][8] == Float.class) {
					result = ((Float)obj).intValue();
				} else
				if (options[ptr][8] == Boolean.class) {
					result = ((Boolean)obj).booleanValue() ? 1 : 0;
				}
			} catch(Exception e) {
				System.err.println("Globals.getOptionValueInteger() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.getOptionValueInteger() failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
		return result;
	}

	/**
	 * String options
	 */
	public static final String getOptionValueString(String tag) {
		return getOptionValueString(tag, true);
	}

	public static final String getOptionValueString(String tag, boolean useDefault) {
		return getOptionValueString(tag, useDefault, true);
	}

	/**
	 * Returns raw value of List String options
	 */
	public static final String getRawOptionValueListString(String tag, boolean useDefault) {
		String result = null;
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			Object obj = options[ptr][10];
			if (obj == null && useDefault) {
				obj = options[ptr][11];
			}
			if (obj == null) {
				return null;
			}

			try {
				if (options[ptr][8] == String.class) {
					result = (String)obj;
				} else
				if (options[ptr][8] == Integer.class) {
					String[] list = (String[])options[ptr][9];
					result = list[((Integer)obj).intValue()];
				}
			} catch(Exception e) {
				System.err.println("Globals.getRawOptionValueListString() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.getRawOptionValueListString() failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
		return result;
	}

	/**
	 * Returns value of List String options
	 */
	public static final String getOptionValueListString(String tag, boolean useDefault, boolean useExpandedCache) {
		String result = null;
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			if (expandedCache[ptr] == null || !useExpandedCache) {
				Object obj = options[ptr][10];
				if (obj == null && useDefault) {
					obj = options[ptr][11];
				}
				if (obj == null) {
					return null;
				}

				try {
					if (options[ptr][8] == String.class) {
						result = (String)obj;
					} else
					if (options[ptr][8] == Integer.class) {
						String[] list = (String[])options[ptr][9];
						result = list[((Integer)obj).intValue()];
					}
				} catch(Exception e) {
					System.err.println("Globals.getOptionValueListString() failed.  Exception=" + e);
				}

				if (useExpandedCache) {
					if (options[ptr][6] == Boolean.TRUE) {
						expandedCache[ptr] = expandAppxString(result, false);
					} else {
						expandedCache[ptr] = result;
					}
					if (options[ptr][7] == Boolean.TRUE) {
						Secure.createDirs(expandedCache[ptr]);
					}
				}
			}

			if (useExpandedCache) {
				result = expandedCache[ptr];
			}

		} else {
			System.err.println("Globals.getOptionValueListString() failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
		return result;
	}

	/**
	 * Returns raw value of String options
	 */
	public static final String getRawOptionValueString(String tag, boolean useDefault) {
		String result = null;
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			Object obj = options[ptr][10];
			if (obj == null && useDefault) {
				obj = options[ptr][11];
			}
			if (obj == null) {
				return null;
			}

			try {
				if (options[ptr][8] == String.class) {
					result = (String)obj;
				} else
				if (options[ptr][8] == Integer.class) {
					result = ((Integer)obj).toString();
				} else
				if (options[ptr][8] == Float.class) {
					result = ((Float)obj).toString();
				} else
				if (options[ptr][8] == Boolean.class) {
					result = ((Boolean)obj).toString();
				}
			} catch(Exception e) {
				System.err.println("Globals.getRawOptionValueString() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.getRawOptionValueString() failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
		return result;
	}

	/**
	 * Returns value of String options
	 */
	public static final String getOptionValueString(String tag, boolean useDefault, boolean useExpandedCache) {
		String result = null;
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			
			if (expandedCache[ptr] == null || !useExpandedCache) {
				Object obj = options[ptr][10];
				if (obj == null && useDefault) {
					obj = options[ptr][11];
				}
				if (obj == null) {
					return null;
				}

				try {
					if (options[ptr][8] == String.class) {
						result = (String)obj;
					} else
					if (options[ptr][8] == Integer.class) {
						result = ((Integer)obj).toString();
					} else
					if (options[ptr][8] == Float.class) {
						result = ((Float)obj).toString();
					} else
					if (options[ptr][8] == Boolean.class) {
						result = ((Boolean)obj).toString();
					}
				} catch(Exception e) {
					System.err.println("Globals.getOptionValueString() failed.  Exception=" + e);
				}

				if (useExpandedCache) {
					if (options[ptr][6] == Boolean.TRUE) {
						expandedCache[ptr] = expandAppxString(result, false);
					} else {
						expandedCache[ptr] = result;
					}
					if (options[ptr][7] == Boolean.TRUE) {
						Secure.createDirs(expandedCache[ptr]);
					}
				} else {
					if (options[ptr][6] == Boolean.TRUE) {
						result = expandAppxString(result, false);
					}
					if (options[ptr][7] == Boolean.TRUE) {
						Secure.createDirs(result);
					}
				}
			}
			
			if (useExpandedCache) {
				result = expandedCache[ptr];
			}
		} else {
			System.err.println("Globals.getOptionValueString() failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
		return result;
	}

	private static final String getSysProp(String key) {
	    return Secure.getSystemProperty(key);
	}

	public static boolean isISOControl(char c) {
		if (Character.isISOControl(c)) {
			return true;
		}

		if (c >  0x20 &&	// White Space
		    c <= 0x28) {	// (
		    return true;
		}
		return false;
	}

	public static boolean isWindowsOS() {
		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			return true;
		}
		return false;
	}

	public static boolean isMacOS() {
		if (System.getProperty("os.name").indexOf("Mac") != -1) {
			return true;
		}
		return false;
	}

	public static final void launchEditor() {
		populateScanLists();
		new PropertySheet(true, null);
	}

	public static final void launchEditorNoSave() {
		launchEditorNoSave(null);
	}

	public static final void launchEditorNoSave(String section) {
		populateScanLists();
		new PropertySheet(false, null);
	}

	/**
	 * Return the current date/time
	 */
	public static final java.lang.String now(final String format) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());

		SimpleDateFormat sdf;
		if (format == null) {
			sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
		} else {
			sdf = new SimpleDateFormat(format);
		}
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(cal.getTime()).substring(0, 16);
	}

	/**
	 * Replace the first occurrence of one String with another, ignoring case
	 */
	public static final String replace(String searchTarget, String searchString, String newString) {
		String result;
		int index;
		String left, right;
		
		if (searchTarget == null || searchString == null) {
			return searchTarget;
		}
		
		index = searchTarget.toLowerCase().indexOf(searchString.toLowerCase());
		if (index < 0) {
			return searchTarget;
		}

		if (index > 0) {
			left = searchTarget.substring(0, index);
		} else {
			left = "";
		}
		if (newString == null) {
			newString = "";
		}
		int sublen = index + searchString.length();
		if (sublen < searchTarget.length()) {
			right = searchTarget.substring(index + searchString.length());
		} else {
			right = "";
		}

		result = left + newString + right;
		return result;
	}

	/**
	 * Reset Expansion Cache
	 */
	public static final void resetExpandedCache() {
		expandedCache = new String[options.length];
	}

	/**
	 * Reset Appx Options
	 */
	public static final void reset() {
		defaultEditInsets = null;
		currentGlobals = new Globals();
		optionPointers = new Hashtable<>();
		for (int p=0; p<options.length; p++) {
			optionPointers.put(options[p][1], new Integer(p));	// tag column
		}

		resetExpandedCache();
	}

	public static final void save(String profileName) {
		Globals.getCurrentGlobals().saveToIniFile(profileName, false);
	}
	
	public static final void save(String profileName, boolean forceUpdate) {
		Globals.getCurrentGlobals().saveToIniFile(profileName, forceUpdate);
	}
	
	public static void setCurrentGlobals(Globals currentGlobals) {
		Globals.currentGlobals = currentGlobals;
	}
	
	public static final void setIniFile(String iniFile, String profileName) {
    	Globals.reset();
    	Globals.getCurrentGlobals();

    	Globals.currentGlobals.iniFile = iniFile;
    	Globals.currentGlobals.loadFromIniFile(profileName);
	}

	/**
	 * Set Options
	 */
	public static final void setOptionOldValue(String tag, String value) {
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (value == null) {
				options[ptr][10] = options[ptr][13];
			} else {
				try {
					if (options[ptr][8] == String.class) {
						options[ptr][10] = value;
					} else
					if (options[ptr][8] == Integer.class) {
						options[ptr][10] = new Integer(value);
					} else
					if (options[ptr][8] == Float.class) {
						options[ptr][10] = new Float(value);
					} else
					if (options[ptr][8] == Boolean.class) {
						options[ptr][10] = new Boolean(value);
					}
				} catch(Exception e) {
					System.err.println("Globals.setOptionOldValue() failed.  Exception=" + e);
				}
			}
		} else {
			System.err.println("Globals.setOptionOldValue() failed.  Unknown Option Tag=" + tag);
			Thread.dumpStack();
		}
	}
   
	/**
	 * Set Boolean Option using Default value, or Forcing value
	 */
	public static final void setOptionValue(String tag, boolean value) {
		setOptionValue(tag, value, false);
	}

	/**
	 * Set Boolean Option using Given value
	 */
	public static final void setOptionValue(String tag, boolean value, boolean force) {
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][5] = Boolean.TRUE;
			} else {
				options[ptr][5] = options[ptr][4];
			}
			try {
				if (options[ptr][8] == String.class) {
					options[ptr][10] = "" + value;
				} else
				if (options[ptr][8] == Integer.class) {
					options[ptr][10] = new Integer((value) ? 1 : 0);
				} else
				if (options[ptr][8] == Float.class) {
					options[ptr][10] = new Float((value) ? 1 : 0);
				} else
				if (options[ptr][8] == Boolean.class) {
					options[ptr][10] = new Boolean(value);
				}
			} catch(Exception e) {
				System.err.println("Globals.setOptionValue() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + tag);
		}
	}
   
	/**
	 * Set Float Option using Default value, or Forcing value
	 */
	public static final void setOptionValue(String tag, float value) {
		setOptionValue(tag, value, false);
	}
   
	/**
	 * Set Float Option using Default value, or Forcing value
	 */
	public static final void setOptionValue(String tag, float value, boolean force) {
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][5] = Boolean.TRUE;
			} else {
				options[ptr][5] = options[ptr][4];
			}
			try {
				if (options[ptr][8] == String.class) {
					options[ptr][10] = "" + value;
				} else
				if (options[ptr][8] == Integer.class) {
					options[ptr][10] = new Integer((int)value);
				} else
				if (options[ptr][8] == Float.class) {
					options[ptr][10] = new Float(value);
				} else
				if (options[ptr][8] == Boolean.class) {
					options[ptr][10] = new Boolean(value != 0);
				}
			} catch(Exception e) {
				System.err.println("Globals.setOptionValue() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + tag);
		}
	}
   
	/**
	 * Set Integer Option using Default value, or Forcing value
	 */
	public static final void setOptionValue(String tag, int value) {
		setOptionValue(tag, value, false);
	}
   
	/**
	 * Set Integer Option using Default value, or Forcing value
	 */
	public static final void setOptionValue(String tag, int value, boolean force) {
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][5] = Boolean.TRUE;
			} else {
				options[ptr][5] = options[ptr][4];
			}
			try {
				if (options[ptr][8] == String.class) {
					options[ptr][10] = "" + value;
				} else
				if (options[ptr][8] == Integer.class) {
					options[ptr][10] = new Integer(value);
				} else
				if (options[ptr][8] == Float.class) {
					options[ptr][10] = new Float(value);
				} else
				if (options[ptr][8] == Boolean.class) {
					options[ptr][10] = new Boolean(value != 0);
				}
			} catch(Exception e) {
				System.err.println("Globals.setOptionValue() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + tag);
		}
	}
   
	/**
	 * Set String Option using Default value, or Forcing value
	 */
	public static final void setOptionValue(String tag, String value) {
		setOptionValue(tag, value, false);
	}
   
	/**
	 * Define a list of List Values
	 */
	private static final void setOptionList(String tag, String[] newList) {
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			options[ptr][9] = newList;
		}
	}

	/**
	 * Set List String Option using Default value, or Forcing value
	 */
	public static final void setOptionListValue(String tag, String value, boolean force) {
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][5] = Boolean.TRUE;
			} else {
				options[ptr][5] = options[ptr][4];
			}
			if (value == null || value.length() == 0) {
				options[ptr][10] = null;
				return;
			}
			
			try {
				if (options[ptr][8] == String.class) {
					options[ptr][10] = value;
				} else
				if (options[ptr][8] == Integer.class) {
					String[] list = (String[])options[ptr][9];
					for (int i=0; i<list.length; i++) {
						if (list[i].equals(value)) {
							options[ptr][10] = new Integer(i);
							return;
						}
					}
				}
			} catch(Exception e) {
				System.err.println("Globals.setOptionListValue() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.setOptionListValue() failed.  Unknown Option Tag=" + tag);
		}
	}
	
	/**
	 * Set String Option using Default value, or Forcing value
	 */
	public static final void setOptionValue(String tag, String value, boolean force) {
		Integer r = (Integer)optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][5] = Boolean.TRUE;
			} else {
				options[ptr][5] = options[ptr][4];
			}

			if (value == null || value.length() == 0) {
				options[ptr][10] = null;
				return;
			}
			
			try {
				if (options[ptr][8] == String.class) {
					options[ptr][10] = value;
				} else
				if (options[ptr][8] == Integer.class) {
					options[ptr][10] = new Integer(value);
				} else
				if (options[ptr][8] == Float.class) {
					options[ptr][10] = new Float(value);
				} else
				if (options[ptr][8] == Boolean.class) {
					options[ptr][10] = new Boolean(value);
				}
			} catch(Exception e) {
				System.err.println("Globals.setOptionValue() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + tag);
		}
	}

    private static X509Certificate currentCertificate;
    private static AppxTrustManager.TrustLevel trustlevel;
    private static String algorithm;
}
