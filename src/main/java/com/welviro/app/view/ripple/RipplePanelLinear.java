/*
 * A rey material LinearLayout that marks itself clickable in both constructors, so it takes
 * presses even when no click listener has been set.
 */
package com.welviro.app.view.ripple;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.LinearLayout;

/**
 * Clickable linear panel that ripples on touch.
 */
public class RipplePanelLinear extends LinearLayout
{
    //region Constructors

    public RipplePanelLinear(Context context)
    {
        super(context);

        setClickable(true);
    }

    public RipplePanelLinear(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setClickable(true);
    }

    //endregion
}
