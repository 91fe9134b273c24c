package co.valmera.app.ui.common.utils

interface UploadListener : Callbacks.UploadListener
