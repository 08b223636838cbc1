/*
 * Builds list rows by reflection from a cell view class instead of ItemHolders. Each new row is
 * constructed through that class's one-argument Context constructor, then receives this adapter if
 * it is a NotifyPropertyChangedCell and its item through CellCallback.bindItem. It never uses the
 * inherited inflater, which this constructor leaves null.
 */
package com.quavatro.ingkee.v1.ui.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.cell.NotifyPropertyChangedCell;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CellAdapter<T> extends ArrayListAdapter<T>{
    
    private Class<?> cellClass;

    public CellAdapter(Class<?> myItemCellClass) {
        super(myItemCellClass);
        this.cellClass = myItemCellClass;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // cellClass must be a View with a Context constructor; any reflection failure is only
        // printed, leaving convertView null, and getView then returns null.
        if (convertView == null) {
            Constructor<?> constructor;
            try {
                constructor = cellClass.getDeclaredConstructor(new Class[]{Context.class});
                constructor.setAccessible(true);
                convertView = (View)constructor.newInstance(new Object[]{parent.getContext()});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
       }
        
        // The adapter is handed to the cell on every call, recycled or new, so a reused cell
        // always refers to this adapter.
        if(convertView instanceof NotifyPropertyChangedCell){
            ((NotifyPropertyChangedCell) convertView).bindModel(this);
        }
        
        // Every created cell must implement CellCallback, or this cast throws ClassCastException.
        if(convertView != null){
            ((CellCallback) convertView).bindItem(this.getItem(position), position);
        }

        return convertView;
    }

}
