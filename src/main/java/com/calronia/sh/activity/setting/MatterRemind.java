/*
 * Lets the user pick one matter through a radio group and keeps the checked button's label in
 * matter. Back returns that label as "str" with result code 1, which AddRemindActivity turns into
 * a type key. If nothing was checked, the screen closes without setting a result.
 */
package com.calronia.sh.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.settingComponent.MatterRemindComponent;
import com.calronia.sh.service.settingServer.MatterRemindServer;

/**
 * Description :事件提醒类
 */
@ContentView(R.layout.matter_remind)
public class MatterRemind extends BaseActivity {
    @Injection
    MatterRemindComponent mrc;
    @Injection
    MatterRemindServer mrs;
    /**
     * Empty until a radio button is checked, and the empty value decides whether back sends a
     * result.
     */
    private String matter = "";

    @Override
    public void onPreOnCreate(Bundle savedInstanceState) {
        // The server is given this activity before the listener is attached.
        mrs.matterremind(MatterRemind.this);
        // matter keeps the label of the checked button. AddRemindActivity maps this exact text to a
        // type number, so the labels must match its strings.
        mrc.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.matter_exercise) {
                    matter = mrc.matter_exercise.getText().toString();
                } else if (checkedId == R.id.matter_sleep) {
                    matter = mrc.matter_sleep.getText().toString();
                } else if (checkedId == R.id.matter_eat) {
                    matter = mrc.matter_eat.getText().toString();
                } else if (checkedId == R.id.matter_medicine) {
                    matter = mrc.matter_medicine.getText().toString();
                } else if (checkedId == R.id.matter_sober) {
                    matter = mrc.matter_sober.getText().toString();
                } else if (checkedId == R.id.matter_rest) {
                    matter = mrc.matter_rest.getText().toString();
                }
            }
        });
    }

    @OnClick({R.id.my_back})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.my_back:
                // With nothing checked, the result stays the default, which is not 1, so
                // AddRemindActivity ignores it.
                if (!Utils.isEmpty(matter)) {
                    Intent intent = new Intent(this, AddRemindActivity.class);
                    intent.putExtra("str", matter);
                    // Code 1 matches the resultCode check in AddRemindActivity for request 1.
                    setResult(1, intent);
                    finish();
                }else{
                    finish();
                }
                break;
        }
    }

    @Override
    public void releaseMemory() {


    }
}
