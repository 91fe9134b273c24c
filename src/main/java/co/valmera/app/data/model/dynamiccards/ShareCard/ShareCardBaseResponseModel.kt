package co.valmera.app.data.model.dynamiccards.ShareCard

class ShareCardBaseResponseModel
