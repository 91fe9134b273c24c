/*
 * Renders coupon students as rows showing photo, name and mobile number. The activity calls
 * setStudents for a first page and addStudents for later ones; both ignore null and redraw the
 * whole list.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.UsersModel
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

class StudentListAdapter constructor(context: Context) : RecyclerView.Adapter<StudentListAdapter.StudentViewHolder>() {

    private var mContext = context
    private var students = ArrayList<UsersModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coupon_studentlist_item, parent, false)
        return StudentViewHolder(view)
    }

    override fun getItemCount() = students.size

    override fun onBindViewHolder(holder: StudentViewHolder, position: Int) {
        val studentDetails = students[position]
        holder.bind(studentDetails)
    }

    /**
     * Keeps the given list object itself rather than copying it, so later addStudents calls append
     * into that same list; null leaves the current rows in place.
     */
    fun setStudents(students: ArrayList<UsersModel>?) {
        if (students != null) {
            this.students = students
            notifyDataSetChanged()
        }
    }

    /**
     * Appends after existing rows; with 20 rows and 7 new ones itemCount becomes 27.
     */
    fun addStudents(students: ArrayList<UsersModel>?) {
        if (students != null) {
            this.students.addAll(students)
            notifyDataSetChanged()
        }
    }


    inner class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up on each bind; mobile is shown via toString and the image loader gets
         * the name alongside the URL.
         */
        fun bind(studentDetails: UsersModel) {
            val photo = itemView.findViewById<CircularImageView>(R.id.iv_photo)
            val name = itemView.findViewById<TextView>(R.id.name)
            val number = itemView.findViewById<TextView>(R.id.number)
            with(itemView) {
                name.text = studentDetails.name
                number.text = studentDetails.mobile.toString()
                ImageUtils2.loadCircularImage(photo, studentDetails.getImageUrl(), studentDetails.name)
            }

        }
    }

}
