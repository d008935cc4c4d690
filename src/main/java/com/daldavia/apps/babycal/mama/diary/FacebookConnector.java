/*
 * Declares an empty public class with no fields or methods.
 */
package com.daldavia.apps.babycal.mama.diary;

public class FacebookConnector {
}
