/*
 * Forwards spinner selections to SettingsActivity.onOptionSelected together with the position
 * fixed at construction, so one class can serve several spinners.
 */
package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.alrofen.double_camera.SettingsActivity;

/**
 * 设置选择器监听
 */
public class SettingSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SettingsActivity activity;
    public final int position;

    public SettingSpinnerListener(SettingsActivity activity,int position) {
        this.activity = activity;
        this.position = position;
    }

    // 视图带标记时跳过本次选择，并清除标记
    @Override
    public void onItemSelected(final AdapterView<?> parent, View view,final int pos, long id) {
        final Object tag = parent.getTag();
        // A tag set before the selection is changed in code therefore stops that one change from
        // reaching onOptionSelected.
        if(tag != null){
            parent.setTag(null);
        }else{
            // The constructor's position goes first and the selected item index pos second.
            SettingsActivity.onOptionSelected(activity, this.position,pos);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }

}
