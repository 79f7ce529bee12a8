/*
 * Shows ActivityInfo items as list rows with a remote picture, a title and an address, and opens
 * InforActDetails with the tapped item. Callers replace the data through setList, which redraws
 * the list. getView reuses row views through the Holder kept in each row's tag. It rebinds the
 * picture, the texts and the click handler on every call, so a recycled row keeps nothing of the
 * item it showed before.
 */
package com.calronia.sh.adapter.InforAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lyn.wkxannotationlib.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calronia.sh.R;
import com.calronia.sh.activity.inforUI.InforActDetails;
import com.calronia.sh.entity.ActivityInfo;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.GlobalImageOptionSet;

import java.util.ArrayList;

public class InforAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Holds the Holder of the row being bound; it is set on each getView call and read only during
	 * that call.
	 */
	private Holder hold = null;
	public ArrayList<ActivityInfo> list = new ArrayList<ActivityInfo>();
	private DisplayImageOptions mOption;
	public InforAdapter(Context context){
		this.context = context;
		// These display options come from GlobalImageOptionSet and are used for every row's
		// picture load.
		mOption = GlobalImageOptionSet.getActOption(0);
	}
	public void setList(ArrayList<ActivityInfo> list){
		// A null argument is ignored, so the current list and what is on screen stay as they are.
		if(list != null){
			this.list = list;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		// The list field is public and can be replaced from outside, so a null list counts as zero
		// rows.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActivityInfo act= list.get(position);
		// Only a new row is inflated and has its views looked up; a recycled row gets its Holder
		// back from the tag set below.
		if(convertView == null){
			hold = new Holder();
			convertView = Utils.LoadXmlView(context, R.layout.infor_list_item);
			hold.infor_list_line = (LinearLayout) convertView.findViewById(R.id.infor_list_line);
			hold.infor_img = (ImageView) convertView.findViewById(R.id.infor_img);
			hold.inforlist_title = (TextView) convertView.findViewById(R.id.inforlist_item_title);
			hold.inforaddress = (TextView) convertView.findViewById(R.id.inforaddress);
			convertView.setTag(hold);
		}else{
			hold = (Holder) convertView.getTag();
		}
		if(!Utils.isEmpty(act.getHeadPath())){
			// The picture URL is Constants.HTTPIMGHOST with the item's head path appended.
			ImageLoader.getInstance().displayImage(Constants.HTTPIMGHOST + act.getHeadPath(), hold.infor_img, mOption, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					switch (failReason.getType()) {
					case IO_ERROR:
						break;
					case DECODING_ERROR:
						break;
					case NETWORK_DENIED:
						break;
					case OUT_OF_MEMORY:
						break;
					case UNKNOWN:
						break;
					default:
						break;
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			hold.infor_img.setAdjustViewBounds(false);
			hold.infor_img.invalidate();
		}else{
			// No picture: a recycled row drops the previous item's picture and pending load.
			ImageLoader.getInstance().displayImage(null, hold.infor_img, mOption);
		}
		hold.inforlist_title.setText(act.getTitle());
		hold.inforaddress.setText(act.getAddress());
		// A new listener is set on every bind, so a recycled row opens the item it now shows,
		// captured as act.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap is dropped whenever Utils.isFastDoubleClick(500) reports true, so a quick
				// double tap starts one detail screen.
				if(!Utils.isFastDoubleClick(500)){
					Intent intent = new Intent (context, InforActDetails.class);
					// The whole item goes in under the key "act", so ActivityInfo must be
					// Serializable or Parcelable for this putExtra overload to compile.
					intent.putExtra("act", act);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	class Holder{
		LinearLayout infor_list_line;
		ImageView infor_img;
		TextView inforlist_title;
		TextView inforaddress;
	}
}
