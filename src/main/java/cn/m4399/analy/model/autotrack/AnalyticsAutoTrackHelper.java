/*
 * Turns UI clicks and fragment visibility changes into analytics events. Each click tracker first
 * returns early when isTrackingDisabled says so, then builds a "$AppClick" MobileEvent, adds
 * element id, type and content plus screen name and title from setScreenProperties, and commits
 * it. Any throwable is logged, so a failure drops the event without reaching the caller. Fragment
 * hooks read fragment and parent state through reflection and call trackFragmentScreen only when
 * both are resumed, shown and user-visible.
 */
package cn.m4399.analy.model.autotrack;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.m4399.analy.api.MobileEvent;
import cn.m4399.analy.AnalyticsGlobals;
import cn.m4399.analy.AnalyticsRuntime;
import cn.m4399.analy.Logger;
import cn.m4399.analy.StringUtils;
import cn.m4399.analy.ProviderHolder;
import cn.m4399.analy.ViewHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * <p>用来提供无埋点设置的帮助方法</p>
 *
 */
public class AnalyticsAutoTrackHelper {

    /**
     * Reports a plain view click; the screen properties come from the activity resolved from the
     * view's context.
     */
    public static void trackViewOnClick(final View view) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            final MobileEvent event = MobileEvent.maker("$AppClick");
            event.property("$element_type", ViewHelper.getViewTypeName(view));
            event.property("$element_id", ViewHelper.getViewResourceName(view));
            event.property("$element_content", ViewHelper.getViewText(view));
            setScreenProperties(ViewHelper.getActivity(view.getContext()), event);
            event.commit();
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * 自动上传 View 的 click 或 long-click 事件。
     */
    public static void trackViewOnClick(final AdapterView view, final View clickView, final int position) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            final Context context = view.getContext();
            // An adapter view with no context produces no event.
            if (context == null) {
                return;
            }

            final MobileEvent event = MobileEvent.maker("$AppClick");
            final Activity activity = ViewHelper.getActivity(context);

            // $element_id: 例如 XML 中的 @+id/bt_test，就获取到其中的 bt_test 字段。
            event.property("$element_id", ViewHelper.getViewResourceName(view));
            // $screen_name: 例如 com.toolbar.MainActivity（android.app.Activity 中的方法）。
            setScreenProperties(activity, event);

            // Sets a default type; the branches below set the same key again for Spinner, ListView
            // and GridView.
            event.property("$element_type", ViewHelper.getViewTypeName(view));
            event.property("element_position", position);

            String content = null;
            if (view instanceof Spinner) {
                event.property("$element_type", "Spinner");
                // Spinner content is the adapter item at position, and only when it is a String;
                // an adapter of other objects gives no content property.
                Object selectedItem = view.getItemAtPosition(position);
                if (selectedItem != null && (selectedItem instanceof String)) {
                    content = (String) selectedItem;
                    event.property("$element_content", content);
                }
            } else {
                if (view instanceof ListView) {
                    event.property("$element_type", "ListView");
                } else if (view instanceof GridView) {
                    event.property("$element_type", "GridView");
                }

                // $element_content: ListView/GridView 的点击子元素中的 TextView 中的内容。
                content = ViewHelper.getViewText(clickView);
                // For other adapter views, content is the text of the clicked child view rather
                // than of the adapter item.
                event.property("$element_content", content);
            }

            event.commit();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static void trackExpandableListViewChildOnClick(final ExpandableListView view, final View clickView, final int groupPosition, final int childPosition) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            final Context context = view.getContext();
            if (context == null) {
                return;
            }

            final MobileEvent event = MobileEvent.maker("$AppClick");
            final Activity activity = ViewHelper.getActivity(context);

            // $screen_name: 例如 com.toolbar.MainActivity（android.app.Activity 中的方法）。
            setScreenProperties(activity, event);

            // A childPosition of -1 marks a group click; for example group 2 and child 5 record
            // the string "2:5", while a group click on group 2 records the int 2.
            if (childPosition != -1) {
                // GroupPosition:ChildPosition
                String position = "";
                try {
                    // If formatting throws, the position property stays the empty string.
                    position = String.format(Locale.CHINA, "%d:%d", groupPosition, childPosition);
                } catch (Exception e) {
                    // ignore
                }
                event.property("element_position", position);
            } else {
                event.property("element_position", groupPosition);
            }

