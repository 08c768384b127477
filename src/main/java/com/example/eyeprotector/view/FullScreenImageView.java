package com.example.eyeprotector.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The tinted view that WindowService lays over the whole screen.
 */
public class FullScreenImageView extends ImageView {
    /**
     * With no (Context, AttributeSet) constructor this view can't be inflated from XML.
     */
    public FullScreenImageView(Context context) {
        super(context);
    }
}
