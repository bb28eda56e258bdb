/*
 * Gathers an activity introduction and up to three images, each taken with the camera or picked
 * from the album. Every image is compressed, Base64-encoded, URL-encoded and uploaded with request
 * 190. Each successful 190 reply adds its msg string to selectedImages, which drives both
 * ChoseeImagerAdapter and the "n/3" counter, and those strings are returned under "paths" on
 * completion. The progressDialog field is shared: showChooseDialog stores the camera/album chooser
 * there and showProgressDialog later replaces it with the upload dialog. clubId comes from the
 * arguments in refreshTitle and is sent with every upload and in the result bundle.
 */
package com.quasanor.VRSport.fragment.club;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.ChoseeImagerAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Collects an activity introduction and up to three uploaded images, then hands the text, clubId
 * and image list back through popFragment.
 */
public class AddClubActivityFragment extends BaseFragment implements View.OnClickListener {
    private EditText introduceInput;
    private TextView imageCountText;
    private LinearLayout addImageLayout;
    private RecyclerView recyclerView;
    private ChoseeImagerAdapter imageAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Holds whichever dialog was built last, either the chooser or the upload dialog; onClick,
     * onMessageReceived and onErrorMessage all dismiss through it.
     */
    private Dialog progressDialog;

    private List<String> imagePaths=new ArrayList<String>();
    /**
     * Request codes that let onActivityResult tell a camera capture from an album pick.
     */
    private final int requestTakePhoto = 0;
    private final int requestPickImage = 1;
    /**
     * The capacity of 3 does not cap the list. The limit comes from onClick refusing to open the
     * chooser at three entries and from the picker count.
     */
    private ArrayList<String> selectedImages=new ArrayList<String>(3);
    private String clubId;