            // $element_id: 例如 XML 中的 @+id/bt_test，就获取到其中的 bt_test 字段。
            event.property("$element_id", ViewHelper.getViewResourceName(view));

            event.property("$element_type", "ExpandableListView");

            // $element_content: ExpandableListView 的点击子元素中的 TextView 中的内容。
            String content = ViewHelper.getViewText(clickView);
            event.property("$element_content", content);

            event.commit();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static void trackExpandableListViewGroupOnClick(final ExpandableListView view, final View clickView, final int groupPosition) {
        // Reuses the child tracker with -1, so group clicks record only the group position.
        trackExpandableListViewChildOnClick(view, clickView, groupPosition, -1);
    }

    /**
     * Tracks a CompoundButton toggle; content is the button's text and the new state is recorded
     * as element_checked.
     */
    public static void trackViewOnClick(final CompoundButton radioGroup, final boolean isChecked) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            final Context context = radioGroup.getContext();
            if (context == null) {
                return;
            }

            final Activity activity = ViewHelper.getActivity(context);

            final MobileEvent event = MobileEvent.maker("$AppClick");
            // $element_id: 例如 XML 中的 @+id/bt_test，就获取到其中的 bt_test 字段。
            event.property("$element_id", ViewHelper.getViewResourceName(radioGroup));
            // $screen_name: 例如 com.toolbar.MainActivity（android.app.Activity 中的方法）。
            setScreenProperties(activity, event);
            // $element_content: CompoundButton 的文本内容。
            event.property("$element_content", ViewHelper.getViewText(radioGroup));
            event.property("$element_type", ViewHelper.getViewTypeName(radioGroup));
            event.property("element_checked", isChecked);

            event.commit();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * 自动上传 View 的 click 或 long-click 事件。
     */
    public static void trackViewOnClick(final Object context, final MenuItem item) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            // Any object may be passed as context; only a Context adds element id and screen
            // properties, otherwise the event carries just type and content.
            final Context ctx = (context instanceof Context) ? ((Context) context) : null;
            final MobileEvent event = MobileEvent.maker("$AppClick");
            if (ctx != null) {
                String resEntryName = "";
                int id = item.getItemId();
                // An item id of -1 skips the resource lookup, and a lookup that throws leaves the
                // name empty, so no element_id is added.
                if (id != -1) {
                    try {
                        resEntryName = ctx.getResources().getResourceEntryName(id);
                    } catch (Throwable resNotFound) {
                        resEntryName = "";
                    }
                }
                if (!StringUtils.isNullOrEmpty(resEntryName)) {
                    event.property("$element_id", resEntryName);
                }
                setScreenProperties(ViewHelper.getActivity(ctx), event);
            }
            event.property("$element_type", "MenuItem");
            // String.valueOf turns a null title into the text "null".
            event.property("$element_content", String.valueOf(item.getTitle()));

            event.commit();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static void trackViewOnClick(final DialogInterface dialog, final int whichButton) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            // A DialogInterface that is not a Dialog produces no event.
            final Dialog dlg = (dialog instanceof Dialog) ? ((Dialog) dialog) : null;
            if (dlg == null) {
                return;
            }

            final Activity dlgActivity;
            // Prefers the activity resolved from the dialog's context and falls back to its owner
            // activity when none resolves.
            final Activity dlgActivity1 = ViewHelper.getActivity(dlg.getContext());
            if (dlgActivity1 == null) {
                dlgActivity = dlg.getOwnerActivity();
            } else {
                dlgActivity = dlgActivity1;
            }

            final MobileEvent event = MobileEvent.maker("$AppClick");
            setScreenProperties(dlgActivity, event);
            TextView button = null;
            // Only platform and support v7 AlertDialogs expose their buttons; other dialogs are
            // reported without content.
            if (dialog instanceof AlertDialog) {
                final AlertDialog dialog1 = (AlertDialog) dialog;
                button = dialog1.getButton(whichButton);
            } else if (dialog instanceof android.support.v7.app.AlertDialog) {
                final android.support.v7.app.AlertDialog dialog1 = (android.support.v7.app.AlertDialog) dialog;
                button = dialog1.getButton(whichButton);
            }

            if (button != null) {
                event.property("$element_content", button.getText().toString());
            }

            event.property("$element_type", "Dialog");
            event.commit();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * Tracks a checkable list item in a dialog, recording the item text and the new checked state.
     */
    public static void trackViewOnClick(final DialogInterface dialog,
                                        final int which, final boolean isChecked) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            final Dialog dlg = (dialog instanceof Dialog) ? ((Dialog) dialog) : null;
            if (dlg == null) {
                return;
            }

