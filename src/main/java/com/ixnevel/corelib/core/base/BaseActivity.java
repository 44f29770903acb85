package com.ixnevel.corelib.core.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevel.corelib.R;
import com.ixnevel.corelib.utils.permission.PermissionHelp;

/**
 * Base of the app's activities: asks for the permissions the screen needs, colours the status
 * bar, and finds the list of a layout that holds R.id.ssound_base_recycler_view.
 */
public class BaseActivity extends AppCompatActivity {

    /** How the current load was started (0 first load, 1 pull to refresh, 2 refresh by an event). */
    protected int mRefreshState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStateColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ssound_colorPrimary));
        }
        String[] permissions = getNeedPermissions();
        if (permissions != null && permissions.length > 0) {
            PermissionHelp.with(this).permissions(permissions).request(() -> {
            });
        }
    }

    /**
     * Permissions asked for when the screen opens; none by default.
     */
    protected String[] getNeedPermissions() {
        return null;
    }

    /**
     * Whether the status bar takes the app colour.
     */
    protected boolean isStateColor() {
        return true;
    }

    /**
     * A view that a skin would tint; none by default.
     */
    protected View initSkinView() {
        return null;
    }

    /**
     * The layout's R.id.ssound_base_recycler_view with a linear layout manager.
     */
    protected RecyclerView getLinearLayoutRecyclerView(int orientation, boolean hasFixedSize) {
        RecyclerView recyclerView = findViewById(R.id.ssound_base_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        recyclerView.setHasFixedSize(hasFixedSize);
        return recyclerView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelp.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
