// Part of the multi-image-selector stand-in (see MultiImageSelector): lists the images in the
// MediaStore, lets the user tick up to the given count and returns their paths as a String
// ArrayList extra "select_result" with RESULT_OK.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_COUNT = "max_select_count";

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;
    private Button done;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        count = getIntent().getIntExtra(EXTRA_COUNT, 9);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("select_result", selected());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows an image's file path as plain text with a tick box; the library's picker
        // instead shows a grid of image thumbnails.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tick beyond the allowed count is taken back.
                if (list.isItemChecked(position) && selected().size() > count) {
                    // A tick past the limit is silently undone here; the library instead shows a
                    // toast and leaves the image unselected.
                    list.setItemChecked(position, false);
                }
                refreshDone();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        refreshDone();
    }

    private ArrayList<String> selected() {
        ArrayList<String> result = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        return result;
    }

    private void refreshDone() {
        done.setText(getString(android.R.string.ok) + " (" + selected().size() + "/" + count + ")");
    }
}
