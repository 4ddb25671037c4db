/*
 * A floating action button with two progress rings laid over it, one indeterminate and one
 * determinate. start asks for the indeterminate ring after a short delay, and setProgress cancels
 * that request and switches to the determinate ring with the given value. An icon comes from the
 * fabIcon XML attribute or setIcon, and click listeners go to the inner button.
 */
package com.welviro.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welviro.app.R;
import com.welviro.app.generic.helper.Utils;
import com.rey.material.widget.ProgressView;

public class ProgressFABView extends RelativeLayout
{
    //region Members

    private FloatingActionButton _button;
    private ProgressView _loading;
    private ProgressView _loadingIndeterminate;
    /**
     * Created with the view, so it posts to the looper of the thread that built this view.
     */
    private Handler _handler = new Handler();

    //endregion

    //region Constructors

    public ProgressFABView(Context context)
    {
        super(context);

        // Without attributes, the button keeps the icon from the inflated layout.
        initialize(context, null, 0);
    }

    public ProgressFABView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(context, attrs, 0);
    }

    public ProgressFABView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initialize(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressFABView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        // defStyleRes goes only to the superclass; the attribute lookup uses defStyleAttr and a
        // default style resource of 0.
        initialize(context, attrs, defStyleAttr);
    }

    //endregion

    //region Methods

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_fab_progress, this);

        _button = Utils.getView(this, R.id._button, FloatingActionButton.class);
        _loading = Utils.getView(this, R.id._loading, ProgressView.class);
        _loadingIndeterminate = Utils.getView(this, R.id._loadingIndeterminate, ProgressView.class);

        if (attrs != null)
        {
            // Reads the ProgressFABView attributes; fabIcon is the icon resource.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressFABView, defStyleAttr, 0);

            // 0 means no icon. A failed read is logged and leaves 0, and the finally block
            // recycles the array either way.
            int icon = 0;

            try
            {
                icon = typedArray.getResourceId(R.styleable.ProgressFABView_fabIcon, 0);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                typedArray.recycle();
            }

            // Only a non-zero resource replaces the layout's icon.
            if (icon != 0)
                _button.setImageResource(icon);
        }
    }

    public void setIcon(int icon)
    {
        _button.setImageResource(icon);
    }

    public void setIcon(Drawable icon)
    {
        _button.setImageDrawable(icon);
    }

    public void start()
    {
        // Shows the indeterminate ring 100ms later through the Handler made with this view; a
        // setProgress within those 100ms cancels it.
        _handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                _loadingIndeterminate.setVisibility(View.VISIBLE);
                _loading.setVisibility(View.GONE);
                _loadingIndeterminate.start();
            }
        }, 100);
    }

    public void setProgress(float progress)
    {
        // A null token removes every pending runnable on this handler, including several queued by
        // repeated start calls.
        _handler.removeCallbacksAndMessages(null);
        _loadingIndeterminate.stop();
        _loadingIndeterminate.setVisibility(View.GONE);
        _loading.setVisibility(View.VISIBLE);
        _loading.setProgress(progress);
    }

    //endregion

    //region Overridden Methods

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        // The listener goes to the inner button, so taps on the rest of this layout are not
        // delivered to it.
        _button.setOnClickListener(l);
    }

    //endregion
}
