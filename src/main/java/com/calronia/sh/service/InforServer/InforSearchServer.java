/*
 * Runs a keyword search over activities shown in a pull-to-refresh list. inforsearch must come
 * after injection has filled isc: it takes the inner ListView, and init builds the adapter over
 * the shared list and registers editor, text, scroll, last-item and refresh listeners. An editor
 * action or a pull-down reads the keyword and requests page 1 with the list cleared. A pull-up
 * asks for the next page while pageNum < allPage, reusing the saved keyword, and appends the rows.
 * Replies arrive on the main looper; replies to superseded requests are dropped, and successful
 * ones update the page counters. onExit cancels the current request and empties the list.
 */
package com.calronia.sh.service.InforServer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.adapter.InforAdapter.InforAdapter;
import com.calronia.sh.component.InforComponent.InforSearchComponent;
import com.calronia.sh.entity.ActivityInfo;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.inforHttp.InformationHttp;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;

import java.util.ArrayList;

public class InforSearchServer
{
    @Injection
    InforSearchComponent isc;
    private Context context;
    /**
     * allPage starts at 0, so a pull-up before any successful reply goes straight to the last-page
     * prompt, because pageNum 1 < 0 is false.
     */
    private int allPage;
    /**
     * Starts at 1, is raised by a pull-up, and is overwritten with the server's page number on
     * each reply that has rows.
     */
    private int pageNum = 1;
    /** 标记显示隐藏 */
    private boolean mIsUp = false;
    /** 标记滑动的位置 */
    private int mLastFirstVisibleItem = 0;
    private InforAdapter inforAdapter;
    private InformationHttp imh = null;
    private boolean isUpload = false;
    private ArrayList<ActivityInfo> list;
    /**
     * Keyword of the latest search. Pull-up reuses it, so later pages match that search even if
     * the text field has since been edited.
     */
    private String queStr = "";
    private ListView dislistview;
    
    public String getQueStr()
    {
        return queStr;
    }
    
    public void setQueStr(String queStr)
    {
        this.queStr = queStr;
    }
    
    public void inforsearch(Context context)
    {
        this.context = context;
        // getRefreshableView gives the ListView wrapped by the pull-to-refresh view; the adapter
        // and scroll listener go on that inner list.
        dislistview = isc.discuss_partake_listview.getRefreshableView();
        init();
    }
    
    public void searchAndClearList(boolean fresh, boolean isUpload)
    {
        queStr = isc.discusslist_seach.getText().toString();
        
        if (!Utils.isEmpty(queStr))
        {
            // A search always restarts at page 1.
            getInforListData(1, fresh, isUpload, queStr);
        }
        else
        {
            // Nothing is sent when the field is empty. The refresh is completed here so the
            // pull-down spinner does not stay visible.
            isc.discuss_partake_listview.onRefreshComplete();
            NetUtils.showPrompt("请输入搜索关键字", NetUtils.TOAST_SHOW);
        }
    }
    
