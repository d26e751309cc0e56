// Stand-in for fabloading's LoadingView (not served by any registry here): the app only names the
// type, so it is a plain view.
package io.quamedor.fabloading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LoadingView extends FrameLayout {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
