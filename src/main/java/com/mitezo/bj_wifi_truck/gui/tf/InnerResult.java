/*
 * Mutable pair of a boolean and a long, defaulting to false and -1.
 */
package com.mitezo.bj_wifi_truck.gui.tf;

class InnerResult {
	public boolean theBoolean = false;
	public long theLong = -1L;
}
