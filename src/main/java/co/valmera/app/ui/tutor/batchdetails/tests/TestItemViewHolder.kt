/*
 * Fills one test row of the batch test list from a TestBaseModel and sends its clicks to the
 * TestItemListener. The adapter creates the holder through create for content view types and calls
 * bind on each reuse, so bind sets the state of each view it touches. bind first sets the name and
 * type labels, then picks the time and date text by test type. It then decides whether to show an
 * attempt button and a remaining-attempts line, and finally attaches click listeners for the
 * button and the whole row.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.AppResources.ViewIds
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import java.util.Locale

class TestItemViewHolder(view: View): BaseTestViewHolder(view) {

    companion object {

        fun create(parent: ViewGroup): TestItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_batch_test, parent, false)
            return TestItemViewHolder(view)
        }

        /**
         * Forwards the test behind the attempt button to the listener's onTestClicked.
         */
        private fun onTestClicked(interactionListener: TestItemListener, test: TestBaseModel, it: View) {
            interactionListener.onTestClicked(test)
        }

        /**
         * The cast holds because bind returns before attaching listeners for any model that is not
         * a TestListContentModel; a row click reports the same test through onTestLinkClicked.
         */
        private fun onTestItemClicked(interactionListener: TestItemListener, uiModel: TestListItemModel, it: View) {
            interactionListener.onTestLinkClicked((uiModel as TestListContentModel).data)
        }

    }

    override fun bind(uiModel: TestListItemModel, interactionListener: TestItemListener) {
        // Non-content models hide the row and skip all further binding, including the click
        // listeners.
        if (uiModel !is TestListContentModel) {
            itemView.visibility = View.GONE
            return
        }
        val model = uiModel.data

        itemView.findViewById<LinearLayout>(ViewIds.ll_header_text).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.tv_test_name).text = model.testName
        itemView.findViewById<TextView>(ViewIds.tv_assignee_name).text =
            String.format("by %s", model.getTutorName())
        itemView.findViewById<TextView>(ViewIds.tv_test_date).visibility = View.GONE
        // The clock icon sits at the start of the time text, and the zero resource ids leave the
        // other three sides without drawables.
        itemView.findViewById<TextView>(ViewIds.tv_test_time).setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_clock_time_colorsecondarytext,
            0, 0, 0)
        itemView.findViewById<LinearLayout>(ViewIds.ll_online_label).visibility =
            ViewUtils.toVisibility(model.testType == AppConstants.TestType.Online.value)
        itemView.findViewById<LinearLayout>(ViewIds.ll_offline_label).visibility =
            ViewUtils.toVisibility(model.testType == AppConstants.TestType.Offline.value)
        itemView.findViewById<LinearLayout>(ViewIds.ll_practice_label).visibility =
            ViewUtils.toVisibility(model.testType == AppConstants.TestType.Practice.value)

        // Time text is chosen in order: offline tests show their UTC-formatted start, CLP_CMS
        // online tests show the start or a start-to-end range, other tests show a UTC-formatted
        // end, and tests with no end get empty text.
        if (model.testType == AppConstants.TestType.Offline.value) {
            itemView.findViewById<TextView>(ViewIds.tv_test_time).text =
                String.format(Locale.ENGLISH, "%s %s", "Starts at ",
                    BatchTestDateFormatter.formatDateTimeUtc(model.startTime, itemView.context))

            itemView.findViewById<TextView>(ViewIds.tv_test_date).text =
                BatchTestDateFormatter.formatDate(model.startTime, itemView.context)
        } else if (model.onlineTestType == AppConstants.OnlineTestType.CLP_CMS.value) {
            // With an end time the text reads as the start, a spaced hyphen, then the end; without
            // one only the start is shown.
            if (ViewUtils.hasValue(model.endTime)) {
                itemView.findViewById<TextView>(ViewIds.tv_test_time).text =
                    String.format(
                        Locale.ENGLISH,
                        "%s - %s",
                        BatchTestDateFormatter.formatDateTime(
                            model.startTime,
                            itemView.context
                        ),
                        model.endTime?.let { BatchTestDateFormatter.formatDateTime(it, itemView.context) }
                    )
            }
            else{
                itemView.findViewById<TextView>(ViewIds.tv_test_time).text =
                    java.lang.String.format(
                        Locale.ENGLISH,
                        "%s",
                        BatchTestDateFormatter.formatDateTime(
                            model.startTime,
                            itemView.context
                        )
                    )
            }
        }
        else if (ViewUtils.hasValue(model.endTime)) {
            itemView.findViewById<TextView>(ViewIds.tv_test_time).text =
                String.format(
                    Locale.ENGLISH, "%s %s",
                    "Ends at ",
                    BatchTestDateFormatter.formatDateTimeUtc(model.endTime, itemView.context)
                )
        } else {
            // Clearing the text keeps a recycled row from showing the previous test's time.
            itemView.findViewById<TextView>(ViewIds.tv_test_time).text = ""
        }

        // Offline tests already took their date from startTime above, so only other types take it
        // from endTime.
        if (model.testType != AppConstants.TestType.Offline.value && ViewUtils.hasValue(model.endTime)) {
            itemView.findViewById<TextView>(ViewIds.tv_test_date).text =
                BatchTestDateFormatter.formatDate(model.endTime, itemView.context)
        }

        // Both attempt controls start hidden on every bind, so a recycled row never carries them
        // over from another test; the branches below only reveal them.
        itemView.findViewById<Button>(ViewIds.btnAttemptTest).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.tvAttemptsLeft).visibility = View.GONE
        // Offline tests, tests that are not ongoing, and rows where the listener disallows
        // selection never get an attempt button; testDateType is compared with the enum's ordinal,
        // so reordering TestDateType changes this check.
        if (model.numberOfAttempts != Int.MIN_VALUE.toLong() &&
           interactionListener.isSelectionEnabled() &&
            model.testDateType == TestBaseModel.TestDateType.OnGoing.ordinal &&
            (model.testType == AppConstants.TestType.Online.value || model.testType == AppConstants.TestType.Practice.value)
         ) {
            // When ViewUtils.hasAttempts accepts the count, the button shows without a
            // remaining-count line, and its label switches to reattempt when isAttempted equals
            // the YES value.
            if (ViewUtils.hasAttempts(model.numberOfAttempts)) {
                itemView.findViewById<TextView>(ViewIds.tvAttemptsLeft).visibility = View.GONE
                itemView.findViewById<Button>(ViewIds.btnAttemptTest).visibility = View.VISIBLE
                itemView.findViewById<Button>(ViewIds.btnAttemptTest).setText(R.string.label_attempt_test)

                if (model.isAttempted == AppConstants.YesNo.YES.value) {
                    itemView.findViewById<Button>(ViewIds.btnAttemptTest).setText(R.string.label_reattempt_test)
                }
            } else {
                // A count of exactly zero keeps both controls hidden.
                if(model.numberOfAttempts == 0L) {
                    itemView.findViewById<Button>(ViewIds.btnAttemptTest).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvAttemptsLeft).visibility = View.GONE
                }
                else {
                    // Practice tests never show the remaining-count line, though its text is still
                    // set below.
                    if (model.testType == AppConstants.TestType.Practice.value) {
                        itemView.findViewById<TextView>(ViewIds.tvAttemptsLeft).visibility =
                            View.GONE
                    } else {
                        itemView.findViewById<TextView>(ViewIds.tvAttemptsLeft).visibility =
                            View.VISIBLE
                    }
                    // A count of 3 gives "* 3 attempts left", with digits formatted for the
                    // default locale.
                    itemView.findViewById<TextView>(ViewIds.tvAttemptsLeft).text =
                        String.format(
                            Locale.getDefault(),
                            "* %d attempts left",
                            model.numberOfAttempts
                        )
                    itemView.findViewById<Button>(ViewIds.btnAttemptTest).visibility = View.VISIBLE
                    itemView.findViewById<Button>(ViewIds.btnAttemptTest).setText(R.string.label_attempt_test)

                    if (model.isAttempted == AppConstants.YesNo.YES.value) {
                        itemView.findViewById<Button>(ViewIds.btnAttemptTest).setText(R.string.label_reattempt_test)
                    }
                }
            }
         }

        // Listeners are reassigned on each bind, so a recycled row reports its current test, not
        // the one it showed before.
        itemView.findViewById<Button>(ViewIds.btnAttemptTest).setOnClickListener {
            onTestClicked(interactionListener, model, it)
        }
        itemView.setOnClickListener {
            onTestItemClicked(interactionListener, uiModel, it)
        }
    }

}
