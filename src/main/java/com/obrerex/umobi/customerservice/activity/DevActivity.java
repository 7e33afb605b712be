/*
 * Lets the user pick which server address the app uses and saves it under
 * PreferenceUtils.Key.MAIN_URL. onCreate fills a fixed list of preset addresses and shows the
 * saved address, or the first preset when none is saved. The change button opens a single-choice
 * dialog of the presets plus a "기타" entry, which leads to a second dialog with a free-text field.
 * Either path only updates the on-screen label. Nothing is stored until the confirm button writes
 * the label's text and closes the activity.
 */
package com.obrerex.umobi.customerservice.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;

import java.util.ArrayList;

public class DevActivity extends AppCompatActivity implements View.OnClickListener {
    TextView serverUrlView;
    Button serverChangeButton;
    Button confirmButton;
    /**
     * Preset addresses offered in the picker, in display order; onClick appends the "기타" entry
     * after them, so a new preset needs only another add here.
     */
    ArrayList<String> serverUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev);
        this.confirmButton = (Button) findViewById(R.id.button);
        this.serverChangeButton = (Button) findViewById(R.id.btn_server_change);
        this.serverUrlView = (TextView) findViewById(R.id.textview_server_url);
        this.confirmButton.setOnClickListener(this);
        this.serverChangeButton.setOnClickListener(this);
        this.serverUrls.add("https://m.service.example");
        this.serverUrls.add("https://dev.service.example");
        this.serverUrls.add("https://test1.shop.example");
        this.serverUrls.add("https://test2.shop.example");
        // A null or empty saved value means no choice was ever confirmed, so the label falls back
        // to the same address as the first preset.
        String mainUrl = PreferenceUtils.getString(this, PreferenceUtils.Key.MAIN_URL);
        if (mainUrl == null || mainUrl.equalsIgnoreCase("")) {
            mainUrl = "https://m.service.example";
        }
        this.serverUrlView.setText(mainUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_server_change:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("서버선택");
                // Final because the selection listener looks the tapped row up in it by position;
                // with four presets, position 4 is the "기타" entry.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
                for (String url : this.serverUrls) {
                    adapter.add(url);
                }
                adapter.add("기타");
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int item) {
                        String name = adapter.getItem(item);
                        // The custom entry is matched by its text, not its position, so this check
                        // still works if presets are added before it.
                        if ("기타".equalsIgnoreCase(name)) {
                            // let the user type a custom server address
                            AlertDialog.Builder inputBuilder = new AlertDialog.Builder(DevActivity.this);
                            inputBuilder.setTitle("주소입력");
                            final EditText text = new EditText(DevActivity.this);
                            // The field starts with the current label text, so a custom address is
                            // edited from whatever was last chosen.
                            text.setText(DevActivity.this.serverUrlView.getText());
                            inputBuilder.setView(text);
                            inputBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    // The typed text goes to the label as-is, with no format
                                    // check; an empty entry is caught later by the confirm
                                    // button's toast.
                                    DevActivity.this.serverUrlView.setText(text.getText().toString());
                                    dialog.dismiss();
                                }
                            };
                            inputBuilder.setPositiveButton("확인", onClickListener);
                            inputBuilder.show();
                            return;
                        }
                        DevActivity.this.serverUrlView.setText(name);
                    }
                });
                builder.show();
                return;
            case R.id.button:
                // Empty label text blocks saving, so MAIN_URL is never overwritten with an empty
                // string from this screen.
                if (this.serverUrlView.getText().toString() == null || this.serverUrlView.getText().toString().isEmpty()) {
                    Toast.makeText(this, "서버주소를선택하세요", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only this path persists the choice; leaving the activity any other way keeps the
                // stored address unchanged.
                PreferenceUtils.putString(this, PreferenceUtils.Key.MAIN_URL, this.serverUrlView.getText().toString());
                finish();
                return;
            default:
                return;
        }
    }
}
