/*
 * Distinct provider component for the small widget; UpdateService targets this class.
 */
package com.alleto.newelements;

public class BatteryStatusWidget1x1 extends BatteryStatusWidgetActivity {
}
