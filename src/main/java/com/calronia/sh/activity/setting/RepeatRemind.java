/*
 * Shows seven weekday check boxes and, on back, joins the labels of the checked ones into one
 * string for AddRemindActivity. Labels are added in fixed Sunday-to-Saturday order, each followed
 * by a single space, and sent as "str" with result code 2. AddRemindActivity splits that string on
 * spaces and maps each label to a day number, so the layout labels must match its weekday strings.
 * With no box checked, the screen closes without setting a result.
 */
package com.calronia.sh.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.settingComponent.RepeatRemindComponent;

/**
 * Description :重复提醒类
 */
@ContentView(R.layout.repeat_remind)
public class RepeatRemind extends BaseActivity {
    @Injection
    RepeatRemindComponent rrc;

    @Override
    public void onPreOnCreate(Bundle savedInstanceState) {
        rrc.repeat_sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rrc.repeat_sunday.isChecked()) {
                    CharSequence text = rrc.repeat_sunday.getText();
                }
            }
        });
        rrc.repeat_monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rrc.repeat_monday.isChecked()) {
                    CharSequence text = rrc.repeat_monday.getText();
                }
            }
        });
        rrc.repeat_tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rrc.repeat_tuesday.isChecked()) {
                    CharSequence text = rrc.repeat_tuesday.getText();
                }
            }
        });
        rrc.repeat_wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rrc.repeat_wednesday.isChecked()) {
                    CharSequence text = rrc.repeat_wednesday.getText();
                }
            }
        });
        rrc.repeat_thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rrc.repeat_tuesday.isChecked()) {
                    CharSequence text = rrc.repeat_tuesday.getText();
                }
            }
        });
        rrc.repeat_friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rrc.repeat_friday.isChecked()) {
                    CharSequence text = rrc.repeat_friday.getText();
                }
            }
        });
        rrc.repeat_saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rrc.repeat_saturday.isChecked()) {
                    CharSequence text = rrc.repeat_saturday.getText();
                }
            }
        });
    }

    @OnClick({R.id.my_back})
    public void onclick(View v) {
        // Only the back control is bound, and back is also how the selection is returned.
        switch (v.getId()) {
            case R.id.my_back:
                // Built by concatenation; each checked day adds its label and one space.
                String result = "";
                // Checks run Sunday first, so the labels (and the day numbers AddRemindActivity
                // builds from them, with Sunday as 7) follow this order whatever order the boxes
                // were ticked in.
                if (rrc.repeat_sunday.isChecked()) {
                    result += rrc.repeat_sunday.getText() + " ";
                }
                if (rrc.repeat_monday.isChecked()) {
                    result += rrc.repeat_monday.getText() + " ";
                }
                if (rrc.repeat_tuesday.isChecked()) {
                    result += rrc.repeat_tuesday.getText() + " ";
                }
                if (rrc.repeat_wednesday.isChecked()) {
                    result += rrc.repeat_wednesday.getText() + " ";
                }
                if (rrc.repeat_thursday.isChecked()) {
                    result += rrc.repeat_thursday.getText() + " ";
                }
                if (rrc.repeat_friday.isChecked()) {
                    result += rrc.repeat_friday.getText() + " ";
                }
                if (rrc.repeat_saturday.isChecked()) {
                    // If Monday and Friday are checked, result is Monday's label, a space,
                    // Friday's label and a space, which AddRemindActivity turns into "1,5".
                    result += rrc.repeat_saturday.getText() + " ";
                }
                // Empty only when no box is checked, since every checked box adds at least a
                // space.
                if (!Utils.isEmpty(result)) {
                    Intent intent = new Intent(RepeatRemind.this, AddRemindActivity.class);
                    intent.putExtra("str", result);
                    // Code 2 matches the resultCode check in AddRemindActivity for request 2.
                    setResult(2, intent);
                    finish();
                }else{
                    // The result stays the default, so AddRemindActivity keeps its previous days.
                    finish();
                }
                break;
        }
    }

    @Override
    public void releaseMemory() {
    }
}
