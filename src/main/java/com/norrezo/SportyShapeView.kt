/*
 * Draws a shape as two filled paths: an outer one in the main colors and an inner one, inset by
 * the stroke width, in the inner colors, so the outer one shows as a border. setSportyUIProp
 * parses the props and calls updateShape, and onLayout calls it again whenever the measured size
 * changes. updateShape builds each path and paint through buildPathAndPaint and stores them in
 * fields that onDraw reads. Until props are set, updateShape returns early and onDraw draws
 * nothing.
 */
package com.norrezo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.widget.RelativeLayout
import com.facebook.react.bridge.ReadableMap
import kotlin.math.cos
import kotlin.math.sin

class SportyShapeView(context: Context) : RelativeLayout(context) {
    lateinit var sportyUIProp: SportyUIProp
    /**
     * Null when the stroke width is zero, so onDraw skips the outer shape.
     */
    var mainPath: Path? = null
    var mainPaint: Paint? = null
    lateinit var innerPath: Path
    lateinit var innerPaint: Paint
    /**
     * Size used for the last build; onLayout compares against it so a change of position alone
     * does not rebuild the shapes.
     */
    var lastWidth: Int = 0
    var lastHeight: Int = 0

    init {
        // A ViewGroup skips onDraw unless told it draws.
        setWillNotDraw(false)
    }

    /**
     * Rebuilds both shapes from the current size and props, but does not invalidate; callers
     * redraw.
     */
    private fun updateShape() {
        if (!this::sportyUIProp.isInitialized) return

        val width = width.toFloat()
        val height = height.toFloat()
        val cornerRadius = sportyUIProp.cornerRadius.toFloat()
        val theDpCornerRadius = Converters.dpToPx(cornerRadius, context)
        val theDpMainWidth = Converters.dpToPx(sportyUIProp.strokeWidth.toFloat(), context)
        val doesNotHaveStroke = theDpMainWidth == 0f
        val cornerRadii = sportyUIProp.cornerRadii
        val theMainList = ArrayList<String>()

        // Main gradient
        if (!doesNotHaveStroke) {
            // Single color
            val mainColor = sportyUIProp.mainColor
            // A single color takes precedence over the list, and an empty list falls back to
            // black.
            if (mainColor != null) {
                theMainList.add(mainColor)
            } else {
                // Multiple colors
                if (sportyUIProp.mainColors.isNotEmpty()) {
                    theMainList.addAll(sportyUIProp.mainColors)
                } else {
                    theMainList.add("black")
                }
            }
            val (mainPath, mainPaint) = buildPathAndPaint(
                width, height, theDpCornerRadius, cornerRadii, theMainList, sportyUIProp.mainAngle
            )
            this.mainPath = mainPath
            this.mainPaint = mainPaint
        } else {
            // With no stroke only the inner shape is drawn, and it then fills the whole view.
            this.mainPath = null
            this.mainPaint = null
        }

        // Inner gradient
        val theInnerList = ArrayList<String>()
        val innerColor = sportyUIProp.innerColor
        if (innerColor != null) {
            theInnerList.add(innerColor)
        } else {
            // Multiple colors
            if (sportyUIProp.innerColors.isNotEmpty()) {
                theInnerList.addAll(sportyUIProp.innerColors)
            } else {
                theInnerList.add("white")
            }
        }

        val theDpCornerRadiiForInner = arrayListOf<Float>()
        for (radius in cornerRadii) {
            // Zero radii stay zero so buildPathAndPaint falls back to the inner shared radius for
            // that corner.
            val theDpRadius = if (radius.toFloat() == 0f)
                0f
            else
                radius.toFloat() - theDpMainWidth / 4
            theDpCornerRadiiForInner.add(theDpRadius)
        }
        // The inner shape loses one stroke width on each side, e.g. a 100 px wide view with a 4 px
        // stroke gives a 92 px inner width.
        val (innerPath, innerPaint) = buildPathAndPaint(
            width - theDpMainWidth * 2, height - theDpMainWidth * 2,
            theDpCornerRadius - theDpMainWidth / 4,
            theDpCornerRadiiForInner, theInnerList, sportyUIProp.innerAngle
        )
        // Shifts the inner shape so its 92 px span runs from x = 4 to x = 96, centered in the
        // outer shape.
        innerPath.offset(theDpMainWidth, theDpMainWidth)
        this.innerPath = innerPath
        this.innerPaint = innerPaint

    }

