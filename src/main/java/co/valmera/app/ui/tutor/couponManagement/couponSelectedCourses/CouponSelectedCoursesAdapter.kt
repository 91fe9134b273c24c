/*
 * Binds course entries to rows that show a thumbnail, the name, the creator and the prices. The
 * activity fills it with setCourses for the first page and extends it with addCourses for later
 * ones, and each call redraws the whole list. Each row shows the price, the price minus the
 * discount, and the discount as a percentage of the price.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.ui.tutor.couponManagement.couponModels.CoursesModel
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

import com.github.siyamed.shapeimageview.RoundedImageView

class CouponSelectedCoursesAdapter constructor(
    val context: Context,
) : RecyclerView.Adapter<CouponSelectedCoursesAdapter.CourseViewHolder>() {

    /**
     * Starts empty, so no rows show until setCourses is called.
     */
    private var coursesList = ArrayList<CoursesModel>()

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        coursesList[position].let {
            holder.bind(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CourseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.coupon_course_selected_item, parent, false))

    override fun getItemCount() = coursesList.size

    /**
     * Null is ignored. The passed list itself becomes the backing list, so later addCourses calls
     * append into the caller's list.
     */
    fun setCourses(list: ArrayList<CoursesModel>?) {
        list?.let {
            coursesList = it
            notifyDataSetChanged()
        }
    }

    /**
     * Null is ignored; the new courses go after the current rows.
     */
    fun addCourses(list: ArrayList<CoursesModel>?) {
        list?.let {
            coursesList.addAll(it)
            notifyDataSetChanged()
        }
    }

    inner class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Here discount is an amount off the price. For price 1000 and discount 250 the row shows
         * 1000 struck through, 750 payable and 25.0% OFF. Prices use "%.0f", so decimals are
         * rounded away.
         */
        fun bind(courseDetails: CoursesModel) {
            val imgCourseThumb = itemView.findViewById<RoundedImageView>(R.id.img_Thumbnail)
            val tvCourseHeading = itemView.findViewById<TextView>(R.id.heading)
            val tvCourseSubHeading = itemView.findViewById<TextView>(R.id.tv_subheading)
            val tvCoursePricePayable = itemView.findViewById<TextView>(R.id.tv_disc_price_text)
            val tvCourseStrikedPrice = itemView.findViewById<TextView>(R.id.tv_striked_price_text)
            val tvOffPercentText = itemView.findViewById<TextView>(R.id.tv_off_percent_text)
            tvCourseHeading.text = courseDetails.name
            tvCourseSubHeading.text = "Created By : ${courseDetails.createdBy?.name}"
            tvCourseStrikedPrice.text = "${context.getString(R.string.rupee_symbol)} ${String.format("%.0f", courseDetails.price)}/-"
            if (courseDetails.discount == 0f) {
                // No discount: hide the percentage and show the price without strike-through
                tvOffPercentText.visibility = View.GONE
                tvCourseStrikedPrice.paintFlags = tvCourseStrikedPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                tvCourseStrikedPrice.paintFlags = tvCourseStrikedPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            else {
                // Rows are reused, so this brings back the percentage view that a zero-discount
                // binding hid.
                tvCourseStrikedPrice.visibility = View.VISIBLE
                tvOffPercentText.visibility = View.VISIBLE
                tvCourseStrikedPrice.paintFlags = tvCourseStrikedPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            tvCoursePricePayable.text = "${context.getString(R.string.rupee_symbol)} ${String.format("%.0f", courseDetails.price - courseDetails.discount)}/-"
            // Set even when the zero-discount branch has hidden the view.
            tvOffPercentText.text = "${String.format("%.1f", (courseDetails.discount/courseDetails.price)*100)}% OFF"
            ImageUtils2.loadImage(imgCourseThumb, courseDetails.imageUrl, ContextCompat.getDrawable(itemView.context, R.drawable.ic_default_placeholder_course))
        }
    }
}
