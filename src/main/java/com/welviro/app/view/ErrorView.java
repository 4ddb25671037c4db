/*
 * A centred TextView that shows a failed request's exception message and makes itself visible. If
 * setAdapter has been called before setException, it also clears that SongAdapter's loading flag.
 * hide() sets it GONE.
 */
package com.welviro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.welviro.app.data.adapter.SongAdapter;

/**
 * Shows the message of a failed call in place of the list it belongs to.
 */
public class ErrorView extends TextView
{
    //region Members

    private SongAdapter _adapter;

    //endregion

    //region Constructors

    public ErrorView(Context context)
    {
        super(context);

        setGravity(Gravity.CENTER);
    }

    public ErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setGravity(Gravity.CENTER);
    }

    //endregion

    //region Methods

    public void setAdapter(SongAdapter adapter)
    {
        _adapter = adapter;
    }

    /**
     * Shows the message; the list's loading flag is cleared so that reaching its end asks again.
     */
    public void setException(Exception exception)
    {
        // getMessage() may be null, which TextView shows as empty text.
        setText(exception.getMessage());
        setVisibility(VISIBLE);

        if (_adapter != null)
        {
            _adapter.setLoading(false);
        }
    }

    public void hide()
    {
        // GONE rather than INVISIBLE, so the view takes no space in the layout.
        setVisibility(GONE);
    }

    //endregion
}
