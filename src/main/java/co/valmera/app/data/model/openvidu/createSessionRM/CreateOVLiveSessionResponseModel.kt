package co.valmera.app.data.model.openvidu.createSessionRM

class CreateOVLiveSessionResponseModel
