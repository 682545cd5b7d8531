/*
 * Supplies a grid of menu entries. Each cell shows an icon that Glide fetches from a URL built
 * from the entry's icon path, with the entry's link name as its title. getView stores the entry's
 * mobile URL as the cell view's tag, for code that reads it back from the view.
 */
package kr.ac.vallavo.portal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kr.ac.vallavo.portal.R;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.retrofit.response.MobileMenu;

public class AdapterGrid extends BaseAdapter
{
    /**
     * Held by reference, so changes the caller makes to this list show once the adapter is told to
     * refresh.
     */
    ArrayList<MobileMenu> menus;
    Context context;

    public AdapterGrid(Context context, ArrayList<MobileMenu> list)
    {
        menus = list;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return menus.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Because the parent is null, the inflater does not apply layout parameters declared
            // on the item layout's root.
            convertView = inflater.inflate(R.layout.item_grid_menubook, null);
        }
        ImageView row_iv = (ImageView) convertView.findViewById(R.id.row_im);
        TextView row_title = (TextView) convertView.findViewById(R.id.row_tv);
        // Any exception here, such as a position past the end of the list, is printed. The cell is
        // then returned still showing whatever it held before.
        try
        {
            MobileMenu m = menus.get(position);
            String tmpuri = "https://portal.example/linkicon?path=" + m.getIcon();
            Glide.with(context).load(tmpuri).into(row_iv);
            CommonUtil.getPref(context, "lang");

            row_title.setText(m.getLinkNm());
            String title = m.getLinkNm();
            if ("셔틀버스".equals(title))
                convertView.setTag(m.getMobileUrl());
            else if ("Shuttle".equals(title))
                convertView.setTag(m.getMobileUrl());
            else
                convertView.setTag(m.getMobileUrl());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }
}
