/*
 * Decodes a bitmap from a content-scheme source through the Context's ContentResolver and reports
 * it as loaded from DISK.
 */
package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class f extends q {
  final Context a;

  f(Context context) {
    this.a = context;
  }

  /**
   * Accepts only requests whose data.d scheme is exactly "content"; the comparison is
   * case-sensitive, and a null scheme gives false.
   */
  @Override public boolean a(o data) {
    return "content".equals(data.d.getScheme());
  }

  @Override public q.a b(o data) throws IOException {
    return new q.a(c(data), Picasso.LoadedFrom.DISK);
  }

  protected Bitmap c(o data) throws FileNotFoundException {
    ContentResolver contentResolver = a.getContentResolver();
    BitmapFactory.Options options = d(data);
    // When a(options) is false, the bounds pass is skipped and the single decode uses the options
    // unchanged.
    boolean requiresInSampleSize = a(options);
    InputStream is = null;
    if (requiresInSampleSize) {
      // First pass only reads the bounds to compute the sample size
      try {
        is = contentResolver.openInputStream(data.d);
        BitmapFactory.decodeStream(is, null, options);
      } finally {
        v.a(is);
      }
      a(data.h, data.i, options, data);
    }
    // A second stream is opened because the first one was read during the bounds pass.
    InputStream stream = contentResolver.openInputStream(data.d);
    try {
      return BitmapFactory.decodeStream(stream, null, options);
    } finally {
      v.a(stream);
    }
  }
}
