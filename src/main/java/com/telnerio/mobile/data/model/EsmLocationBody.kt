/*
 * Latitude and longitude pair with no defaults; both must be passed, though either may be null.
 */
package com.telnerio.mobile.data.model

data class EsmLocationBody(val latitude: Double?, val longitude: Double?)
