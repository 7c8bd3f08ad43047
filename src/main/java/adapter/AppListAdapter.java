/*
 * Binds a list of AppInfo into RecyclerView rows from an item layout chosen at construction. Each
 * bind sets the name, starts a background download of the icon URL and attaches a click listener
 * that opens the package's store page, or shows a toast when nothing can handle it. The public
 * constructor fixes the grid layout, and the protected one lets a subclass supply another layout
 * that has the same two views.
 */
package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.musicmedia.notificationsaver.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import model.AppInfo;

/**
 * Shows each promoted app's icon and name; a click opens the app's store page. The exit screen's
 * grid uses it as it is, and SplashAppAdapter with its own item layout.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {
    private final Context context;
    private final ArrayList<AppInfo> apps;
    /**
     * Inflated for every row, so it must contain R.id.app_icon and R.id.app_name, which AppHolder
     * looks up.
     */
    private final int itemLayout;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this(context, apps, R.layout.ad_item_app_grid);
    }

    protected AppListAdapter(Context context, ArrayList<AppInfo> apps, int itemLayout) {
        this.context = context;
        // The list is held, not copied, so the count and rows follow whatever the caller later
        // puts in it.
        this.apps = apps;
        this.itemLayout = itemLayout;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new AppHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.name.setText(app.getAppName());
        loadIcon(holder.icon, app.getIconUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name is appended to the market details URI, the same form ExitTest
                // expects for its first grid row.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles the market scheme; the click then only
                    // shows a long toast.
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    // Downloads the icon off the main thread and sets it on the main thread.
    private void loadIcon(final ImageView view, final String url) {
        // Each bind starts its own thread, so a row that is bound again downloads its icon again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // A failed download is only logged, and the view keeps whatever image it
                    // already had.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            name = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
