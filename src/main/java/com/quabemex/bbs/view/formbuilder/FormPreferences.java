/*
 * Holds optional layout preferences for form widgets and applies them: extra margins per key, an
 * order for placing widgets in a parent ViewGroup, and which widget gets focus. Instances are made
 * only through Builder, and any of the three parts may be left unset, in which case each public
 * method falls back to returning -1, appending at the end, or leaving focus alone. Priority and
 * focus are both looked up by the field value of a widget's Field, and a smaller list index means
 * earlier placement or a stronger claim on focus.
 */
package com.quabemex.bbs.view.formbuilder;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form Preferences info layer
 */
public class FormPreferences {

    /* ------------------------------------------------------------------------- */

    public static class Margins
    {
        private Map<String, Integer> mMap;

        public Margins(Map<String, Integer> map)
        {
            this.mMap = map;
        }

        /**
         * Creates the map on first use when the constructor got null, then stores the margin for
         * the key, replacing any earlier one.
         */
        public void addMargin(String key, int marginValue)
        {
            if(mMap == null)
                mMap = new HashMap<String, Integer>();

            if(mMap.containsKey(key))
                mMap.remove(key);
            mMap.put(key, marginValue);
        }

        /**
         * Returns 0 when there is no map or the key is absent, so unlisted keys get no extra
         * margin.
         */
        public int getExtraMargin(String key)
        {
            if(mMap == null || !mMap.containsKey(key))
                return 0;
            return mMap.get(key);
        }
    }

    public static class Priority
    {
        private List<String> mPriority;

        public Priority(List<String> keysList)
        {
            this.mPriority = keysList;
        }

        /**
         * A lower index means a higher priority. Keys not in the list, or any key when the list is
         * null, get Integer.MAX_VALUE and so sort after every listed key. With the list ["name",
         * "phone"], "phone" gives 1 and "email" gives MAX_VALUE; a duplicated key counts at its
         * first position.
         */
        public int getFieldPriority(String key)
        {
            int position = Integer.MAX_VALUE;
            if(mPriority == null || !mPriority.contains(key))
                return position;
            else
                return mPriority.indexOf(key);
        }
    }

    public static class Focus
    {
        private List<String> mFocus;

        public Focus(List<String> keysList)
        {
            this.mFocus = keysList;
        }

        /**
         * With no focus list the first widget gets focus. Otherwise, among widgets whose Field has
         * an empty value and whose field value is in the list, the one with the smallest list
         * index wins, and the first widget is the fallback when none qualifies. An empty or null
         * widget list does nothing.
         */
        public void applyFocus(List<FormBuilderWidget> widgetsList)
        {
            if(widgetsList == null || widgetsList.size() < 1)
                return;

            if(mFocus == null || mFocus.size() < 1)
            {
                sLogger.log(TAG, "Request default for: " + widgetsList.get(0).getClass().getSimpleName());
                requestFocusForWidget(widgetsList.get(0));
                return;
            }

            FormBuilderWidget focusWidget = null;
            int maxFocusPriority = Integer.MAX_VALUE;
            // The strict comparison keeps the earlier widget on ties. Example with the list
            // ["email", "phone"] and widgets name, phone (empty) and email (filled): name is not
            // listed, phone takes index 1, and email is skipped because it already has a value, so
            // phone gets focus.
            for(FormBuilderWidget w: widgetsList)
            {
                Field widgetField = w.getField();
                if(widgetField == null)
                    continue;

                if( !TextUtils.isEmpty(widgetField.getValue()) ||
                    mFocus.indexOf(widgetField.getFieldValue()) < 0 ||
                    maxFocusPriority <= mFocus.indexOf(widgetField.getFieldValue())
                        )
                    continue;

                maxFocusPriority = mFocus.indexOf(widgetField.getFieldValue());
                sLogger.log(TAG, "Pick next focus target: " + w.getClass().getSimpleName());
                focusWidget = w;
            }

            if(focusWidget == null)
            {
                focusWidget = widgetsList.get(0);
                sLogger.log(TAG, "Pick up default focus target: " + focusWidget.getClass().getSimpleName());
            }
            sLogger.log(TAG, "Request focus for: " + focusWidget.getClass().getSimpleName());

            if(focusWidget != null)
                requestFocusForWidget(focusWidget);
        }

