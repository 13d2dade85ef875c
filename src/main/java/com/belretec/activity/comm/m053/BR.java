/*
 * Gives each name a fixed int id. Ids run from zero with no gaps, following the sorted order of
 * the names, for 96 ids in all. Because ids follow position, adding or removing a name shifts the
 * id of every name that sorts after it. Code that saves an id as a literal number instead of using
 * the constant would then point at a different name.
 */
package com.belretec.activity.comm.m053;

public class BR {
  /**
   * Sorts first and takes id 0, because '_' has a lower character code than any lowercase letter.
   */
  public static final int _all = 0;
  public static final int adoList = 1;
  public static final int appInfo = 2;
  public static final int binder = 3;
  public static final int birthdate = 4;
  public static final int brand = 5;
  public static final int brandProvider = 6;
  public static final int calibrationRecord = 7;
  public static final int cancelButtonText = 8;
  public static final int centerDimension = 9;
  public static final int checked = 10;
  public static final int clickHandler = 11;
  public static final int completeDetails = 12;
  public static final int completeInstructionDetails = 13;
  public static final int completeSubTitle = 14;
  public static final int completeTitle = 15;
  public static final int connected = 16;
  public static final int context = 17;
  public static final int contextProgress = 18;
  public static final int continueButtonText = 19;
  public static final int database = 20;
  /**
   * Sorting compares character codes, so uppercase letters come before lowercase. dialTimes ('T')
   * therefore precedes dialogIcon ('o'), and navItem precedes navigator for the same reason.
   */
  public static final int dialTimes = 21;
  public static final int dialogIcon = 22;
  public static final int enableMaintenanceLongClick = 23;
  public static final int errorExtraInfo = 24;
  public static final int errorPresent = 25;
  public static final int featureBinder = 26;
  public static final int finalizingInfo = 27;
  public static final int finalizingTitle = 28;
  public static final int foreignModelName = 29;
  public static final int format = 30;
  public static final int formatter = 31;
  public static final int forthD = 32;
  public static final int fragment = 33;
  public static final int goals = 34;
  public static final int graphStartMargin = 35;
  public static final int groupInfo = 36;
  public static final int handler = 37;
  public static final int hasAppointment = 38;
  public static final int helper = 39;
  public static final int hint = 40;
  public static final int holder = 41;
  public static final int info = 42;
  public static final int isError = 43;
  public static final int isFemale = 44;
  public static final int isMetric = 45;
  public static final int item = 46;
  public static final int itemDef = 47;
  public static final int loaded = 48;
  public static final int lowerInstructions = 49;
  public static final int mainDialTime = 50;
  public static final int modelName = 51;
  public static final int moreInfo = 52;
  public static final int navItem = 53;
  public static final int navigator = 54;
  public static final int page = 55;
  public static final int presenter = 56;
  public static final int processingExplanation = 57;
  public static final int processingTitle = 58;
  public static final int progress = 59;
  public static final int progressMessage = 60;
  public static final int provider = 61;
  public static final int record = 62;
  public static final int resetInfoAvailable = 63;
  public static final int resetRecord = 64;
  public static final int reveal = 65;
  public static final int scales = 66;
  public static final int searching = 67;
  public static final int secondsTime = 68;
  public static final int selected = 69;
  public static final int selectedZone = 70;
  public static final int showSecondHand = 71;
  public static final int showWhy = 72;
  public static final int sleepAverage = 73;
  public static final int sleepEvent = 74;
  public static final int state = 75;
  public static final int subDialTime = 76;
  public static final int subTitle = 77;
  public static final int summary = 78;
  public static final int supportFlags = 79;
  public static final int syncMessage = 80;
  public static final int syncMetadata = 81;
  public static final int syncProgress = 82;
  public static final int time = 83;
  public static final int timeZone = 84;
  public static final int title = 85;
  public static final int upgrade = 86;
  public static final int user = 87;
  /**
   * Precedes watchImage because 'D' sorts before 'm', which gives it 88 and watchImage 89.
   */
  public static final int watchID = 88;
  public static final int watchImage = 89;
  public static final int watchInfo = 90;
  public static final int widget = 91;
  public static final int working = 92;
  public static final int workout = 93;
  public static final int workoutType = 94;
  /**
   * Sorts last and so holds the highest id, 95. A new name that sorts after it would take 96
   * without shifting any other id.
   */
  public static final int zoneInfo = 95;
}