            final Activity dlgActivity;
            final Activity dlgActivity1 = ViewHelper.getActivity(dlg.getContext());
            if (dlgActivity1 == null) {
                dlgActivity = dlg.getOwnerActivity();
            } else {
                dlgActivity = dlgActivity1;
            }

            final MobileEvent event = MobileEvent.maker("$AppClick");
            setScreenProperties(dlgActivity, event);
            ListView listView = null;
            if (dialog instanceof AlertDialog) {
                final AlertDialog dialog1 = (AlertDialog) dialog;
                listView = dialog1.getListView();
            } else if (dialog instanceof android.support.v7.app.AlertDialog) {
                final android.support.v7.app.AlertDialog dialog1 = (android.support.v7.app.AlertDialog) dialog;
                listView = dialog1.getListView();
            }

            if (listView != null) {
                // Content comes from the dialog list's adapter item at which, and only when that
                // item is a String.
                Object item = listView.getAdapter().getItem(which);
                if (item != null && (item instanceof String)) {
                    event.property("$element_content", (String) item);
                }
            }

            event.property("element_checked", isChecked);
            // The type here comes from the dialog's own type name, while the button tracker always
            // records "Dialog".
            event.property("$element_type", ViewHelper.getViewTypeName(dlg));
            event.commit();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    private static void trackActivityViewScreen(final Activity activity) {
    }

