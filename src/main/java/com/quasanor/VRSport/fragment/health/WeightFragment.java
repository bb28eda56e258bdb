/*
 * Shows the current user's weights for this month and lets the user add today's weight.
 * refreshTitle requests the month's records (218). The adapter's bottom-row click opens an input
 * dialog; its confirm button checks the number and sends a save (217). Replies arrive in
 * onMessageReceived: 218 replaces the contents of the shared records list and notifies the
 * adapter, and 217 shows a toast and reloads the month so the new entry appears.
 */
package com.quasanor.VRSport.fragment.health;

import android.app.Dialog;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.health.WeightAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.WeightInfo;
import com.solrolin.framework.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 体重: this month's weights as a chart and history rows (request 218), and the add button at the
 * bottom of the list, which saves today's weight (request 217).
 */
public class WeightFragment extends BaseFragment {

    /**
     * Shared with the adapter, so it is changed in place and followed by a notify.
     */
    private List<WeightInfo> records = new ArrayList<>();
    private WeightAdapter adapter;
    /**
     * Cast from the activity's Application in initViews. It supplies the current user id for both
     * requests.
     */
    private BaseApplication app;
    /**
     * Null until the first add click.
     */
    private Dialog inputDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weight;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xffebebeb;
    }

    @Override
    public String getTitle() {
        return getString(R.string.weight);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        app = (BaseApplication) activity.getApplication();

        adapter = new WeightAdapter(activity, records);
        // Set before the list is attached, so the bottom row gets it when it is created.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        // RecyclerView shows no rows without a layout manager; a LinearLayoutManager lists them
        // top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshTitle() {
        // Each refresh asks the server again instead of reusing the records already held.
        loadRecords();
    }

    /**
     * Asks for the records of the current month (yyyy-MM), which the adapter's chart spans.
     */
    private void loadRecords() {
        List<Object> params = new ArrayList<>(2);
        params.add(app.getCurrentUserId());
        // The month string comes from the device's current time in the default time zone, with the
        // month zero-padded to two digits.
        params.add(new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date()));
        requestDefault(218, params);
    }

    private void showInputDialog() {
        // The dialog is built once, on the first click; later clicks show the same dialog,
        // listeners and EditText again.
        if (inputDialog == null) {
            inputDialog = new Dialog(activity, R.style.DialogStyle);
            inputDialog.setContentView(R.layout.dialog_weight_input);
            // Final so the confirm listener below can read it; the EditText lives inside the
            // dialog's content view.
            final EditText weightEdit = (EditText) inputDialog.findViewById(R.id.et_weight);
            inputDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputDialog.dismiss();
                }
            });
            inputDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = weightEdit.getText().toString().trim();
                    float weight;
                    try {
                        // Empty input and text that is not a number both become 0, so a single
                        // check below rejects them; for example "abc" becomes 0 and shows a toast.
                        weight = TextUtils.isEmpty(text) ? 0 : Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                        weight = 0;
                    }
                    // A zero or negative weight shows a toast and returns before dismiss, so the
                    // dialog stays open with the text kept for correction.
                    if (weight <= 0) {
                        showToast(getString(R.string.no_choose_weight));
                        return;
                    }
                    inputDialog.dismiss();
                    // Cleared after a save so the reused dialog opens empty next time.
                    weightEdit.setText("");
                    saveWeight(weight);
                }
            });
        }
        inputDialog.show();
    }

    /**
     * Saves the weight as today's record, stamped with the current time.
     */
    private void saveWeight(float weight) {
        Date now = new Date();
        List<Object> params = new ArrayList<>(4);
        params.add(app.getCurrentUserId());
        // The date and the time are both formatted from the same now, so the pair cannot straddle
        // midnight.
        params.add(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now));
        // Locale.US keeps the decimal separator a '.', and one decimal place rounds the value; for
        // example 65.27 is sent as "65.3".
        params.add(String.format(Locale.US, "%.1f", weight));
        params.add(new SimpleDateFormat("HH:mm", Locale.CHINA).format(now));
        requestDefault(217, params);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 218: {
                // The reply to 218 is a BaseResponse whose getMsg is the month's list.
                List<WeightInfo> list = ((BaseResponse<List<WeightInfo>>) msg.obj).getMsg();
                // Clearing before adding makes a reload replace the rows instead of appending to
                // them; a null list leaves records empty.
                records.clear();
                if (list != null) {
                    records.addAll(list);
                }
                adapter.notifyDataSetChanged();
                break;
            }
            case 217:
                showToast(getString(R.string.save_data_success));
                // Records are not patched locally; the month is fetched again so the saved weight
                // appears in the chart and the rows.
                loadRecords();
                break;
        }
    }
}
