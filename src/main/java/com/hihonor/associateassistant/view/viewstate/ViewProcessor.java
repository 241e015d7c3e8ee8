/*
 * A class with no fields, constructors or methods of its own.
 */
package com.hihonor.associateassistant.view.viewstate;

public class ViewProcessor {
}
