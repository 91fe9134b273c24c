package co.valmera.app.data.model.s3Upload

class UploadResponseModel
