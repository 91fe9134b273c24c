/*
 * Shows ChatUser rows for a group's participants in a RecyclerView. The list is changed in place
 * by updateList, which either appends or replaces and then rebinds every row. bindParticipant
 * fills the name, avatar and description, then chooses the role label and whether the options and
 * reply icons show, based on type, canRemove and each user's permissions. An avatar tap goes to
 * onUserClicked, and a row tap may go to onUserRemoved, depending on the same type and admin
 * rules.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.CircularImageView

/**
 * type and canRemove hold for the whole adapter. Together they decide which row controls show and
 * whether a row tap reaches onUserRemoved.
 */
class ParticipantsAdapter(private var context: Context,private var list :ArrayList<ChatUser>,private var listener : ParticipantActionListener,private var type : Int,private var canRemove : Boolean) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createParticipantViewHolder, so this cast matches what was
        // created.
        bindParticipant(holder as ParticipantViewHolder,position)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createParticipantViewHolder(parent,viewType)
    }

    inner class ParticipantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val participantName: TextView = itemView.findViewById(R.id.tv_participants_name)
        val ivUserImage: CircularImageView = itemView.findViewById(R.id.iv_user_image)
        /**
         * Looked up as nullable, so every label update below uses ?. and is skipped when the
         * layout has no such view.
         */
        val permissionLabel = itemView.findViewById<TextView?>(R.id.tv_permmission_label)
        val optionsLayout: LinearLayout = itemView.findViewById(R.id.ll_options)
        val description: TextView = itemView.findViewById(R.id.tv_description)
        val replyStatusIcon: ImageView = itemView.findViewById(R.id.ic_reply_status)
        val optionsIcon: ImageView = itemView.findViewById(R.id.ivOptions)

    }

    /**
     * viewType is ignored, because all rows share one layout. attachToRoot is false because the
     * RecyclerView adds the row itself.
     */
    fun createParticipantViewHolder(parent: ViewGroup, viewType: Int) : ParticipantViewHolder {
        return ParticipantViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_group_info_new, parent, false))
    }

    override fun getItemCount()= list.size


    /**
     * With clearList false, the new items are appended, for example 20 + 7 gives 27 rows. With
     * true, only the new items remain.
     */
    fun updateList(newList : ArrayList<ChatUser>, clearList : Boolean) {
        if (clearList) {
            list.clear()
        }
        list.addAll(newList)
        notifyDataSetChanged()
    }
    fun bindParticipant(holder: ParticipantViewHolder, position: Int) {
        val user = list[position]
        // Holders are reused, so visibility is set again on every bind.
        holder.itemView.visibility = View.VISIBLE
        holder.ivUserImage.setOnClickListener {
            listener.onUserClicked(user)
        }

        holder.participantName.text = user.name
        ImageUtils2.loadImage(holder.ivUserImage,user.imageUrl,user.name)
        // A null or empty subName hides the description line.
        if (!user.subName.isNullOrEmpty()) {
            holder.description.visibility = View.VISIBLE
            holder.description.text = user.subName
        } else
            holder.description.visibility = View.GONE
        // Options are shown for types other than 1 and 8, and for type 8 only when removing is allowed
        if (type != 1 && type != 8 || type == 8 && canRemove) {
            // The options icon is INVISIBLE rather than GONE for admins, so the row keeps its
            // space.
            if (user.permissions?.isAdmin == AppConstants.YesNo.YES.value) {
                holder.optionsIcon.visibility = View.INVISIBLE
            } else holder.optionsIcon.visibility = View.VISIBLE
            // An isAdmin of -1 leaves the options layout as it was. 0 shows it, and any other
            // value, including null permissions, hides it.
            if (user.permissions?.isAdmin != -1) {
                if (user.permissions?.isAdmin == 0) {
                    holder.optionsLayout.visibility = View.VISIBLE
                } else
                    holder.optionsLayout.visibility = View.GONE
            }
            // The reply icon shows only when canReply is exactly 0. Null permissions hide it.
            if (user.permissions?.canReply != -1 && user.permissions?.canReply == 0) {
                holder.replyStatusIcon.visibility = View.VISIBLE
            }else  holder.replyStatusIcon.visibility = View.GONE

        } else  {
            // In this branch only the options icon is changed. The options layout and reply icon
            // keep their current visibility.
            holder.optionsIcon.visibility = View.INVISIBLE
        }
        // An admin label takes priority. Otherwise only userType 2 and 3 get a label, each with
        // its own colour pair, showing user.label.
        if (user.permissions!=null && user.permissions?.isAdmin == AppConstants.YesNo.YES.value) {

            holder.permissionLabel?.visibility = View.VISIBLE
            holder.permissionLabel?.text = "ADMIN"

            holder.permissionLabel?.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.admin_background
                )
            )
            holder.permissionLabel?.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.admin_text
                )
            )
        } else {
            // userType 2 uses the parent_* colours and userType 3 the faculty_* colours.
            if (user.userType == 2) {
                holder.permissionLabel?.visibility = View.VISIBLE
                holder.permissionLabel?.text = user.label
                holder.permissionLabel?.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.parent_background
                    )
                )
                holder.permissionLabel?.setTextColor(ContextCompat.getColor(context, R.color.parent_text))
            } else if (user.userType == 3) {
                holder.permissionLabel?.visibility = View.VISIBLE
                holder.permissionLabel?.text = user.label
                holder.permissionLabel?.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.faculty_background
                    )
                )
                holder.permissionLabel?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.faculty_text
                    )
                )
            } else {
                // Hidden for every other userType, so a reused row does not keep a previous user's
                // label.
                holder.permissionLabel?.visibility = View.GONE
            }


        }





        // For type 8, any user, admins included, can be removed, but only when canRemove is true.
        // For other types, including 1, only non-admins reach onUserRemoved. For example, tapping
        // an admin row in type 1 does nothing.
        holder.itemView.setOnClickListener {
            if (type == 8 && canRemove) {
                listener.onUserRemoved(user)
            } else if (type != 8) {
                if (user.permissions?.isAdmin != AppConstants.YesNo.YES.value) {
                    listener.onUserRemoved(user)
                }
            }
        }


    }
    /**
     * Implemented by the screen that owns this adapter. onUserClicked comes from the avatar and
     * onUserRemoved from the row tap.
     */
    interface ParticipantActionListener{
        fun onUserClicked(user : ChatUser)
        fun onUserRemoved(user : ChatUser)
    }
}
