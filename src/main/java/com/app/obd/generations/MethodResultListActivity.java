/*
 * Shows a back-button title bar and a list of completed method entries. The list is read from
 * MethodManager once in onCreate and handed to MethodAdapter, so it does not refresh while the
 * screen stays open. The back button is the only handled click.
 */
package com.app.obd.generations;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.obd.MethodQueune.MethodManager;
import com.app.obd.MethodQueune.MethodModel;
import com.app.obd.adapter.MethodAdapter;

import java.util.List;

public class MethodResultListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = MethodResultListActivity.class
            .getSimpleName();

    private ListView lvMethod;
    private MethodAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        initViews();
        // getInstance runs before the static getCompletedList read; its return value is not kept.
        MethodManager.getInstance(app);
        List<MethodModel> models = MethodManager.getCompletedList();
        // The adapter gets the list once here; entries completed later appear only after the
        // activity is recreated.
        adapter = new MethodAdapter(this, models);
        lvMethod.setAdapter(adapter);
    }

    public void initViews() {
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setText("");
        btnTitleLeft.setOnClickListener(this);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        tvTitleText.setText(getResources().getString(
                R.string.History_instruction_list));
        // The list view is looked up here because onCreate sets its adapter right after initViews
        // returns.
        lvMethod = (ListView) findViewById(R.id.lvMethod);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left button closes this screen and returns to the previous one.
            case R.id.btnTitleLeft:
                finish();
                break;
        }
    }
}
