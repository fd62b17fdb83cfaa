package doc;

import debug.AppxDebug;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import view.CharView;

/**
 * This class stores the global static members of the application.
 *
 */
public class Globals {

  public static final String CONNECT_MODE_BOTH = "both";
  public static final String CONNECT_MODE_LOCAL = "local";
  public static final String CONNECT_MODE_REMOTE = "remote";
  public static final String DATE_FORMAT_APPX_RAW = "yyyyMMddHHmmssSS";
  public static final String SCALING_QUALITY_HIGH = "high";
  public static final String SCALING_QUALITY_LOW = "low";
  public static final int ENCODING_NONE = 0;
  public static final int ENCODING_RAW = 1;
  public static final int ENCODING_NATIONAL = 2;
  public static final int ENCODING_UCODE32 = 3;
  public static final int ENCODING_NETWORK = 4;

  public final static Insets zeroInsets = new Insets(0,0,0,0);

  private static Globals currentGlobals;

  private INIFile ini;
  private String iniFile;

  // Constants/Variables to configure the INI save behavior
  private final static String DEFAULT_INI_FILENAME = "preferences.ini";

  private final static int OPTION_SECTION = 0;
  private final static int OPTION_TAG = 1;
  private final static int OPTION_HIDDEN = 2;
  private final static int OPTION_EDIT_AT_RUNTIME = 3;
  private final static int OPTION_AUTOSAVE = 4;
  private final static int OPTION_FORCESAVE = 5;
  private final static int OPTION_EXPANDSTRING = 6;
  private final static int OPTION_CREATEDIRS = 7;
  private final static int OPTION_DATATYPE = 8;
  private final static int OPTION_DATALIST = 9;
  private final static int OPTION_VALUE = 10;
  private final static int OPTION_DEFAULT = 11;
  private final static int OPTION_OLD_TAG = 12;
  private final static int OPTION_OLD_VAL = 13;
  private final static int OPTION_DESC = 14;

  private static String args[];
  private static String launchName;

  // Lists that populate combo boxes
  private static String tileModeList[] = null;
  private static String iconSizeList[] = null;
  private static String iconStyleList[] = null;
  private static String fontList[] = null;
  private static String encodingList[] = null;
  private static String GUILookList[] =
    new String[]{"appx","java","native","web"};
  private static GraphicsDevice gDevs[] = null;
  private static String displayList[] = null;
  private static String SSLModeList[] = null;

  private static Hashtable<Object,Integer> optionPointers;
  private static Object[][] options;


  /**
   * Fills the lists used by the option combo boxes and hands them to
   * their options.  Does nothing once the tiling mode list is set.
   */
  private final static void populateScanLists() {
    // If this has been done before, don't do it again.
    if (tileModeList != null) {
      return;
    }

    iconSizeList = new String[]{"Small","Medium","Large"};
    iconStyleList = new String[]{"Icons","Text","Both"};
    String[] sslModes = new String[]{"required","optional","disabled"};
    SSLModeList = sslModes;

    // Populate the list of system font names
    fontList = getSystemFontNames();

    // Get the supported character encodings from the JVM
    encodingList = getEncodingList();

    // Build the list of display numbers, one per screen device
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    gDevs = ge.getScreenDevices();
    displayList = new String[gDevs.length];
    for (int i=0; i<gDevs.length; i++) {
      displayList[i] = (i+1) + "";
    }

    setOptionList("baseTilingMode",tileModeList);
    setOptionList("toolbarIconSize",iconSizeList);
    setOptionList("toolbarStyle",iconStyleList);
    setOptionList("baseFontName",fontList);
    setOptionList("characterEncoding",encodingList);
    setOptionList("displayNumber",displayList);
    setOptionList("SSLMode",SSLModeList);
    setOptionList("guiLook",GUILookList);
  }

  /**
   * Returns the list of character encodings from the JVM.
   * @return a string array object containing all of the encodings from the JVM.
   */
  private final static String[] getEncodingList() {
    Map<String,Charset> map = Charset.availableCharsets();
    Iterator<String> it = map.keySet().iterator();
    String[] result = new String[map.size()];
    int counter = 0;
    while(it.hasNext()) {result[counter++] = it.next();}
    return result;
  }

  public final static String[] getGuiLooks() {
    return GUILookList;
  }

  /**
   * Returns the list of system font names.
   * @return a string array of the system font names.
   */
  private final static String[] getSystemFontNames() {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    return ge.getAvailableFontFamilyNames();
  }

