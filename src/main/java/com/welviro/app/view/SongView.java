/*
 * Shows a song in a list row, with a picture loaded from its URL through Picasso and a fade-in on
 * success, plus the title, channel and duration text. A tap opens DetailActivity with the bound
 * song attached to the intent.
 */
package com.welviro.app.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welviro.app.R;
import com.welviro.app.activity.DetailActivity;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.generic.helper.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SongView extends BaseViewHolder<SongModel> implements View.OnClickListener
{
    //region Members

    private TextView _title;
    private CircleImageView _picture;
    private TextView _channel;
    private TextView _duration;

    //endregion

    //region Constructors

    public SongView(View itemView)
    {
        super(itemView);

        init(itemView);
    }

    //endregion

    //region Private Methods

    private void init(View source)
    {
        _picture = Utils.getView(source, R.id._picture, CircleImageView.class);
        _title = Utils.getView(source, R.id._title, TextView.class);
        _channel = Utils.getView(source, R.id._channel, TextView.class);
        _duration = Utils.getView(source, R.id._duration, TextView.class);

        source.setOnClickListener(this);
    }

    //endregion

    //region Overridden Methods

    @Override
    public void setModel(SongModel model)
    {
        super.setModel(model);

        // The picture string is parsed as a URI with no empty check, and a failed load leaves the
        // image as Picasso sets it.
        Picasso.with(itemView.getContext())
                .load(Uri.parse(model.picture))
                .fit()
                .centerCrop()
                .into(_picture, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        _picture.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fadein));
                    }

                    @Override
                    public void onError()
                    {

                    }
                });

        _title.setText(model.title);
        _channel.setText(model.channel);
        _duration.setText(model.duration);
    }

    @Override
    public void onClick(View v)
    {
        // The song goes in under its runtime class name as the key, so the detail screen must read
        // it back with that same name; a tap before any bind does nothing.
        if (getModel() != null)
            itemView.getContext().startActivity(new Intent(itemView.getContext(), DetailActivity.class)
                    .putExtra(getModel().getClass().getName(), getModel()));
    }

    //endregion
}
