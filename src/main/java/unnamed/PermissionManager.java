/*
 * Collects permission names through the builder, then checks which are still missing. If none are,
 * the callback is answered at once; otherwise a headless RequestFragment is added to the activity
 * to ask the system and report back. The fragment carries the missing list and the callback in
 * plain fields, which is why a copy recreated by the system finds them null. Duplicates are not
 * removed, so a name added twice is checked and reported twice.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request: with(activity), one permission(...) call per permission, then
 * request(callback). Permissions already granted are not asked again.
 */
public class PermissionManager {
    public static final int REQUEST_CODE = 1024;

    public final FragmentActivity activity;
    public final List<String> permissions = new ArrayList<>();

    public PermissionManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(FragmentActivity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(Request2 callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, onGranted gets a copy of the full list and no
        // fragment is added.
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // The fragment asks in its onCreate, which runs once this transaction is applied.
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss();
    }

    /**
     * Invisible fragment that asks for the missing permissions and receives the answer.
     */
    public static class RequestFragment extends Fragment {
        public List<String> permissions;
        public Request2 callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without a request: nothing to ask.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Uses REQUEST_CODE so the result handler can ignore answers to other requests.
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            // The fragment removes itself before reading the answer; its fields stay readable for
            // the rest of this method.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            boolean never = false;
            if (names.length == 0) {
                // An interrupted request returns no answer; count it as refused.
                denied.addAll(permissions);
            }
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(names[i]);
                    // After a refusal, a false rationale means the system dialog will not be shown
                    // again for this permission, which sets never.
                    if (!shouldShowRequestPermissionRationale(names[i])) {
                        never = true;
                    }
                }
            }
            if (denied.isEmpty()) {
                // Here permissions holds only the names that were missing, not those already
                // granted before the request.
                callback.onGranted(permissions, true);
            } else {
                callback.onDenied(denied, never);
            }
        }
    }
}
