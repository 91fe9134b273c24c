/*
 * Keeps the whole text aside and displays a cut copy while collapsed. setText stores the text and
 * shows shown(text). toggle flips isCollapsed and shows the stored text again through the same
 * shown rule.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text that shows only its first trimLength characters while collapsed; toggle() shows it all,
 * or cuts it again.
 */
class ReadMoreTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * Changing trimLength does not redraw; the new length takes effect on the next setText or
     * toggle.
     */
    var trimLength = 150

    private var fullText: CharSequence? = ""

    var isCollapsed = true
        private set

    /** The length of the whole text. */
    val originalLength: Int
        get() = fullText?.length ?: 0

    override fun setText(text: CharSequence?, type: BufferType?) {
        fullText = text
        // With trimLength 150, a 200-character text shows its first 150 characters and an
        // ellipsis, while a 150-character text is shown whole.
        super.setText(shown(text), type)
    }

    fun toggle() {
        isCollapsed = !isCollapsed
        // Calls super.setText rather than setText, so fullText keeps the whole text and is not
        // overwritten by the cut copy.
        super.setText(shown(fullText), BufferType.NORMAL)
    }

    // The constructor sets the text before this class's fields exist, so trimLength may read 0 then.
    private fun shown(text: CharSequence?): CharSequence? =
        if (text == null || trimLength <= 0 || !isCollapsed || text.length <= trimLength) text
        else text.subSequence(0, trimLength).toString() + "…"
}
