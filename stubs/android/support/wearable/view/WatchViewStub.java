// Stand-in for the wearable support library's WatchViewStub (not served by the registries here):
// a frame that tells its listener when its layout is on screen.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    /** Told once the stub's layout is attached to the window. */
    public interface LayoutListener {
        void a(WatchViewStub stub);
    }

    private LayoutListener listener;

    /**
     * Inflates nothing from attrs, unlike the library, which inflates its round or rect layout
     * first.
     */
    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(LayoutListener layoutListener) {
        listener = layoutListener;
        if (isAttachedToWindow()) {
            listener.a(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.a(this);
        }
    }
}