        public void requestFocusForWidget(FormBuilderWidget widget)
        {
            widget.requestFocus();
        }
    }

    /* ------------------------------------------------------------------------- */

    public static class Builder
    {
        private Priority mPriorityOpt;
        private Margins mMargins;
        private Focus mFocus;

        public Builder setPriority(Priority priority)
        {
            this.mPriorityOpt = priority;
            return this;
        }

        public Builder setPriority(List<String> keysList)
        {
            this.mPriorityOpt = new Priority(keysList);
            return this;
        }

        public Builder setExtraMargins(Margins margins)
        {
            this.mMargins = margins;
            return this;
        }

        public Builder setExtraMargins(Map<String, Integer> map)
        {
            this.mMargins = new Margins(map);
            return this;
        }

        public Builder setFocus(List<String> focusList)
        {
            this.mFocus = new Focus(focusList);
            return this;
        }

        public Builder setFocus(Focus focus)
        {
            this.mFocus = focus;
            return this;
        }

        public FormPreferences build()
        {
            return new FormPreferences(mPriorityOpt, mMargins, mFocus);
        }

    }

    private Priority mPriorityOpt;
    private Margins mMargins;
    private Focus mFocus;

    private FormPreferences(Priority priority, Margins margins, Focus focus)
    {
        this.mPriorityOpt = priority;
        this.mMargins = margins;
        this.mFocus = focus;
    }

    /**
     * Returns -1 when no Margins were configured, which differs from the 0 that Margins gives for
     * an unlisted key.
     */
    public int getExtraMargin(String key)
    {
        if(mMargins == null)
            return -1;
        return mMargins.getExtraMargin(key);
    }

    /**
     * Calculate widget position in parent ViewGroup
     * @param newWidget target widget
     * @param layout parent view group
     * @return position where widget should be added
     */
    public int getWidgetIndex(FormBuilderWidget newWidget, ViewGroup layout)
    {
        // Without a priority list every widget is appended at the end.
        if(mPriorityOpt == null)
            return layout.getChildCount();

        int widgetPriority = getWidgetPriorityIndex(newWidget);
        int index = layout.getChildCount();
        // Walks the children from last to first and lowers index to each FormBuilderWidget whose
        // priority index is larger than the new one's; other views are ignored. With child
        // priorities [0, 5, MAX_VALUE] and a new priority of 3, i=2 sets 2, i=1 sets 1 and i=0
        // keeps 1, so the widget goes before the priority-5 one. Equal priorities do not move the
        // index, so the new widget lands after them.
        for(int i = index - 1; i >= 0; --i)
        {
            if( FormBuilderWidget.class.isInstance(layout.getChildAt(i)) &&
                    (widgetPriority < getWidgetPriorityIndex((FormBuilderWidget) layout.getChildAt(i)))
                    )
                index = i;
        }
        return index;
    }

    /**
     * Requires mPriorityOpt and the widget's Field to be non-null; getWidgetIndex calls it only
     * after checking mPriorityOpt.
     */
    public int getWidgetPriorityIndex(FormBuilderWidget widget)
    {
        return mPriorityOpt.getFieldPriority(widget.getField().getFieldValue());
    }

    public void applyFocusPriority(List<FormBuilderWidget> widgetsList)
    {
        if(mFocus == null)
            return;

        mFocus.applyFocus(widgetsList);
    }

    /* ------------------------------------------------------------------------- */

    private static final String TAG = FormPreferences.class.getSimpleName();

    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();
}
