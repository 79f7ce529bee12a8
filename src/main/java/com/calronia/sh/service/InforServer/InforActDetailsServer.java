/*
 * Fills the detail page for one activity. inforactdetails stores the given context and
 * ActivityInfo, picks the image options, then sends a POST request with the activity id. The reply
 * reaches a main-looper Handler. When isDataExist returns 0, the head image, title, address, cost
 * and reference location come from the ActivityInfo passed in, while the time range and the HTML
 * note come from the response. onExit cancels the request held in imh. inforactdetails has to run
 * before a reply arrives, because the handler reads act and mOption.
 */
package com.calronia.sh.service.InforServer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.InforComponent.InforActDetailsComponent;
import com.calronia.sh.entity.ActivityInfo;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.inforHttp.InforactdetailHttp;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.GlobalImageOptionSet;
import com.calronia.sh.view.webViewClient;

public class InforActDetailsServer
{
    /**
     * Holds the most recent request object. Each getInforactdetail call replaces it, so onExit
     * cancels only the latest one.
     */
    private InforactdetailHttp imh = null;
    @Injection
    InforActDetailsComponent idc;
    private DisplayImageOptions mOption;
    private ActivityInfo act;
    private Context context;
    /**
     * mimeType and encoding are the MIME type and charset handed to the WebView along with the
     * note's HTML.
     */
    public static final String mimeType = "text/html";
    public static final String encoding = "utf-8";
    
    public void inforactdetails(Context context, ActivityInfo act)
    {
        this.context = context;
        this.act = act;
        // The options are set before the request is sent, because the reply handler passes mOption
        // to the image loader.
        mOption = GlobalImageOptionSet.getActOption(0);
        getInforactdetail(act.getaId());
    }
    
    public void getInforactdetail(String activityId)
    {
        
        // The Handler is bound to the main looper, so the view updates in handleMessage run on the
        // UI thread whatever thread delivers the message.
        imh = new InforactdetailHttp(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // The message object is expected to be the request object itself and is cast
                // without a type check.
                InforactdetailHttp ob = (InforactdetailHttp)msg.obj;
                
                // Only result 0 fills the page; any other value leaves the views as they were.
                switch (ob.isDataExist())
                {
                    case 0:
                        Log.e("tag", act.getHeadPath());
                        // 头像图片
                        ImageLoader.getInstance().displayImage(Constants.HTTPIMGHOST + act.getHeadPath(),
                            idc.infordetails_img,
                            mOption,
                            new ImageLoadingListener()
                            {
                                
                                @Override
                                public void onLoadingStarted(String imageUri, View view)
                                {
                                    // The progress view is shown when loading starts and hidden in
                                    // the failure and completion callbacks. Each use is
                                    // null-checked before touching it.
                                    if (idc.infordetail__pro != null)
                                    {
                                        idc.infordetail__pro.setVisibility(View.VISIBLE);
                                    }
                                }
                                
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                {
                                    // Whatever the failure type, the only effect is hiding the
                                    // progress view below.
                                    switch (failReason.getType())
                                    {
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
                                    }
                                    if (idc.infordetail__pro != null)
                                    {
                                        idc.infordetail__pro.setVisibility(View.GONE);
                                    }
                                }
                                
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                {
                                    if (idc.infordetail__pro != null)
                                    {
                                        idc.infordetail__pro.setVisibility(View.GONE);
                                    }
                                }
                                
                                @Override
                                public void onLoadingCancelled(String imageUri, View view)
                                {
                                    
                                    
                                }
                            });
                        
                        // 主题
                        idc.infordetails_item_title.setText(act.getTitle());
                        // 活动地点
                        idc.infordetails_address.setText(act.getAddress());
                        // 活动费用
                        if (act.getSigncost().equals("0"))
                        {
                            // The match is an exact string comparison, so only "0" shows the free
                            // label. "0.00" or "50" take the other branch.
                            idc.infordetails_cost.setText("免费");
                        }
                        else
                        {
                            // For example, a cost of "50" is displayed as "50元".
                            idc.infordetails_cost.setText(act.getSigncost() + "元");
                        }
                        
                        // 地址
                        idc.inforact_address.setText(act.getAddress());
                        // 参照物
                        idc.actroadmapAddress.setText(act.getActroadmapAddress());
                        // 时间
                        idc.infor_time.setText(ob.getStartTime() + "——" + ob.getEndTime());
                        
                        // 此处设置和显示活动详细内容
                        if (!Utils.isEmpty(ob.getNote()))
                        {
                            
                            // The client is attached before any content loads, so link handling
                            // inside the note goes through it.
                            idc.infor_note.setWebViewClient(new webViewClient());
                            // Blocks network images, so the note's text is shown without fetching
                            // images referenced by URL.
                            idc.infor_note.getSettings().setBlockNetworkImage(true);
                            // The HTML goes through loadDataWithBaseURL with no base URL, which
                            // takes it as it is (loadData would read "#" and "%" as URL syntax).
                            if (WKXApplication.getPhoneSdk() < Build.VERSION_CODES.HONEYCOMB)
                            {
                                idc.infor_note.loadDataWithBaseURL(null, ob.getNote(), mimeType, encoding, null);
                            }
                            else
                            {
                                idc.infor_note.loadDataWithBaseURL(null, ob.getNote(), mimeType, encoding, null);
                            }
                        }
                        
                        
                        break;
                    
                    default:
                        break;
                }
            }
        }, 2);
        // Sends the id under the key "activityId". Any exception during sending is only printed,
        // which leaves the page unfilled with no message to the user.
        try
        {
            imh.sendRequest(Constants.QUERYACTDETAIL,
                HttpDataConnet.POST_HTTPCONNET_TYPE,
                new String[] {"activityId"},
                new Object[] {activityId},
                null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    };
    
    /**
     * Does nothing if no request was ever created; otherwise it cancels the latest one.
     */
    public void onExit()
    {
        if (imh != null)
        {
            imh.httpCancelRequests(true);
        }
    };
}
