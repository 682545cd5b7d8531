/*
 * Array adapter that keeps its own reference to the list it was built with. getCount, getItem and
 * getList read that reference, and setList swaps it without going through the adapter's add or
 * clear methods.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class BaseFragmentListViewAdapter<T> extends ArrayAdapter<T> {

    private List<T> items = null;

    public BaseFragmentListViewAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
    }

    public int getCount(){
        if(this.items == null){return 0;}
        if(this.items.size() == 0){return 0;}
        return this.items.size();
    }

    /**
     * Returns null when no list is set; an index out of range throws from List.get.
     */
    public T getItem(int i){
        if(this.items == null){return null;}
        return this.items.get(i);
    }

    public List<T> getList(){
        if(this.items == null){return null;}
        return this.items;
    }

    public void setList(List<T> list){
        this.items = list;
    }
}
