package video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * SurfaceView that sizes itself to keep the current video's aspect ratio within the parent's
 * measure constraints.
 */
public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height come from the media manager's current video size; while either is 0
        // the view keeps the default measured size.
        int videoWidth = fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().currentVideoWidth;
        int videoHeight = fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().currentVideoHeight;
        int calculatedWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int calculatedHeight = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthMeasureMode == MeasureSpec.EXACTLY && heightMeasureMode == MeasureSpec.EXACTLY) {
                // the size is fixed
                calculatedWidth = widthMeasureSize;
                // Ratios are compared by cross-multiplying, with no float division; e.g. a
                // 1920x1080 video in a 1000x1000 box gives 1920*1000 > 1000*1080, so height
                // becomes 1000*1080/1920 = 562.
                calculatedHeight = heightMeasureSize;
                // for compatibility, we adjust size based on aspect ratio
                if (videoWidth * calculatedHeight < calculatedWidth * videoHeight) {
                    //image too wide, resize to width
                    calculatedWidth = calculatedHeight * videoWidth / videoHeight;
                } else if (videoWidth * calculatedHeight > calculatedWidth * videoHeight) {
                    //image too tall, resize to height
                    calculatedHeight = calculatedWidth * videoHeight / videoWidth;
                }
            } else if (widthMeasureMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                calculatedWidth = widthMeasureSize;
                // Integer division truncates; e.g. width 720 for a 1920x1080 video gives height
                // 405.
                calculatedHeight = calculatedWidth * videoHeight / videoWidth;
                // An UNSPECIFIED height keeps the ratio even past the given size; an AT_MOST clamp
                // keeps the size but breaks the ratio.
                if (heightMeasureMode == MeasureSpec.AT_MOST && calculatedHeight > heightMeasureSize) {
                    //couldn't match aspect ratio within the constraints
                    calculatedHeight = heightMeasureSize;
                }
            } else if (heightMeasureMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                calculatedHeight = heightMeasureSize;
                calculatedWidth = calculatedHeight * videoWidth / videoHeight;
                if (widthMeasureMode == MeasureSpec.AT_MOST && calculatedWidth > widthMeasureSize) {
                    //couldn't match aspect ratio within the constraints
                    calculatedWidth = widthMeasureSize;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                calculatedWidth = videoWidth;
                calculatedHeight = videoHeight;
                // Height is clamped first, then width; if the width still overflows, the height is
                // recomputed from it, so both limits hold and the ratio is kept.
                if (heightMeasureMode == MeasureSpec.AT_MOST && calculatedHeight > heightMeasureSize) {
                    //too tall, decrease both width and height
                    calculatedHeight = heightMeasureSize;
                    calculatedWidth = calculatedHeight * videoWidth / videoHeight;
                }
                if (widthMeasureMode == MeasureSpec.AT_MOST && calculatedWidth > widthMeasureSize) {
                    //too wide, decrease both width and height
                    calculatedWidth = widthMeasureSize;
                    calculatedHeight = calculatedWidth * videoHeight / videoWidth;
                }
            }
        }
        // Must run on every path through onMeasure, or the framework throws IllegalStateException.
        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }
}
