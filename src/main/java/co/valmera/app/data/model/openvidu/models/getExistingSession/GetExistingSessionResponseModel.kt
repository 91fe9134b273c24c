package co.valmera.app.data.model.openvidu.models.getExistingSession

class GetExistingSessionResponseModel
