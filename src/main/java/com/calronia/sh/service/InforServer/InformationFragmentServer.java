/*
 * Shows a paged list of ActivityInfo items inside a pull-to-refresh list view. information() must
 * run after ifc is injected: it wires the refresh callbacks, builds the list and adapter, shows a
 * loading dialog and requests the current page. Pulling down reloads page 1 and replaces the list;
 * pulling up asks for the next page until pageNum reaches allPage. Each request builds a new
 * InformationHttp whose main-looper handler merges the results, takes the paging counters from the
 * response and ends the refresh animation. onFresh must run before initData, because mListView is
 * obtained in onFresh and used in initData.
 */
package com.calronia.sh.service.InforServer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.adapter.InforAdapter.InforAdapter;
import com.calronia.sh.component.InforComponent.InformationFragmentComponent;
import com.calronia.sh.entity.ActivityInfo;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.inforHttp.InformationHttp;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.util.ArrayList;

public class InformationFragmentServer {
    private Context context;
    @Injection
    InformationFragmentComponent ifc;
    private Handler mHandler;
    private InforAdapter inforAdapter;
    private ListView mListView;
    /**
     * Set true by pull-down so the next successful response replaces the list instead of being
     * appended to it.
     */
    private boolean isUpload = false;
    private ArrayList<ActivityInfo> list;
    /**
     * Page number last reported by the server, not just the last page requested.
     */
    private int pageNum = 1;
    /**
     * Total pages from the last successful response; it stays 0 until then, so a pull-up before
     * any data arrives gets the last-page prompt (1 < 0 is false).
     */
    private int allPage;
    private InformationHttp imh = null;

    public void information(Context context) {
        this.context = context;
        onFresh();
        initData();
        ProgressDialogUtil.startLoad(context, "正在加载...");
        getInforListData(pageNum, false);
    }

    public void initData() {
        mHandler = new Handler();
        list = new ArrayList<ActivityInfo>();
        inforAdapter = new InforAdapter(context);
        mListView.setAdapter(inforAdapter);
        inforAdapter.setList(list);
    }

    private void onFresh() {
        setRefreshLabels();
        ifc.pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = ifc.pull_refresh_scrollview.getRefreshableView();
        ifc.pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉更新
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Both callbacks wait 1500 ms before acting, which keeps the refreshing header or
                // footer visible for at least that long.
                ifc.pull_refresh_scrollview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isUpload = true;
                        getInforListData(1, true);
                    }
                }, 1500);
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                ifc.pull_refresh_scrollview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isUpload = false;
                        {
                            // With pageNum 2 and allPage 3, page 3 is requested; at 3 of 3 no
                            // request is sent, so the refresh is completed here or the footer
                            // would keep spinning.
                            if (pageNum < allPage) {
                                pageNum++;
                                getInforListData(pageNum, false);
                            } else {
                                ifc.pull_refresh_scrollview.onRefreshComplete();
                                NetUtils.showPrompt("亲，已是最后一页了", NetUtils.TOAST_SHOW);
                            }
                        }
                    }
                }, 1500);
            }
        });
    }


    public void setRefreshLabels() {
        // 上拉加载更多设置
        ifc.pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 正在加载时显示的信息
        ifc.pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 上拉时显示的信息
        ifc.pull_refresh_scrollview.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 释放时显示的信息
        // 下拉刷新的设置
        ifc.pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");// 正在刷新时显示的信息
        ifc.pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 下拉时显示的信息
        ifc.pull_refresh_scrollview.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");// 释放时显示的信息
    }

    public void getInforListData(int page, final boolean isLoad) {
        // The handler is bound to the main looper so the list and adapter are only changed on the
        // UI thread.
        imh = new InformationHttp(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                InformationHttp ob = (InformationHttp) msg.obj;
                ProgressDialogUtil.stopLoad();
                // Only 0 is treated as data; any other value just dismisses the dialog and ends
                // the refresh below.
                switch (ob.isDataExist()) {
                    case 0:
                        // Clearing first keeps a pull-down from showing page 1 twice.
                        if (isUpload)//刷新先清空数据
                        {
                            if (list != null) {
                                list.clear();
                            }
                        }
                        list.addAll(ob.getList());//添加新数据到list集合
                        // Taken from the response, so after a pull-down the next pull-up continues
                        // from the page the server reports.
                        pageNum = ob.getPageNum();
                        allPage = ob.getAllPage();

                        inforAdapter.setList(list);
                        inforAdapter.notifyDataSetChanged();
                        break;
                    default:

                        break;

                }
                // Runs on both branches, so the refresh animation stops even when no data came
                // back.
                ifc.pull_refresh_scrollview.onRefreshComplete();
            }
        }, 2);
        try {
            // The page goes out as the "pageNum" POST parameter; an exception here is only logged,
            // and nothing in this method dismisses the loading dialog.
            imh.sendRequest(Constants.QUERYINFORMATION, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[]{"pageNum"}, new Object[]{page}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the last request can be cancelled, since imh is replaced on every call to
     * getInforListData.
     */
    public void onExit() {
        if (imh != null) {
            imh.httpCancelRequests(true);

        }
        list.clear();
    }
}
