package com.pelnotra.musicmedia.notificationsaver;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This is a list row with title, subtitle and detail text. key and subKey live only in fields and
 * are never written to a child view.
 */
public class ListViewImage3lineTextImageItem extends RelativeLayout {
    private String key;
    private String subKey;

    public ListViewImage3lineTextImageItem(Context context) {
        super(context);
        // The keys start as null in all three constructors, so callers must check them before use.
        this.key = null;
        this.subKey = null;
    }

    public ListViewImage3lineTextImageItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.key = null;
        this.subKey = null;
    }

    public ListViewImage3lineTextImageItem(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.key = null;
        this.subKey = null;
    }

    /**
     * The child is looked up by id on every call. This fails with a NullPointerException if the
     * row layout has no view with that id.
     */
    public String getDetail() {
        return ((TextView) findViewById(R.id.detail)).getText().toString();
    }

    public String getKey() {
        return this.key;
    }

    public String getSubKey() {
        return this.subKey;
    }

    public void setDetail(String str) {
        ((TextView) findViewById(R.id.detail)).setText(str);
    }

    public void setKey(String str) {
        this.key = str;
    }

    public void setSubKey(String str) {
        this.subKey = str;
    }

    public void setSubTitle(String str) {
        ((TextView) findViewById(R.id.sub_title)).setText(str);
    }

    public void setTitle(String str) {
        ((TextView) findViewById(R.id.title)).setText(str);
    }
}
