/*
 * Distinct provider component for the large widget; UpdateService targets this class.
 */
package com.alleto.newelements;

public class BatteryStatusWidget2x2 extends BatteryStatusWidgetActivity {
}
