package com.belrivex.dorvolio.dorvolio.permission;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Headless fragment that asks for the permissions of one {@link PermissionRequest} on behalf of
 * the activity it is added to, reports the answer to its {@link PermissionCallback} and then
 * removes itself. When every permission is already held it reports them as granted without asking.
 */
public class XYPermissionProxyFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_REQUEST_CODE = "requestCode";

    private PermissionCallback callback;

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    public static XYPermissionProxyFragment newInstance(PermissionRequest request, PermissionCallback callback) {
        XYPermissionProxyFragment fragment = new XYPermissionProxyFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_PERMISSIONS, request.permissions);
        args.putInt(KEY_REQUEST_CODE, request.requestCode);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment re-created by the system has lost its callback: nobody waits for its answer.
        if (callback == null) {
            removeSelf();
            return;
        }
        if (savedInstanceState != null) {
            // The request was already made before the re-creation; its answer comes to
            // onRequestPermissionsResult.
            return;
        }
        String[] perms = getArguments().getStringArray(KEY_PERMISSIONS);
        int requestCode = getArguments().getInt(KEY_REQUEST_CODE);
        if (EasyPermissions.hasPermissions(requireContext(), perms)) {
            callback.onPermissionsGranted(requestCode, Arrays.asList(perms));
            removeSelf();
        } else {
            requestPermissions(perms, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Splits the answer into the granted and the denied permissions and calls back through
        // onPermissionsGranted / onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        removeSelf();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (callback != null) {
            callback.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (callback != null) {
            callback.onPermissionsDenied(requestCode, perms);
        }
    }

    private void removeSelf() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