    /**
     * Set by takePhoto and read back in onActivityResult to locate the captured file.
     */
    private String photoPath;
    private Uri photoUri;
    private boolean takingPhoto;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is reset before leaving, matching the hardware back path in onKeyDown.
                resetInput();
                activity.goBack();
            }
        });
        setRightAction(getString(R.string.complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty introduction blocks completion; images are optional, so an empty paths
                // list can be returned.
                if(TextUtils.isEmpty(introduceInput.getText().toString())){
                    showToast(getString(R.string.content_empty));
                    return;
                }
                Bundle bundle=new Bundle();
                bundle.putString("activity_introduce",introduceInput.getText().toString());
                bundle.putString("clubId",clubId);
                bundle.putStringArrayList("paths",selectedImages);
                activity.popFragment(bundle);
            }
        });
        introduceInput= (EditText) findView(R.id.ed_activity_introduce);
        imageCountText= (TextView) findView(R.id.tv_imager_number);
        addImageLayout= (LinearLayout) findView(R.id.ll_add_image);
        addImageLayout.setOnClickListener(this);

        recyclerView= (RecyclerView) findView(R.id.recyclerView);
        layoutManager=new GridLayoutManager(activity,3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0,5));
        imageAdapter=new ChoseeImagerAdapter(activity,selectedImages);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The item is removed and its removal animated at once. The full rebind and
                // counter update wait 500 ms so notifyDataSetChanged does not cut the animation
                // short, and the remaining rows then get their new positions.
                selectedImages.remove(position);
                imageAdapter.notifyItemRemoved(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageAdapter.notifyDataSetChanged();
                        imageCountText.setText(selectedImages.size()+"/3");
                    }
                },500);

            }
        });
    }

    @Override
    public void onErrorMessage(Message msg) {
        // A failed upload only closes the dialog; nothing is added to selectedImages.
        if(msg.what==190){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            resetInput();
            activity.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.party_introduce);
    }

    @Override
    public void onMessageReceived(Message msg) {
        if(msg.what==190){
            BaseResponse response=(BaseResponse) msg.obj;
            if(response!=null){
                ((ArrayList) selectedImages).add(response.getMsg());
                imageAdapter.notifyDataSetChanged();
                // The counter shows the size out of 3, for example "2/3" after two successful
                // uploads.
                imageCountText.setText(selectedImages.size()+"/3");
            }
            // Each 190 reply closes the dialog if it is still showing, whether or not the response
            // was null.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_activity;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        Bundle bundle=getArgs();
        // Both the upload payload and the result bundle use this value.
        clubId=bundle.getString("clubId");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For album results, each returned path triggers its own 190 upload, so picking two images
        // sends two requests.
        if (requestCode == requestPickImage && resultCode == Activity.RESULT_OK) {
            List<String> images = null;
            if (data != null) {
                // The selector returns its choices under "select_result"; missing data or an empty
                // list sends nothing and shows no dialog.
                images = data.getStringArrayListExtra("select_result");
            }
            if (images != null && images.size() > 0) {
                showProgressDialog(getString(R.string.uploading_picture));
                for (String path : images) {
                    // Album images go through compressBitmap with 80 and camera shots with 100;
                    // the result is then Base64-encoded and URL-encoded as UTF-8.
                    Bitmap bitmap = ImageUtil.compressBitmap(ImageUtil.decodeScaledBitmap(activity,path), 80);
                    String imageBase64 = "";
                    try {
                        imageBase64 = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Upload payload order: the encoded image, the clubId, then the current user
                    // id.
                    List<Object> objectList = new ArrayList<Object>();
                    objectList.add(imageBase64);
                    objectList.add(clubId);
                    objectList.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                    requestRefresh(190, objectList);
                }
            }
        } else if (requestCode == requestTakePhoto && resultCode == Activity.RESULT_OK) {
            // A null path or a file that does not exist shows a toast, and nothing is uploaded.
            File file = photoPath == null ? null : new File(photoPath);
            if (file == null || !file.exists()) {
                showToast(getString(R.string.cannot_get_photo));
                Log.w("AddClubActivityFragment", "The file is not exists!");
                return;
            }
            String imagePath = photoPath;
            Bitmap bitmap = ImageUtil.compressBitmap(ImageUtil.decodeScaledBitmap(activity,imagePath), 100);
            String imageBase64 = "";
            try {
                imageBase64 = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            List<Object> objectList = new ArrayList<Object>();
            objectList.add(imageBase64);
            objectList.add(clubId);
            objectList.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            requestRefresh(190, objectList);
        }
    }

    private void showProgressDialog(String str) {
        // Outside touches are ignored for this dialog, so it stays open until a 190 reply or error
        // dismisses it.
        View dialogView= getLayoutInflater().inflate(R.layout.dialog_progress,null);
        TextView textView= (TextView) dialogView.findViewById(R.id.tv_content);
        textView.setText(str);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        progressDialog=new Dialog(activity,R.style.DialogStyle);
        progressDialog.setContentView(dialogView);
        if(progressDialog.getWindow()!=null){
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Both width and height wrap content here, whereas the chooser takes 80% of the screen
        // width.
        WindowManager.LayoutParams lp=progressDialog.getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        lp.width=WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(lp);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Used by both back paths before goBack, clearing the text, the counter and the image list.
     */
    private void resetInput() {
        introduceInput.setText("");
        imageCountText.setText("0/3");
        selectedImages.clear();
    }
    /**
     * Builds a file path from the save directory and a second-resolution timestamp (yyyyMMddHHmmss
     * plus .jpg), exposes it through the app's FileProvider authority and asks a camera app to
     * write the picture to that Uri. The result returns as requestTakePhoto.
     */
    private void takePhoto() {
        takingPhoto = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date date = Calendar.getInstance().getTime();
        String time = dateFormat.format(date);
        photoPath = FileUtil.getSavePath(activity) + time + ".jpg";
        // getUriForFile throws IllegalArgumentException when the path lies outside the paths
        // configured for this authority.
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSport.fileProvider", new File(photoPath));
        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intentCamera, requestTakePhoto);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_add_image:
                // At three images the chooser is not shown at all.
                if(selectedImages.size()>=3){
                    return;
                }
                showChooseDialog();
                break;
            case R.id.tv_one:
                // Dismisses the chooser, which is stored in progressDialog, before acting.
                progressDialog.dismiss();
                // With the permission granted the camera opens now. Otherwise both branches only
                // request CAMERA with code 300, and no photo is started on this tap.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        Log.i("AddClubActivityFragment", "This need some explain");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 300);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 300);
                    }
                }
                break;
            case R.id.tv_two:
                progressDialog.dismiss();
                takingPhoto = false;
                // The picker hides its own camera and allows only the remaining slots: with one
                // image held, count is 3 - 1 = 2.
                MultiImageSelector.create(activity)
                        .showCamera(false)
                        .count(3 - selectedImages.size())
                        .start(this, requestPickImage);
                break;
        }
    }

    /**
     * Shows the camera/album chooser; both buttons use this fragment as their click listener, so
     * their taps arrive in onClick under tv_one and tv_two.
     */
    private void showChooseDialog(){
        View dialogView= getLayoutInflater().inflate(R.layout.dialog_two_choose_one,null);
        TextView titleView= (TextView) dialogView.findViewById(R.id.tv_title);
        TextView button1= (TextView) dialogView.findViewById(R.id.tv_one);
        TextView button2= (TextView) dialogView.findViewById(R.id.tv_two);
        titleView.setText(getString(R.string.choose_obtain_mode));
        button1.setText(getString(R.string.take_photo));
        button2.setText(getString(R.string.choose_form_photo_album));
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stored in progressDialog, replacing any earlier dialog reference; onClick dismisses it
        // through this field.
        progressDialog=new Dialog(activity,R.style.DialogStyle);
        progressDialog.setContentView(dialogView);
        if(progressDialog.getWindow()!=null){
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams lp=progressDialog.getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        // The chooser takes 80% of the screen width, so a 720 px wide display gives 576 px, and
        // tapping outside it cancels it.
        lp.width=displayMetrics.widthPixels*8/10;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(lp);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }
}