  /**
   * Determines the debugging mask based on which logging
   * options the user enabled.  Each enabled option adds its own bit.
   */
  public final static void updateDebugMask() {
    AppxDebug.debugMask = 0;
    if (getOptionValueBoolean("logClassCreation")) {AppxDebug.debugMask+=1;}
    if (getOptionValueBoolean("logServerRequests")) {AppxDebug.debugMask+=2;}
    if (getOptionValueBoolean("logObjectEvents")) {AppxDebug.debugMask+=4;}
    if (getOptionValueBoolean("logTokenScanList")) {AppxDebug.debugMask+=8;}
    if (getOptionValueBoolean("logGetFileList")) {AppxDebug.debugMask+=16;}
    if (getOptionValueBoolean("logGetFieldList")) {AppxDebug.debugMask+=32;}
    if (getOptionValueBoolean("logBitsSent")) {AppxDebug.debugMask+=64;}
    if (getOptionValueBoolean("logBitsSent")) {AppxDebug.debugMask+=128;}
    if (getOptionValueBoolean("logKeyboardEvents")) {AppxDebug.debugMask+=256;}
    if (getOptionValueBoolean("logTopBoxTitle")) {AppxDebug.debugMask+=512;}
    if (getOptionValueBoolean("logConsoleToFile")) {AppxDebug.debugMask+=1024;}
    if (getOptionValueBoolean("logKeyboardEventStack")) {
      AppxDebug.debugMask+=2048;
    }
    if (getOptionValueBoolean("logRawWidgetData")) {AppxDebug.debugMask+=4096;}
    if (getOptionValueBoolean("logRawEventData")) {AppxDebug.debugMask+=8192;}
    if (getOptionValueBoolean("logFileTransfers")) {AppxDebug.debugMask+=16384;}
  }

  /**
   * Returns the height in pixels that the toolbar content should be.
   * Unless the toolbar style is 'Icons', 16 pixels are added to the
   * icon height to make room for the text.
   * @return an int value of the toolbar height in pixels.
   */
  public final static int getToolbarContentHeight() {

    // Text labels need extra height unless only icons are shown
    if (!getOptionValueString("toolbarStyle").equals("Icons")) {
      return getToolbarIconHeight() + 16;
    }
    else {
      return getToolbarIconHeight();
    }
  }

  /**
   * Returns the icon height in pixels based on the key 'toolbarIconSize'.
   * If the toolbar style is 'Text', a '0' value will be returned.
   * @return an integer value of the icon height.
   */
  public final static int getToolbarIconHeight() {

    // Text-only toolbars show no icons
    if (getOptionValueString("toolbarStyle").equals("Text")) {
      return 0;
    }

    if (getOptionValueString("toolbarIconSize") != null) {
      String iSize = getOptionValueString("toolbarIconSize");
      // If small, return 16 px
      if (iSize.equalsIgnoreCase("Small"))
        return 16;
      // If medium, return 24 px
      else if (iSize.equalsIgnoreCase("Medium"))
        return 24;
      // If large, return 32 px
      else if (iSize.equalsIgnoreCase("Large"))
        return 32;
    }

    // If no known icon size is set, return the medium value, 24
    return 24;
  }


  public final static String rndByteString() {
    String result = rndByte()+"";
    while (result.length() < 3) {result = '0'+result;}
    return result;
  }

  private static final Random random;

  public final static int rndByte() {
    return random.nextInt(128);
  }

  private static String[] expandedCache;
  private static Insets defaultEditInsets;

