// Stand-in for the Android support library's CursorAdapter, under the obfuscated names that the
// code calls: a(Context, Cursor, ViewGroup) makes a row, a(View, Context, Cursor) binds it and
// b(Cursor) changes the cursor, on android.widget.CursorAdapter.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

public abstract class d_2 extends android.widget.CursorAdapter {
    protected Cursor c;

    public d_2(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        c = cursor;
    }

    public abstract View a(Context context, Cursor cursor, ViewGroup parent);

    public abstract void a(View view, Context context, Cursor cursor);

    public void b(Cursor cursor) {
        c = cursor;
        changeCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return a(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        a(view, context, cursor);
    }
}
