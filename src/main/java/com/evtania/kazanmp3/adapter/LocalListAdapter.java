/*
 * Lists the entries of Statics.localList as rows of a list view and shows a check image on the row
 * whose text matches Statics.settings.local, ignoring case. A recycled row passed in as
 * convertView is reused rather than inflated again. Every call resets the row's text and the
 * check's visibility, so a reused row never keeps the mark from the entry it showed before.
 */
package com.evtania.kazanmp3.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.kazanmp3.R;
import com.evtania.kazanmp3.Statics;

public class LocalListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	private Resources res;
	private String checkedLocal;
	
	public LocalListAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		res = context.getResources();
	}

	@Override
	public int getCount() {
		return Statics.localList.length;
	}

	@Override
	public Object getItem(int item) {
		return Statics.localList[item];
	}

	@Override
	public long getItemId(int position) {
		// The id is the string's hash, so two equal entries get the same id.
		return Statics.localList[position].hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.local_item_layout, null);
		}
		
		TextView localText = (TextView) row.findViewById(R.id.local_text);
		localText.setText(Statics.localList[position]);
		
		ImageView checked = (ImageView) row.findViewById(R.id.local_checked);
		if(Statics.settings.local.compareToIgnoreCase(Statics.localList[position]) == 0){
			checked.setVisibility(View.VISIBLE);
		}else{
			checked.setVisibility(View.INVISIBLE);
		}
		
		return row;
	}

}
