package com.telnerio.mobile.ui.requests

/** The kinds of self-service request; [apiName] is the type the server takes in `request_new/{type}`. */
enum class RequestKind(val apiName: String) {
    Letter("Letter"),
    Advance("Advance"),
    Permission("Permission"),
    Other("Other"),
}
