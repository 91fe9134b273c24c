package co.valmera.app.data.model.videostore.overview.faculty

import co.valmera.app.data.model.base.BaseResponseModel

class FacultyAddedResponseModel : BaseResponseModel()