  /**
   * Expands parameters encapsulated within the $() wrapper(s).
   * @param s The original string
   * @param forceSlash whether backslashes become forward slashes on
   * systems using '/' as the separator
   * @return the expanded string
   */
  public final static String expandAppxString(String s, boolean forceSlash) {
    if (s==null)
      return null;
    else if (s.indexOf("$(") < 0)
      return s;

    s = replace(s,"$(host)","$(remoteHost)");
    s = replace(s,"$(user)","$(remoteUser)");
    s = replace(s,"$(pathname)","$(enginePath)");
    s = replace(s,"$(pid)","$(lastPid)");
    s = replace(s,"$(port)","$(remotePort)");
    // If the current connection mode is local, remove the host name
    if (getOptionValueString("lastTab") != null && 
        getOptionValueString("lastTab").equals("Local")) {
      s = replace(s,"$(remoteHost)","localhost");
    }

    // If the result string contains the key "now", replace it
    if (s.indexOf("$(now)") >= 0) {
      s = replace(s,"$(now)",now(DATE_FORMAT_APPX_RAW));
    }

    if (s.indexOf("$(rndByte)") >= 0) {
      s = replace(s,"$(rndByte)",rndByteString()+"");
    }

    for (Object[] objects:options)
      if (s.indexOf("$("+(String)objects[OPTION_TAG]+")") >= 0)
        s = replace(s,"$("+(String)objects[OPTION_TAG]+")",
            getOptionValueString((String)objects[OPTION_TAG]));

    // Get a list of the properties
    Properties prop = System.getProperties();

    // Cycle through the properties and replace as necessary
    for (Enumeration e=prop.keys();e.hasMoreElements();) {
      String key = (String)e.nextElement();
      String val = (String)prop.get(key);
      if (s.indexOf("$("+key+")") >= 0) {
        s = replace(s,"$("+key+")",val);
      }
    }

    if (forceSlash == true) {
      // Turn backslashes into forward slashes as necessary
      if (File.separatorChar == '/') {
        s = s.replace('\\','/');
      }
    }

    return s;
  }

  /**
   * Returns the path of the client's user home.  This can be overridden
   * if the userHome option in globals is configured.
   * @return the client's user home path ending in ".appx"
   */
  public final static String getClientUserHome() {
    if (optionPointers == null) {
      return getSysProp("user.home")+File.separatorChar+".appx";
    }
    else {
      return getOptionValueString("userHome")+File.separatorChar+".appx";
    }
  }

  // **************************************************************************
  // **********      M E T H O D S   F O R   G L O B A L S      ***************
  // **********        *   *   *   *   *   *   *   *   *   *    ***************
  // **********            *   *   *   *   *   *   *   *        ***************
  // **************************************************************************

  /**
   * Returns the current Globals object.
   * @return the currently set Globals object
   */
  public static Globals getCurrentGlobals() {
    if (currentGlobals == null) {
      reset();
    }
    return currentGlobals;
  }

  /**
   * Gets the path and/or filename of the INI file the user has chosen
   * for saving INI values.  Returns the internal default INI path/file
   * name if none are specified (the client user home plus preferences.ini).
   * @return the INI file that will be used by default
   */
  public final static String getIniFile() {
    return getCurrentGlobals().iniFile == null ? getIniFileDefault(): 
      getCurrentGlobals().iniFile;
  }

  /**
   * Returns the location of the default INI file with path.
   * @return the INI default file name/path
   */
  private final static String getIniFileDefault() {
    return getClientUserHome()+File.separatorChar+DEFAULT_INI_FILENAME;
  }

  /**
   * Retrieves the "autoSave" attribute defined in options
   * @param index of the OPTION array
   * @return the value of the option
   */
  public final static boolean getOptionAutoSave(int index) {
    return (Boolean)options[index][OPTION_AUTOSAVE];
  }
  /**
   * Returns an index map of the valid (showable) options within
   * the options table.
   * @return the indexes of the showable options, or null if there are none
   */
  public final static int[] getOptionMapping() {
    return getOptionMapping(null);
  }

  /**
   * Returns an index map of the valid (showable) options within
   * the options table.
   * @return the indexes of the showable options, or null if there are none
   */
  public final static int[] getOptionMapping(String section) {
    int cnt = getOptionCount(section);
    if (cnt <= 0) {
      return null;
    }
    int[] result = new int[cnt];
    int idx = 0;
    for (int i=0; i<options.length; i++) {
      if ((section == null || options[i][0].equals(section)) && 
          ((options[i][2]) == Boolean.FALSE || 
            Globals.getOptionValueBoolean("showExperimental"))
          && (!options[i][1].equals("lastPassword"))) {
        result[idx++] = i;
      }
    }
    return result;
  }

  /**
   * Retrieves the total count of all options, even those that are not meant to
   * be shown on the general options page.
   * @return integer count of all options
   */
  public final static int getCompleteOptionCount() {
    return options.length;
  }

  /**
   * Retrieves the total count of those options that should be shown on 
   * the general options page.
   * @return integer count of the shown options
   */
  public final static int getOptionCount() {
    return getOptionCount(null);
  }

