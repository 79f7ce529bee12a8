/*
 * Shows the list of bracelet reminders that AlertService loads, and reloads it in onResume each
 * time the screen comes back. The add button opens AddRemindActivity in add mode (types 1) with an
 * empty BraceletRemind, but only while the service's list has fewer than 10 entries. When a result
 * with code 1 comes back, its "types" extra picks a fresh query (1) or updateBraceletRemind (2).
 */
package com.calronia.sh.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.settingComponent.AlertComponent;
import com.calronia.sh.entity.BraceletRemind;
import com.calronia.sh.service.settingServer.AlertService;
import com.calronia.sh.util.NetUtils;

/**
 * Description :闹钟类
 */
@ContentView(R.layout.remind)
public class AlertActivity extends BaseActivity {


    @Injection
    AlertService service;
    @Injection
    AlertComponent alertComp;
    /**
     * Read from the result extras with -1 as default; a result without data keeps the previous
     * value.
     */
    private int types; // 1为新增，2为修改

    @Override
    public void onPreOnCreate(Bundle savedInstanceState) {
        service.init(AlertActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on the add screen show up on return.
        service.queryBraceletRemind();

    }


    @OnClick({R.id.my_back, R.id.my_suer})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.my_back:
                finish();
                break;
            case R.id.my_suer:
                if (!Utils.isFastDoubleClick(800)) {
                    // The limit is 10, so the button works only while the list holds 0 to 9
                    // reminders.
                    if (service.list.size() < 10) {// 最多可添加10条提醒，超过10条不可继续添加
                        Intent inte = new Intent(AlertActivity.this, AddRemindActivity.class);// 添加闹钟
                        inte.putExtra("types",1);
                        // An empty reminder is still passed because AddRemindActivity reads the
                        // "remind" extra without a null check.
                        inte.putExtra("remind", new BraceletRemind());
                        startActivityForResult(inte, 1);
                    } else {
                        NetUtils.showPrompt("事项提醒已达到上限", NetUtils.TOAST_SHOW);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:// 跳转后回调
                // Result codes other than 1 leave the list untouched.
                if (resultCode == 1) {
                    if(data!=null)
                    types=data.getIntExtra("types",-1);
                    if(types==1){
                        service.queryBraceletRemind();
                    }else if(types==2){
                        service.updateBraceletRemind();
                    }
                    break;
                }
                break;
        }
    }
    @Override
    public void releaseMemory() {
        if (service != null) {
            service.onExit();
        }
    }
}
