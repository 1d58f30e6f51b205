package com.telnerio.mobile.ui.esm

/** Image picker: [open] starts photo selection. */
class PhotoPicker(val open: () -> Unit)
