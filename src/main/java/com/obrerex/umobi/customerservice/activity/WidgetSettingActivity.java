/*
 * Lets the user set the style of a home-screen widget (background, opacity and text colour),
 * previews it on one of four layouts, saves it as JSON in preferences and tells the matching
 * widget to redraw. onCreate works out the widget size type, loads any saved style into three
 * fields, shows it on the controls, and then attaches listeners. The listeners change those fields
 * and repaint the preview through applyBackground, applyAlpha and applyTextColor. Pressing OK
 * saves the fields, broadcasts an update to the widget provider class, returns the widget id to
 * the host and closes.
 */
package com.obrerex.umobi.customerservice.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.utils.JsonUtils;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget1x1;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget2x1;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget3x1;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget4x1;
import com.obrerex.umobi.customerservice.widget.layout.WidgetState;

/**
 * The configuration screen for all four widget sizes; widgetType decides which preview views every
 * apply method and the save step touch.
 */
public class WidgetSettingActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Holds this activity; used for preference reads and for building and sending the update
     * broadcast.
     */
    private Context context;

    private TextView titleText;

    /**
     * Preview views for each size: the outer layout is only made visible, the Bg view gets the
     * background drawable and its alpha, and the text views get the text colour.
     */
    private View widget1x1Layout;
    private View widget1x1LayoutBg;
    private TextView widget1x1Txt1;
    private TextView widget1x1Txt2;
    private TextView widget1x1Txt3;

    private View widget2x1Layout;
    private View widget2x1LayoutBg;
    private TextView widget2x1Txt1;
    private TextView widget2x1Txt2;
    private TextView widget2x1Txt3;

    private View widget3x1Layout;
    private View widget3x1LayoutBg;
    private TextView widget3x1Txt1;
    private TextView widget3x1Txt2;
    private TextView widget3x1Txt3;

    /**
     * The 4x1 preview has six text views, so applyTextColor colours six views here but three for
     * the other sizes.
     */
    private View widget4x1Layout;
    private View widget4x1LayoutBg;
    private TextView widget4x1Txt1;
    private TextView widget4x1Txt2;
    private TextView widget4x1Txt3;
    private TextView widget4x1Txt4;
    private TextView widget4x1Txt5;
    private TextView widget4x1Txt6;

    /**
     * Background style choice: radio_btn_1 maps to index 0 and any other button to index 1.
     */
    private RadioGroup styleRadioGroup;
    private SeekBar alphaSeekBar;
    private TextView alphaMinText;
    private TextView alphaValueText;
    private TextView alphaMaxText;
    private RadioGroup colorRadioGroup;

    private Button okButton;

    /**
     * Id from the launching intent; it is saved in the JSON and returned in the result intent so
     * the host can place the widget.
     */
    private int appWidgetId;
    /**
     * 0 = 1x1, 1 = 2x1, 2 = 3x1, 3 = 4x1. It selects the preview layout, the preference key and
     * the provider class; any other value makes every switch do nothing.
     */
    private int widgetType;

    /**
     * Current selections, loaded in onCreate, changed by the listeners and written out by onClick.
     */
    int textStyleIndex;
    /**
     * Seek bar position from 0 to 100, read as transparency: the preview opacity is 100 minus this
     * value.
     */
    int alphaProgress;
    /**
     * Full ARGB int; the defaults and all eight choices have alpha 0xff.
     */
    int textColor;

    /**
     * Takes an opacity percentage, shows it as text, and applies it to the background drawable of
     * the current size only.
     */
    final void applyAlpha(int aProgress){
        alphaValueText.setText(aProgress +"%");

        // Integer division happens before Math.round. Example: seek bar at 30 gives aProgress 70,
        // so 70*255 = 17850, /100 = 178, and the alpha is 178; aProgress 100 gives 255.
        int alphaValue = Math.round((aProgress*255)/100);
        switch (widgetType){
            case 0 :
                widget1x1LayoutBg.getBackground().setAlpha(alphaValue);
                break;
            case 1 :
                widget2x1LayoutBg.getBackground().setAlpha(alphaValue);
                break;
            case 2 :
                widget3x1LayoutBg.getBackground().setAlpha(alphaValue);
                break;
            case 3 :
                widget4x1LayoutBg.getBackground().setAlpha(alphaValue);
                break;
        }
    }

    /**
     * Index 0 picks the white drawable and any other index picks the black one. The 2x1 size has
     * its own pair of drawables, while the other sizes share widget_bg and widget_bg_black.
     */
    final void applyBackground(int aBackgroundIndex){
        switch (widgetType){
            case 0 :
                if (aBackgroundIndex == 0)
                    widget1x1LayoutBg.setBackgroundResource(R.drawable.widget_bg);
                else
                    widget1x1LayoutBg.setBackgroundResource(R.drawable.widget_bg_black);
                break;
            case 1 :
                if (aBackgroundIndex == 0)
                    widget2x1LayoutBg.setBackgroundResource(R.drawable.widget_bg_2x1_white);
                else
                    widget2x1LayoutBg.setBackgroundResource(R.drawable.widget_bg_2x1_black);
                break;
            case 2 :
                if (aBackgroundIndex == 0)
                    widget3x1LayoutBg.setBackgroundResource(R.drawable.widget_bg);
                else
                    widget3x1LayoutBg.setBackgroundResource(R.drawable.widget_bg_black);
                break;
            case 3 :
                if (aBackgroundIndex == 0)
                    widget4x1LayoutBg.setBackgroundResource(R.drawable.widget_bg);
                else
                    widget4x1LayoutBg.setBackgroundResource(R.drawable.widget_bg_black);
                break;
        }
    }

    /**
     * Paints every preview text view of the current size with the textColor field, so callers must
     * set textColor first.
     */
    final void applyTextColor(){
        switch (widgetType){
            case 0 :
                widget1x1Txt1.setTextColor(textColor);
                widget1x1Txt2.setTextColor(textColor);
                widget1x1Txt3.setTextColor(textColor);
                break;
            case 1 :
                widget2x1Txt1.setTextColor(textColor);
                widget2x1Txt2.setTextColor(textColor);
                widget2x1Txt3.setTextColor(textColor);
                break;
            case 2 :
                widget3x1Txt1.setTextColor(textColor);
                widget3x1Txt2.setTextColor(textColor);
                widget3x1Txt3.setTextColor(textColor);
                break;
            case 3 :
                widget4x1Txt1.setTextColor(textColor);
                widget4x1Txt2.setTextColor(textColor);
                widget4x1Txt3.setTextColor(textColor);
                widget4x1Txt4.setTextColor(textColor);
                widget4x1Txt5.setTextColor(textColor);
                widget4x1Txt6.setTextColor(textColor);
                break;
        }
    }

    /**
     * Only the OK button is handled. It saves the style, asks the widget to redraw, and reports
     * success to the widget host.
     */
    @Override
    public void onClick(View aView) {
        switch (aView.getId()){
            case R.id.button_ok :
                // WidgetState's fields are reused as a container: left = widget id, top = type,
                // right = style index, bottom = seek bar progress, gravity = colour. onCreate
                // reads back right, bottom and gravity.
                WidgetState obj = new WidgetState();
                obj.left = appWidgetId;
                obj.top = widgetType;
                obj.right = textStyleIndex;
                obj.bottom = alphaProgress;
                obj.gravity = textColor;

                StringBuilder sb = new StringBuilder();
                sb.append(JsonUtils.toJson(obj));

                // The key depends only on the size type, so all widgets of one size share the last
                // saved style, even though the id goes into the JSON.
                switch (widgetType){
                    case 0 :
                        PreferenceUtils.putString(this, PreferenceUtils.Key.WIDGET_1_1_STYLE, sb.toString());
                        break;
                    case 1 :
                        PreferenceUtils.putString(this, PreferenceUtils.Key.WIDGET_2_1_STYLE, sb.toString());
                        break;
                    case 2 :
                        PreferenceUtils.putString(this, PreferenceUtils.Key.WIDGET_3_1_STYLE, sb.toString());
                        break;
                    case 3 :
                        PreferenceUtils.putString(this, PreferenceUtils.Key.WIDGET_4_1_STYLE, sb.toString());
                        break;
                }

                // The intent is explicit to the provider class, so only that widget size gets the
                // update action. It is sent after the preference write so the provider can read
                // the new style.
                Class clazz = null;
                switch (widgetType){
                    case 0 :
                        clazz = CustomerServiceWidget1x1.class;
                        break;
                    case 1 :
                        clazz = CustomerServiceWidget2x1.class;
                        break;
                    case 2 :
                        clazz = CustomerServiceWidget3x1.class;
                        break;
                    case 3 :
                        clazz = CustomerServiceWidget4x1.class;
                        break;
                }

                if (clazz != null) {
                    Intent intent = new Intent(context, clazz);
                    intent.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
                    context.sendBroadcast(intent);
                }

                // Set result
                Intent resultValue = new Intent();
                // Needed for widget configuration: the host reads the id from the RESULT_OK intent
                // and keeps the widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                break;
        }
    }

    /**
     * The order matters: controls are set to the saved values before their listeners are attached,
     * so those setup calls fire no callbacks, and each apply method is then called once by hand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving by back, without pressing OK, reports cancel to the widget
        // host.
        setResult(RESULT_CANCELED);
        context = this;
        setContentView(R.layout.activity_widget_setting);

        Intent intent = getIntent();
        if(intent != null) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // -1 means the caller gave no type. The type is then read from the provider's
            // component name: the first match of "2x1", "3x1" or "4x1" wins, and anything else
            // falls back to 1x1.
            widgetType = intent.getIntExtra("CURRENT_WIDGET_TYPE", -1);
            if (widgetType == -1) {
                String info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId).provider.toShortString();
                if (info.contains("2x1")) {
                    widgetType = 1;
                } else if (info.contains("3x1")) {
                    widgetType = 2;
                } else if (info.contains("4x1")) {
                    widgetType = 3;
                } else {
                    widgetType = 0;
                }
            }

            titleText = (TextView)findViewById(R.id.title_txt);

            widget1x1Layout = findViewById(R.id.widget_1_1_layout);
            widget1x1LayoutBg = findViewById(R.id.widget_1_1_layout_bg);
            widget1x1Txt1 = (TextView)findViewById(R.id.widget_1_1_txt1);
            widget1x1Txt2 = (TextView)findViewById(R.id.widget_1_1_txt2);
            widget1x1Txt3 = (TextView)findViewById(R.id.widget_1_1_txt3);

            widget2x1Layout = findViewById(R.id.widget_2_1_layout);
            widget2x1LayoutBg = findViewById(R.id.widget_2_1_layout_bg);
            widget2x1Txt1 = (TextView)findViewById(R.id.widget_2_1_txt1);
            widget2x1Txt2 = (TextView)findViewById(R.id.widget_2_1_txt2);
            widget2x1Txt3 = (TextView)findViewById(R.id.widget_2_1_txt3);

            widget3x1Layout = findViewById(R.id.widget_3_1_layout);
            widget3x1LayoutBg = findViewById(R.id.widget_3_1_layout_bg);
            widget3x1Txt1 = (TextView)findViewById(R.id.widget_3_1_txt1);
            widget3x1Txt2 = (TextView)findViewById(R.id.widget_3_1_txt2);
            widget3x1Txt3 = (TextView)findViewById(R.id.widget_3_1_txt3);

            widget4x1Layout = findViewById(R.id.widget_4_1_layout);
            widget4x1LayoutBg= findViewById(R.id.widget_4_1_layout_bg);
            widget4x1Txt1 = (TextView)findViewById(R.id.widget_4_1_txt1);
            widget4x1Txt2 = (TextView)findViewById(R.id.widget_4_1_txt2);
            widget4x1Txt3 = (TextView)findViewById(R.id.widget_4_1_txt3);
            widget4x1Txt4 = (TextView)findViewById(R.id.widget_4_1_txt4);
            widget4x1Txt5 = (TextView)findViewById(R.id.widget_4_1_txt5);
            widget4x1Txt6 = (TextView)findViewById(R.id.widget_4_1_txt6);

            styleRadioGroup = (RadioGroup)findViewById(R.id.radio_group);
            alphaSeekBar = (SeekBar)findViewById(R.id.alpha_seekbar);
            alphaMinText = (TextView)findViewById(R.id.alpha_seekbar_txt1);
            alphaValueText = (TextView)findViewById(R.id.alpha_seekbar_txt2);
            alphaMaxText = (TextView)findViewById(R.id.alpha_seekbar_txt3);
            colorRadioGroup = (RadioGroup)findViewById(R.id.color_radio_group);
            okButton = (Button)findViewById(R.id.button_ok);
            okButton.setOnClickListener(this);

            // Loads the saved JSON for this size and shows only that size's preview layout; the
            // other three keep their layout-defined visibility.
            String widgetData = null;
            switch (widgetType){
                case 0 :
                    widgetData = PreferenceUtils.getString(context, PreferenceUtils.Key.WIDGET_1_1_STYLE);
                    widget1x1Layout.setVisibility(View.VISIBLE);
                    break;
                case 1 :
                    widgetData = PreferenceUtils.getString(context, PreferenceUtils.Key.WIDGET_2_1_STYLE);
                    widget2x1Layout.setVisibility(View.VISIBLE);
                    break;
                case 2 :
                    widgetData = PreferenceUtils.getString(context, PreferenceUtils.Key.WIDGET_3_1_STYLE);
                    widget3x1Layout.setVisibility(View.VISIBLE);
                    break;
                case 3 :
                    widgetData = PreferenceUtils.getString(context, PreferenceUtils.Key.WIDGET_4_1_STYLE);
                    widget4x1Layout.setVisibility(View.VISIBLE);
                    break;
            }

            // With no saved style, the defaults are white background index 0, seek bar at 0 (full
            // opacity 255) and opaque black text.
            if (TextUtils.isEmpty(widgetData)) {
                textStyleIndex = 0;
                alphaProgress = 0;
                textColor = 0xff000000;
            }else{
                // Only style, progress and colour are taken from the JSON. The widget id and type
                // stored in it are ignored in favour of the intent's values.
                WidgetState obj = JsonUtils.fromJson(widgetData, WidgetState.class);
                textStyleIndex = obj.right;
                alphaProgress = obj.bottom;
                textColor = obj.gravity;
            }

            titleText.setText("위젯 스타일 설정");
            alphaMinText.setText("MIN");
            alphaMaxText.setText("MAX");
            // Any index other than 0 checks the second button, matching the 0/1 mapping in the
            // listener.
            styleRadioGroup.check(textStyleIndex == 0 ? R.id.radio_btn_1 : R.id.radio_btn_2);

            applyBackground(textStyleIndex);
            // Changing style replaces the background drawable, so applyAlpha runs again to put the
            // current opacity onto the new background.
            styleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    textStyleIndex = checkedId == R.id.radio_btn_1 ? 0 : 1;
                    applyBackground(textStyleIndex);
                    applyAlpha(100 - alphaProgress);
                }
            });

            // Range 0 to 100 matches the percentage that applyAlpha expects after the 100 minus
            // inversion.
            alphaSeekBar.setMax(100);
            alphaSeekBar.setProgress(alphaProgress);
            // Runs after applyBackground so the opacity lands on the drawable that is actually
            // shown.
            applyAlpha(100 - alphaProgress);
            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    alphaProgress = progress;
                    applyAlpha(100 - alphaProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Checks the radio button whose colour equals the saved ARGB value exactly. If the
            // value matches none of the eight, no button is checked, but the colour still goes to
            // the preview.
            switch (textColor){
                case 0xffffffff :
                    colorRadioGroup.check(R.id.color_radio_btn_1);
                    break;
                case 0xffffb964 :
                    colorRadioGroup.check(R.id.color_radio_btn_2);
                    break;
                case 0xffff8f6f :
                    colorRadioGroup.check(R.id.color_radio_btn_3);
                    break;
                case 0xffff2d76 :
                    colorRadioGroup.check(R.id.color_radio_btn_4);
                    break;
                case 0xffed23a7 :
                    colorRadioGroup.check(R.id.color_radio_btn_5);
                    break;
                case 0xffca00a1 :
                    colorRadioGroup.check(R.id.color_radio_btn_6);
                    break;
                case 0xff682b91 :
                    colorRadioGroup.check(R.id.color_radio_btn_7);
                    break;
                case 0xff000000 :
                    colorRadioGroup.check(R.id.color_radio_btn_8);
                    break;
            }
            // Called directly because the colour listener is attached only afterwards and so did
            // not fire for the check above.
            applyTextColor();

            // Each of the eight buttons maps to a fixed ARGB value, the same values as the switch
            // above. An unknown id leaves textColor unchanged but still repaints.
            colorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.color_radio_btn_1 :
                            textColor = 0xffffffff;
                            break;
                        case R.id.color_radio_btn_2 :
                            textColor = 0xffffb964;
                            break;
                        case R.id.color_radio_btn_3 :
                            textColor = 0xffff8f6f;
                            break;
                        case R.id.color_radio_btn_4 :
                            textColor = 0xffff2d76;
                            break;
                        case R.id.color_radio_btn_5 :
                            textColor = 0xffed23a7;
                            break;
                        case R.id.color_radio_btn_6 :
                            textColor = 0xffca00a1;
                            break;
                        case R.id.color_radio_btn_7 :
                            textColor = 0xff682b91;
                            break;
                        case R.id.color_radio_btn_8 :
                            textColor = 0xff000000;
                            break;
                    }
                    applyTextColor();
                }
            });
        }
    }

    /**
     * These lifecycle methods only call the superclass. Nothing is saved here because the style is
     * written only when OK is pressed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
