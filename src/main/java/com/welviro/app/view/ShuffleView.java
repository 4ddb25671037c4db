/*
 * A list row that shows a title and a shuffle toggle backed by the shared media repository. A tap
 * on the toggle calls shuffle and then repaints the icon and text colour from the repository's new
 * shuffle state. The same repaint runs once when the holder is built.
 */
package com.welviro.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.app.R;
import com.welviro.app.data.repository.MediaRepository;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.view.ripple.RipplePanelLinear;

public class ShuffleView extends BaseViewHolder<String>
{
    //region Members

    private TextView _title;
    private RipplePanelLinear _shuffle;
    private ImageView _icon;
    private TextView _text;

    //endregion

    //region Events

    private View.OnClickListener _shuffleListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The icon and colour are read after shuffle returns, so they reflect the state that
            // call produced.
            MediaRepository.getInstance().shuffle();

            _icon.setImageResource(MediaRepository.getInstance().isShuffling() ? R.drawable.ic_action_shuffle_purple : R.drawable.ic_action_shuffle);
            _text.setTextColor(itemView.getContext().getResources().getColor(MediaRepository.getInstance().isShuffling() ? R.color.colorPrimaryDark : R.color.black));
        }
    };

    //endregion

    //region Constructors

    public ShuffleView(View itemView)
    {
        super(itemView);

        init(itemView);
    }

    //endregion

    //region Methods

    private void init(View source)
    {
        _title = Utils.getView(source, R.id._title, TextView.class);
        _shuffle = Utils.getView(source, R.id._shuffle, RipplePanelLinear.class);
        _icon = Utils.getView(source, R.id._icon, ImageView.class);
        _text = Utils.getView(source, R.id._text, TextView.class);

        _shuffle.setOnClickListener(_shuffleListener);
        // Matches the toggle to the current shuffle state at construction only; binding a title
        // doesn't repaint it.
        _icon.setImageResource(MediaRepository.getInstance().isShuffling() ? R.drawable.ic_action_shuffle_purple : R.drawable.ic_action_shuffle);
        _text.setTextColor(itemView.getContext().getResources().getColor(MediaRepository.getInstance().isShuffling() ? R.color.colorPrimaryDark : R.color.black));
    }

    //endregion

    //region Overridden Methods

    @Override
    public void setModel(String title)
    {
        // Only the title changes on bind.
        super.setModel(title);

        _title.setText(title);
    }

    //endregion
}
