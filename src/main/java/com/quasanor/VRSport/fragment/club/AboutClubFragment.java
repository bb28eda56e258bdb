/*
 * Shows a club's summary and a three-column image album built from the "clubinfo" and "role"
 * arguments, and lets users with certain roles leave the club. refreshTitle fills the summary text
 * and the imageUrls list that ClubAlbumAdapter renders. hideKeyboard empties both. Tapping the
 * exit button opens a confirmation dialog, and its confirm action sends request 165. The matching
 * reply in onMessageReceived dismisses that dialog and switches to HomeFragment.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.club.ClubAlbumAdapter;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AboutClubFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the club summary text view; refreshTitle writes to it and hideKeyboard blanks it.
     */
    private TextView AboutClubFragment;

    /**
     * Filled from the comma-separated club image field in refreshTitle and emptied in
     * hideKeyboard; albumAdapter is built over this list.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();//图片url集合

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ClubAlbumAdapter albumAdapter;
    private TextView btnGoOutClub;
    private ClubInfo clubInfo;
    private SharedPreferences preferences;
    /**
     * Created only in showConfirmDialog; the cancel button and a successful 165 reply dismiss it.
     */
    private Dialog confirmDialog;

    @Override
    public void onErrorMessage(Message msg) {
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        preferences= getDefaultPrefs();
        AboutClubFragment = (TextView) findView(R.id.tv_club_introduce);
        btnGoOutClub= (TextView) findView(R.id.tv_goout_club);
        btnGoOutClub.setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new GridLayoutManager(activity,3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(5,5));
        albumAdapter = new ClubAlbumAdapter(activity,imageUrls);
        recyclerView.setAdapter(albumAdapter);

    }

    @Override
    public String getTitle() {
        return getString(R.string.about_club);
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Reacts only to the reply of the exit request sent from the confirm button; a null
        // payload is ignored and leaves the dialog open.
        if(msg.what== 165&&(BaseResponse)msg.obj!=null){
            showToast(getString(R.string.exit_success));
            confirmDialog.dismiss();
            // pendingTab is set before the fragment is started, so HomeFragment already finds it
            // at 0.
            HomeFragment.pendingTab=0;
            activity.startFragment(HomeFragment.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_ablum;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        // The arguments are expected to carry a "clubinfo" parcelable, which the summary and image
        // reads below use directly.
        clubInfo = getArgs().getParcelable("clubinfo");
        int role=getArgs().getInt("role",0);
        // Only roles 10 and 11 get the exit button; any other value hides it, including the
        // default 0 when "role" is absent.
        if(role==10||role==11){
            btnGoOutClub.setVisibility(View.VISIBLE);
        }else {
            btnGoOutClub.setVisibility(View.GONE);
        }
        // An empty summary leaves the text view as it was.
        if(!TextUtils.isEmpty(clubInfo.getClubSummary())) {
            AboutClubFragment.setText(clubInfo.getClubSummary());
        }
        // The image field is split on commas: "a.jpg,b.jpg" yields two album entries, and an empty
        // field yields a single empty entry.
        List<String> paths = Arrays.asList(clubInfo.getClubImage().split(","));
        // Paths are appended to whatever imageUrls already holds; only hideKeyboard empties it.
        for (String path : paths) {
            Log.d("AboutClubFragment", path);
            imageUrls.add(path);
        }
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        // The adapter sees the emptied list on the next notifyDataSetChanged, which refreshTitle
        // issues.
        imageUrls.clear();
        AboutClubFragment.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_goout_club:
                showConfirmDialog(getString(R.string.exit_club_remind),getString(R.string.confirm),getString(android.R.string.cancel));
                break;
        }
    }
    //弹出提示框
    private void showConfirmDialog(String content,String btnText1,String btnText2){
        // Builds the exit confirmation from dialog_notify, taking the message and both button
        // labels from the parameters.
        View dialogView= getLayoutInflater().inflate(R.layout.dialog_notify,new LinearLayout(activity));
        TextView ttvText= (TextView) dialogView.findViewById(R.id.tv_text);
        TextView ttvConfirm= (TextView) dialogView.findViewById(R.id.tv_confirm);
        TextView ttvCancel= (TextView) dialogView.findViewById(R.id.tv_cancel);
        RelativeLayout layConfirm= (RelativeLayout) dialogView.findViewById(R.id.ly_confirm);
        RelativeLayout layCancel= (RelativeLayout) dialogView.findViewById(R.id.ly_cancel);
        ttvText.setText(content);
        ttvConfirm.setText(btnText1);
        ttvCancel.setText(btnText2);
        layConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payload for request 165 in this order: the stored userId, the clubId, the userId
                // again, two empty strings, then 2. A missing "userId" preference falls back to an
                // empty string.
                List<Object> objectList=new ArrayList<Object>();
                objectList.add(preferences.getString("userId",""));
                objectList.add(clubInfo.getClubId());
                objectList.add(preferences.getString("userId",""));
                objectList.add("");
                objectList.add("");
                objectList.add(2);
                // The reply comes back as message 165 in onMessageReceived, which closes the
                // dialog on success.
                requestDefault( 165,objectList);
            }
        });
        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        DisplayMetrics displayMetrics=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        confirmDialog=new Dialog(activity,R.style.DialogStyle);
        confirmDialog.setContentView(dialogView);
        if(confirmDialog.getWindow()!=null){
            confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams lp=confirmDialog.getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        // The dialog takes 80% of the screen width: a 1080 px wide display gives 1080*8/10 = 864
        // px.
        lp.width=displayMetrics.widthPixels*8/10;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        confirmDialog.onWindowAttributesChanged(lp);
        confirmDialog.show();
    }

}
