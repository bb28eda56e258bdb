/*
 * Holds the state of one Picasso action for subclasses, which implement the two abstract a
 * methods; the target is held only weakly.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class a<T> {
  /**
   * k is set only by b() and read by f(); j is read by g() and is not set in this class.
   */
  boolean j;
  boolean k;
  final Picasso a;
  final o b;
  /**
   * Weak, so an abandoned target can be collected; d() then returns null.
   */
  final WeakReference<T> c;
  final boolean d;
  final boolean e;
  final int f;
  final Drawable g;
  final String h;
  final Object i;

  a(Picasso picasso, T target, o request, boolean noFade, boolean skipMemoryCache, int errorResId,
         Drawable errorDrawable, String key, Object tag) {
    this.a = picasso;
    this.b = request;
    this.c =
        target == null ? null : new a_2<>(this, target, picasso.i);
    this.d = noFade;
    this.e = skipMemoryCache;
    this.f = errorResId;
    this.g = errorDrawable;
    this.h = key;
    // Without a tag the action is its own tag, so j() never returns null.
    this.i = (tag != null ? tag : this);
  }

  abstract void a();

  abstract void a(Bitmap result, Picasso.LoadedFrom from);

  void b() {
    k = true;
  }

  o c() {
    return b;
  }

  T d() {
    return c == null ? null : c.get();
  }

  String e() {
    return h;
  }

  boolean f() {
    return k;
  }

  boolean g() {
    return j;
  }

  Picasso h() {
    return a;
  }

  Picasso.Priority i() {
    return b.q;
  }

  Object j() {
    return i;
  }

  // Weak reference to a target that remembers the action it belongs to
  static class a_2<M> extends WeakReference<M> {
    final a a;

    public a_2(a action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.a = action;
    }
  }
}
