/*
 * Declares an empty class with no fields or methods.
 */
package com.daldavia.apps.babycal.diary;

public class FacebookConnector {
}
