package com.telnerio.mobile.ui.esm

/** Пикер изображения: [open] запускает выбор фото. */
class PhotoPicker(val open: () -> Unit)
