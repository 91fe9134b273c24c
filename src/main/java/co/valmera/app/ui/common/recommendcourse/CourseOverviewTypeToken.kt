/*
 * Gives Gson the full generic type of OverViewCourseModel for parsing JSON.
 */
package co.valmera.app.ui.common.recommendcourse

import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewCourseModel
import com.google.gson.reflect.TypeToken

class CourseOverviewTypeToken : TypeToken<OverViewCourseModel>()
