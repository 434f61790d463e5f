/*
 * Static helpers that find the Activity behind a context and describe a view by type name,
 * resource entry name and visible text. The view methods return an empty string instead of null
 * and search ViewGroup children depth-first, stopping at the first non-empty result.
 */
package cn.m4399.analy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public abstract class ViewHelper {

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity or a non-wrapper
     * appears; e.g. a theme wrapper around an Activity returns that Activity, while an application
     * context returns null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) return null;
        try {
            Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context ctx = context;
                while (!(ctx instanceof Activity) && ctx instanceof ContextWrapper) {
                    ctx = ((ContextWrapper) ctx).getBaseContext();
                }
                if (ctx instanceof Activity) {
                    activity = (Activity) ctx;
                } else {
                    return null;
                }
            } else {
                return null;
            }
            return activity;
        } catch (Exception e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    /**
     * Subclasses are tested before their parents, since CheckBox, RadioButton and ToggleButton are
     * Buttons and every Button is a TextView; a CheckBox therefore reports CheckBox, not Button.
     * Unlisted types fall back to the simple class name.
     */
    public static String getViewTypeName(final Object obj) {
        if (null == obj) return "";
        if (obj instanceof CheckBox) {
            return "CheckBox";
        } else if (obj instanceof SwitchCompat) {
            return "SwitchCompat";
        } else if (obj instanceof RadioButton) {
            return "RadioButton";
        } else if (obj instanceof ToggleButton) {
            return "ToggleButton";
        } else if (obj instanceof Button) {
            return "Button";
        } else if (obj instanceof CheckedTextView) {
            return "CheckedTextView";
        } else if (obj instanceof TextView) {
            return "TextView";
        } else if (obj instanceof ImageButton) {
            return "ImageButton";
        } else if (obj instanceof ImageView) {
            return "ImageView";
        } else if (obj instanceof RatingBar) {
            return "RatingBar";
        } else if (obj instanceof SeekBar) {
            return "SeekBar";
        } else if (obj instanceof Dialog) {
            return "Dialog";
        } else if (obj instanceof Activity) {
            return "Activity";
        }
        return obj.getClass().getSimpleName();
    }

    /**
     * Uses the entry name of the view's own id when it has one, otherwise the first non-empty name
     * among its descendants.
     */
    public static String getViewResourceName(final View view) {
        if (view == null) return "";
        try {
            final int id = view.getId();
            final Context context = view.getContext();
            if (id != View.NO_ID) {
                // An id missing from the resources makes getResourceEntryName throw; the catch
                // turns that into an empty name, and a parent keeps searching its remaining
                // children.
                return context.getResources().getResourceEntryName(id);
            }

            if (view instanceof ViewGroup) {
                final ViewGroup container = (ViewGroup) view;
                final int childCount = container.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    final String name = getViewResourceName(container.getChildAt(index));
                    if (!name.isEmpty()) return name;
                }
            }
        } catch (Throwable ignore) {
            // ignore this error
        }
        return "";
    }

    public static String getViewText(final View view) {
        if (view == null) return "";
        try {
            CharSequence text = null;
            if (view instanceof ViewGroup) {
                text = view.getContentDescription();
                // A non-null but empty description is returned as is, so the children are not
                // searched.
                if (text != null) return text.toString();

                final ViewGroup container = (ViewGroup) view;
                final int childCount = container.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    final String childText = getViewText(container.getChildAt(index));
                    if (!childText.isEmpty()) return childText;
                }
            }

            // Same subclass-first order as getViewTypeName, so specific widgets are matched before
            // Button and TextView.
            if (view instanceof CheckBox) {
                text = ((CheckBox) view).getText();
            } else if (view instanceof SwitchCompat) {
                final SwitchCompat compat = (SwitchCompat) view;
                text = compat.getTextOn();
            } else if (view instanceof RadioButton) {
                text = ((RadioButton) view).getText();
            } else if (view instanceof ToggleButton) {
                final ToggleButton button = (ToggleButton) view;
                // Shows the label for the current state rather than the general text.
                text = button.isChecked() ? button.getTextOn() : button.getTextOff();
            } else if (view instanceof Button) {
                text = ((Button) view).getText();
            } else if (view instanceof CheckedTextView) {
                text = ((CheckedTextView) view).getText();
            } else if (view instanceof TextView) {
                text = ((TextView) view).getText();
            } else if (view instanceof SeekBar) {
                // Numeric widgets report their value as text, e.g. progress 40 gives "40" and a
                // rating of 3.5 gives "3.5".
                text = String.valueOf(((SeekBar) view).getProgress());
            } else if (view instanceof RatingBar) {
                text = String.valueOf(((RatingBar) view).getRating());
            } else {
                // Other views, including a ViewGroup whose children had no text, fall back to the
                // content description, giving an empty string when it is null.
                text = view.getContentDescription();
            }
            if (text != null) return text.toString();
        } catch (Throwable ignore) {
            // ignore this error
        }
        return "";
    }
}
