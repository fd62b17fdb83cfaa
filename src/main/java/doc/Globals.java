package doc;

import comm.AppxTrustManager;
import debug.AppxDebug;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.io.File;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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
  /**
   * These index the encodings array built by loadEncodings, in the same order.
   */
  public static final int ENCODING_NONE = 0;
  public static final int ENCODING_RAW = 1;
  public static final int ENCODING_NATIONAL = 2;
  public static final int ENCODING_UCODE32 = 3;
  public static final int ENCODING_NETWORK = 4;

  /**
   * This is one shared instance, and the Insets fields are public, so changing them changes every
   * user.
   */
  public final static Insets zeroInsets = new Insets(0,0,0,0);

  private static Globals currentGlobals;

  private INIFile ini;
  private String iniFile;

  // Constants/Variables to configure the INI save behavior
  private final static String DEFAULT_INI_FILENAME = "preferences.ini";

  /**
   * These are column indexes into each options row, and the row literals list their values in this
   * order. A null value column makes readers use the default.
   */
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

  /**
   * This maps each tag to its row in options and is null until reset.
   */
  private static Hashtable<Object,Integer> optionPointers;

  // section, tag, hidden, editAtRuntime, autoSave, forceSave, expandString,
  // createDirs, dataType, dataList, value, default, oldTag, oldVal, description
  private static Object[][] options = {
    {"Connection","connectMode",false,false,false,false,false,false,
      String.class,null,null,CONNECT_MODE_REMOTE,null,null,"Connect to a remote server or a local engine"},
    {"Connection","remoteHost",false,false,false,false,false,false,
      String.class,null,null,"localhost",null,null,"Host name of the APPX server"},
    {"Connection","remotePort",false,false,false,false,false,false,
      Integer.class,null,null,8060,null,null,"Port of the APPX server"},
    {"Connection","remoteUser",false,false,false,false,false,false,
      String.class,null,null,null,null,null,"User name for the login"},
    {"Connection","remotePassword",true,false,false,false,false,false,
      String.class,null,null,null,null,null,"Password for the login"},
    {"Connection","enginePath",false,false,false,false,false,false,
      String.class,null,null,null,null,null,"Path of the local APPX engine"},
    {"Connection","SSLMode",false,false,false,false,false,false,
      String.class,null,null,"disabled",null,null,"Use of SSL on the connection"},
    {"Session","lastTab",true,true,true,false,false,false,
      String.class,null,null,"Remote",null,null,"Connection tab of the last session"},
    {"Session","lastHost",true,true,true,false,false,false,
      String.class,null,null,null,null,null,"Host of the last session"},
    {"Session","lastPort",true,true,true,false,false,false,
      String.class,null,null,null,null,null,"Port of the last session"},
    {"Session","lastUser",true,true,true,false,false,false,
      String.class,null,null,null,null,null,"User of the last session"},
    {"Session","lastPassword",true,true,true,false,false,false,
      String.class,null,null,null,null,null,"Password of the last session"},
    {"Session","lastPath",true,true,true,false,false,false,
      String.class,null,null,null,null,null,"Engine path of the last session"},
    {"Session","lastPid",true,true,true,false,false,false,
      String.class,null,null,null,null,null,"Process id of the last session"},
    {"General","userHome",false,false,false,false,true,true,
      String.class,null,null,"$(user.home)",null,null,"Folder that holds the .appx folder"},
    {"General","showExperimental",false,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Show hidden and experimental options"},
    {"Display","displayNumber",false,false,false,false,false,false,
      String.class,null,null,"1",null,null,"Screen the window opens on"},
    {"Display","baseFontName",false,true,false,false,false,false,
      String.class,null,null,"Monospaced",null,null,"Font of the screen"},
    {"Display","baseTilingMode",false,true,false,false,false,false,
      String.class,null,null,"Tile",null,null,"How the background image is laid"},
    {"Display","guiLook",false,true,false,false,false,false,
      String.class,null,null,"appx",null,null,"Look of the controls"},
    {"Display","editInsetTop",false,true,false,false,false,false,
      Integer.class,null,null,1,null,null,"Inset at the top of input fields"},
    {"Display","editInsetLeft",false,true,false,false,false,false,
      Integer.class,null,null,1,null,null,"Inset at the left of input fields"},
    {"Display","editInsetBottom",false,true,false,false,false,false,
      Integer.class,null,null,1,null,null,"Inset at the bottom of input fields"},
    {"Display","editInsetRight",false,true,false,false,false,false,
      Integer.class,null,null,1,null,null,"Inset at the right of input fields"},
    {"Toolbar","toolbarStyle",false,true,false,false,false,false,
      String.class,null,null,"Both",null,null,"Toolbar shows Icons, Text or Both"},
    {"Toolbar","toolbarIconSize",false,true,false,false,false,false,
      String.class,null,null,"Medium",null,null,"Size of the toolbar icons"},
    {"Encoding","characterEncoding",false,true,false,false,false,false,
      String.class,null,null,"UTF-8",null,null,"Default character encoding"},
    {"Encoding","rawEncoding",false,true,false,false,false,false,
      String.class,null,null,null,null,null,"Encoding of raw data"},
    {"Encoding","nationalEncoding",false,true,false,false,false,false,
      String.class,null,null,null,null,null,"Encoding of national data"},
    {"Encoding","ucode32Encoding",false,true,false,false,false,false,
      String.class,null,null,null,null,null,"Encoding of UCODE-32 data"},
    {"Encoding","networkEncoding",false,true,false,false,false,false,
      String.class,null,null,null,null,null,"Encoding of network data"},
    {"Debug","logClassCreation",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log class creation"},
    {"Debug","logServerRequests",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log server requests"},
    {"Debug","logObjectEvents",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log object events"},
    {"Debug","logTokenScanList",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log token scan list"},
    {"Debug","logGetFileList",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log get file list"},
    {"Debug","logGetFieldList",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log get field list"},
    {"Debug","logBitsSent",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log bits sent"},
    {"Debug","logKeyboardEvents",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log keyboard events"},
    {"Debug","logTopBoxTitle",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log top box title"},
    {"Debug","logConsoleToFile",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log console to file"},
    {"Debug","logKeyboardEventStack",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log keyboard event stack"},
    {"Debug","logRawWidgetData",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log raw widget data"},
    {"Debug","logRawEventData",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log raw event data"},
    {"Debug","logFileTransfers",true,true,false,false,false,false,
      Boolean.class,null,null,false,null,null,"Log file transfers"}
  };


  /**
   * Fills the lists used by the option combo boxes and hands them to
   * their options.  Does nothing once the tiling mode list is set.
   */
  private final static void populateScanLists() {
    // If this has been done before, don't do it again.
    if (tileModeList != null) {
      return;
    }

    // This runs only once, guarded by tileModeList. Later calls keep the fonts and screens found
    // on the first run.
    tileModeList = new String[]{"Tile","Center","Stretch"};
    iconSizeList = new String[]{"Small","Medium","Large"};
    iconStyleList = new String[]{"Icons","Text","Both"};
    SSLModeList = new String[]{"required","optional","disabled"};

    // Populate the list of system font names
    fontList = getSystemFontNames();

    // Get the supported character encodings from the JVM
    encodingList = getEncodingList();

    // Build the list of display numbers, one per screen device
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    gDevs = ge.getScreenDevices();
    // Display numbers are 1-based strings, so two screens give "1" and "2", matching
    // getGraphicsConfiguration.
    displayList = new String[gDevs.length];
    for (int i=0; i<gDevs.length; i++) {
      displayList[i] = (i+1) + "";
    }

    // These rows are String typed, so the stored value is the chosen text and the list only offers
    // choices. optionPointers must already be built by reset. Unknown tags are ignored.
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
    // availableCharsets is sorted by name, so the list comes out in that order.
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
    // The mask starts from zero on each call, so options turned off lose their bits.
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
      // For example, Medium icons with Both give 24 + 16 = 40, Text gives 0 + 16 = 16, and Icons
      // gives 24.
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

    // Sizes match ignoring case, while the Text style above must match exactly. Anything else
    // gives 24.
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


  /**
   * rndByte gives 0 to 127, padded to three digits, so 7 becomes "007".
   */
  public final static String rndByteString() {
    String result = rndByte()+"";
    while (result.length() < 3) {result = '0'+result;}
    return result;
  }

  private static final Random random = new Random();

  public final static int rndByte() {
    return random.nextInt(128);
  }

  /**
   * There is one entry per options row; null means not yet computed.
   */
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

    // Short aliases are rewritten to option tags first so the option loop below fills them in. In
    // Local mode this also turns $(host) into localhost.
    s = replace(s,"$(host)","$(remoteHost)");
    s = replace(s,"$(user)","$(remoteUser)");
    s = replace(s,"$(pathname)","$(enginePath)");
    s = replace(s,"$(pid)","$(lastPid)");
    s = replace(s,"$(port)","$(remotePort)");
    // If the current connection mode is local, remove the host name
    if (getOptionValueString("lastTab") != null && 
        getOptionValueString("lastTab").equals("Local")) {
      // This must run before the option loop, which would otherwise insert the remoteHost value.
      s = replace(s,"$(remoteHost)","localhost");
    }

    // If the result string contains the key "now", replace it
    if (s.indexOf("$(now)") >= 0) {
      // now keeps 16 characters: the 14 digits of date and time plus the first two millisecond
      // digits. For example, 345 ms adds "34" and 7 ms adds "07".
      s = replace(s,"$(now)",now(DATE_FORMAT_APPX_RAW));
    }

    if (s.indexOf("$(rndByte)") >= 0) {
      s = replace(s,"$(rndByte)",rndByteString());
    }

    // replace swaps only the first match, so each token is filled once per call and a second
    // $(remoteHost) in the same string stays. The presence test is case-sensitive while replace
    // ignores case.
    for (Object[] objects:options)
      if (s.indexOf("$("+objects[OPTION_TAG]+")") >= 0)
        s = replace(s,"$("+objects[OPTION_TAG]+")",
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

    // Backslashes are rewritten only where the separator is '/', so on Windows the flag has no
    // effect.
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
    // Before reset, user.home is used directly. Afterwards the userHome option is used; its
    // default $(user.home) expands to the same folder, and reading it passes the folder to
    // Secure.createDirs.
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
    // The first caller builds the instance and the lookup tables through reset.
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
      // This must apply exactly the same filter as getOptionCount, since the array is sized from
      // that count. The hidden test compares against Boolean.FALSE by identity, which holds for
      // the autoboxed literals in the table. lastPassword is always left out.
      if ((section == null || options[i][OPTION_SECTION].equals(section)) && 
          ((options[i][OPTION_HIDDEN]) == Boolean.FALSE || 
            Globals.getOptionValueBoolean("showExperimental"))
          && (!options[i][OPTION_TAG].equals("lastPassword"))) {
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
      if ((section == null || option[OPTION_SECTION].equals(section)) && 
          (option[OPTION_HIDDEN] == Boolean.FALSE || 
            Globals.getOptionValueBoolean("showExperimental"))
         && (!option[OPTION_TAG].equals("lastPassword")))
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
    if (CharView.currentView != null && CharView.currentView.isConnected()) {
      // Only a live connection restricts editing, and then only rows without editAtRuntime;
      // otherwise every row is editable.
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
        // For Integer rows the default is an index into the data list, so 1 picks the second
        // entry. A missing list or a bad index is logged and gives null.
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
          // Text follows Boolean parsing, so only "true" in any case is true. Float values are
          // truncated first, so 0.5 reads as false. A Boolean row with neither value nor default
          // throws on unboxing, which is logged and gives false.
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
      // Unknown tags log a stack trace and give false.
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

  	private boolean iniFileLoaded = false;
	private Hashtable<String, String> serverConstants;

	private static GraphicsConfiguration currentGC;
	private static int currentDisplayNumber;

	/**
	 * Integer options
	 */
	public static final int getOptionValueInteger(String tag) {
		// Unlike the other getters, this returns 0 before reset instead of throwing.
		if (optionPointers == null) {
			return 0;
		}
		
		int result = 0;
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			Object obj = options[ptr][OPTION_VALUE];
			if (obj == null) {
				obj = options[ptr][OPTION_DEFAULT];
			}
			try {
				if (options[ptr][OPTION_DATATYPE] == String.class) {
					// Text that is not a whole number, like 1.5, throws, is logged and gives 0.
					// Float values are truncated, so 2.9 gives 2.
					result = Integer.parseInt((String)obj);
				} else
				if (options[ptr][OPTION_DATATYPE] == Integer.class) {
					result = ((Integer)obj).intValue();
				} else
				if (options[ptr][OPTION_DATATYPE] == Float.class) {
					result = ((Float)obj).intValue();
				} else
				if (options[ptr][OPTION_DATATYPE] == Boolean.class) {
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			Object obj = options[ptr][OPTION_VALUE];
			if (obj == null && useDefault) {
				obj = options[ptr][OPTION_DEFAULT];
			}
			if (obj == null) {
				return null;
			}

			try {
				if (options[ptr][OPTION_DATATYPE] == String.class) {
					result = (String)obj;
				} else
				if (options[ptr][OPTION_DATATYPE] == Integer.class) {
					String[] list = (String[])options[ptr][OPTION_DATALIST];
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			// With the cache off, this returns the stored text unexpanded, unlike
			// getOptionValueString.
			if (expandedCache[ptr] == null || !useExpandedCache) {
				Object obj = options[ptr][OPTION_VALUE];
				if (obj == null && useDefault) {
					obj = options[ptr][OPTION_DEFAULT];
				}
				if (obj == null) {
					return null;
				}

				try {
					if (options[ptr][OPTION_DATATYPE] == String.class) {
						result = (String)obj;
					} else
					if (options[ptr][OPTION_DATATYPE] == Integer.class) {
						String[] list = (String[])options[ptr][OPTION_DATALIST];
						result = list[((Integer)obj).intValue()];
					}
				} catch(Exception e) {
					System.err.println("Globals.getOptionValueListString() failed.  Exception=" + e);
				}

				if (useExpandedCache) {
					if (options[ptr][OPTION_EXPANDSTRING] == Boolean.TRUE) {
						expandedCache[ptr] = expandAppxString(result, false);
					} else {
						expandedCache[ptr] = result;
					}
					if (options[ptr][OPTION_CREATEDIRS] == Boolean.TRUE) {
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			Object obj = options[ptr][OPTION_VALUE];
			if (obj == null && useDefault) {
				obj = options[ptr][OPTION_DEFAULT];
			}
			if (obj == null) {
				return null;
			}

			try {
				if (options[ptr][OPTION_DATATYPE] == String.class) {
					result = (String)obj;
				} else
				if (options[ptr][OPTION_DATATYPE] == Integer.class) {
					result = ((Integer)obj).toString();
				} else
				if (options[ptr][OPTION_DATATYPE] == Float.class) {
					result = ((Float)obj).toString();
				} else
				if (options[ptr][OPTION_DATATYPE] == Boolean.class) {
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			
			// A cached entry is returned whatever useDefault says. Only non-null results are
			// cached, so an option with neither value nor default is looked up again on every
			// call.
			if (expandedCache[ptr] == null || !useExpandedCache) {
				Object obj = options[ptr][OPTION_VALUE];
				if (obj == null && useDefault) {
					obj = options[ptr][OPTION_DEFAULT];
				}
				if (obj == null) {
					return null;
				}

				try {
					if (options[ptr][OPTION_DATATYPE] == String.class) {
						result = (String)obj;
					} else
					if (options[ptr][OPTION_DATATYPE] == Integer.class) {
						result = ((Integer)obj).toString();
					} else
					if (options[ptr][OPTION_DATATYPE] == Float.class) {
						result = ((Float)obj).toString();
					} else
					if (options[ptr][OPTION_DATATYPE] == Boolean.class) {
						result = ((Boolean)obj).toString();
					}
				} catch(Exception e) {
					System.err.println("Globals.getOptionValueString() failed.  Exception=" + e);
				}

				// With the cache on, a row marked expandString is stored expanded. A row marked
				// createDirs is passed to Secure.createDirs each time its cache slot is filled.
				if (useExpandedCache) {
					if (options[ptr][OPTION_EXPANDSTRING] == Boolean.TRUE) {
						expandedCache[ptr] = expandAppxString(result, false);
					} else {
						expandedCache[ptr] = result;
					}
					if (options[ptr][OPTION_CREATEDIRS] == Boolean.TRUE) {
						Secure.createDirs(expandedCache[ptr]);
					}
				} else {
					if (options[ptr][OPTION_EXPANDSTRING] == Boolean.TRUE) {
						result = expandAppxString(result, false);
					}
					if (options[ptr][OPTION_CREATEDIRS] == Boolean.TRUE) {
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

		// Besides ISO controls, characters 0x21 to 0x28, '!' through '(', count as control; the
		// space itself does not.
		if (c >  0x20 &&	// White Space
		    c <= 0x28) {	// (
		    return true;
		}
		return false;
	}

	public static boolean isWindowsOS() {
		// The match is a case-sensitive substring of os.name.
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
		new PropertySheet(false, section);
	}

	/**
	 * Return the current date/time
	 */
	public static final String now(final String format) {
		// A null format uses the same pattern as DATE_FORMAT_APPX_RAW.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());

		SimpleDateFormat sdf;
		if (format == null) {
			sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
		} else {
			sdf = new SimpleDateFormat(format);
		}
		sdf.setTimeZone(TimeZone.getDefault());
		// The format must yield at least 16 characters or substring throws; longer output is cut
		// to 16.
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
		
		// Matching ignores case and replaces only the first hit, and a null newString deletes it.
		// For example, replace("a$(HOST)b","$(host)","x") gives "axb".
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
		// Setters clear only their own slot. A cached expansion that embeds another option, such
		// as a path holding $(remoteHost), keeps the old text until this runs.
		expandedCache = new String[options.length];
	}

	/**
	 * Reset Appx Options
	 */
	public static final void reset() {
		// Only the lookup state is rebuilt here. The value columns of the static options table
		// keep whatever was set before.
		defaultEditInsets = null;
		currentGlobals = new Globals();
		// Until the first reset optionPointers is null, and every tag lookup except
		// getOptionValueInteger and getClientUserHome would throw.
		optionPointers = new Hashtable<>();
		for (int p=0; p<options.length; p++) {
			// Tags must be unique; with a repeated tag only its last row is reachable by name.
			optionPointers.put(options[p][OPTION_TAG], new Integer(p));	// tag column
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

    	// reset runs first, so the file name goes on a fresh instance before values are loaded
    	// into the shared table.
    	Globals.currentGlobals.iniFile = iniFile;
    	Globals.currentGlobals.loadFromIniFile(profileName);
	}

	/**
	 * Set Options
	 */
	public static final void setOptionOldValue(String tag, String value) {
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			// A null value restores the old value column; forceSave is not touched here.
			if (value == null) {
				options[ptr][OPTION_VALUE] = options[ptr][OPTION_OLD_VAL];
			} else {
				try {
					if (options[ptr][OPTION_DATATYPE] == String.class) {
						options[ptr][OPTION_VALUE] = value;
					} else
					if (options[ptr][OPTION_DATATYPE] == Integer.class) {
						options[ptr][OPTION_VALUE] = new Integer(value);
					} else
					if (options[ptr][OPTION_DATATYPE] == Float.class) {
						options[ptr][OPTION_VALUE] = new Float(value);
					} else
					if (options[ptr][OPTION_DATATYPE] == Boolean.class) {
						options[ptr][OPTION_VALUE] = new Boolean(value);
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				// force marks the row for saving. Without it forceSave is copied from autoSave, so
				// a plain set can clear an earlier forced one.
				options[ptr][OPTION_FORCESAVE] = Boolean.TRUE;
			} else {
				options[ptr][OPTION_FORCESAVE] = options[ptr][OPTION_AUTOSAVE];
			}
			try {
				if (options[ptr][OPTION_DATATYPE] == String.class) {
					options[ptr][OPTION_VALUE] = "" + value;
				} else
				if (options[ptr][OPTION_DATATYPE] == Integer.class) {
					options[ptr][OPTION_VALUE] = new Integer((value) ? 1 : 0);
				} else
				if (options[ptr][OPTION_DATATYPE] == Float.class) {
					options[ptr][OPTION_VALUE] = new Float((value) ? 1 : 0);
				} else
				if (options[ptr][OPTION_DATATYPE] == Boolean.class) {
					options[ptr][OPTION_VALUE] = new Boolean(value);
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][OPTION_FORCESAVE] = Boolean.TRUE;
			} else {
				options[ptr][OPTION_FORCESAVE] = options[ptr][OPTION_AUTOSAVE];
			}
			try {
				if (options[ptr][OPTION_DATATYPE] == String.class) {
					options[ptr][OPTION_VALUE] = "" + value;
				} else
				if (options[ptr][OPTION_DATATYPE] == Integer.class) {
					options[ptr][OPTION_VALUE] = new Integer((int)value);
				} else
				if (options[ptr][OPTION_DATATYPE] == Float.class) {
					options[ptr][OPTION_VALUE] = new Float(value);
				} else
				if (options[ptr][OPTION_DATATYPE] == Boolean.class) {
					options[ptr][OPTION_VALUE] = new Boolean(value != 0);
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][OPTION_FORCESAVE] = Boolean.TRUE;
			} else {
				options[ptr][OPTION_FORCESAVE] = options[ptr][OPTION_AUTOSAVE];
			}
			try {
				if (options[ptr][OPTION_DATATYPE] == String.class) {
					options[ptr][OPTION_VALUE] = "" + value;
				} else
				if (options[ptr][OPTION_DATATYPE] == Integer.class) {
					options[ptr][OPTION_VALUE] = new Integer(value);
				} else
				if (options[ptr][OPTION_DATATYPE] == Float.class) {
					options[ptr][OPTION_VALUE] = new Float(value);
				} else
				if (options[ptr][OPTION_DATATYPE] == Boolean.class) {
					options[ptr][OPTION_VALUE] = new Boolean(value != 0);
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			options[ptr][OPTION_DATALIST] = newList;
		}
	}

	/**
	 * Set List String Option using Default value, or Forcing value
	 */
	public static final void setOptionListValue(String tag, String value, boolean force) {
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][OPTION_FORCESAVE] = Boolean.TRUE;
			} else {
				options[ptr][OPTION_FORCESAVE] = options[ptr][OPTION_AUTOSAVE];
			}
			if (value == null || value.length() == 0) {
				options[ptr][OPTION_VALUE] = null;
				return;
			}
			
			try {
				if (options[ptr][OPTION_DATATYPE] == String.class) {
					options[ptr][OPTION_VALUE] = value;
				} else
				if (options[ptr][OPTION_DATATYPE] == Integer.class) {
					// For Integer rows the position in the data list is stored. A value not in the
					// list leaves the old one, and a row with no list throws and is logged.
					String[] list = (String[])options[ptr][OPTION_DATALIST];
					for (int i=0; i<list.length; i++) {
						if (list[i].equals(value)) {
							options[ptr][OPTION_VALUE] = new Integer(i);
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
		Integer r = optionPointers.get(tag);
		if (r != null) {
			int ptr = r.intValue();
			expandedCache[ptr] = null;	// Force Cache Refresh
			if (force) {
				options[ptr][OPTION_FORCESAVE] = Boolean.TRUE;
			} else {
				options[ptr][OPTION_FORCESAVE] = options[ptr][OPTION_AUTOSAVE];
			}

			// Null or empty stores null, so readers fall back to the row's default.
			if (value == null || value.length() == 0) {
				options[ptr][OPTION_VALUE] = null;
				return;
			}
			
			try {
				if (options[ptr][OPTION_DATATYPE] == String.class) {
					options[ptr][OPTION_VALUE] = value;
				} else
				if (options[ptr][OPTION_DATATYPE] == Integer.class) {
					// A number that does not parse throws NumberFormatException. That is logged
					// and the old value stays, though the cache slot and forceSave were already
					// changed.
					options[ptr][OPTION_VALUE] = new Integer(value);
				} else
				if (options[ptr][OPTION_DATATYPE] == Float.class) {
					options[ptr][OPTION_VALUE] = new Float(value);
				} else
				if (options[ptr][OPTION_DATATYPE] == Boolean.class) {
					options[ptr][OPTION_VALUE] = new Boolean(value);
				}
			} catch(Exception e) {
				System.err.println("Globals.setOptionValue() failed.  Exception=" + e);
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag=" + tag);
		}
	}









    private static X509Certificate                   currentCertificate;

    private static AppxTrustManager.TrustLevel       trustlevel;

    /**
     * This returns the table last set, which may be null.
     */
    public Hashtable<String, String> getServerConstants()
    {
        return serverConstants;
    }

    private final void loadFromIniFile(String profileName)
    {
        ini = new INIFile();
        iniFileLoaded = ini.setIniFileName(getIniFile());
        if (profileName == null)
        {
            // With no profile given, the name comes from the profileName key of the "Default:"
            // section, falling back to "Default".
            profileName = ini.getIniString("Default:", "profileName", "Default");
        }
        String profile = profileName + ":";
        int optionCount = options.length;
        for (int i = 0; i < optionCount; i++)
        {
            // Section keys carry the profile prefix; for example, profile "Work" and section
            // Display give "Work:Display".
            String section = profile + getOptionSection(i);
            String keyword = getOptionTag(i);
            // When the file has no entry, the current value is kept, read without default and
            // outside the cache. That read still expands rows marked expandString. Setting the
            // value also resets forceSave to the row's autoSave, and an empty result stores null.
            String datavalue = ini.getIniString(section, keyword, getOptionValueString(keyword, false, false));
            setOptionValue(keyword, datavalue);
        }
    }

    private final void saveToIniFile(String profileName, boolean forceUpdate)
    {
        String profile;
        if (profileName == null)
        {
            // Saving with no profile always writes under "Default:", even when load took its name
            // from profileName.
            profile = "Default:";
        }
        else
        {
            profile = profileName + ":";
        }
        int optionCount = options.length;
        for (int i = 0; i < optionCount; i++)
        {
            // Rows are written only when marked forceSave, or every row when the file did not
            // load. In the second case a row without forceSave is written as null.
            if (getOptionForceSave(i) || (iniFileLoaded == false))
            {
                String section = profile + getOptionSection(i);
                String keyword = getOptionTag(i);
                // The password is never written to the ini file
                if ((keyword.charAt(0) != '[') && !keyword.equals("lastPassword"))
                {
                    String datavalue;
                    if (getOptionForceSave(i))
                    {
                        // Save the "unexpanded" value
                        datavalue = getRawOptionValueString(keyword, false);
                        //  Do not save values equal to the default
                        if ((datavalue != null) && datavalue.equals(getOptionDefaultValueString(keyword)))
                        {
                            datavalue = null;
                        }
                        //  Do not save empty strings
                        if ((datavalue != null) && (datavalue.length() == 0))
                        {
                            datavalue = null;
                        }
                    }
                    else
                    {
                        datavalue = null;
                    }
                    ini.setIniString(section, keyword, datavalue);
                }
            }
        }
        ini.save();
    }

    public void setServerConstants(Hashtable<String, String> serverConstants)
    {
        this.serverConstants = serverConstants;
        if (serverConstants == null)
        {
            return;
        }
        // Only keys the server sent overwrite options; the others keep their values.
        if (serverConstants.containsKey("ENCODING_RAW"))
        {
            setOptionValue("rawEncoding", serverConstants.get("ENCODING_RAW"));
        }
        if (serverConstants.containsKey("ENCODING_NATIONAL"))
        {
            setOptionValue("nationalEncoding", serverConstants.get("ENCODING_NATIONAL"));
        }
        if (serverConstants.containsKey("ENCODING_UCODE32"))
        {
            setOptionValue("ucode32Encoding", serverConstants.get("ENCODING_UCODE32"));
        }
        if (serverConstants.containsKey("ENCODING_NETWORK"))
        {
            setOptionValue("networkEncoding", serverConstants.get("ENCODING_NETWORK"));
        }
        // This runs even when no encoding key was present, so a changed characterEncoding is
        // picked up as well.
        loadEncodings();
    }

    public static final String[] parseQuotedStrings(String sourceString)
    {
        // Counting runs the same tokenizer first so the array fits exactly. No tokens give null,
        // not an empty array.
        int count = countQuotedStrings(sourceString);
        if (count == 0)
        {
            return null;
        }
        String workToken;
        String workString = sourceString.trim();
        String[] result = new String[count];
        count = 0;

        while ((workToken = parseFirstQuotedString(workString)) != null)
        {
            result[count] = workToken;
            count++;
            // The token starts at index 0 of the trimmed string, so cutting its length off leaves
            // the rest.
            workString = workString.substring(workToken.length()).trim();
        }
        return result;
    }

    public static final String[] parseQuotedStringsRemovingQuotes(String sourceString)
    {
        int count = countQuotedStrings(sourceString);
        if (count == 0)
        {
            return null;
        }
        String workToken;
        String workString = sourceString.trim();
        String[] result = new String[count];
        count = 0;

        while ((workToken = parseFirstQuotedString(workString)) != null)
        {
            result[count] = stripQuotesFromString(workToken);
            count++;
            workString = workString.substring(workToken.length()).trim();
        }
        return result;
    }

    public static final int countQuotedStrings(String sourceString)
    {
        if (sourceString == null)
        {
            return 0;
        }
        String workString = sourceString.trim();
        if (workString.length() < 1)
        {
            return 0;
        }
        String workToken;
        int count = 0;

        while ((workToken = parseFirstQuotedString(workString)) != null)
        {
            count++;
            workString = workString.substring(workToken.length()).trim();
        }
        return count;
    }

    public static final String parseFirstQuotedString(String sourceString)
    {
        if ((sourceString == null) || (sourceString.trim().length() < 1))
        {
            return null;
        }
        String workString = sourceString.trim();
        int length = workString.length();
        int idx = 0;
        char quote = (char) 0;
        while (idx < length)
        {
            // A token ends at the first whitespace outside quotes. Inside a quote only the same
            // quote character closes it, and an unclosed quote runs to the end. For example, a 'b
            // c' "d" gives a, 'b c' and "d" with quotes kept.
            if (Character.isWhitespace(workString.charAt(idx)) && (quote == (char) 0))
            {
                break;
            }
            char currChar = workString.charAt(idx);
            if ((currChar == '\'') || (currChar == '"'))
            {
                if (quote == (char) 0)
                {
                    quote = currChar;
                }
                else
                {
                    if (currChar == quote)
                    {
                        quote = (char) 0;
                    }
                }
            }
            ++idx;
        }
        return workString.substring(0, idx);
    }

    public static final String stripQuotesFromString(String sourceString)
    {
        if (sourceString == null)
        {
            return null;
        }
        // Only a matching pair at both ends is removed; for example, 'ab' gives ab while 'ab" is
        // unchanged.
        if (((sourceString.startsWith("'")) && (sourceString.endsWith("'"))) || ((sourceString.startsWith("\"")) && (sourceString.endsWith("\""))))
        {
            return sourceString.substring(1, sourceString.length() - 1);
        }
        return sourceString;
    }

    public static final String stripAllQuotesFromString(String sourceString)
    {
        String resultString = stripQuotesFromString(sourceString);
        if (resultString == null)
        {
            return null;
        }
        // After the outer pair, every remaining double quote and then every single quote is
        // deleted; for example, it's "x" gives its x.
        int position = resultString.indexOf("\"");
        while (position >= 0)
        {
            String part1 = resultString.substring(0, position);
            String part2 = resultString.substring(position + 1);
            resultString = part1 + part2;
            position = resultString.indexOf("\"");
        }
        position = resultString.indexOf("'");
        while (position >= 0)
        {
            String part1 = resultString.substring(0, position);
            String part2 = resultString.substring(position + 1);
            resultString = part1 + part2;
            position = resultString.indexOf("'");
        }
        return resultString;
    }


    public static final Insets getDefaultEditInsets()
    {
        // This is built once from the four edit inset options, each 1 by default. Later changes
        // show only after reset clears it.
        if (defaultEditInsets == null)
        {
            defaultEditInsets = new Insets(getOptionValueInteger("editInsetTop"), getOptionValueInteger("editInsetLeft"), getOptionValueInteger("editInsetBottom"), getOptionValueInteger("editInsetRight"));
        }
        return defaultEditInsets;
    }

    public static String[] getFontList()
    {
        return getSystemFontNames();
    }

    /**
     * The configuration is computed once and reset does not clear it, so later changes to
     * displayNumber do not move it.
     */
    public static GraphicsConfiguration getGraphicsConfiguration()
    {
        if (Globals.currentGC == null)
        {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gDevs = ge.getScreenDevices();
            currentDisplayNumber = getOptionValueInteger("displayNumber");
            // displayNumber is held as a String, so text that does not parse reads as 0. That, and
            // any number beyond the screen count, is reset to display 1 here; for example, 3 with
            // two screens becomes 1.
            if ((currentDisplayNumber < 1) || (currentDisplayNumber > gDevs.length))
            {
                System.err.println("Display number " + currentDisplayNumber + " out of range, setting to display 1");
                currentDisplayNumber = 1;
                setOptionValue("displayNumber", 1);
            }
            currentGC = gDevs[currentDisplayNumber - 1].getDefaultConfiguration();
        }
        return currentGC;
    }

    public static String[] getArgs()
    {
        return args;
    }

    public static void setArgs(String[] argslist)
    {
        // argslist must not be null, because clone throws otherwise.
        args = argslist.clone();

        if ((args != null) && (args.length > 0) && (args[0] != null))
        {
            for (int idx = 0; idx < args.length; idx++)
            {
                String arg = args[idx];
                // An argument with a space and an '=' after its first character has its value
                // quoted. For example, -enginePath=C:\My Dir becomes -enginePath="C:\My Dir".
                if ((arg.indexOf(' ') > 0) && (arg.indexOf('=') > 0))
                {
                    int eq = arg.indexOf('=');
                    String newArg = arg.substring(0, eq + 1) + "\"" + arg.substring(eq + 1) + "\"";
                    args[idx] = newArg;
                }
            }
        }
    }


    public static String getLaunchName()
    {
        return launchName;
    }

    public static void setLaunchName(String launchNameStr)
    {
        launchName = launchNameStr;
    }

    public static void newInstance()
    {
        newInstance(null);
    }

    public static void newInstance(String newArgs)
    {
        // the password is kept out of the log
        System.err.println("newInstance() launchName=[" + launchName + "], args=[" + dumpArgs(args).replaceAll("-remotePassword=[^ ]*", "") + "], newArgs=[" + (newArgs == null ? null : newArgs.replaceAll("-remotePassword=[^ ]*", "")) + "]");
        // The password pattern is case-sensitive and stops at the first space. A given newArgs is
        // used unchanged, so a password in it is passed on as written.
        String argString = newArgs;
        if (argString == null)
        {
            argString = dumpArgs(args);
            // the password is not passed on in clear
            argString = argString.replaceAll("-remotePassword=[^ ]*", "");
        }
        String argStringUC = argString.toUpperCase();
        // lastTab is compared ignoring case, matching its default Remote. Options missing from the
        // argument string are added from the last session.
        if (getOptionValueString("lastTab").equalsIgnoreCase("remote"))
        {
            String runString = launchName + " " + argString;
            if (argStringUC.indexOf("-connectMode".toUpperCase()) < 0)
            {
                runString += " -connectMode=remote";
            }
            if (argStringUC.indexOf("-remoteUser".toUpperCase()) < 0)
            {
                runString += " -remoteUser=" + getOptionValueString("lastUser");
            }
            if (argStringUC.indexOf("-remotePort".toUpperCase()) < 0)
            {
                runString += " -remotePort=" + getOptionValueString("lastPort");
            }
            if (argStringUC.indexOf("-remoteHost".toUpperCase()) < 0)
            {
                runString += " -remoteHost=" + getOptionValueString("lastHost");
            }
            // original argString will not have password, so lastPassword is OK !
            if (argStringUC.indexOf("-remotePassword".toUpperCase()) < 0)
            {
                // The password is encrypted with a key of the current minute and wrapped in ++.
                runString += " -remotePassword=++" + encrypt(getOptionValueString("lastPassword")) + "++";
            }
            LocalPrint.startWindowsDocument(runString);
        }
        else
        {
            String runString = null;
            // dumpArgs puts a space before each argument, so none is added after the launch name.
            // A name already ending in a quote is taken as quoted.
            if (launchName.endsWith("\""))
            {
                runString = launchName + argString;
            }
            else
            {
                runString = "\"" + launchName + "\"" + argString;
            }
            if (argStringUC.indexOf("-connectMode".toUpperCase()) < 0)
            {
                runString += " -connectMode=local";
            }
            if (argStringUC.indexOf("-enginePath".toUpperCase()) < 0)
            {
                runString += " -enginePath=\"" + getOptionValueString("lastPath") + "\"";
            }
            LocalPrint.startWindowsDocument(runString);
        }
    }

    private static String dumpArgs(String[] argList)
    {
        String result = "";
        // args must have been set by setArgs. Each argument gets one leading space; for example,
        // {a,b} gives " a b".
        for (String arg : argList)
        {
            result += " " + arg;
        }
        return result;
    }

    public static void setProp(String pair)
    {
        int delim = pair.indexOf('=');
        // The tag must be at least one character. Only the first '=' splits, so the value may
        // contain more; for example, remotePort=8061 sets remotePort to 8061.
        if (delim > 0)
        {
            String tag = pair.substring(0, delim);
            String value = pair.substring(delim + 1);
            setOptionValue(tag, value);
        }
    }

    private static String[] encodings = null;

    public static String getEncodingFor(int type)
    {
        if (encodings == null)
        {
            return getOptionValueString("characterEncoding");
        }
        // type is one of the ENCODING_ constants, 0 to 4, and other values throw. Until
        // loadEncodings runs, every type gets characterEncoding.
        return encodings[type];
    }

    public static void loadEncodings()
    {
        // slot 0 is the default encoding; the others fall back to it when unset
        encodings = new String[5];
        encodings[0] = getOptionValueString("characterEncoding");
        encodings[1] = getOptionValueString("rawEncoding");
        encodings[2] = getOptionValueString("nationalEncoding");
        encodings[3] = getOptionValueString("ucode32Encoding");
        encodings[4] = getOptionValueString("networkEncoding");
        if (encodings[1] == null)
        {
            encodings[1] = encodings[0];
        }
        if (encodings[2] == null)
        {
            encodings[2] = encodings[0];
        }
        if (encodings[3] == null)
        {
            encodings[3] = encodings[0];
        }
        if (encodings[4] == null)
        {
            encodings[4] = encodings[0];
        }
    }

    public static boolean validateEncodedString(String value, int enc)
    {
        String encoding = Globals.getEncodingFor(enc);
        try
        {
            // This is a round trip. Characters the encoding cannot hold come back changed and fail
            // the check; for example, é in US-ASCII. An unknown encoding name throws and also
            // gives false. Both failure paths write to CharView.currentView, which must be set.
            byte[] testBytes = value.getBytes(encoding);
            String testString = new String(testBytes, encoding);
            if (testString.equals(value))
            {
                return true;
            }
            CharView.currentView.setStatusText("'" + value + "' is not valid for '" + encoding + "' encoding.", Color.white, Color.red);
            return false;
        }
        catch (Exception ex)
        {
            CharView.currentView.setStatusText("Exception='" + ex.getMessage());
        }
        return false;
    }

    public static AppxTrustManager.TrustLevel getTrustLevel()
    {
        return trustlevel;
    }

    public static void setTrustLevel(AppxTrustManager.TrustLevel trustlevel)
    {
        // Only the first non-null level is kept and later calls are ignored. Passing null leaves
        // it open for a later call.
        if (Globals.trustlevel == null)
            Globals.trustlevel = trustlevel;
    }

    public static X509Certificate getCurrentCertificate()
    {
        return currentCertificate;
    }

    public static void setCurrentCertificate(X509Certificate cert)
    {
        // Only the first non-null certificate is kept and later calls are ignored.
        if (currentCertificate == null)
            currentCertificate = cert;
    }

    // Password crypting
    /** The name of the cryptographic algorithm we will use. */
    private static String algorithm = "AES";

    /** The secret part of the key, handed on to a new session in its environment. */
    static final String LAUNCH_KEY = "APPX_LAUNCH_KEY";
    /**
     * This is read once when the class loads. With no APPX_LAUNCH_KEY in the environment a random
     * 16-byte value is used, so text encrypted here decrypts only in a process holding the same
     * launch key.
     */
    static final String launchKey = System.getenv().getOrDefault(LAUNCH_KEY,
        Base64.getEncoder().encodeToString(new SecureRandom().generateSeed(16)));

    public static Key generateKey()
    {
        return generateKey(new Date());
    }

    public static Key generateKey(Date d)
    {
        Key key;
        byte[] keyValue = new byte[16];
        String DATE_FORMAT = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        byte[] keyTemp = (sdf.format(d.getTime())).getBytes();
        // The 14 characters of yyyyMMddHHmmss fill bytes 0 to 13, and the next lines overwrite
        // bytes 12 and 13, which held the seconds. The key is therefore the same for every second
        // of one minute.
        System.arraycopy(keyTemp, 0, keyValue, 0, 14);
        keyValue[12] = '1';
        keyValue[13] = '2';
        keyValue[14] = '3';
        keyValue[15] = '7';
        // The launch key must decode to at least 16 bytes, because each of the 16 key bytes is
        // XORed with the byte at the same index. A shorter value throws, and encrypt and decrypt
        // turn that into null.
        byte[] secret = Base64.getDecoder().decode(launchKey);
        for (int idx = 0; idx < keyValue.length; idx++)
            keyValue[idx] ^= secret[idx];
        key = new SecretKeySpec(keyValue, "AES");
        return key;
    }

    /**
     * Encrypt the string value passed in and return a Base64 encoded string.
     */
    public static String encrypt(String plainText)
    {
        // Any failure, including a null plain text, gives null instead of an exception.
        try
        {
            Key key = generateKey();

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // getBytes here and new String in decrypt both use the platform default charset, so
            // both sides need the same default for non-ASCII text to come back unchanged.
            byte[] encVal = cipher.doFinal(plainText.getBytes());
            String encryptedValue = Base64.getMimeEncoder().encodeToString(encVal);
            return encryptedValue;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Decrypt a base64encoded string.
     */
    public static String decrypt(String encryptedText)
    {
        Calendar cal = Calendar.getInstance();
        // Each failed attempt moves the key time one second back, and after five keys null is
        // returned. Null or malformed input fails every attempt the same way.
        for (int attempt = 0; attempt < 5; attempt++)
        {
            // keys of the current second and the four seconds before it are tried
            try
            {
                Key key = generateKey(cal.getTime());
                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] decodedValue = Base64.getMimeDecoder().decode(encryptedText);
                byte[] decValue = cipher.doFinal(decodedValue);
                String decryptedValue = new String(decValue);
                return decryptedValue;
            }
            catch (Exception e)
            {
                // step one second back when decryption has failed
                cal.add(Calendar.SECOND, -1);
            }
        }
        return null;
    }
}