  /**
   * Retrieves the total count of those options that should be shown on 
   * the general options page.
   * @return integer count of the shown options
   */
  public final static int getOptionCount(String section) {
    int cnt=0;
    for (Object[] option:options)
      if ((section == null || option[0].equals(section)) && 
          (option[2] == Boolean.FALSE || 
            Globals.getOptionValueBoolean("showExperimental"))
         && (!option[1].equals("lastPassword")))
        cnt++;
    return cnt;
  }

  /**
   * Retrieves the data type of the passed index of the options array.
   * @param index of the OPTION array
   * @return the data type of the option
   */
  public final static Object getOptionDataType(int index) {
    return options[index][OPTION_DATATYPE];
  }

  /**
   * Returns the option data list value for the index passed
   * @param index of the OPTION array
   * @return the value of the data list of the specific option
   */
  public final static Object getOptionDataList(int index) {
    return options[index][OPTION_DATALIST];
  }

  /**
   * Retrieves the default value of the option set by the tag passed.
   * The option is chosen first by the global pointers for speed
   * and then the options table is referenced.
   * @param tag of the option value to retrieve
   * @return the default option value for the tag passed
   */
  public final static String getOptionDefaultValueString(String tag) {
    Integer ptr = optionPointers.get(tag);
    if (ptr != null) {
      return getOptionDefaultValueString(ptr);
    }
    else {
      System.err.println("Globals.getOptionDefaultValueString() "+
          "failed.  Unknown Option Tag="+tag);
      Thread.dumpStack();
      return null;
    }
  }

  /**
   * Returns the description of the option at the position stored in index.
   * @param index of the OPTION array
   * @return the description of the specified option
   */
  public final static String getOptionDescription(int index) {
    return (String)options[index][OPTION_DESC];
  }

  public final static boolean getOptionEditable(int idx) {
    // If we're currently connected, return the prop value for editing
    // at run time
    if (CharView.view_2 != null && CharView.view_2.isConnected()) {
      if ((Boolean)options[idx][OPTION_EDIT_AT_RUNTIME] == false) {
        return false;
      }
    }
    // If we're not connected, return a value saying the property is
    // editable at any time
    return true;
  }

  public final static boolean getOptionEditable(String tag) {
    Integer ptr = optionPointers.get(tag);
    if (ptr != null) {
      return getOptionEditable(ptr);
    }
    else {
      System.err.println("Globals.getOptionEditable() "+
          "failed.  Unknown Option Tag="+tag);
      Thread.dumpStack();
      return false;
    }
  }

  /**
   * Retrieves the default option list value of the passed index
   * @param index of the OPTION array
   * @return the value of the default value of the passed index
   */
  public final static String getOptionDefaultValueListString(int idx) {
    Object obj = options[idx][OPTION_DEFAULT];
    String result = null;
    // If we're holding a null default value, return null to the caller
    if (obj == null)
      {return null;}
    // Convert the stored default according to the option's data type
    try {
      if (options[idx][OPTION_DATATYPE] == String.class) {
        result = (String)obj;
      }
      else if (options[idx][OPTION_DATATYPE] == Integer.class) {
        String[] list = (String[])options[idx][OPTION_DATALIST];
        result = list[(Integer)obj];
      }
    }
    catch (Exception e) {
      System.err.println("Globals.getOptionDefaultValueString() "+
          "failed.  Exception="+e);
    }
    return result;
  }

  /**
   * Retrieves the default option value of the passed index
   * @param index of the OPTION array
   * @return the value of the default value of the passed index
   */
  public final static String getOptionDefaultValueString(int idx) {
    Object obj = options[idx][OPTION_DEFAULT];
    String result = null;
    // If we're holding a null default value, return null to the caller
    if (obj == null)
      {return null;}
    // Convert the stored default according to the option's data type
    try {
      if (options[idx][OPTION_DATATYPE] == String.class) {
        result = (String)obj;
      }
      else if (options[idx][OPTION_DATATYPE] == Integer.class) {
        result = ((Integer)obj).toString();
      }
      else if (options[idx][OPTION_DATATYPE] == Float.class) {
        result = ((Float)obj).toString();
      }
      else if (options[idx][OPTION_DATATYPE] == Boolean.class) {
        result = ((Boolean)obj).toString();
      }
    }
    catch (Exception e) {
      System.err.println("Globals.getOptionDefaultValueString() "+
          "failed.  Exception="+e);
    }
    return result;
  }

  /**
   * Retrieves the "forceSave" attribute defined in options
   * @param index of the OPTION array
   * @return the value of the forceSave boolean value
   */
  public final static boolean getOptionForceSave(int index) {
    return (Boolean)options[index][OPTION_FORCESAVE];
  }

