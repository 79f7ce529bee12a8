/*
 * Sets up the main screen's bottom tab bar and handles leaving the app. init adds an
 * ActionFragment to the frame container and registers a radio-group listener. When a tab is
 * checked, the listener creates that tab's fragment on first use and swaps it into the same
 * container. exit applies a press-twice-to-quit rule with a 2-second window; the second press
 * clears a saved time string, runs onExit, closes all activities and ends the process. The
 * injected contentComp must be present before init, and showFragment depends on the
 * FragmentActivity that init stores.
 */
package com.calronia.sh.service;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioGroup;

import com.lyn.wkxannotationlib.app.LynActivityManager;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.R;
import com.calronia.sh.component.ContentComp;
import com.calronia.sh.fragment.ActionFragment;
import com.calronia.sh.fragment.InformationFragment;
import com.calronia.sh.fragment.MoreFragment;
import com.calronia.sh.service.bundingServer.BundlingService;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.NetUtils;

public class ContentService
{
    
    /**
     * These fields keep one object per tab, so returning to a tab reuses the same fragment object.
     * information and more stay null until their tab is first checked.
     */
    public ActionFragment action;
    public InformationFragment information;
    public MoreFragment more;
    @Injection
    ContentComp contentComp;
    private Context context;
    /**
     * Holds the time of the last prompting press, in milliseconds. Starting at 0 makes the first
     * exit() call always show the prompt, since currentTimeMillis minus 0 is far above 2000.
     */
    private long exitTime = 0;
    // 蓝牙模块
    @Injection
    BundlingService service;
    
    public void init(FragmentActivity context)
    {
        action = new ActionFragment();
        this.context = context;
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (action == null)
        {
            action = new ActionFragment();
        }
        // Uses add rather than replace because the frame is still empty at start-up; later tab
        // switches go through showFragment's replace.
        ft.add(R.id.frame, action).commit();
        
        // 给底部注册切换事件
        contentComp.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each case shows its tab's fragment, creating it first if the field is still
                // null.
                switch (group.getCheckedRadioButtonId())
                {
                    case R.id.action:
                        if (action == null)
                        {
                            action = new ActionFragment();
                            showFragment(action);
                        }
                        else
                        {
                            showFragment(action);
                        }
                        break;
                    case R.id.information:
                        if (information == null)
                        {
                            information = new InformationFragment();
                            showFragment(information);
                        }
                        else
                        {
                            showFragment(information);
                        }
                        break;
                    case R.id.more:
                        if (more == null)
                        {
                            more = new MoreFragment();
                            showFragment(more);
                        }
                        else
                        {
                            showFragment(more);
                        }
                        break;
                    
                }
            }
        });
    }
    
    private void showFragment(Fragment f)
    {
        // The cast depends on init having stored a FragmentActivity; calling this before init
        // fails on the null context.
        FragmentManager fm = ((FragmentActivity)this.context).getSupportFragmentManager();
        // replace removes whatever fragment currently sits in the frame and puts f there; commit
        // schedules the change rather than applying it at once.
        fm.beginTransaction().replace(R.id.frame, f).commit();
    }
    
    /**
     * Nulls the component and fragment references only while contentComp is still set, so a
     * repeated call skips that block. The service is unbound on every call where it is non-null.
     */
    public void onExit()
    {
        if (contentComp != null)
        {
            contentComp = null;
            action = null;
            information = null;
            more = null;
        }
        if (service != null)
        {
            Log.d("testDB", "注销蓝牙接收者");
            service.unbindService();
        }
    }
    
    public void exit()
    {
        // Example: a press at t=10000 shows the prompt and sets exitTime=10000. A press at 11500
        // differs by 1500, which is within 2000, so the app exits. A press at 12500 instead
        // differs by 2500 and only prompts again.
        if ((System.currentTimeMillis() - exitTime) > 2000)
        {
            NetUtils.showPrompt("再按一次退出程序", NetUtils.TOAST_SHOW);
            exitTime = System.currentTimeMillis();
        }
        else
        {
            // Resources are released through onExit before the activities are closed and
            // System.exit ends the process, so the service unbinding still runs while the app is
            // alive.
            ConfigurationVariable.saveTimeString("");
            onExit();
            LynActivityManager.getScreenManager().removeAllActivity();
            System.exit(0);
        }
    }
}
