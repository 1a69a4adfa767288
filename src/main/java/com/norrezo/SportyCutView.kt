package com.norrezo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.widget.RelativeLayout
import com.facebook.react.bridge.ReadableMap

@SuppressLint("ViewConstructor")
class SportyCutView(context: Context) : RelativeLayout(context) {

    lateinit var innerPath: Path
    lateinit var innerPaint: Paint
    /**
     * These stay null when the border is zero, and onDraw skips the outer shape.
     */
    var mainPath: Path? = null
    var mainPaint: Paint? = null

    lateinit var sportyUIProp: CutViewProps

    /**
     * This is the size the paths were last built for, so onLayout rebuilds only when the size
     * changes.
     */
    var lastWidth = 0
    var lastHeight = 0

    init {
        // A ViewGroup skips onDraw unless told it draws.
        setWillNotDraw(false)
    }
    
    /**
     * Creates cut shape paths and paints based on provided parameters
     */
    private fun createCutShapePath(width: Float, height: Float, cutPoints: ArrayList<Float>, colors: ArrayList<String>, angle: Number): Pair<Path, Paint> {
        val path = Path()
        
        // Define cut points using the cut array values
        val tl = 0f + cutPoints[0].toFloat()            // Top-left offset from left
        val tr = width - cutPoints[1].toFloat()         // Top-right offset from right
        val br = width - cutPoints[2].toFloat()         // Bottom-right offset from right
        val bl = 0f + cutPoints[3].toFloat()            // Bottom-left offset from left
        
        // Create the cut shape path
        path.lineTo(tl, 0f)
        path.lineTo(tr, 0f)
        path.lineTo(br, height)
        path.lineTo(bl, height)
        path.lineTo(tl, 0f)
        path.close()
        
        // Create paint; only a single solid color is applied
        val paint = Paint()
        
        // An unparseable single color falls back to white. The "black" and "blue" defaults are
        // names Color.parseColor accepts.
        if (colors.size == 1) {
            // Solid color
            try {
                val color = Color.parseColor(colors[0])
                paint.color = color
            } catch (e: Exception) {
                paint.color = Color.WHITE
            }
        } else if (colors.size > 1) {
            // Parse gradient colors (not applied to the paint)
            val gradientColors = IntArray(colors.size) { index ->
                try {
                    Color.parseColor(colors[index])
                } catch (e: Exception) {
                    Color.BLACK
                }
            }
        }
        
        return Pair(path, paint)
    }
    
    private fun updatePaths() {
        // Layout can run before any props arrive, so there is nothing to build until then.
        if (!this::sportyUIProp.isInitialized) return
        
        val viewWidth = this.width.toFloat()
        val viewHeight = this.height.toFloat()
        
        // Get cut and border properties
        val cutPointsRaw = ArrayList<Any>()
        val cut = sportyUIProp.cut as ArrayList<Float>

        val borderValue = sportyUIProp.border.toFloat()
        // The border is given in dp, while the paths and padding use pixels.
        val borderWidth = Converters.dpToPx(borderValue, context)

        // Create main border path and paint if border exists
        if (borderWidth != 0f) {
            var colors = ArrayList<String>()
            // Determine fill color/gradient
            val fillColorStr = sportyUIProp.borderBgColor
            // A solid color wins over a gradient, and with neither the fill is black.
            if (fillColorStr != null) {
                // Solid color for fill
                colors.add(fillColorStr)
            } else if (sportyUIProp.borderBgGradient.isNotEmpty()) {
                colors = sportyUIProp.borderBgGradient as ArrayList<String>
            } else {
                colors.add("black")
            }
            
            // Create main cut shape path
            val mainResult = createCutShapePath(
                viewWidth,
                viewHeight,
                cut,
                colors,
                sportyUIProp.borderBgGradientAngle
            )

            mainPath = mainResult.first
            mainPaint = mainResult.second
        } else {
            mainPath = null
            mainPaint = null
        }

        // Calculate inner dimensions (smaller by borderWidth on each side)
        val innerWidth = viewWidth - (borderWidth * 2)
        val innerHeight = viewHeight - (borderWidth * 2)

        // Default inner color fallback (blue)
        var innerColors = ArrayList<String>()
        // Prefer solid color fill
        val innerColorStr = sportyUIProp.backgroundColor
        if (innerColorStr != null) {
            innerColors.add(innerColorStr)
        } else if (sportyUIProp.backgroundGradient.isNotEmpty()) {
            innerColors = sportyUIProp.backgroundGradient as ArrayList<String>
        } else {
            innerColors.add("blue")
        }
        
        val innerResult = createCutShapePath(
            innerWidth,
            innerHeight,
            cut,
            innerColors,
            sportyUIProp.backgroundGradientAngle
        )
        innerPath = innerResult.first
        // The inner path is built at the origin, so it is shifted into the border inset here.
        innerPath.offset(borderWidth, borderWidth)
        innerPaint = innerResult.second
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // Draw main border path
        val currentMainPath = mainPath
        val currentMainPaint = mainPaint

        if (currentMainPath != null && currentMainPaint != null) {
            canvas.drawPath(currentMainPath, currentMainPaint)
        }
        
        // Draw inner path
        if (this::innerPath.isInitialized && this::innerPaint.isInitialized) {
            canvas.drawPath(innerPath, innerPaint)

            // The clip is set after the inner fill, so anything drawn later on this canvas stays
            // inside the inner shape.
            canvas.clipPath(innerPath)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width
            lastHeight = height
            updatePaths()
        }
    }

    fun setSportyUIProp(props: ReadableMap) {
        this.sportyUIProp = Converters.parseCutViewProps(props)

        // Paths are rebuilt at the current size here, because onLayout won't rebuild them if the
        // size hasn't changed.
        updatePaths()

        // Adjust padding
            val borderValue = sportyUIProp.border.toFloat()
            val borderWidth = Converters.dpToPx(borderValue, context).toInt()
            clipToPadding = false
            // The padding equals the border in pixels, so children lay out inside the border
            // without being clipped to the padding box.
            setPadding(borderWidth, borderWidth, borderWidth, borderWidth)

        invalidate()
    }
}
