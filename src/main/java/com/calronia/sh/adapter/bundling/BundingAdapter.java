/*
 * Lists BlueDevice entries and lets the user pick one; each device's sign string decides whether
 * its check mark shows. A tap marks only that device as "true" and redraws the list. It then
 * passes the device's address to the BundingAddress callback and saves the list with that address
 * through ConfigurationVariable.
 */
package com.calronia.sh.adapter.bundling;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.model.BlueDevice;
import com.calronia.sh.util.ConfigurationVariable;

import java.util.List;

/**
 * 绑定手环适配器
 *
 */
public class BundingAdapter extends BaseAdapter {

	private List<BlueDevice> list;
	
	/**
	 * Must be set before any row is tapped, because the click handler calls this callback.
	 */
	public void setBundingAddr(BundingAddress bundingAddr) {
		this.bundingAddr = bundingAddr;
	}

	private BundingAddress bundingAddr;
	
	public BundingAdapter(List<BlueDevice> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BlueDevice blueDevice= (BlueDevice) getItem(position);
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(WKXApplication.getAppContext()).inflate(R.layout.binding_child_layout, null);
		TextView blueName = (TextView) view.findViewById(R.id.blue_name);
		ImageView image = (ImageView) view.findViewById(R.id.choose);
		// Any sign other than exactly "false" shows the check mark.
		if(blueDevice.getSign().equals("false")){
			image.setVisibility(View.GONE);
		}else{
			image.setVisibility(View.VISIBLE);
		}
		blueName.setText(blueDevice.getName());
		//点击蓝牙名称
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every other device is reset to "false" first, so only the tapped device stays
				// "true" when the list is redrawn.
				for (int i = 0; i < list.size(); i++) {
					if(i != position){
						list.get(i).setSign("false");
					}
				}
				list.get(position).setSign("true");
				notifyDataSetChanged();
				bundingAddr.click(list.get(position).getAddress());
				ConfigurationVariable.saveBlueDevice(list, list.get(position).getAddress());
			}
		});
		
		return view;
	}
	public interface BundingAddress{
		public void click(String addr);
	}
}