    /**
     * Traces the outline clockwise, corner 0 top-left, then top-right, bottom-right and
     * bottom-left; cornerRadii must hold at least four entries or indexing fails.
     */
    private fun buildPathAndPaint(width: Float, height: Float, cornerRadius: Float, cornerRadii: List<Number>, colors: List<String>, angleDeg: Number): Pair<Path, Paint> {
        val path = Path().apply {
            // A zero radius falls back to the shared corner radius and gets an arc;
            // a non-zero one cuts the corner with straight lines.
            for (i in 0..3) {
                var theDPRadius = cornerRadii[i].toFloat()
                // The shared radius is already in pixels, while a per-corner radius is converted
                // from dp here.
                if (theDPRadius == 0f) theDPRadius = cornerRadius
                else theDPRadius = Converters.dpToPx(theDPRadius, context)
                // Only a corner that falls back to a non-zero shared radius gets an arc.
                val hasRounded = cornerRadii[i].toFloat() == 0f && cornerRadius != 0f

                when (i) {
                    0 -> {
                        moveTo(0f, theDPRadius)
                        if (hasRounded) {
                            arcTo(RectF(0f, 0f, theDPRadius * 2, theDPRadius * 2), 180f, 90f)
                        }
                        lineTo(theDPRadius, 0f)
                    }

                    1 -> {
                        lineTo(width - theDPRadius, 0f)
                        if (hasRounded) {
                            arcTo(RectF(width - theDPRadius * 2, 0f, width, theDPRadius * 2), 270f, 90f)
                        }
                        lineTo(width, theDPRadius)
                    }

                    2 -> {
                        lineTo(width, height - theDPRadius)
                        if (hasRounded) {
                            arcTo(RectF(width - theDPRadius * 2, height - theDPRadius * 2, width, height), 0f, 90f)
                        }
                        lineTo(width - theDPRadius, height)
                    }

                    else -> {
                        lineTo(theDPRadius, height)
                        if (hasRounded) {
                            arcTo(RectF(0f, height - theDPRadius * 2, theDPRadius * 2, height), 90f, 90f)
                        }
                        lineTo(0f, height - theDPRadius)
                    }
                }
                // Joins the bottom-left corner back up to the starting point before close().
                if (i == 3) lineTo(0f, theDPRadius)
            }

            close()
        }

        // If conversion yields no colors, the paint keeps its defaults and no gradient is set.
        val hexColors: List<String> = Converters.toHexColors(colors)
        val paint = Paint().apply {

            // No gradient
            if (hexColors.size == 1) {
                // An unparsable single color becomes white.
                color = try {
                    Color.parseColor(hexColors.first())
                } catch (e: Exception) {
                    Color.WHITE
                }
                // Gradient
            } else if (hexColors.size > 1) {
                val theColors = hexColors.map { hex ->
                    try {
                        Color.parseColor(hex)
                    } catch (e: Exception) {
                        // Each unparsable gradient color becomes black.
                        Color.BLACK
                    }
                }.toIntArray()

                // The angle is in degrees: 0 ends at (0, height), a top-to-bottom gradient, and 90
                // ends near (width, 0), left to right.
                val angle = Math.PI * angleDeg.toDouble() / 180

                shader = LinearGradient(
                    0f, 0f,
                    (sin(angle) * width).toFloat(), (cos(angle) * height).toFloat(),
                    theColors, null, Shader.TileMode.CLAMP,
                )
            }
        }
        return Pair(path, paint)
    }

    override fun onDraw(canvas: Canvas){
        super.onDraw(canvas)
        mainPath?.let { path -> mainPaint?.let { canvas.drawPath(path, it) } }
        if (this::innerPath.isInitialized && this::innerPaint.isInitialized) {
            canvas.drawPath(innerPath, innerPaint)
            // The clip, set after both fills, limits what is drawn later on this canvas to the
            // inner shape.
            canvas.clipPath(innerPath)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Si la taille réelle a changé, on met à jour le SportyShape
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width
            lastHeight = height
            updateShape()
        }
    }

    fun setSportyUIProp(props: ReadableMap) {
        this.sportyUIProp = Converters.parseSportyUIProp(props)
        updateShape()
        // Padding equal to the stroke width keeps children inside the border, and disabling
        // clipToPadding lets them draw into the padding.
        val dpWidth = Converters.dpToPx(sportyUIProp.strokeWidth.toFloat(), context).toInt()
        clipToPadding = false
        setPadding(dpWidth, dpWidth, dpWidth, dpWidth)
        invalidate()
    }
}
