/*
 * Declares one public top-level prefix string, ending in a hyphen, for use across the app.
 */
package com.telnerio.mobile.data

const val LOCAL = "local-"
