/*
 * Generic base for lists built with data binding, in which a subclass chooses a layout for each
 * item and fills its binding. The layout id from getLayoutId also serves as the RecyclerView view
 * type, so onCreateViewHolder inflates that layout directly and recycled holders are shared only
 * by items with the same layout. Each holder passes taps and context-menu creation, by adapter
 * position, to optional listeners set on the view. The constructors create no adapter: a subclass
 * must call init before setData, getItem or getItemCount, which otherwise throw
 * NullPointerException.
 */
package com.belretec.activity.widgets;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public abstract class ArrayRecyclerView<T> extends RecyclerView {

  private ThisAdapter _adapter;
  private OnItemClickListener<T> _itemClickListener;
  private OnCreateItemContextMenuListener<T> _contextMenuListener;

  public ArrayRecyclerView(Context context) {
    super(context);
  }

  public ArrayRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public ArrayRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The contents are copied into the adapter's own list, and the collection must not be null.
   */
  public void setData(Collection<T> list) {
    Timber.i("setData, num=" + list.size());
    _adapter.setData(list);
  }

  public T getItem(int position) {
    return ((ThisAdapter) getAdapter()).getItem(position);
  }

  public int getItemCount() {
    return ((ThisAdapter) getAdapter()).getItemCount();
  }

  public void setOnItemClickListener(OnItemClickListener<T> clickListener) {
    _itemClickListener = clickListener;
  }

  public void setOnCreateItemContextMenuListener(OnCreateItemContextMenuListener<T> listener) {
    _contextMenuListener = listener;
  }

  /**
   * orientation is a LinearLayoutManager constant such as VERTICAL or HORIZONTAL.
   */
  protected void init(Context context, int orientation) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(orientation);
    setLayoutManager(layoutManager);
    _adapter = new ThisAdapter();
    setAdapter(_adapter);
  }

  protected void callOnItemClickListener(View view, int position) {
    if (_itemClickListener != null) {
      _itemClickListener.onItemClick(getItem(position), view);
    }
  }

  protected void callOnCreateItemContextMenuListener(ContextMenu menu, View view, int position) {
    if (_contextMenuListener != null) {
      _contextMenuListener.onCreateItemContextMenu(menu, view, getItem(position));
    }
  }

  /**
   * Returns the adapter's live list, not a copy; changes made through it are not announced to the
   * adapter.
   */
  protected List<T> getItemList() {
    return _adapter.getItemList();
  }

  protected abstract void bindItem(ViewDataBinding binding, T item);

  /**
   * The id must name a data binding layout, because it is passed to DataBindingUtil.inflate as the
   * view type.
   */
  protected abstract int getLayoutId(T item);

  private class ThisAdapter extends RecyclerView.Adapter<ThisViewHolder> {

    private final List<T> _dataList = new ArrayList<>();

    @Override
    public ThisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(ArrayRecyclerView.this.getContext());
      return new ThisViewHolder(DataBindingUtil.inflate(inflater, viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(ThisViewHolder holder, int position) {
      bindItem(holder.getBinding(), getItem(position));
    }

    @Override
    public int getItemCount() {
      return _dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
      return getLayoutId(getItem(position));
    }

    public T getItem(int position) {
      return _dataList.get(position);
    }

    List<T> getItemList() {
      return _dataList;
    }

    /**
     * The list is cleared before copying, so passing the list from getItemList would leave it
     * empty.
     */
    public void setData(Collection<T> data) {
      _dataList.clear();
      _dataList.addAll(data);
      notifyDataSetChanged();
    }
  }

  public interface OnItemClickListener<T> {

    public void onItemClick(T item, View view);
  }

  public interface OnCreateItemContextMenuListener<T> {

    public void onCreateItemContextMenu(ContextMenu menu, View view, T item);
  }

  class ThisViewHolder extends RecyclerView.ViewHolder
          implements OnClickListener, View.OnCreateContextMenuListener {

    private final ViewDataBinding _viewDataBinding;

    ThisViewHolder(ViewDataBinding itemBinding) {
      super(itemBinding.getRoot());
      _viewDataBinding = itemBinding;
      // The listeners are attached to the root once; the position is looked up at event time, so
      // recycled holders report the current item.
      itemBinding.getRoot().setOnClickListener(this);
      itemBinding.getRoot().setOnCreateContextMenuListener(this);
    }

    protected ViewDataBinding getBinding() {
      return _viewDataBinding;
    }

    @Override
    public void onClick(View v) {
      // The position is NO_POSITION while the item is removed or not yet laid out, and such taps
      // are ignored.
      int position = getAdapterPosition();
      if (position != RecyclerView.NO_POSITION) {
        callOnItemClickListener(v, position);
      }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      Timber.i("onCreateContextMenu, info=" + menuInfo);
      int position = getAdapterPosition();
      if (position != RecyclerView.NO_POSITION) {
        callOnCreateItemContextMenuListener(menu, v, position);
      }
    }
  }
}
