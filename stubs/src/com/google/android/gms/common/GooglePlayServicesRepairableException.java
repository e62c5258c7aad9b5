/*
 * Stand-in for Google Play services' exception of the same name (Google Play services can't be
 * had here).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
