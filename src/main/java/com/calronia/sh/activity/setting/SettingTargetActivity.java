/*
 * Shows the target_setting layout and adds no behaviour of its own.
 */
package com.calronia.sh.activity.setting;

import android.os.Bundle;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;

/**
* <p>Description: [首页设置目标Activity]</p>
*/
@ContentView(R.layout.target_setting)
public class SettingTargetActivity extends BaseActivity {

    @Override
    public void onPreOnCreate(Bundle savedInstanceState) {
    }



    @Override
    public void releaseMemory() {

    }
}
