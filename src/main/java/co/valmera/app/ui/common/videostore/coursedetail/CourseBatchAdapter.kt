/*
 * Lists the batches of a course, showing each batch's name, course, subject, tutor name and its
 * counts of videos, files and tests, and reports a tapped batch to the OnBatchClickListener given
 * at construction. The adapter keeps the caller's ArrayList and changes it directly in
 * clearBatches and addBatches, and each of these is followed by a full redraw. Each holder
 * attaches its click handler once, in its init block, and finds the batch from the holder's
 * current adapter position instead of from the index used at bind time.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.edut.R

/**
 * Because inflater has a default value and comes before listener, callers must either pass
 * listener by name or also supply an inflater.
 */
class CourseBatchAdapter(private val context: Context,private val batches: ArrayList<CourseDetailModel.CourseDetailBatchModel>, private val inflater: LayoutInflater = LayoutInflater.from(context),
                         private val listener: OnBatchClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Empties the same list object that was passed to the constructor, so the caller's list is
     * cleared as well.
     */
    fun clearBatches() {
        this.batches.clear()
        notifyDataSetChanged()
    }

    fun addBatches(batches: ArrayList<CourseDetailModel.CourseDetailBatchModel>) {
        this.batches.addAll(batches)
        notifyDataSetChanged()
    }


    inner class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val batchNameView: TextView = itemView.findViewById(R.id.tv_batch_name)
        private val courseNameView: TextView = itemView.findViewById(R.id.tv_course_name)
        private val subjectNameView: TextView = itemView.findViewById(R.id.tv_subject_name)
        private val tutorImageView: ImageView = itemView.findViewById(R.id.iv_tutor_dp)
        private val tutorNameView: TextView = itemView.findViewById(R.id.tv_tutor_name)
        private val videosCountView: TextView = itemView.findViewById(R.id.tv_num_videos)
        private val filesCountView: TextView = itemView.findViewById(R.id.tv_num_files)
        private val testsCountView: TextView = itemView.findViewById(R.id.tv_num_tests)



        init {
            itemView.setOnClickListener { onBatchClicked(this, this@CourseBatchAdapter,it) }
        }

        /**
         * These read-only getters expose the private views so that bindBatch, which sits outside
         * the holder, can set their text.
         */
        val batchNameView1: TextView get() = batchNameView
        val courseNameView1: TextView get() = courseNameView
        val subjectNameView1: TextView get() = subjectNameView
        val tutorNameView1:TextView get() = tutorNameView

        val videosCountView1: TextView get() = videosCountView
        val filesCountView1: TextView get() = filesCountView
        val testsCountView1: TextView get() = testsCountView

        /**
         * Neither parameter nor the view is used. The batch is read at adapterPosition, which is
         * NO_POSITION while the item is being removed or before layout, so that case returns
         * instead of indexing the list with -1.
         */
        private  fun onBatchClicked(adapter: BatchViewHolder, adapter1: CourseBatchAdapter, it: View?) {
            if (this.adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            (this@CourseBatchAdapter.listener).onBatchSelected(this@CourseBatchAdapter.batches[this.adapterPosition])
        }
    }


    fun createBatchViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        return BatchViewHolder(inflater.inflate(R.layout.item_video_course_overview_batch, parent, false))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBatchViewHolder(parent,viewType)
    }


    fun bindBatch(holder: BatchViewHolder, position: Int) {
        val batch = batches[position]
        holder.batchNameView1.text = batch.name
        holder.courseNameView1.text = batch.course
        holder.subjectNameView1.text = batch.subject
        holder.tutorNameView1.text = batch.tutor?.name
        // Each count is written as the number, a line break, then its label; for example, 12
        // videos shows "12" above "Video(s)".
        holder.videosCountView1.text = String.format("%d\nVideo(s)", batch.resources?.videos)

        holder.filesCountView1.text = String.format("%d\nFile(s)", batch.resources?.files)
        holder.testsCountView1.text = String.format("%d\nTest(s)", batch.resources?.tests)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindBatch(holder as BatchViewHolder, position)
    }

    override fun getItemCount(): Int {
        return batches.size
    }

    interface OnBatchClickListener {

        fun onBatchSelected(batch: CourseDetailModel.CourseDetailBatchModel)
    }
}
