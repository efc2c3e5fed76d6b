package com.bralano.compassdigital.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The camera screen's gallery thumbnail: an ImageView showing the newest photo.
 */
public class RotateImageViewN extends ImageView {

    public RotateImageViewN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
