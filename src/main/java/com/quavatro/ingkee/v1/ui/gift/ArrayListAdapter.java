/*
 * Provides a BaseAdapter over a List whose rows are built and bound through ItemHolder objects.
 * getCount and getItem read the items list, treating null as empty and out-of-range positions as
 * null. getView asks createViewHolder for a holder when no recycled view is given, stores it as
 * the view's tag, and on reuse takes it back from the tag before calling bind. setItems and clear
 * notify the list view of changes.
 */
package com.quavatro.ingkee.v1.ui.gift;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavatro.ingkee.common.log.InKeLog;

import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {


    /**
     * Binds one data item to a row view and exposes that view so the adapter can store the holder
     * in its tag.
     */
    public static interface ItemHolder<T> {

        void bind(T item, int position);

        View getRootView();

    }

    public static abstract class BaseItemHolder<T> implements ItemHolder<T> {

        protected View itemView;

        /**
         * Inflation errors, including OutOfMemoryError, are caught, leaving itemView null; getView
         * then returns null for that row instead of binding it.
         */
        public BaseItemHolder(LayoutInflater inflater) {
            try {
                itemView = inflater.inflate(this.getLayoutId(), null);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        public abstract int getLayoutId();

        @SuppressWarnings("unchecked")
        protected <V extends View> V findView(int viewId) {
            // Returns null instead of throwing when inflation failed; the cast to V is unchecked,
            // so a wrong type fails at the caller.
            if (itemView == null) {
                return null;
            }
            return (V) itemView.findViewById(viewId);
        }

        public View getRootView() {
            return itemView;
        }

    }

    protected Activity activity = null;


    /**
     * Leaves activity and inflater null; only subclasses that build their own views, as
     * CellAdapter does, can use this constructor.
     */
    public ArrayListAdapter(Class<?> myItemCellClass) {

    }



    /**
     * Returns null by default, so any subclass relying on the base getView must override it.
     */
    protected ItemHolder<T> createViewHolder(int position, LayoutInflater inflater) {
        return null;
    }

    protected List<T> items;

    public ArrayListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);

    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clear() {

        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }

        return 0;
    }

    @Override
    public T getItem(int position) {

        // A null list or an out-of-range position yields null rather than an exception, so bind
        // can receive null.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Row ids are positions, so they change when the list is reordered.
        return position;
    }

    public LayoutInflater inflater = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InKeLog.logInfo("ArrayListAdapter", "getView:position:" + position);

        ItemHolder<T> holder = null;
        // A new row gets its holder stored as the tag; a recycled row must carry a holder tag set
        // by this method.
        if (convertView == null) {
            holder = createViewHolder(position, inflater);
            convertView = holder.getRootView();
            if (convertView != null)
                convertView.setTag(holder);
        } else {
            holder = (ItemHolder<T>) convertView.getTag();
        }

        // Binding is skipped when inflation failed, and the null view is returned as is.
        if (convertView != null) {
            holder.bind(this.getItem(position), position);
        }

        return convertView;
    }
}
