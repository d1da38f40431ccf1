/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.app.radio.manager.helpers;

public class UriDataSource {
}