    public void init()
    {
        list = new ArrayList<ActivityInfo>();
        inforAdapter = new InforAdapter(context);
        inforAdapter.setList(list);
        dislistview.setAdapter(inforAdapter);
        inforAdapter.notifyDataSetChanged();
        isc.discusslist_seach.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                
                // Every editor action fires a search, and returning true marks the action as
                // handled.
                searchAndClearList(true, true);
                
                return true;
            }
        });
        isc.discusslist_seach.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The button beside the field reads "搜索" while there is text and "取消" when the
                // field is empty.
                boolean empty = Utils.isEmpty(isc.discusslist_seach.getText().toString());
                if (!empty)
                {
                    isc.discusslist_seach_cancle.setText("搜索");
                }
                else
                {
                    isc.discusslist_seach_cancle.setText("取消");
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        /**
         * -------------------------------------- 监听上拉下拉状态 滑动刷新显示
         * ----------------------------------------------------
         */
        dislistview.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // 滑动时调用此方法
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The scroll direction comes from how the first visible position changed since the
                // last state change. Example: 3 to 7 selects the load-more labels, 7 to 2 selects
                // the refresh labels, and an unchanged position keeps the current labels.
                if (view.getId() == dislistview.getId())
                {
                    final int currentFirstVisibleItem = dislistview.getFirstVisiblePosition();
                    if (currentFirstVisibleItem > mLastFirstVisibleItem)
                    {
                        mIsUp = true;
                        setRefreshLabels(mIsUp);
                    }
                    else if (currentFirstVisibleItem < mLastFirstVisibleItem)
                    {
                        mIsUp = false;
                        setRefreshLabels(mIsUp);
                    }
                    
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Reapplies the labels for the current direction on every scroll callback.
                setRefreshLabels(mIsUp);
            }
        });
        isc.discuss_partake_listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            
            @Override
            public void onLastItemVisible()
            {
                // Reaching the last row selects the load-more labels; they are applied on the next
                // scroll callback.
                mIsUp = true;
            }
        });
        // BOTH turns on pulling down to refresh and pulling up to load more.
        isc.discuss_partake_listview.setMode(PullToRefreshBase.Mode.BOTH);
        isc.discuss_partake_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The search starts 1500 ms after the pull-down and clears the list through
                // fresh=true.
                isc.discuss_partake_listview.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isUpload = true;
                        searchAndClearList(true, false);
                    }
                }, 1500);
                
            }
            
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView)
            {
                
                isc.discuss_partake_listview.postDelayed(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                isUpload = true;
                                // Example: with pageNum 2 and allPage 3, page 3 is requested
                                // without clearing the list. With pageNum 3, the last-page prompt
                                // is shown and the refresh is ended instead.
                                if (pageNum < allPage)
                                {
                                    pageNum++;
                                    getInforListData(pageNum, false, false,queStr);
                                }else
                                {
                                    isc.discuss_partake_listview.onRefreshComplete();
                                    NetUtils.showPrompt("亲，已是最后一页了", NetUtils.TOAST_SHOW);
                                }
                            }
                        }, 1500);
            }
        });
    }
    
    /**
     * --------------------------------------- 根据滑动方向切换刷新提示文字
     * -----------------------------------------------------
     * 
     * @param isUp
     *            传来标记
     */
    public void setRefreshLabels(boolean isUp)
    {
        // When isUp is true, the loading-more labels are set; otherwise the pull-to-refresh labels
        // are set.
        if (isUp)
        {
            isc.discuss_partake_listview.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
            isc.discuss_partake_listview.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
            isc.discuss_partake_listview.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
        }
        else
        {
            isc.discuss_partake_listview.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
            isc.discuss_partake_listview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
            isc.discuss_partake_listview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
        }
    }
    
    public void getInforListData(int page, boolean fresh, boolean isLoad, String str)
    {
        // Each call builds a new request and Handler and stores it in imh. The handler reads the
        // fresh flag captured from this call.
        imh = new InformationHttp(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                InformationHttp ob = (InformationHttp)msg.obj;
                // A reply to a request that a newer one replaced is dropped.
                if (ob != imh) return;
                
                switch (ob.isDataExist())
                {
                    case 0:
                        
                        if (list != null && fresh)
                        {
                            // A new search clears the list first; a further page (pull-up) is
                            // appended to the rows shown.
                            list.clear();
                        }
                        // The page counters and adapter are updated only when the reply has rows.
                        // An empty page only shows the not-found prompt.
                        if (list != null && ob.getList().size() > 0)
                        {
                            
                            list.addAll(ob.getList());
                            pageNum = ob.getPageNum();
                            allPage = ob.getAllPage();
                            inforAdapter.setList(list);
                            inforAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            NetUtils.showPrompt("没有找到符合相关条件的活动", NetUtils.TOAST_SHOW);
                        }
                        
                        
                        break;
                    
                    // Result -1 shows the not-found prompt, and every other non-zero result shows
                    // the no-data prompt.
                    case -1:
                        NetUtils.showPrompt("没有找到符合相关条件的活动", NetUtils.TOAST_SHOW);
                        break;
                    default:
                        NetUtils.showPrompt("没有数据可加载", NetUtils.TOAST_SHOW);
                        break;
                }
                // Runs for every reply that passes the identity check, whatever its result, so the
                // pull spinner always stops.
                isc.discuss_partake_listview.onRefreshComplete();
            }
        }, 2);
        try
        {
            // The keys "pageNum" and "str" pair by position with the page number and the keyword.
            imh.sendRequest(Constants.QUERYINFORMATION,
                HttpDataConnet.POST_HTTPCONNET_TYPE,
                new String[] {"pageNum", "str"},
                new Object[] {page, str},
                null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * list is created in init, so this expects inforsearch to have run first. The cancel only
     * happens when a request exists.
     */
    public void onExit()
    {
        if (imh != null)
        {
            imh.httpCancelRequests(true);
        }
        list.clear();
    }
}
