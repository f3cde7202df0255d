/*
 * Lets the user edit their member name, starting from the "name" intent extra. The save button
 * refuses a blank name or one equal to the starting value, and otherwise sends the new name to the
 * server. On success it posts a "name" event with the new name on the default EventBus and closes
 * the screen. On failure it shows a retry toast and stays open.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.R;

import org.greenrobot.eventbus.EventBus;

//设置会员名字

public class ModifyPersonNameActivity extends FBaseActivity{

    private static final String TAG = ModifyPersonNameActivity.class.getSimpleName();
    private EditText nameEdt;
    /**
     * Name passed in by the caller; saving is refused until the text differs from it.
     */
    private String name;
    private String newName;
    private Button keepBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_person_name);
        name = getIntent().getStringExtra("name");
        initView();
    }

    private void initView() {
        initTitleBar("会员名称");
        nameEdt = (EditText) findViewById(R.id.id_edt_name);
        keepBtn=(Button) findViewById(R.id.btn_keep);
        nameEdt.setText(name);
        initBtnListener();
    }
    private void initBtnListener(){
        keepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, but a name made only of spaces counts as empty.
                newName=nameEdt.getText().toString();
                if(newName.trim().equals("")){
                    Toast.makeText(context,"会员名不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comparison uses the untrimmed text, so " Tom" and "Tom" count as different
                // and the padded text is what gets sent.
                if(name.equals(newName)){
                    Toast.makeText(context,"会员名一样不能更改",Toast.LENGTH_SHORT).show();
                    return;
                }
                actionClient.getPersonInfoAction().updateName(newName, new ActionCallbackListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Toast.makeText(context,"修改成功",Toast.LENGTH_SHORT).show();
                        // Posted before finish() so that any subscriber on the default bus
                        // receives the new name.
                        EventBus.getDefault().post(new MessageEvent("name",newName));
                        finish();
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        Toast.makeText(context,"修改失败请重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
