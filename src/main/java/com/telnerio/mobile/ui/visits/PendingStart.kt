package com.telnerio.mobile.ui.visits

/** A visit start kept while the location-permission dialog is open. */
sealed class PendingStart : java.io.Serializable {
    data class Planned(val visitId: String) : PendingStart()
    data class Unplanned(val customerId: String) : PendingStart()
}