  /**
   * Returns the tag under which the option was previously named.
   * @param index of the OPTION array
   * @return the old tag name String
   */
  public final static String getOptionOldTag(int index) {
    return (String)options[index][OPTION_OLD_TAG];
  }

  /**
   * Returns the section, or category name for the index item
   * @param index of the OPTION array
   * @return the section of the passed index
   */
  public final static String getOptionSection(int index) {
    return (String)options[index][OPTION_SECTION];
  }

  /**
   * Returns the tag (name) of the option from the options array.
   * @param index of the OPTION array
   * @return the tag of the passed index
   */
  public final static String getOptionTag(int index) {
    return (String)options[index][OPTION_TAG];
  }

  public final static Boolean getOptionHidden(int index) {
    return (Boolean)options[index][OPTION_HIDDEN];
  }

  /**
   * Retrieves the current value of the option set by the tag passed.
   * The option is chosen first by the global pointers for speed
   * and then the options table is referenced.
   * @param tag of the option value to retrieve
   * @return the option value for the tag passed
   */
  public final static Object getOptionValue(String tag) {
    Integer ptr = optionPointers.get(tag);
    Object result = null;
    if (ptr != null) {
      int idx = ptr.intValue();
      result = options[idx][OPTION_VALUE];
    }
    else {
      System.err.println("Globals.getOptionValue() "+
          "failed.  Unknown Option Tag="+tag);
      Thread.dumpStack();
    }
    return result;
  }

  /**
   * Retrieves the current value of the off/on option set by the tag
   * passed.  The option is chosen first by the global pointers for speed
   * and then the options table is referenced.  Non-zero numbers
   * return true, for example.
   * @param tag of the option value to retrieve
   * @return the option value for the tag passed
   */
  public final static boolean getOptionValueBoolean(String tag) {
    Integer ptr = optionPointers.get(tag);
    boolean result = false;
    if (ptr != null) {
      int idx = ptr;
      Object obj = options[idx][OPTION_VALUE];
      if (obj == null) {obj = options[idx][OPTION_DEFAULT];}
      try {
        if (options[idx][OPTION_DATATYPE] == String.class) {
          result = new Boolean((String)obj).booleanValue();
        }
        else if (options[idx][OPTION_DATATYPE] == Integer.class) {
          result = ((Integer)obj).intValue()!=0;
        }
        else if (options[idx][OPTION_DATATYPE] == Float.class) {
          result = ((Float)obj).intValue()!=0;
        }
        else if (options[idx][OPTION_DATATYPE] == Boolean.class) {
          result = (Boolean)obj;
        }
      }
      catch (Exception e) {
        System.err.println("Globals.getOptionValueBoolean("+tag+") "+
            "failed.  Exception="+e);
      }
    }
    else {
      System.err.println("Globals.getOptionValueBoolean("+tag+") "+
          "failed.  Unknown Option Tag="+tag);
      Thread.dumpStack();
    }
    return result;
  }

  /**
   * Retrieves the current value of the float option set by the tag passed.
   * The option is chosen first by the global pointers for speed
   * and then the options table is referenced.
   * @param tag of the option value to retrieve
   * @return the option value for the tag passed
   */
  public final static float getOptionValueFloat(String tag) {
    Integer ptr = optionPointers.get(tag);
    float result = 0;
    if (ptr != null) {
      int idx = ptr;
      Object obj = options[idx][OPTION_VALUE];
      if (obj == null) {obj = options[idx][OPTION_DEFAULT];}
      try {
        if (options[idx][OPTION_DATATYPE] == String.class) {
          result = Float.parseFloat((String)obj);
        }
        else if (options[idx][OPTION_DATATYPE] == Integer.class) {
          result = ((Integer)obj).intValue();
        }
        else if (options[idx][OPTION_DATATYPE] == Float.class) {
          result = ((Float)obj).floatValue();
        }
        else if (options[idx][OPTION_DATATYPE] == Boolean.class) {
          result = ((Boolean)obj)?1:0;
        }
      }
      catch (Exception e) {
        System.err.println("Globals.getOptionValueFloat() "+
            "failed.  Exception="+e);
      }
    }
    else {
      System.err.println("Globals.getOptionValueFloat() "+
          "failed.  Unknown Option Tag="+tag);
      Thread.dumpStack();
    }
    return result;
  }
}
