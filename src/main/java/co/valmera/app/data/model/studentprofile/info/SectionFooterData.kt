package co.valmera.app.data.model.studentprofile.info

import java.io.Serializable

/** A section's footer: the parent to add or edit, in the parents section. */
class SectionFooterData(var parentId: Int = -1, var studentId: Int = -1) : Serializable
