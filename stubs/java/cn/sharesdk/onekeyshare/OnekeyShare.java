// Stand-in for ShareSDK's OnekeyShare panel (cn.sharesdk.onekeyshare), which no registry serves:
// shares the title, text, URL and image (a local file, else left out) through Android's
// ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private String imagePath;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The page the title links to; the chooser carries one URL, so setUrl's is shared. */
    public void setTitleUrl(String titleUrl) {
    }

    /** The sharing app's name and site; the chooser has no place for them. */
    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String body = TextUtils.isEmpty(url) ? text : text == null ? url : text + " " + url;
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (body != null) {
            send.putExtra(Intent.EXTRA_TEXT, body);
        }
        send.setType("text/plain");
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            // Through the app's FileProvider, whose paths must cover the image's folder.
            Uri image = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(imagePath));
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
