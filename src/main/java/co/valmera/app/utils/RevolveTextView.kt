/*
 * Draws a caption that jumps every four seconds through a nine-cell grid spread over the view. The
 * caption is split on a colon into a large first line and a smaller second line. Caption text and
 * the isActive flag live in the companion object and are shared by every instance. showText copies
 * them in and starts the timer. Each tick moves the caption, re-arms the timer and blanks the
 * caption three seconds later.
 */
package co.valmera.app.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.edut.R

class RevolveTextView(context : Context, attrs : AttributeSet) : View(context, attrs) {

    private val TAG = "REVOLVE_TEXTVIEW"
    private var currentText = ""
    private var timerHandler: Handler? = Handler(Looper.getMainLooper())
    private var textResetHandler: Handler? = Handler(Looper.getMainLooper())
    private val xyCoordinates = arrayListOf<Pair<Float, Float>>()
    private var counter = 0
    private var viewWidth = 0.0f
    private var viewHeight = 0.0f
    private var textX = 0.0f
    private var textY = 0.0f

    companion object {
        /**
         * Because these are companion fields, setting them changes what every instance draws, and
         * showText does nothing while isActive is false.
         */
        var isActive = false
        var text = ""
    }

    fun reset(){
        currentText = ""
        timerHandler?.removeCallbacksAndMessages(null)
        textResetHandler?.removeCallbacksAndMessages(null)
        invalidate()
    }

    fun showText(){
        if(isActive){
            currentText = text
            startTimer()
            invalidate()
        }
    }

    /**
     * The grid is rebuilt from the spec sizes on every measure, so the positions follow size
     * changes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        viewWidth = desiredWidth.toFloat()
        viewHeight = desiredHeight.toFloat()
        computeLayout()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This checks the shared text, not currentText, so after the clear timer fires the view
        // still draws, but with an empty first line.
        if (!TextUtils.isEmpty(text))
            drawCurrentText(canvas)
    }

    private fun computeLayout(){
        val mode = context.resources.configuration.orientation
        val topOffset = 54.0f
        textX = 30.0f
        textY = topOffset
        buildCoordinates(mode, viewWidth, viewHeight, topOffset)
    }

    private fun drawCurrentText(canvas: Canvas){
        val textArray = splitLines(currentText)
        // The second part is drawn 35 px lower at size 25; any parts after the second are not
        // drawn.
        canvas.drawText(textArray[0], textX, textY, createTextPaint(35.0f))
        if(textArray.size > 1)
            canvas.drawText(textArray[1], textX, textY + 35.0f, createTextPaint(25.0f))
    }

    private fun splitLines(text: String) = text.split(":")

    private fun createTextPaint(size : Float) = Paint().apply {
        textSize = size
        style = Paint.Style.FILL
        setShadowLayer(4.0f, 1.0f, 1.0f, ContextCompat.getColor(context, R.color.colorText_Black_Alpha_99))
        color = ContextCompat.getColor(context, R.color.white)
    }

    // 3x3 grid of positions the text moves through
    private fun buildCoordinates(mode : Int, width : Float, height : Float, topOffset : Float){
        xyCoordinates.clear()
        val longestLine = measureLongestLine()
        val startX = 30.0f
        val startY = 0.0f + topOffset
        val centerX = (width/2.0f) - (longestLine/2.0f)
        val rightX = width - longestLine
        // With height 800 and topOffset 54, centerY is 454 and bottomY is 746.
        val centerY = startY + ((height/2.0f) + 0.0f)
        val bottomY = (height - 0.0f) - topOffset

        xyCoordinates.add(Pair(startX, startY))
        xyCoordinates.add(Pair(centerX, startY))
        xyCoordinates.add(Pair(rightX, startY))

        xyCoordinates.add(Pair(startX, centerY))
        xyCoordinates.add(Pair(centerX, centerY))
        xyCoordinates.add(Pair(rightX, centerY))

        xyCoordinates.add(Pair(startX, bottomY))
        xyCoordinates.add(Pair(centerX, bottomY))
        xyCoordinates.add(Pair(rightX, bottomY))

    }

    private fun measureLongestLine() : Float {
        val textArray = splitLines(text)
        var size = 35.0f
        var width = createTextPaint(size).measureText(textArray[0])
        if(textArray.size > 1){
            val x = createTextPaint(size).measureText(textArray[1])
            if(width < x)
                width = x
        }
        return width
    }

    private fun advanceCoordinate(){
        // counter holds the next cell index; past the ninth cell it wraps to cell 0, giving the
        // order 0 through 8, then 0, 1, and so on.
        if(counter < xyCoordinates.size){
            val pair = xyCoordinates[counter]
            textX = pair.first
            textY = pair.second
            counter++
        } else {
            counter = 0
            val pair = xyCoordinates[0]
            textX = pair.first
            textY = pair.second
            counter++
        }
        startTimer()
        invalidate()
        scheduleTextClear()
    }

    private fun startTimer(){
        // Clearing pending callbacks first keeps only one tick queued, so repeated showText calls
        // do not speed up the movement.
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler?.postDelayed({ advanceCoordinate() }, 4000)
    }

    private fun scheduleTextClear(){
        textResetHandler?.removeCallbacksAndMessages(null)
        // This restores the caption that the previous clear blanked, then blanks it after 3000 ms,
        // one second before the next 4000 ms tick.
        currentText = text
        textResetHandler?.postDelayed({
            currentText = ""
            invalidate()
        }, 3000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With the handlers nulled, later timer, reset and clear calls do nothing through their
        // safe calls.
        timerHandler = null
        textResetHandler = null
    }

}
