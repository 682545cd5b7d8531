/*
 * Feeds a gallery with eight fixed drawables: the g_en set when the stored "lang" preference is
 * "n", the g_kr set otherwise. The choice is made once, in the constructor.
 */
package kr.ac.vallavo.portal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import kr.ac.vallavo.portal.R;
import kr.ac.vallavo.portal.common.CommonUtil;

public class ImageAdapter extends BaseAdapter {

	private Integer[] images;
	int themeId;
	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
		if ("n".equals(CommonUtil.getPref(context, "lang"))){
			images = new Integer[] {
					R.drawable.g_en_01, R.drawable.g_en_02, R.drawable.g_en_03,
					R.drawable.g_en_04, R.drawable.g_en_05, R.drawable.g_en_06,
					R.drawable.g_en_07, R.drawable.g_en_08 };
		}else{
			images = new Integer[] {
					R.drawable.g_kr_01, R.drawable.g_kr_02, R.drawable.g_kr_03,
					R.drawable.g_kr_04, R.drawable.g_kr_05, R.drawable.g_kr_06,
					R.drawable.g_kr_07, R.drawable.g_kr_08 };
		}
		// Reads the first attribute of the GalleryTheme styleable as a resource ID, with 0 as the
		// fallback. The TypedArray is recycled right after, as the platform requires.
		TypedArray attributes = context.obtainStyledAttributes(R.styleable.GalleryTheme);
		themeId = attributes.getResourceId(0, 0);
		attributes.recycle();
	}

	public int getCount() {
		return images.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
			convertView=((Activity)context).getLayoutInflater().inflate(R.layout.gallery_row, null);
		ImageView iv=(ImageView) convertView.findViewById(R.id.iv);
		iv.setImageResource(images[position]);
		return convertView;
	}
}
