package co.valmera.app.data.model.studentprofile

import co.valmera.app.data.model.base.BaseResponseModel

/** The server's answer to a profile change, with the message to show. */
class ProfileMessageModel : BaseResponseModel()
