package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.EsmVisit

/** Action that stores the active visit's id in `photoVisit` and opens the `PhotoPicker`. */
internal class PickPhotosAction(private val myActive: EsmVisit?, private val photos: PhotoPicker, private val photoVisit: MutableState<String?>) : () -> Unit {
    /**
     * The visit id is stored before open() is called and is null without an active visit.
     */
    override fun invoke() { photoVisit.value = myActive?.id; photos.open() }
}
