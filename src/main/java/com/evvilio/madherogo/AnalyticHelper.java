/*
 * Declares an empty class with no fields or methods.
 */
package com.evvilio.madherogo;

public class AnalyticHelper {
}
