/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.belretec.activity.utilities;

public class AlarmSaveProvider {
}
