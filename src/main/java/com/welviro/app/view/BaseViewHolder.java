package com.welviro.app.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder that keeps its bound model; subclasses override setModel to also fill their views.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder
{
	//region Members

	protected T _model;

	//endregion

	//region Constructors

	public BaseViewHolder(View itemView)
	{
		super(itemView);
	}

	//endregion

	//region Getters & Setters

	public void setModel(T model)
	{
		_model = model;
	}

	public T getModel()
	{
		return _model;
	}

	//endregion
}
