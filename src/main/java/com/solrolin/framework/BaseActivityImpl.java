package com.solrolin.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one fragment at a time in getContainerId(). fragmentStack holds tags, which are fragment
 * class names. Each tag appears at most once, and the visible fragment's tag is last.
 */
public abstract class BaseActivityImpl extends FragmentActivity {

    private Map<String, Integer> enterAnimIds = new HashMap<>();
    private Map<String, Integer> exitAnimIds = new HashMap<>();
    private BaseFragmentImpl currentFragment;
    private List<String> fragmentStack;

    /**
     * Creates a defined class by the class name.
     * @param c The special class.
     * @return The class instance.
     */
    private Object instantiate(Class<?> c) {
        // Needs a public no-argument constructor. Any failure is printed and returns null.
        try {
            Class<?> clazz = Class.forName(c.getName());
            try {
                return clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public abstract int getContainerId();

    /**
     * Initializes the attributes.
     */
    public BaseActivityImpl() {
        fragmentStack = new ArrayList<>();
    }

    public BaseFragmentImpl getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Goes back to the previous fragment.
     */
    public void goBack() {
        popFragment(null);
    }

    /**
     * If the fragment stack size is greater than 1, we finish current fragment and show the last fragment.
     * @param bundle Parameters that we should pass to the fragment.
     */
    public void popFragment(Bundle bundle) {
        // With fewer than two entries there is nothing to go back to.
        if (fragmentStack.size() < 2) {
            return;
        }

        int enterAnim = 0;
        int exitAnim = 0;
        String fragmentTag = fragmentStack.get(fragmentStack.size() - 2);
        BaseFragmentImpl fragment = (BaseFragmentImpl) findFragment(fragmentTag);
        // The top tag is dropped before the lookup result is checked, so the stack shrinks even
        // when the previous fragment is no longer in the manager.
        fragmentStack.remove(fragmentStack.size() - 1);

        if (fragment == null) {
            return;
        }
        // Animations stored when the previous fragment was started are reused on the way back;
        // both ids must be present.
        if (enterAnimIds.get(fragmentTag) != null && exitAnimIds.get(fragmentTag) != null) {
            enterAnim = enterAnimIds.get(fragmentTag);
            exitAnim = exitAnimIds.get(fragmentTag);
        }
        showFragment(fragment, fragmentTag, bundle, enterAnim, exitAnim);
    }

    /**
     * Hide current fragment, refresh the arguments and show the target fragment according to the tag.
     * @param fragment The fragmemt to display.
     * @param tag The fragment's tag.
     * @param args The parameters that we should pass to a fragment.
     * @param enterAnim 跳转进入的动画
     * @param exitAnim 跳转结束的动画
     */
    public void showFragment(BaseFragmentImpl fragment, String tag, Bundle args, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (args != null) {
            // Arguments are merged into the existing bundle, so the fragment must already have
            // one. Keys not in args keep their old values.
            fragment.getArguments().putAll(args);
        }
        // Custom animations apply only when both ids are nonzero.
        if (enterAnim != 0 && exitAnim != 0) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }

        // A new fragment is added. refreshTitle is not called here because onCreateView calls it
        // once the view exists.
        if (findFragment(tag) == null) {
            transaction.add(getContainerId(), fragment, tag);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
                currentFragment.hideKeyboard();
            }

            // Removing and then adding keeps each tag once and moves it to the top.
            if (fragmentStack.contains(tag)) {
                fragmentStack.remove(tag);
            }
            fragmentStack.add(tag);
            // Set before commit, because the commit runs later and the new fragment's TitleView
            // reads getCurrentFragment() while its view is built.
            currentFragment = fragment;
            transaction.commit();
        } else {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
                currentFragment.hideKeyboard();
            }

            transaction.show((findFragment(tag)));
            currentFragment = (BaseFragmentImpl) findFragment(tag);
            transaction.commit();

            if (fragmentStack.contains(tag)) {
                fragmentStack.remove(tag);
            }
            fragmentStack.add(tag);

            // A fragment shown again already has its views, so only its title needs updating.
            currentFragment.refreshTitle();
        }
    }

    /**
     * Start a defined fragment.
     * @param c     The special class.
     */
    public void startFragment(Class<?> c) {
        startFragmentWithAnim(c, null, 0, 0);
    }

    /**
     * Start a defined fragment with a bundle.
     * @param c     The defined class extends the Fragment.
     * @param args  The class parameters should be saved.
     */
    public void startFragmentWithArgs(Class<?> c, Bundle args) {
        startFragmentWithAnim(c, args, 0, 0);
    }

    /**
     * Start a defined fragment with a bundle and animations.
     * @param c The fragment class<?> extends the Fragment.
     * @param args The class parameters should be saved.
     * @param enterAnim 跳转进入的动画
     * @param exitAnim 跳转结束的动画
     */
    public void startFragmentWithAnim(Class<?> c, Bundle args, int enterAnim, int exitAnim) {
        // The class name is the tag, so the manager holds at most one instance per class.
        String fragmentTag = c.getName();
        // Stored per tag and kept for later pops. If either id is zero, values stored earlier stay
        // in place.
        if (enterAnim != 0 && exitAnim != 0) {
            enterAnimIds.put(fragmentTag, enterAnim);
            exitAnimIds.put(fragmentTag, exitAnim);
        }

        BaseFragmentImpl fragment = (BaseFragmentImpl) findFragment(fragmentTag);
        Bundle initialArgs = null;

        if (fragment == null) {
            // If we create a new one.
            fragment = (BaseFragmentImpl) instantiate(c);
            if (fragment == null) {
                return;
            }

            // A new fragment always gets a non-null arguments bundle, which showFragment relies on
            // when it merges later args.
            args = args == null ? new Bundle() : args;
            fragment.setArguments(args);
        } else {
            // If we use a cached fragment.
            initialArgs = args;
        }

        // initialArgs is null for a new fragment because its args were just set as its arguments.
        showFragment(fragment, fragmentTag, initialArgs, enterAnim, exitAnim);
    }

    /**
     * Find a fragment by the given tag.
     * @param tag The fragment tag.
     * @return The fragment.
     */
    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    //
    // Part with the keyboard.
    //

    /**
     * Hide the soft keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive is false when no view is using the input method, and then nothing is hidden.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a fragment is current, its answer is final and super.onKeyDown is never called, so
        // the activity's default key handling is skipped.
        if (getCurrentFragment() == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            return getCurrentFragment().onKeyDown(keyCode, event);
        }
    }
}
