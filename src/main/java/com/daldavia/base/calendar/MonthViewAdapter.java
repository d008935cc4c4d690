/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.daldavia.base.calendar;

public class MonthViewAdapter {
}