    /**
     * Checks only autoTrackEnabled, not the runtime flag or verbose logging, so callers here have
     * already passed isTrackingDisabled.
     */
    public static void trackFragmentScreen(final Object object) {
        if (!AnalyticsGlobals.sdkConfig.autoTrackEnabled) {
            return;
        }

        try {
            // The screen name is the fragment's canonical class name, which is null for anonymous
            // and local classes.
            MobileEvent.maker("AutoFragmentViewScreen").property("$screen_name", object.getClass().getCanonicalName()).commit();
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    /**
     * Records a tab switch with the given text as content and no screen properties.
     */
    public static void trackTabHost(final String tabHost) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            MobileEvent event = MobileEvent.maker("$AppClick");
            event.property("$element_type", "TabHost");
            event.property("$element_content", tabHost);
            event.commit();
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * From android.support.v4.app.Fragment
     */
    public static boolean isResumed(final Object fragement) {
        // Reads isResumed by reflection so support and platform fragments both work; a missing
        // method or failed call counts as not resumed.
        try {
            return (Boolean) fragement.getClass().getMethod("isResumed").invoke(fragement);
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    /**
     * From android.support.v4.app.Fragment
     */
    public static boolean isHidden(final Object fragement) {
        try {
            // A failed reflective call returns false, so the fragment counts as shown rather than
            // hidden.
            return (Boolean) fragement.getClass().getMethod("isHidden").invoke(fragement);
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    /**
     * From android.support.v4.app.Fragment
     */
    public static boolean isUserVisibleHint(final Object fragment) {
        try {
            // A failed reflective call returns false, so the fragment counts as not visible and
            // blocks tracking.
            return (Boolean) fragment.getClass().getMethod("getUserVisibleHint").invoke(fragment);
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    /**
     * Tracking needs the runtime enabled flag and either autoTrackEnabled or verbose logging for
     * the "Analytics" tag; with autoTrackEnabled off but verbose logging on, events are still
     * tracked.
     */
    public static boolean isTrackingDisabled() {
        return !(AnalyticsRuntime.INSTANCE.getEnabled() && (AnalyticsGlobals.sdkConfig.autoTrackEnabled || Log.isLoggable("Analytics", Log.VERBOSE)));
    }

    /**
     * A null activity records both screen name and title as empty strings.
     */
    public static void setScreenProperties(Activity activity, MobileEvent event) {
        String screenName = "";
        String viewTitle = "";
        if (activity != null) {
            screenName = activity.getClass().getCanonicalName();
            CharSequence activityTitle = activity.getTitle();
            // viewTitle is still empty here, so this branch runs for every non-null activity, and
            // a non-null action bar title replaces the activity title.
            if (StringUtils.isNullOrEmpty(viewTitle)) {
                final ActionBar actionBar = activity.getActionBar();
                if (actionBar != null && actionBar.getTitle() != null) {
                    activityTitle = actionBar.getTitle();
                }
                viewTitle = StringUtils.isNullOrEmpty(viewTitle) ? activityTitle.toString() : viewTitle;
            }
        }

        event.property("$screen_name", screenName);
        event.property("$title", viewTitle);
    }

    /**
     * 自动上传 Fragment 和 Activity 的 onResume 事件。
     */
    public static void trackActivityResumed(Activity activity) {
        if (isTrackingDisabled()) {
            return;
        }

        boolean inBlackList = false;
        // Blacklist entries must be Integers, since each one is cast before comparison.
        final List blacklist = ProviderHolder.defaultProvider.getIgnoredActivities();
        final Class activityClass = activity.getClass();
        if (blacklist != null) {
            Iterator it = blacklist.iterator();
            while (it.hasNext()) {
                // Matches on the activity class's hashCode, so an entry equal to
                // SomeActivity.class.hashCode() skips that activity.
                if (((Integer) it.next()).intValue() == activityClass.hashCode()) {
                    inBlackList = true;
                    break;
                }
            }
        }

        if (!inBlackList) {
            trackActivityViewScreen(activity);
        }
    }

    public static void trackFragmentOnResume(final Object fragment) {
        if (isTrackingDisabled()) {
            return;
        }

        try {
            // Failure to read the parent fragment is logged and produces no event.
            final Object parentFragment = fragment.getClass().getMethod("getParentFragment").invoke(fragment);
            // A top-level fragment needs only itself to be shown and user-visible; a nested one
            // also needs its parent to be.
            if (parentFragment == null) {
                // Compatible for support and android.app,
                // isUserVisibleHint always returns true for android.app
                if (!isHidden(fragment) && isUserVisibleHint(fragment)) {
                    trackFragmentScreen(fragment);
                }
            } else {
                if (!isHidden(fragment) && isUserVisibleHint(fragment)
                        && !isHidden(parentFragment) && isUserVisibleHint(parentFragment)) {
                    trackFragmentScreen(fragment);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void trackFragmentSetUserVisibleHint(final Object fragment,
                                                       final boolean isVisibleToUser) {
        if (isTrackingDisabled()) {
            return;
        }

        // A failure to read the parent is ignored, so the fragment is treated as top-level.
        Object parentFragment = null;
        try {
            parentFragment = fragment.getClass().getMethod("getParentFragment").invoke(fragment);
        } catch (Exception ignored) {
        }

        if (parentFragment == null) {
            // Uses the new visibility passed in rather than reading the fragment's hint, together
            // with its resumed and hidden state.
            if (isVisibleToUser && isResumed(fragment) && !isHidden(fragment)) {
                trackFragmentScreen(fragment);
            }
        } else {
            if (isVisibleToUser && isUserVisibleHint(parentFragment) && isResumed(fragment)
                    && isResumed(parentFragment) && !isHidden(fragment) && !isHidden(parentFragment)) {
                trackFragmentScreen(fragment);
            }
        }
    }

    public static void trackFragmentOnHiddenChanged(final Object fragment, final boolean hidden) {
        if (isTrackingDisabled()) {
            return;
        }

        // A failure here is logged and the fragment is treated as top-level.
        Object parentFragment = null;
        try {
            parentFragment = fragment.getClass().getMethod("getParentFragment").invoke(fragment);
        } catch (Exception e) {
            Logger.logError(e);
        }

        if (parentFragment == null) {
            // Uses the new hidden value passed in for the fragment itself and reads the rest of
            // its state and its parent's by reflection.
            if (!hidden && isResumed(fragment) && isUserVisibleHint(fragment)) {
                trackFragmentScreen(fragment);
            }

        } else {
            if (!hidden && !isHidden(parentFragment) && isResumed(fragment) && isResumed(parentFragment)
                    && isUserVisibleHint(fragment) && isUserVisibleHint(parentFragment)) {
                trackFragmentScreen(fragment);
            }
        }
    }

    public static void trackActivityStart(final Activity activity) {
    }

    public static void trackActivityCreated(final Activity activity, final Bundle savedInstanceState) {
    }

    public static void trackFragmentOnViewCreated(Object v4Fragment, View view, Bundle savedInstanceState) {
    }

    public static void trackActivityPaused(final Activity activity) {
    }

    public static void trackActivityStopped(Activity activity) {
    }

    public static void trackActivityDestroyed(Activity activity) {
    }
}
