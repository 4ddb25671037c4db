package com.welviro.app.view;

import android.view.View;
import android.widget.TextView;

import com.welviro.app.R;
import com.welviro.app.generic.helper.Utils;

/**
 * Header row whose model is the title string itself; setModel writes it straight to the one text
 * view.
 */
public class TitleView extends BaseViewHolder<String>
{
    //region Members

    private TextView _title;

    //endregion

    //region Constructors

    public TitleView(View itemView)
    {
        super(itemView);

        init(itemView);
    }

    //endregion

    //region Private Methods

    private void init(View source)
    {
        _title = Utils.getView(source, R.id._title, TextView.class);
    }

    //endregion

    //region Overridden Methods

    @Override
    public void setModel(String title)
    {
        super.setModel(title);

        _title.setText(title);
    }

    //endregion
}
