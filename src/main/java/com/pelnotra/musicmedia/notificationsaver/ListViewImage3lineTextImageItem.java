/*
 * List row view that keeps two string tags, key and subKey, in fields, with both starting as null
 * in every constructor. The title, subtitle and detail text are not stored here. They live in
 * child TextViews that are looked up by id on every get or set, so the inflated layout must
 * contain children with those ids.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListViewImage3lineTextImageItem extends RelativeLayout {
    private String key;
    private String subKey;

    public ListViewImage3lineTextImageItem(Context context) {
        super(context);
        this.key = null;
        this.subKey = null;
    }

    public ListViewImage3lineTextImageItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.key = null;
        this.subKey = null;
    }

    public ListViewImage3lineTextImageItem(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.key = null;
        this.subKey = null;
    }

    public String getDetail() {
        // Returns the text currently shown, so it reflects the last setDetail call or whatever the
        // layout defines. If the layout has no detail child, this throws a NullPointerException.
        return ((TextView) findViewById(R.id.detail)).getText().toString();
    }

    /**
     * Stays null until setKey is called, because inflating the layout does not set it.
     */
    public String getKey() {
        return this.key;
    }

    public String getSubKey() {
        return this.subKey;
    }

    public void setDetail(String detail) {
        ((TextView) findViewById(R.id.detail)).setText(detail);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public void setSubTitle(String subTitle) {
        ((TextView) findViewById(R.id.sub_title)).setText(subTitle);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }
}
